/*
 * Contract for one store's inquiry session: storing and removing credentials, checking and
 * attempting login, querying orders, payments, product details and the cart, and executeMethod as
 * a by-name entry point whose return type the caller picks.
 */
package com.teldaren.extra.online;

import com.teldaren.extra.online.model.OrderDetail;

import java.util.List;

public interface OnlineDeliveryInquiry {

    public String getStoredId();

    public boolean storeIdAndPassword(String id, String password);

    public void removeIdAndPassword();

    public boolean isAuthenticated();

    public void tryLoginIfNotAuthenticated();

    public void queryOrderDetails(int periodFrom, String fromDate, String toDate);

    public void queryPaymentDetails(List<OrderDetail> orderDetails);

    public void fillOutProductDetails(List<OrderDetail> orderDetails);

    public void queryCartDetails();

    public void destory();

    public <K> K executeMethod(String methodName, Object... params);
}
