/*
 * Base callback receiver for inquiry results. Every callback is empty except onQueryOrderDetails,
 * which returns true, so subclasses override only what they need. It also keeps the inquiry it
 * serves and a per-instance key-value map.
 */
package com.teldaren.extra.online;

import com.teldaren.extra.common.exception.PException;
import com.teldaren.extra.online.model.CartDetail;
import com.teldaren.extra.online.model.OrderDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineDeliveryInquiryHandler {

    protected OnlineDeliveryInquiry inquiry;

    private Map<String, Object> data = new HashMap<String, Object>();

    public void setOnlineDeliveryInquiry(OnlineDeliveryInquiry online) {
        this.inquiry = online;
    }

    public void putObject(String key, Object value) {
        data.put(key, value);
    }

    /**
     * Returns defaultValue when the key is absent or mapped to null. The cast is unchecked, so a
     * stored value of another type fails with ClassCastException where the caller uses the result.
     */
    public <T> T getObject(String key, T defaultValue) {
        Object object = data.get(key);
        if (object == null) {
            return defaultValue;
        }
        return (T)object;
    }

    public void onReadyFailure(int actionId, PException pe) {
    }

    public void onReadySuccess(int actionId) {
    }

    public boolean onQueryOrderDetails(boolean next, int currentPageTotalCount, List<OrderDetail> orderDetails, PException pe) {
        return true;
    }

    public void onQueryPaymentDetails(boolean firstOrderDetail, List<OrderDetail> orderDetails, PException pe) {
    }

    public void onQueryCartDetails(boolean fillOutProductDetails, List<CartDetail> cartDetails, PException pe) {
    }
}
