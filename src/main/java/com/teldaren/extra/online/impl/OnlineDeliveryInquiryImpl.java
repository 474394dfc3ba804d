/*
 * Reads one online store over HTTP, turning its JSON answers into OrderDetail, ProductDetail and
 * CartDetail objects. Each public query queues a task on ExecutorPool.NETWORK, goes through
 * request, parses the body and reports through the handler; any exception becomes a PException
 * through toPException. The password and session fields are shared between caller threads and
 * those tasks. request sends the session cookie on every call and replaces it from any Set-Cookie
 * it sees. Callers need the credentials stored and a login done before the queries, and the
 * payment and product queries take the orders that queryOrderDetails delivered.
 */
package com.teldaren.extra.online.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.teldaren.extra.ExtraConfig;
import com.teldaren.extra.common.code.ServerMessageCode;
import com.teldaren.extra.common.exception.PException;
import com.teldaren.extra.common.exception.TooManyRedirectsException;
import com.teldaren.extra.common.utils.ExecutorPool;
import com.teldaren.extra.common.utils.Utils;
import com.teldaren.extra.online.OnlineConstant;
import com.teldaren.extra.online.OnlineDeliveryInquiry;
import com.teldaren.extra.online.OnlineDeliveryInquiryHandler;
import com.teldaren.extra.online.OnlineDeliveryInquiryHelper;
import com.teldaren.extra.online.model.CartDetail;
import com.teldaren.extra.online.model.OrderDetail;
import com.teldaren.extra.online.model.ProductDetail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Reads one online store over its JSON protocol; one class serves every OnlineConstant.
 * ExtraClassLoader loads it from the dex zip and builds it through {@link #newInstance}. Every
 * network call runs on ExecutorPool.NETWORK, and the handler is called on that thread.
 */
public class OnlineDeliveryInquiryImpl implements OnlineDeliveryInquiry {
    private static final String TAG = OnlineDeliveryInquiryImpl.class.getSimpleName();
    /**
     * request counts each 3xx answer, and the sixth one in a row throws, so at most five Location
     * hops are followed per call.
     */
    private static final int MAX_REDIRECTS = 5;
    /**
     * Used for both connect and read; a timeout surfaces as SocketTimeoutException, which
     * toPException maps to SERVER_TASK_TIMEOUT.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final Context context;
    private final OnlineConstant constant;
    private final OnlineDeliveryInquiryHandler handler;

    /**
     * Set by storeIdAndPassword and cleared by removeIdAndPassword; while it is empty, login falls
     * back to the saved preference.
     */
    private volatile String password;
    /**
     * The session cookie ("name=value"); null while not logged in.
     */
    private volatile String session;

    /**
     * Private so that newInstance, which links the handler, is the only way to build one.
     */
    private OnlineDeliveryInquiryImpl(Context context, OnlineConstant constant, OnlineDeliveryInquiryHandler handler) {
        this.context = context;
        this.constant = constant;
        this.handler = handler;
    }

    /**
     * Builds the inquiry of one store and hands it to the handler.
     */
    public static OnlineDeliveryInquiry newInstance(Context context, OnlineConstant constant, OnlineDeliveryInquiryHandler handler) {
        OnlineDeliveryInquiryImpl inquiry = new OnlineDeliveryInquiryImpl(context, constant, handler);
        // The handler gets its inquiry before the caller does, so a callback can already reach it.
        handler.setOnlineDeliveryInquiry(inquiry);
        return inquiry;
    }

    @Override
    public String getStoredId() {
        return OnlineDeliveryInquiryHelper.getStoredId(context, constant);
    }

    /**
     * Saves the id, and the password too when ExtraConfig.SAVE_ID_AND_PASSWORD is on (else it is
     * kept in memory), and forgets any session.
     */
    @Override
    public boolean storeIdAndPassword(String id, String password) {
        // Empty or null input returns false and leaves the saved values and session unchanged.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(password)) return false;
        Utils.putPrefString(context, key(OnlineConstant.ONLINE_STORE_SAVED_ID_PREFIX), id);
        if (ExtraConfig.SAVE_ID_AND_PASSWORD) {
            Utils.putPrefString(context, key(OnlineConstant.ONLINE_STORE_SAVED_PASSWORD_PREFIX), password);
        }
        this.password = password;
        // Dropping the session makes the next tryLoginIfNotAuthenticated log in with the new
        // credentials instead of reporting success for the old session.
        this.session = null;
        return true;
    }

    @Override
    public void removeIdAndPassword() {
        // Empty strings stand for nothing saved; tryLoginIfNotAuthenticated treats an empty saved
        // password as no password.
        Utils.putPrefString(context, key(OnlineConstant.ONLINE_STORE_SAVED_ID_PREFIX), "");
        Utils.putPrefString(context, key(OnlineConstant.ONLINE_STORE_SAVED_PASSWORD_PREFIX), "");
        password = null;
        session = null;
        OnlineDeliveryInquiryHelper.setStatus(context, constant, OnlineConstant.ONLINE_STORE_PROCESS_STATUS_NOT_LOGIN);
    }

    @Override
    public boolean isAuthenticated() {
        // Holding any cookie counts as logged in; the store is not asked whether the session is
        // still valid.
        return session != null;
    }

    @Override
    public void tryLoginIfNotAuthenticated() {
        // Returns at once; the outcome arrives as onReadySuccess or onReadyFailure with
        // ACTION_TRY_LOGIN.
        ExecutorPool.NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                if (isAuthenticated()) {
                    handler.onReadySuccess(OnlineConstant.ACTION_TRY_LOGIN);
                    return;
                }
                // The password in memory wins; the saved one is read only when memory holds none,
                // e.g. on a new instance after an earlier save.
                String pass = TextUtils.isEmpty(password) ? Utils.getPrefString(context, key(OnlineConstant.ONLINE_STORE_SAVED_PASSWORD_PREFIX), "") : password;
                if (TextUtils.isEmpty(pass)) {
                    OnlineDeliveryInquiryHelper.setStatus(context, constant, OnlineConstant.ONLINE_STORE_PROCESS_STATUS_NO_PASSWORD);
                    handler.onReadyFailure(OnlineConstant.ACTION_TRY_LOGIN, new PException(ServerMessageCode.VALIDATION_ERROR, "No password is stored"));
                    return;
                }
                try {
                    // Both fields are URL-encoded as a form body; request keeps the cookie set by
                    // the login answer or its redirects, and a 401 throws VALIDATION_ERROR.
                    request("POST", "/login", "id=" + encode(getStoredId()) + "&password=" + encode(pass));
                    OnlineDeliveryInquiryHelper.setStatus(context, constant, OnlineConstant.ONLINE_STORE_PROCESS_STATUS_LOGIN);
                    handler.onReadySuccess(OnlineConstant.ACTION_TRY_LOGIN);
                } catch (Exception e) {
                    // Clears any cookie picked up during a failed attempt, such as one set on a
                    // 401 answer, so isAuthenticated stays false.
                    session = null;
                    handler.onReadyFailure(OnlineConstant.ACTION_TRY_LOGIN, toPException(e));
                }
            }
        });
    }

    /**
     * Dates are yyyy-MM-dd; a missing toDate is today, a missing fromDate follows periodFrom.
     */
    @Override
    public void queryOrderDetails(final int periodFrom, final String fromDate, final String toDate) {
        ExecutorPool.NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                // Made per run because SimpleDateFormat is not thread-safe.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Calendar calendar = Calendar.getInstance();
                // to is formatted before the calendar is moved back, so it stays today while from
                // is computed from the same calendar.
                String to = TextUtils.isEmpty(toDate) ? format.format(calendar.getTime()) : toDate;
                String from = fromDate;
                if (TextUtils.isEmpty(from)) {
                    if (periodFrom == OnlineConstant.PERIOD_WEEK) calendar.add(Calendar.DAY_OF_MONTH, -7);
                    if (periodFrom == OnlineConstant.PERIOD_MONTH) calendar.add(Calendar.MONTH, -1);
                    // PERIOD_MAX sends no from at all; a period that is neither WEEK, MONTH nor
                    // MAX leaves the calendar unmoved, so from equals today.
                    from = periodFrom == OnlineConstant.PERIOD_MAX ? null : format.format(calendar.getTime());
                }
                try {
                    boolean next = true;
                    // Pages start at 1 and continue while the answer says next; answers with next
                    // true, true, false fetch pages 1, 2 and 3 and make three callbacks.
                    for (int page = 1; next; page++) {
                        JSONObject json = new JSONObject(request("GET", "/orders?" + (from == null ? "" : "from=" + encode(from) + "&")
                                + "to=" + encode(to) + "&page=" + page, null));
                        JSONArray orders = json.getJSONArray("orders");
                        List<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
                        for (int i = 0; i < orders.length(); i++) {
                            JSONObject order = orders.getJSONObject(i);
                            OrderDetail orderDetail = new OrderDetail();
                            orderDetail.setOrderNumber(order.getString("orderNumber"));
                            orderDetail.setOrderDate(order.getString("orderDate"));
                            orderDetail.setPaymentQueryString(order.getString("paymentQueryString"));
                            orderDetails.add(orderDetail);
                        }
                        next = json.getBoolean("next");
                        // A handler returning false stops paging early, and the IMPORT status
                        // below is still set.
                        if (!handler.onQueryOrderDetails(next, orderDetails.size(), orderDetails, null)) break;
                    }
                    OnlineDeliveryInquiryHelper.setStatus(context, constant, OnlineConstant.ONLINE_STORE_PROCESS_STATUS_IMPORT);
                } catch (Exception e) {
                    // Pages already delivered stay delivered; this final callback with next false,
                    // count 0 and an empty list ends the sequence.
                    handler.onQueryOrderDetails(false, 0, new ArrayList<OrderDetail>(), toPException(e));
                }
            }
        });
    }

    /**
     * Fills each order's payment and keeps the answer as the order's content; the first failure
     * stops it.
     */
    @Override
    public void queryPaymentDetails(final List<OrderDetail> orderDetails) {
        ExecutorPool.NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                // The caller's orders are changed in place; the index gives the firstOrderDetail
                // flag.
                for (int i = 0; i < orderDetails.size(); i++) {
                    OrderDetail orderDetail = orderDetails.get(i);
                    try {
                        // paymentQueryString is appended as the order answer gave it, without
                        // encoding.
                        String body = request("GET", "/payment?" + orderDetail.getPaymentQueryString(), null);
                        JSONObject payment = new JSONObject(body);
                        orderDetail.setCardName(payment.getString("cardName"));
                        orderDetail.setDiscountDetail(payment.getString("discountDetail"));
                        orderDetail.setDeliveryCost(payment.getInt("deliveryCost"));
                        orderDetail.setPayAmount(payment.getInt("payAmount"));
                        orderDetail.setRefundAmount(payment.getInt("refundAmount"));
                        orderDetail.setCancel(payment.getBoolean("cancel"));
                        OnlineDeliveryInquiryHelper.addContent(constant, orderDetail, body);
                        // One callback per order with a one-element list; three successful orders
                        // give flags true, false, false.
                        handler.onQueryPaymentDetails(i == 0, Collections.singletonList(orderDetail), null);
                    } catch (Exception e) {
                        handler.onQueryPaymentDetails(i == 0, Collections.singletonList(orderDetail), toPException(e));
                        // Later orders get no callback: if the second of three fails, the first
                        // and second are reported and the third is not.
                        return;
                    }
                }
            }
        });
    }

    /**
     * Asks for each order's products by order number and adds them to that order, then reports
     * once under ACTION_FILL_OUT_PRODUCT_DETAILS. A failure stops at that order, and orders before
     * it keep the products already added.
     */
    @Override
    public void fillOutProductDetails(final List<OrderDetail> orderDetails) {
        ExecutorPool.NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (OrderDetail orderDetail : orderDetails) {
                        // The answer must be a JSON array with every field present; otherwise
                        // JSONException ends the loop and maps to UNKNOWN.
                        JSONArray products = new JSONArray(request("GET", "/products?orderNumber=" + encode(orderDetail.getOrderNumber()), null));
                        for (int i = 0; i < products.length(); i++) {
                            JSONObject product = products.getJSONObject(i);
                            ProductDetail productDetail = new ProductDetail();
                            productDetail.setProductName(product.getString("productName"));
                            productDetail.setOption(product.getString("option"));
                            productDetail.setPrice(product.getInt("price"));
                            productDetail.setCount(product.getInt("count"));
                            productDetail.setStatus(product.getString("status"));
                            orderDetail.addProductDetails(productDetail);
                        }
                    }
                    handler.onReadySuccess(OnlineConstant.ACTION_FILL_OUT_PRODUCT_DETAILS);
                } catch (Exception e) {
                    handler.onReadyFailure(OnlineConstant.ACTION_FILL_OUT_PRODUCT_DETAILS, toPException(e));
                }
            }
        });
    }

    @Override
    public void queryCartDetails() {
        ExecutorPool.NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray cart = new JSONArray(request("GET", "/cart", null));
                    List<CartDetail> cartDetails = new ArrayList<CartDetail>();
                    for (int i = 0; i < cart.length(); i++) {
                        JSONObject item = cart.getJSONObject(i);
                        CartDetail cartDetail = new CartDetail();
                        cartDetail.setStoreName(item.getString("storeName"));
                        cartDetail.setTitle(item.getString("title"));
                        cartDetail.setDealUrl(item.getString("dealUrl"));
                        cartDetail.setOptionPrice(item.getInt("optionPrice"));
                        cartDetail.setPromoTitle(item.getString("promoTitle"));
                        cartDetail.setOptions(item.getString("options"));
                        cartDetail.setImgUrl(item.getString("imgUrl"));
                        cartDetail.setSelectCount(item.getInt("selectCount"));
                        cartDetail.setDiscount(item.getInt("discount"));
                        cartDetail.setTotalAmount(item.getInt("totalAmount"));
                        cartDetail.setExpectedDeliveryEndDate(item.getString("expectedDeliveryEndDate"));
                        cartDetail.setDeliveryPolicy(item.getString("deliveryPolicy"));
                        cartDetail.setDeliveryIfAmount(item.getInt("deliveryIfAmount"));
                        cartDetail.setDeliveryAmount(item.getInt("deliveryAmount"));
                        cartDetail.setAvgDeliveryDays(item.getDouble("avgDeliveryDays"));
                        cartDetail.setSellerInfo(item.getString("sellerInfo"));
                        cartDetail.setCartType(item.getString("cartType"));
                        cartDetails.add(cartDetail);
                    }
                    // The first callback argument is true only on success; a failure reports false
                    // with an empty list.
                    handler.onQueryCartDetails(true, cartDetails, null);
                } catch (Exception e) {
                    handler.onQueryCartDetails(false, new ArrayList<CartDetail>(), toPException(e));
                }
            }
        });
    }

    @Override
    public void destory() {
        // Only the session is dropped; the saved id, password and handler remain, and
        // isAuthenticated turns false.
        session = null;
    }

    /**
     * Calls this object's public method of that name and argument count.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <K> K executeMethod(String methodName, Object... params) {
        // Takes the first public method, inherited ones included, whose name and argument count
        // match, so overloads with equal counts depend on getMethods order.
        // executeMethod("queryOrderDetails", PERIOD_MAX, null, null) unboxes the int on invoke.
        // Void methods give null, and any failure is rethrown as IllegalStateException.
        try {
            for (Method method : getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterTypes().length == params.length) {
                    return (K) method.invoke(this, params);
                }
            }
            throw new NoSuchMethodException(methodName);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private String key(String prefix) {
        // The prefix is a String.format pattern filled with the store constant's toString(), so
        // each store keeps its own preference keys.
        return String.format(prefix, constant.toString());
    }

    private static String encode(String value) throws IOException {
        // Standard form encoding in UTF-8; a space becomes '+'.
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Sends one request to this store, following redirects with the session cookie, and returns
     * the body of the final answer.
     */
    private String request(String method, String path, String form) throws IOException, PException {
        // For base property B, a constant named SHOP and path /cart, the URL is B/shop/cart.
        URL url = new URL(System.getProperty(ExtraConfig.PROP_ONLINE_STORE_URL) + "/" + constant.name().toLowerCase(Locale.US) + path);
        for (int redirects = 0; ; ) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                // Redirects are followed by hand so that a cookie set on a 3xx answer is kept and
                // sent to the next hop.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                connection.setRequestMethod(method);
                // The agent property is filled by the helpers' setWebViewUserAgentString; without
                // it no User-Agent is set here.
                String agent = System.getProperty(ExtraConfig.PROP_WEBVIEW_AGENT);
                if (agent != null) connection.setRequestProperty("User-Agent", agent);
                if (session != null) connection.setRequestProperty("Cookie", session);
                if (form != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // The form is written and its stream closed before getResponseCode reads the
                    // answer.
                    OutputStream os = connection.getOutputStream();
                    os.write(form.getBytes("UTF-8"));
                    os.close();
                }
                int code = connection.getResponseCode();
                String cookie = connection.getHeaderField("Set-Cookie");
                // Any answer, errors included, replaces the session; "sid=a1; Path=/; HttpOnly"
                // becomes "sid=a1", and with several Set-Cookie headers getHeaderField gives only
                // the last.
                if (cookie != null) session = cookie.split(";")[0];
                if (code >= 300 && code < 400) {
                    if (++redirects > MAX_REDIRECTS) throw new TooManyRedirectsException("Too many redirects: " + url);
                    // Location is resolved against the current URL, and every later hop is a GET
                    // without body, so a POST login that redirects continues as a plain GET.
                    url = new URL(url, connection.getHeaderField("Location"));
                    method = "GET";
                    form = null;
                    continue;
                }
                // 401 is tested before the general 4xx case and 5xx before 4xx; error bodies are
                // never read.
                if (code == 401) throw new PException(ServerMessageCode.VALIDATION_ERROR, code + " " + url);
                if (code >= 500) throw new PException(ServerMessageCode.INTERNAL_SERVER_ERROR, code + " " + url);
                if (code >= 400) throw new PException(ServerMessageCode.UNKNOWN, code + " " + url);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream is = connection.getInputStream();
                try {
                    Utils.copy(is, body);
                } finally {
                    Utils.closeQuietly(is);
                }
                // Decoded as UTF-8 whatever charset the answer declares.
                return body.toString("UTF-8");
            } finally {
                // Runs for every hop, including the ones left through continue.
                connection.disconnect();
            }
        }
    }

    private static PException toPException(Exception e) {
        // Every failure is logged; a PException passes through unchanged, a socket timeout becomes
        // SERVER_TASK_TIMEOUT and everything else becomes UNKNOWN with the original message.
        Log.e(TAG, e.getMessage(), e);
        if (e instanceof PException) return (PException) e;
        short code = e instanceof SocketTimeoutException ? ServerMessageCode.SERVER_TASK_TIMEOUT : ServerMessageCode.UNKNOWN;
        return new PException(code, e.getMessage());
    }
}
