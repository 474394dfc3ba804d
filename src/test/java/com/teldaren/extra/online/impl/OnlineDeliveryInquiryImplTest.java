/*
 * Drives the OnlineDeliveryInquiry that ExtraClassLoader builds for COUPANG against a StoreServer
 * on loopback, fed from stubs/store.json. Results arrive through the handler, which turns every
 * callback into an Event on a blocking queue. next() waits for the next one, so each test reads
 * results in the order the inquiry reports them. Most tests first log in, because the server
 * answers every request except login with 401 until a session cookie is set. They then check both
 * the callback data and the per-store status that the helper keeps.
 */
package com.teldaren.extra.online.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.teldaren.extra.ExtraClassLoader;
import com.teldaren.extra.ExtraClassLoaderTest;
import com.teldaren.extra.ExtraConfig;
import com.teldaren.extra.common.code.ServerMessageCode;
import com.teldaren.extra.common.exception.PException;
import com.teldaren.extra.online.OnlineConstant;
import com.teldaren.extra.online.OnlineDeliveryInquiry;
import com.teldaren.extra.online.OnlineDeliveryInquiryHandler;
import com.teldaren.extra.online.OnlineDeliveryInquiryHelper;
import com.teldaren.extra.online.model.CartDetail;
import com.teldaren.extra.online.model.OrderDetail;
import com.teldaren.extra.stubs.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OnlineDeliveryInquiryImplTest {

    /** What the handler received: the action, its PException, the flag and the list. */
    private static class Event {
        int actionId;
        PException pe;
        /**
         * Holds onReadySuccess's true or onReadyFailure's false, the next-page flag of order
         * queries, the firstOrderDetail flag of payments or the fillOutProductDetails flag of
         * carts.
         */
        boolean flag;
        /**
         * Null for the two ready callbacks.
         */
        List<?> list;

        Event(int actionId, PException pe, boolean flag, List<?> list) {
            this.actionId = actionId;
            this.pe = pe;
            this.flag = flag;
            this.list = list;
        }
    }

    private final BlockingQueue<Event> events = new LinkedBlockingQueue<Event>();
    /**
     * Volatile because it is written by the test and read where onQueryOrderDetails runs; it is
     * returned to the inquiry, and false tells it to stop asking for further pages.
     */
    private volatile boolean keepReading = true;
    private final OnlineDeliveryInquiryHandler handler = new OnlineDeliveryInquiryHandler() {
        @Override
        public void onReadyFailure(int actionId, PException pe) {
            events.add(new Event(actionId, pe, false, null));
        }

        @Override
        public void onReadySuccess(int actionId) {
            events.add(new Event(actionId, null, true, null));
        }

        @Override
        public boolean onQueryOrderDetails(boolean next, int currentPageTotalCount, List<OrderDetail> orderDetails, PException pe) {
            events.add(new Event(OnlineConstant.ACTION_QUERY_ORDER_DETAILS, pe, next, orderDetails));
            return keepReading;
        }

        @Override
        public void onQueryPaymentDetails(boolean firstOrderDetail, List<OrderDetail> orderDetails, PException pe) {
            events.add(new Event(OnlineConstant.ACTION_QUERY_PAYMENT_DETAILS, pe, firstOrderDetail, orderDetails));
        }

        @Override
        public void onQueryCartDetails(boolean fillOutProductDetails, List<CartDetail> cartDetails, PException pe) {
            events.add(new Event(OnlineConstant.ACTION_QUERY_CART_DETAILS, pe, fillOutProductDetails, cartDetails));
        }
    };

    private Context context;
    private StoreServer server;
    private OnlineDeliveryInquiry inquiry;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Each test gets a new server on a free port, and so a fresh set of sessions.
        server = StoreServer.start(new File("stubs/store.json"));
        // The address is set as a system property before the loader is reset and initialized, so
        // the inquiry created next is built after it is in place.
        System.setProperty(ExtraConfig.PROP_ONLINE_STORE_URL, server.getUrl());
        ExtraClassLoaderTest.resetLoader();
        ExtraClassLoader.initialize(context);
        inquiry = ExtraClassLoader.getInstance().newOnlineDeliveryInquiry(OnlineConstant.COUPANG, handler);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Ten seconds bounds the wait for each callback; a null means the inquiry never reported, and
     * the test fails.
     */
    private Event next() throws InterruptedException {
        Event event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull(event);
        return event;
    }

    private void login() throws InterruptedException {
        assertTrue(inquiry.storeIdAndPassword("kim", "kim-pass"));
        inquiry.tryLoginIfNotAuthenticated();
        // A null PException means onReadySuccess was called for the login.
        assertNull(next().pe);
    }

    private static OrderDetail order(String orderNumber) {
        OrderDetail orderDetail = new OrderDetail();
        orderDetail.setOrderNumber(orderNumber);
        // Gives the hand-made order the same paymentQueryString that the server writes into its
        // order list, so payment and product look-ups find it by number.
        orderDetail.setPaymentQueryString("orderNumber=" + orderNumber);
        return orderDetail;
    }

    @Test
    public void loginTakesTheRightPasswordOnly() throws Exception {
        // An empty password is refused at once and not stored, while a wrong one is stored and
        // only fails when the login reaches the server.
        assertFalse(inquiry.storeIdAndPassword("kim", ""));
        assertTrue(inquiry.storeIdAndPassword("kim", "wrong"));
        inquiry.tryLoginIfNotAuthenticated();
        Event failed = next();
        assertEquals(OnlineConstant.ACTION_TRY_LOGIN, failed.actionId);
        // The server answers a bad password with 401, which reaches the handler through
        // onReadyFailure as a VALIDATION_ERROR.
        assertEquals(ServerMessageCode.VALIDATION_ERROR, failed.pe.getCode());
        assertFalse(inquiry.isAuthenticated());

        login();
        assertTrue(inquiry.isAuthenticated());
        assertEquals(OnlineConstant.ONLINE_STORE_PROCESS_STATUS_LOGIN, OnlineDeliveryInquiryHelper.getStatus(context, OnlineConstant.COUPANG));
    }

    @Test
    public void removeIdAndPasswordLogsOut() throws Exception {
        login();
        inquiry.removeIdAndPassword();

        assertFalse(inquiry.isAuthenticated());
        assertEquals("", inquiry.getStoredId());
        inquiry.tryLoginIfNotAuthenticated();
        // With the password gone, a login attempt fails the same way as a wrong password does, and
        // the status becomes NO_PASSWORD.
        assertEquals(ServerMessageCode.VALIDATION_ERROR, next().pe.getCode());
        assertEquals(OnlineConstant.ONLINE_STORE_PROCESS_STATUS_NO_PASSWORD, OnlineDeliveryInquiryHelper.getStatus(context, OnlineConstant.COUPANG));
    }

    @Test
    public void ordersAreReadPageByPageUntilTheHandlerStops() throws Exception {
        login();
        // No dates with PERIOD_MAX asks for every order. The server sorts them newest first and
        // returns PAGE_SIZE, three, per page, so the first callback has next true. The handler's
        // true return makes the inquiry fetch page two, which holds the last two orders and ends
        // with next false.
        inquiry.queryOrderDetails(OnlineConstant.PERIOD_MAX, null, null);
        Event first = next();
        Event last = next();
        assertTrue(first.flag);
        assertEquals(StoreServer.PAGE_SIZE, first.list.size());
        assertEquals("C-1005", ((OrderDetail) first.list.get(0)).getOrderNumber());
        assertFalse(last.flag);
        assertEquals(2, last.list.size());

        keepReading = false;
        // With keepReading false, only the first page of the dated range is delivered; the poll
        // below finds no further callback within a second.
        inquiry.queryOrderDetails(OnlineConstant.PERIOD_MAX, "2025-10-01", "2025-11-30");
        List<String> numbers = new ArrayList<String>();
        for (Object orderDetail : next().list) numbers.add(((OrderDetail) orderDetail).getOrderNumber());
        assertEquals(Arrays.asList("C-1004", "C-1003", "C-1002"), numbers);
        assertNull(events.poll(1, TimeUnit.SECONDS));
        // After an order query the store's status is IMPORT.
        assertEquals(OnlineConstant.ONLINE_STORE_PROCESS_STATUS_IMPORT, OnlineDeliveryInquiryHelper.getStatus(context, OnlineConstant.COUPANG));
    }

    @Test
    public void paymentsAreFilledUntilTheFirstFailure() throws Exception {
        login();
        // The middle order is not in the data, so the server answers 404 for it.
        inquiry.queryPaymentDetails(Arrays.asList(order("C-1003"), order("NONE"), order("C-1004")));

        Event paid = next();
        OrderDetail orderDetail = (OrderDetail) paid.list.get(0);
        assertTrue(paid.flag);
        assertNull(paid.pe);
        // C-1003's data make it fully refunded: pay and refund amounts are both 8000, and it
        // counts as cancelled.
        assertEquals(8000, orderDetail.getPayAmount());
        assertEquals(8000, orderDetail.getRefundAmount());
        assertTrue(orderDetail.isCancel());
        Event failed = next();
        assertFalse(failed.flag);
        // The failure comes as UNKNOWN, and C-1004, which follows it, is never reported.
        assertEquals(ServerMessageCode.UNKNOWN, failed.pe.getCode());
        assertNull(events.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void productsAreAddedToTheirOrders() throws Exception {
        login();
        OrderDetail orderDetail = order("C-1004");
        // The product details are added to the very OrderDetail passed in, which the test then
        // reads.
        inquiry.fillOutProductDetails(Arrays.asList(orderDetail));

        Event filled = next();
        // The query callbacks record their own fixed ids, so this action id can only come from
        // onReadySuccess; filling products is reported as a ready success.
        assertEquals(OnlineConstant.ACTION_FILL_OUT_PRODUCT_DETAILS, filled.actionId);
        assertNull(filled.pe);
        assertEquals(2, orderDetail.getProductDetails().size());
        assertEquals(39000, orderDetail.getProductDetails().get(0).getPrice());
    }

    @Test
    public void cartNeedsALogin() throws Exception {
        inquiry.queryCartDetails();
        Event refused = next();
        assertEquals(ServerMessageCode.VALIDATION_ERROR, refused.pe.getCode());
        // The refusal still comes through onQueryCartDetails, with an empty list rather than the
        // null list that the ready callbacks would give.
        assertTrue(refused.list.isEmpty());

        login();
        inquiry.queryCartDetails();
        Event cart = next();
        assertTrue(cart.flag);
        assertEquals(2, cart.list.size());
        // A delta of 0 demands exactly 2.5 days.
        assertEquals(2.5, ((CartDetail) cart.list.get(1)).getAvgDeliveryDays(), 0);
    }

    @Test
    public void executeMethodCallsByNameAndArgumentCount() {
        // Calls a method by its name with the given arguments and casts the result to the
        // requested type; storing an id needs no login.
        assertTrue(inquiry.<Boolean>executeMethod("storeIdAndPassword", "lee", "lee-pass"));
        assertEquals("lee", inquiry.<String>executeMethod("getStoredId"));
        try {
            // One argument too many for getStoredId throws IllegalStateException.
            inquiry.executeMethod("getStoredId", "extra");
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
