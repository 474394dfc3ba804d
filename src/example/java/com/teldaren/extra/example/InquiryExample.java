/*
 * Runs the whole inquiry flow once against a StoreServer started from stubs/store.json and prints
 * every handler callback. Each inquiry call returns at once and reports later on another thread,
 * so each handler method releases the shared semaphore and run waits for the expected number of
 * releases before the next step. The calls must come in order: storing the credentials feeds the
 * login, login gives the session cookie, and the orders gathered from the order pages feed the
 * payment and product queries.
 */
package com.teldaren.extra.example;

import android.content.Context;

import com.teldaren.extra.ExtraClassLoader;
import com.teldaren.extra.ExtraConfig;
import com.teldaren.extra.ExtraLibHelper;
import com.teldaren.extra.common.exception.PException;
import com.teldaren.extra.online.OnlineConstant;
import com.teldaren.extra.online.OnlineDeliveryInquiry;
import com.teldaren.extra.online.OnlineDeliveryInquiryHandler;
import com.teldaren.extra.online.model.CartDetail;
import com.teldaren.extra.online.model.OrderDetail;
import com.teldaren.extra.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The README's example, run under Robolectric by mvn -B test -Pexample: reads the orders, payments,
 * products and cart of the account kim at the stores' stand-in, and prints what the handler receives.
 */
@RunWith(RobolectricTestRunner.class)
public class InquiryExample {

    /**
     * Counts finished callbacks; it starts at zero, so await blocks until the handler has released
     * the number asked for.
     */
    private final Semaphore done = new Semaphore(0);
    /**
     * Filled on the network thread and read by the test thread only after a semaphore acquire,
     * which makes the added orders visible to it.
     */
    private final List<OrderDetail> orders = new ArrayList<OrderDetail>();

    private final OnlineDeliveryInquiryHandler handler = new OnlineDeliveryInquiryHandler() {
        @Override
        public void onReadySuccess(int actionId) {
            System.out.println("ready " + actionId);
            done.release();
        }

        @Override
        public void onReadyFailure(int actionId, PException pe) {
            System.out.println("failed " + actionId + ": " + pe.getCode() + " " + pe.getMessage());
            done.release();
        }

        @Override
        public boolean onQueryOrderDetails(boolean next, int currentPageTotalCount, List<OrderDetail> orderDetails, PException pe) {
            System.out.println("order page of " + currentPageTotalCount + (pe == null ? "" : ", failed: " + pe.getMessage()));
            orders.addAll(orderDetails);
            // Paging ends with a callback whose next is false, so one release covers all pages; a
            // failed query also ends with next false.
            if (!next) done.release();
            // Returning true asks the inquiry to fetch the following page.
            return true;
        }

        @Override
        public void onQueryPaymentDetails(boolean firstOrderDetail, List<OrderDetail> orderDetails, PException pe) {
            System.out.println("payment " + orderDetails + (pe == null ? "" : ", failed: " + pe.getMessage()));
            done.release();
        }

        @Override
        public void onQueryCartDetails(boolean fillOutProductDetails, List<CartDetail> cartDetails, PException pe) {
            System.out.println("cart " + cartDetails + (pe == null ? "" : ", failed: " + pe.getMessage()));
            done.release();
        }
    };

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StoreServer server = StoreServer.start(new File("stubs/store.json"));
        try {
            // The inquiry builds every request URL from this property, so it must be set before
            // the first query.
            System.setProperty(ExtraConfig.PROP_ONLINE_STORE_URL, server.getUrl());
            ExtraLibHelper.setWebViewUserAgentString(context);
            ExtraClassLoader.initialize(context);
            // Building the inquiry also hands it to this handler.
            OnlineDeliveryInquiry inquiry = ExtraClassLoader.getInstance().newOnlineDeliveryInquiry(OnlineConstant.COUPANG, handler);

            inquiry.storeIdAndPassword("kim", "kim-pass");
            inquiry.tryLoginIfNotAuthenticated();
            // Login must finish before the queries so that they carry the session cookie.
            await(1);
            inquiry.queryOrderDetails(OnlineConstant.PERIOD_MAX, null, null);
            await(1);
            inquiry.queryPaymentDetails(orders);
            // The payment query calls back once per order, e.g. three orders need three releases.
            await(orders.size());
            inquiry.fillOutProductDetails(orders);
            await(1);
            for (OrderDetail order : orders) {
                System.out.println("order " + order);
            }
            inquiry.queryCartDetails();
            await(1);
        } finally {
            // Stops the server even when a step throws.
            server.stop();
        }
    }

    private void await(int callbacks) throws InterruptedException {
        // Waits up to 30 seconds for that many releases.
        done.tryAcquire(callbacks, 30, TimeUnit.SECONDS);
    }
}
