/*
 * Loads a bundled or previously exported dex archive into a DexClassLoader and shares it as one
 * process-wide instance. initialize(Context) reads a stored version preference. When that value is
 * -1, it copies the asset archive to private storage, builds the instance from it, then copies the
 * archive to a versioned file name and records that version. Otherwise it loads the versioned
 * file, or clears the preference and starts over when that file is gone. getInstance waits up to
 * ten seconds for initialization, and reload swaps in the loader of a newer archive, with versions
 * read by reflection from the loaded BuildConfig.VERSION_CODE.
 */
package com.teldaren.extra;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.teldaren.extra.common.exception.NotInitializedException;
import com.teldaren.extra.common.utils.Utils;
import com.teldaren.extra.online.OnlineConstant;
import com.teldaren.extra.online.OnlineDeliveryInquiry;
import com.teldaren.extra.online.OnlineDeliveryInquiryHandler;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ExtraClassLoader {
    private static final String TAG = ExtraClassLoader.class.getSimpleName();
    public static final String EXTRA_VERSION = "EXTRA_VERSION";
    private DexClassLoader classLoader;

    private Context context;

    /**
     * -1 means the version has not been read yet; getVersionCode fills it lazily, and a failed
     * read leaves -1, so the read is tried again on the next call.
     */
    private int versionCode = -1;
    private String versionName = "";
    /**
     * Volatile so the unlocked null checks see a fully built instance; it is set once in the
     * private initialize, and reload changes the instance's fields instead of replacing it.
     */
    private static volatile ExtraClassLoader loader = null;

    private ExtraClassLoader(Context context, DexClassLoader classLoader) {
        this.context = context;
        this.classLoader = classLoader;
    }

    /**
     * If the instance already exists, the private initialize keeps it and ignores the new file.
     * The method returns null when the copy fails before any instance was built.
     */
    public static ExtraClassLoader initialize(Context context) {
        int dexVersion = Utils.getPrefInt(context, EXTRA_VERSION, -1);
        File dexInternalStoragePath = context.getDir("dexin", Context.MODE_PRIVATE);
        File defaultPath = new File(dexInternalStoragePath, "/extra-all-asset.zip");

        if (!dexInternalStoragePath.exists()) dexInternalStoragePath.mkdir();
        if (defaultPath.exists()) defaultPath.delete();

        // -1 means no exported archive has been recorded, so the bundled asset is the source.
        if (dexVersion == -1) { //asset dex copy && check
            AssetManager assetManager = context.getAssets();
            OutputStream os = null;
            InputStream is = null;

            try {
                os = new FileOutputStream(defaultPath);
                is = assetManager.open("ext-libs/extra-all.zip");
                Utils.copy(is, os); // dex file copy complete

                initialize(context, defaultPath);

                // A version code of 12 gives "extra-online-12.zip" inside the "dexin" directory.
                File onlineExportPath = new File(dexInternalStoragePath, String.format("/extra-online-%s.zip", ExtraClassLoader.loader.getVersionCode()));
                if (onlineExportPath.exists())
                    onlineExportPath.delete();

                // The version is recorded only after the export copy exists, so a failed copy
                // makes the next call repeat the asset path.
                if (Utils.copyFile(defaultPath, onlineExportPath) && onlineExportPath.exists()) {
                    Utils.putPrefInt(context, EXTRA_VERSION, ExtraClassLoader.loader.getVersionCode());
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                Utils.closeQuietly(is);
                Utils.closeQuietly(os);
            }
        } else {
            File onlineExportPath = new File(dexInternalStoragePath, String.format("/extra-online-%s.zip", dexVersion));
            if (onlineExportPath.exists()) {
                initialize(context, onlineExportPath);
            } else {
                // Resetting to -1 sends the recursive call down the asset branch, so the recursion
                // goes at most one level deep.
                Utils.putPrefInt(context, EXTRA_VERSION, -1);
                initialize(context);
            }
        }

        return ExtraClassLoader.loader;
    }

    @TargetApi(3)
    private static ExtraClassLoader initialize(Context context, File exportDex) {

        if (loader == null) {
            synchronized (ExtraClassLoader.class) {
                if (loader == null) {
                    File outputDex = context.getDir("dexout", Context.MODE_PRIVATE);
                    if (!outputDex.exists()) outputDex.mkdir();
                    // The loader reads the archive, writes optimized code to "dexout", uses no
                    // native library path and delegates to the app's class loader first.
                    DexClassLoader classLoader = new DexClassLoader(exportDex.getAbsolutePath(), outputDex.getAbsolutePath(), null, context.getClassLoader());
                    loader = new ExtraClassLoader(context, classLoader);
                }

                // Wakes threads blocked in getInstance; this runs only when the unlocked check saw
                // no instance.
                ExtraClassLoader.class.notifyAll();
            }
        }

        return loader;
    }

    /**
     * reload dex file
     *
     * @param reloadDex
     */
    public boolean reload(final Context context, final File reloadDex) {
        return reload(context, reloadDex, false);
    }

    /**
     * @param dex
     * @param force
     */
    public boolean reload(final Context context, final File dex, boolean force) {
        synchronized (this) {
            File outputDex = context.getDir("dexout", Context.MODE_PRIVATE);
            DexClassLoader classLoader = new DexClassLoader(dex.getAbsolutePath(), outputDex.getAbsolutePath(), null, context.getClassLoader());
            int newVersionCode = getVersionCode(classLoader);

            if (!force) {
                if (getVersionCode() < newVersionCode) {
                    this.versionCode = newVersionCode;
                    this.classLoader = classLoader;
                } else {
                    Log.w(TAG, String.format("New version code is not greater than old! -> New Version : %s, Old Version : %s", newVersionCode, this.versionCode));
                    return false;
                }
            } else {
                this.versionCode = newVersionCode;
                this.classLoader = classLoader;
            }
            return true;
        }
    }

    public int getVersionCode() {
        if (versionCode == -1) {
            synchronized (this) {
                versionCode = getVersionCode(classLoader);
            }
        }

        return versionCode;
    }

    /**
     * Any failure, such as a missing class or field, is logged and yields -1.
     */
    private int getVersionCode(DexClassLoader classLoader) {
        try {
            Class<?> buildConfigClass = classLoader.loadClass("com.teldaren.extra.BuildConfig");
            Field field = buildConfigClass.getField("VERSION_CODE");
            return field.getInt(null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return -1;
    }

    /**
     * Get the ExtraClassLoader instance.
     */
    public static ExtraClassLoader getInstance() throws NotInitializedException {

        if (loader == null) {
            synchronized (ExtraClassLoader.class) {
                try {
                    long end = System.currentTimeMillis() + 10000;
                    while (loader == null && System.currentTimeMillis() < end) {
                        ExtraClassLoader.class.wait(Math.max(1, end - System.currentTimeMillis()));
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            if (loader == null) {
                throw new NotInitializedException("ExtraClassLoader is not initialized!");
            }
        }

        return loader;
    }

    /**
     * Calls the static factory newInstance(Context, OnlineConstant, OnlineDeliveryInquiryHandler)
     * of the implementation class in the current archive, passing the context given at
     * construction. Any failure is rethrown as an IllegalStateException.
     */
    public OnlineDeliveryInquiry newOnlineDeliveryInquiry(OnlineConstant constant, OnlineDeliveryInquiryHandler handler) {
        try {
            Class<?> inquiryClass = loadClass("com.teldaren.extra.online.impl.OnlineDeliveryInquiryImpl");
            Method method = inquiryClass.getMethod("newInstance", Context.class, OnlineConstant.class, OnlineDeliveryInquiryHandler.class);
            return (OnlineDeliveryInquiry) method.invoke(null, context, constant, handler);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public DexClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * Locks this instance, as reload() does.
     */
    private synchronized Class<?> loadClass(String clazz) throws ClassNotFoundException {
        return classLoader.loadClass(clazz);
    }
}
