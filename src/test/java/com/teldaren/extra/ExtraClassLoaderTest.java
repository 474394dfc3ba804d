/*
 * Checks how ExtraClassLoader starts under Robolectric: a first start copies the asset zip into
 * the dexin directory, exports a versioned zip and records its version in preferences; a later
 * start uses that export; a recorded version whose file is missing falls back to the asset; and
 * reloading the same version needs force. setUp clears the singleton before each test so every
 * initialize is a fresh start.
 */
package com.teldaren.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.teldaren.extra.common.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ExtraClassLoaderTest {

    private Context context;
    private File dexin;
    private File export;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dexin = context.getDir("dexin", Context.MODE_PRIVATE);
        // With VERSION_CODE 1 the export is dexin/extra-online-1.zip.
        export = new File(dexin, "extra-online-" + BuildConfig.VERSION_CODE + ".zip");
        resetLoader();
    }

    /** The singleton outlives a test in Robolectric's sandbox, as it would a restart. */
    public static void resetLoader() throws Exception {
        // Resets the static field named loader through reflection, so renaming that field breaks
        // these tests.
        Field field = ExtraClassLoader.class.getDeclaredField("loader");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void firstStartCopiesTheAssetAndExportsIt() {
        ExtraClassLoader loader = ExtraClassLoader.initialize(context);

        assertNotNull(loader);
        assertSame(loader, ExtraClassLoader.getInstance());
        assertTrue(new File(dexin, "extra-all-asset.zip").exists());
        assertTrue(export.length() > 0);
        assertEquals(BuildConfig.VERSION_CODE, Utils.getPrefInt(context, ExtraClassLoader.EXTRA_VERSION, -1));
    }

    @Test
    public void laterStartUsesTheExport() throws Exception {
        ExtraClassLoader.initialize(context);
        resetLoader();

        assertNotNull(ExtraClassLoader.initialize(context));
        // The asset copy made by the first start is gone after the second, which loaded the
        // export.
        assertFalse(new File(dexin, "extra-all-asset.zip").exists());
    }

    @Test
    public void storedVersionWithoutFileFallsBackToTheAsset() {
        // Preferences claim version 2, but no extra-online-2.zip exists, so the loader must use
        // the asset and record version 1 again.
        Utils.putPrefInt(context, ExtraClassLoader.EXTRA_VERSION, BuildConfig.VERSION_CODE + 1);

        assertNotNull(ExtraClassLoader.initialize(context));
        assertTrue(export.exists());
        assertEquals(BuildConfig.VERSION_CODE, Utils.getPrefInt(context, ExtraClassLoader.EXTRA_VERSION, -1));
    }

    @Test
    public void reloadOfTheSameVersionNeedsForce() throws Exception {
        ExtraClassLoader.initialize(context);
        resetLoader();
        ExtraClassLoader loader = ExtraClassLoader.initialize(context);

        // The same version code is refused without force and accepted with it.
        assertFalse(loader.reload(context, export));
        assertTrue(loader.reload(context, export, true));
        assertEquals(BuildConfig.VERSION_CODE, loader.getVersionCode());
    }
}
