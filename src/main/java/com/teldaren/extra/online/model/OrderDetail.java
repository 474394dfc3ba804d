/*
 * Mutable record of one order: its identifying and payment fields plus the list of its product
 * lines. toString joins them all, product lines included, into one line.
 */
package com.teldaren.extra.online.model;

import java.util.ArrayList;
import java.util.List;

public class OrderDetail {

    private String orderNumber;
    private String orderDate;
    private String cardName;
    private String discountDetail;
    /**
     * deliveryCost and payAmount stay -1 until a setter assigns them, which keeps an unset amount
     * apart from a set 0. refundAmount starts at 0 instead.
     */
    private int deliveryCost = -1;
    private int payAmount = -1;
    private int refundAmount = 0;
    private boolean cancel = false;
    private String paymentQueryString;
    /**
     * Starts as an empty list, so addProductDetails works without any setter call.
     */
    private List<ProductDetail> productDetails = new ArrayList<ProductDetail>();

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getDiscountDetail() {
        return discountDetail;
    }

    public void setDiscountDetail(String discountDetail) {
        this.discountDetail = discountDetail;
    }

    public int getDeliveryCost() {
        return deliveryCost;
    }

    public void setDeliveryCost(int deliveryCost) {
        this.deliveryCost = deliveryCost;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }

    public int getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(int refundAmount) {
        this.refundAmount = refundAmount;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getPaymentQueryString() {
        return paymentQueryString;
    }

    public void setPaymentQueryString(String paymentQueryString) {
        this.paymentQueryString = paymentQueryString;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this order.
     */
    public List<ProductDetail> getProductDetails() {
        return productDetails;
    }

    /**
     * Replaces the list object. Later addProductDetails calls append to this one, so it must be
     * non-null and mutable.
     */
    public void setProductDetails(List<ProductDetail> productDetails) {
        this.productDetails = productDetails;
    }

    public void addProductDetails(ProductDetail productDetail) {
        productDetails.add(productDetail);
    }

    @Override
    public String toString() {
        // productDetails is printed through the list's toString, which in turn uses each element's
        // toString.
        return String.format("{orderNumber : %s | orderDate : %s | payAmount : %s | discountDetail : %s | deliveryCost : %s | refundAmount : %s | cardName : %s | cancel : %s | paymentQueryString : %s | productDetails : %s}" ,
                orderNumber, orderDate, payAmount, discountDetail, deliveryCost, refundAmount, cardName, cancel, paymentQueryString, productDetails);
    }
}
