/*
 * Stores the user-agent string of a freshly created WebView as the system property
 * ExtraConfig.PROP_WEBVIEW_AGENT, using a fixed string when creating or querying it throws.
 */
package com.teldaren.extra;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

public class ExtraLibHelper {
    private static final String TAG = ExtraLibHelper.class.getSimpleName();

    /**
     * WebView User-Agent String Setting
     *
     * @param c Application ApplicationContext
     */
    @TargetApi(3)
    public static void setWebViewUserAgentString(Context c) {
        WebView wv = null;
        String userAgent = null;
        try {
            wv = new WebView(c);
            userAgent = wv.getSettings().getUserAgentString();
        } catch (Throwable e) {
            userAgent = "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 6 Build/LYZ28E) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Mobile Safari/537.36";
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // Set in finally, so the property is written on both the success and the fallback
            // path.
            System.setProperty(ExtraConfig.PROP_WEBVIEW_AGENT, userAgent);
            try {
                // The WebView is only a temporary probe, and errors while destroying it are
                // ignored.
                if (wv != null) wv.destroy();
            } catch (Throwable ignore) {
            }
        }
    }
}
