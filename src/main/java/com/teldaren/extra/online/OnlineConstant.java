/*
 * Enumerates the stores the inquiry code handles and holds shared int codes and preference key
 * templates. Each template takes a constant's name through String.format, so every store gets its
 * own keys.
 */
package com.teldaren.extra.online;

public enum OnlineConstant {
    COUPANG,
    WEMAP,
    TMON,
    GMARKET,
    _11ST,
    AUCTION,
    NAVER,
    INTERPARK,
    LOTTE_COM,
    SSG,
    G9,
    GS_SHOP,
    AK_MALL,
    CJ_MALL;

    /**
     * Action codes step by 100, from 0 up to 600.
     */
    public static final int ACTION_NOTHING = 0;

    public static final int ACTION_INITIALIZE = 100;

    public static final int ACTION_TRY_LOGIN = 200;

    public static final int ACTION_QUERY_ORDER_DETAILS = 300;

    public static final int ACTION_QUERY_PAYMENT_DETAILS = 400;

    public static final int ACTION_QUERY_CART_DETAILS = 500;

    public static final int ACTION_FILL_OUT_PRODUCT_DETAILS = 600;

    /**
     * Period codes run from 0 to 3 in steps of one.
     */
    public static final int PERIOD_TODAY = 0;
    public static final int PERIOD_WEEK = 1;
    public static final int PERIOD_MONTH = 2;
    public static final int PERIOD_MAX = 3;

    /**
     * Each %s is replaced by the enum constant's name, which is how the helper builds its
     * preference keys.
     */
    public static final String ONLINE_STORE_SAVED_ID_PREFIX = "ONLINE_STORE_SAVED_ID[%s]";
    public static final String ONLINE_STORE_SAVED_PASSWORD_PREFIX = "ONLINE_STORE_SAVED_PASSWORD[%s]";
    public static final String ONLINE_STORE_PROCESS_STATUS_PREFIX = "ONLINE_STORE_PROCESS_STATUS[%s]";
    public static final String ONLINE_STORE_FAIL_MESSAGE_ID_PREFIX = "ONLINE_STORE_FAIL_MESSAGE_ID_PREFIX[%s]";

    /**
     * These are the stored status values; 0 is also what the helper returns when no status has
     * been saved.
     */
    public static final int ONLINE_STORE_PROCESS_STATUS_NOT_LOGIN = 0;
    public static final int ONLINE_STORE_PROCESS_STATUS_LOGIN = 1;
    public static final int ONLINE_STORE_PROCESS_STATUS_IMPORT = 2;
    public static final int ONLINE_STORE_PROCESS_STATUS_NO_PASSWORD = 3;
}
