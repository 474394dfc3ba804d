package com.teldaren.extra;

public class ExtraConfig {
    /**
     * System property key where ExtraLibHelper stores the WebView user agent.
     */
    public static final String PROP_WEBVIEW_AGENT = "extra.common.http.agent";
    //-- Extra WebView User-Agent Key -- //

    public static boolean LOG_REPORT = false;
    public static boolean SAVE_ID_AND_PASSWORD = false;
}
