/*
 * Static helpers for per-store state kept in preferences, plus a static list of unmatched order
 * contents. Each preference key is an OnlineConstant template filled with the store constant's
 * name. Failed message ids are stored as one JSON array string that each add, read or reset
 * handles as a whole. Contents get one entry per order, and reportFailPaymentContent or
 * removeAllContents later drops a store's entries, the former first logging the matched ones.
 */
package com.teldaren.extra.online;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.teldaren.extra.ExtraConfig;
import com.teldaren.extra.common.utils.Utils;
import com.teldaren.extra.online.model.OrderDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class OnlineDeliveryInquiryHelper {

    private static final String TAG = "OnlineDelivery..Helper";

    /**
     * 로그인 정보가 저장되었는지의 여부를 리턴한다
     * @param context Context
     * @param type 스토어 식별 상수
     * @return 저장됬는지의 여부
     */
    public static boolean hasStoredIdAndPassword(Context context, OnlineConstant type) {
        // Only the saved id key is read, so this is true whenever a non-empty id is stored,
        // whatever the password key holds.
        return !TextUtils.isEmpty(Utils.getPrefString(context, String.format(OnlineConstant.ONLINE_STORE_SAVED_ID_PREFIX, type.toString()), ""));
    }

    /**
     * 진행 상태를 리턴한다
     * @param context Context
     * @param type 스토어 식별 상수
     * @return 진행 상태
     */
    public static int getStatus(Context context, OnlineConstant type) {
        // Falls back to the not-logged-in status (0) when no status has been saved.
        return Utils.getPrefInt(context,  String.format(OnlineConstant.ONLINE_STORE_PROCESS_STATUS_PREFIX, type.toString()), OnlineConstant.ONLINE_STORE_PROCESS_STATUS_NOT_LOGIN);
    }

    /**
     * status를 설정함
     */
    public static void setStatus(Context context, OnlineConstant type, int status) {
        Utils.putPrefInt(context, String.format(OnlineConstant.ONLINE_STORE_PROCESS_STATUS_PREFIX, type.toString()), status);
    }

    /**
     * 저장된 아이디를 리턴한다
     * @param context Context
     * @param type 스토어 식별 상수
     */
    public static String getStoredId(Context context, OnlineConstant type) {
        return Utils.getPrefString(context, String.format(OnlineConstant.ONLINE_STORE_SAVED_ID_PREFIX, type.toString()), "");
    }

    /**
     * 실패한 메세지 아이디를 임시저장
     */
    public static void addFailMessageId(Context context, OnlineConstant type, long messageId) {
        // Reads the list, appends and writes it back: with [5,7] stored, adding 9 saves "[5,7,9]".
        // Duplicates are kept.
        List<Long> messageIds = getFailMessageIds(context, type);
        messageIds.add(messageId);
        Utils.putPrefString(context, String.format(OnlineConstant.ONLINE_STORE_FAIL_MESSAGE_ID_PREFIX, type.toString()), new JSONArray(messageIds).toString());
    }

    public static void removeFailMessageIds(Context context, OnlineConstant type) {
        // Resets the value to an empty JSON array, which getFailMessageIds reads back as an empty
        // list.
        Utils.putPrefString(context, String.format(OnlineConstant.ONLINE_STORE_FAIL_MESSAGE_ID_PREFIX, type.toString()), "[]");
    }

    public static List<Long> getFailMessageIds(Context context, OnlineConstant type) {
        List<Long> messageIds = new ArrayList<Long>();
        try {
            String data = Utils.getPrefString(context,
                    String.format(OnlineConstant.ONLINE_STORE_FAIL_MESSAGE_ID_PREFIX, type.toString()),
                    "[]");
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                messageIds.add(array.getLong(i));
            }
            return messageIds;
        } catch (JSONException ex) {
            // Unparseable stored text, or an element that is not a number, surfaces as
            // IllegalStateException carrying only the JSON error message.
            throw new IllegalStateException(ex.getMessage());
        }
    }

    /**
     * 웹뷰 agent를 설정한다
     */
    @Deprecated
    public static void setWebViewUserAgentString(Context context) {
        // A short-lived WebView is created only to read its default user agent. That agent is
        // published as a JVM system property, and then the view is destroyed.
        WebView webView = new WebView(context);
        String userAgent = webView.getSettings().getUserAgentString();
        System.setProperty(ExtraConfig.PROP_WEBVIEW_AGENT, userAgent);
        webView.destroy();
    }

    /**
     * 매핑되지 않은 결제 내역의 리포트를 만들고 해당 스토어의 컨텐츠를 제거한다
     * @param mappedOrderNumbers 매핑된 주문번호
     */
    public static void reportFailPaymentContent(OnlineConstant type, List<String> mappedOrderNumbers, List<Map<String,String>> creditCards) {
        StringBuffer sb = new StringBuffer();

        // With no contents at all the method does nothing. Otherwise this store's entries are
        // dropped on every path below.
        if (contents.size() > 0) {
            // The report is built only when both lists are non-empty. If either list is empty, the
            // entries are still removed by the call at the end.
            if (mappedOrderNumbers.size() > 0 && 
                creditCards.size() > 0 ) {

                sb.append("\n--------------------------------------------------------------------------------------------------------");
                sb.append("\n 1. creditCards(No Mapping)");
                sb.append("\n -> orgDateTime | amount");
                for (Map<String,String> creditCard : creditCards) {
                    String orgDateTime = creditCard.get("orgDateTime");
                    String amount = creditCard.get("amount");
                    sb.append(String.format("\n %s | %s", orgDateTime, amount));
                }
                sb.append("\n--------------------------------------------------------------------------------------------------------");
                sb.append("\n 2. orderDetails(Contents) -> ");
                for (int i = 0; i < contents.size(); i++) {
                    Map<String, Object> map = contents.get(i);
                    // Entries hold the store as its name string, which is turned back into the
                    // constant here.
                    OnlineConstant target = OnlineConstant.valueOf((String)map.get("type"));
                    OrderDetail orderDetail = (OrderDetail)map.get("orderDetail");
                    String content = (String)map.get("content");
                    if (target.equals(type)) {
                        // An entry is written to the report only when its order number is in
                        // mappedOrderNumbers, but every entry of this store is removed either way.
                        if (mappedOrderNumbers.indexOf(orderDetail.getOrderNumber()) > -1) {
                            sb.append("\n- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - ");
                            sb.append("\n # orderDetail -> " + orderDetail);
                            sb.append("\n- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - ");
                            sb.append("\n # content -> " + content);
                            sb.append("\n- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - ");
                        }
                        contents.remove(i);
                        // Removal shifts later entries left, so the index steps back. After
                        // removing index 2, the entry that was at 3 is checked next, at index 2.
                        i--;
                    }
                }
                sb.append("\n--------------------------------------------------------------------------------------------------------");

                // The report reaches the log only when ExtraConfig.LOG_REPORT is set; otherwise it
                // is discarded.
                if (ExtraConfig.LOG_REPORT) {
                    Log.i(TAG, sb.toString());
                }
                sb.setLength(0);
            }
            // In the report branch the loop has already removed this store's entries, so this call
            // matters when the report was skipped.
            removeAllContents(type);
        }
    }

    /**
     * 해당 스토어의 모든 컨텐츠를 제거한다
     */
    public static void removeAllContents(OnlineConstant type) {
        // Walks by index and steps back after each removal, because CopyOnWriteArrayList iterators
        // do not support remove. Each remove copies the backing array.
        for (int i = 0; i < contents.size(); i++) {
            Map<String, Object> map = contents.get(i);
            OnlineConstant target = OnlineConstant.valueOf((String)map.get("type"));
            if (target.equals(type)) {
                contents.remove(i);
                i--;
            }
        }
    }

    /**
     * 컨텐츠 리스트
     */
    private static List<Map<String, Object>> contents = new CopyOnWriteArrayList<Map<String, Object>>();

    /**
     * 매핑이안된 오더를 담는다
     */
    public static void addContent(OnlineConstant type, OrderDetail orderDetail, String content) {
        // Each entry is a map with the keys type, orderDetail and content, where type is stored as
        // the constant's name. The list is static, so entries from every store and caller share it
        // until they are removed.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", type.toString());
        map.put("orderDetail", orderDetail);
        map.put("content", content);
        contents.add(map);
    }
}
