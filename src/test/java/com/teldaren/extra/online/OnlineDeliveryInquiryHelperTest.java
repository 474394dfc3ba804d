/*
 * Checks the static OnlineDeliveryInquiryHelper against Robolectric's application. It covers the
 * per-store preferences for the saved id and the process status, and the per-store list of failed
 * message ids. It also covers the report contents, which are added without a Context and which
 * reportFailPaymentContent logs at INFO level and then drops. The tests work through the helper's
 * static calls and through preference keys built by formatting the store's name into the
 * OnlineConstant prefixes.
 */
package com.teldaren.extra.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Log;

import com.teldaren.extra.ExtraConfig;
import com.teldaren.extra.common.utils.Utils;
import com.teldaren.extra.online.model.OrderDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OnlineDeliveryInquiryHelperTest {

    private Context context;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so the preferences read here start
        // empty.
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void storedIdAndStatusArePerStore() {
        // Nothing is stored for TMON yet in this test's fresh application, so the check starts
        // false.
        assertFalse(OnlineDeliveryInquiryHelper.hasStoredIdAndPassword(context, OnlineConstant.TMON));
        // Only the saved-id preference is written, under the TMON key, with no password; together
        // with the login status below, that is enough for hasStoredIdAndPassword to turn true.
        Utils.putPrefString(context, String.format(OnlineConstant.ONLINE_STORE_SAVED_ID_PREFIX, "TMON"), "kim");
        OnlineDeliveryInquiryHelper.setStatus(context, OnlineConstant.TMON, OnlineConstant.ONLINE_STORE_PROCESS_STATUS_LOGIN);

        assertTrue(OnlineDeliveryInquiryHelper.hasStoredIdAndPassword(context, OnlineConstant.TMON));
        assertEquals("kim", OnlineDeliveryInquiryHelper.getStoredId(context, OnlineConstant.TMON));
        assertEquals(OnlineConstant.ONLINE_STORE_PROCESS_STATUS_LOGIN, OnlineDeliveryInquiryHelper.getStatus(context, OnlineConstant.TMON));
        // G9 was never touched, so its status falls back to NOT_LOGIN, which shows the status is
        // kept per store.
        assertEquals(OnlineConstant.ONLINE_STORE_PROCESS_STATUS_NOT_LOGIN, OnlineDeliveryInquiryHelper.getStatus(context, OnlineConstant.G9));
    }

    @Test
    public void failMessageIdsAreKeptUntilRemoved() {
        // Adding the same id twice yields two entries, so the list keeps duplicates in the order
        // they were added.
        OnlineDeliveryInquiryHelper.addFailMessageId(context, OnlineConstant.SSG, 7L);
        OnlineDeliveryInquiryHelper.addFailMessageId(context, OnlineConstant.SSG, 7L);
        assertEquals(Arrays.asList(7L, 7L), OnlineDeliveryInquiryHelper.getFailMessageIds(context, OnlineConstant.SSG));

        OnlineDeliveryInquiryHelper.removeFailMessageIds(context, OnlineConstant.SSG);
        assertTrue(OnlineDeliveryInquiryHelper.getFailMessageIds(context, OnlineConstant.SSG).isEmpty());

        // A value written straight into the preference, not in the form the helper stores, makes
        // getFailMessageIds throw IllegalStateException instead of giving an empty list.
        Utils.putPrefString(context, String.format(OnlineConstant.ONLINE_STORE_FAIL_MESSAGE_ID_PREFIX, "SSG"), "{}");
        try {
            OnlineDeliveryInquiryHelper.getFailMessageIds(context, OnlineConstant.SSG);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void reportIsLoggedAndRemovesOnlyThatStoresContents() {
        // The flag is static and global, so the finally block turns it off again to keep it from
        // leaking into other tests.
        ExtraConfig.LOG_REPORT = true;
        try {
            OnlineDeliveryInquiryHelper.addContent(OnlineConstant.COUPANG, order("C-1"), "coupang-body");
            OnlineDeliveryInquiryHelper.addContent(OnlineConstant.TMON, order("T-1"), "tmon-body");
            OnlineDeliveryInquiryHelper.addContent(OnlineConstant.TMON, order("T-2"), "tmon-removed");
            // Drops both TMON contents added so far but leaves the COUPANG one; T-1 is then added
            // again, so only its body should survive for TMON.
            OnlineDeliveryInquiryHelper.removeAllContents(OnlineConstant.TMON);
            OnlineDeliveryInquiryHelper.addContent(OnlineConstant.TMON, order("T-1"), "tmon-body");

            List<String> mapped = Arrays.asList("C-1", "T-1", "T-2");
            assertTrue(report(OnlineConstant.COUPANG, mapped).contains("coupang-body"));
            // The same report a second time no longer holds the COUPANG body, so reporting removes
            // what it has logged.
            assertFalse(report(OnlineConstant.COUPANG, mapped).contains("coupang-body"));
            String tmon = report(OnlineConstant.TMON, mapped);
            assertTrue(tmon.contains("tmon-body"));
            assertFalse(tmon.contains("tmon-removed"));
        } finally {
            ExtraConfig.LOG_REPORT = false;
        }
    }

    private static OrderDetail order(String orderNumber) {
        OrderDetail orderDetail = new OrderDetail();
        orderDetail.setOrderNumber(orderNumber);
        return orderDetail;
    }

    /**
     * Runs one report for a store with a single card map and returns every INFO message the helper
     * logged under its tag during that call; clearing ShadowLog first keeps earlier reports out of
     * the result.
     */
    private static String report(OnlineConstant type, List<String> mapped) {
        ShadowLog.clear();
        Map<String, String> card = new HashMap<String, String>();
        card.put("orgDateTime", "2026-12-01 10:00");
        card.put("amount", "1000");
        OnlineDeliveryInquiryHelper.reportFailPaymentContent(type, mapped, Collections.singletonList(card));
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OnlineDelivery..Helper")) {
            if (item.type == Log.INFO) logged.append(item.msg);
        }
        return logged.toString();
    }
}
