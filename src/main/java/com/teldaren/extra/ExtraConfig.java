package com.teldaren.extra;

public class ExtraConfig {
    /**
     * System property key where ExtraLibHelper stores the WebView user agent.
     */
    public static final String PROP_WEBVIEW_AGENT = "extra.common.http.agent";
    //-- Extra WebView User-Agent Key -- //

    /**
     * System property key holding the base address of the online stores; a store is
     * &lt;base&gt;/&lt;constant name in lower case&gt;.
     */
    public static final String PROP_ONLINE_STORE_URL = "extra.online.store.url";

    public static boolean LOG_REPORT = false;
    public static boolean SAVE_ID_AND_PASSWORD = false;
}
