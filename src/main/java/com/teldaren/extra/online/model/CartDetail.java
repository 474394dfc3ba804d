/*
 * Plain mutable holder for one cart line, filled field by field through setters and read back
 * through getters. No method validates or derives a value, and only toString does more than pass a
 * field through.
 */
package com.teldaren.extra.online.model;

public class CartDetail {

    /**
     * Until set, the String fields are null, the int fields 0 and avgDeliveryDays 0.0, and
     * toString prints them that way.
     */
    private String storeName; // 상점명
    private String title;
    private String dealUrl;
    /**
     * Money and count fields are plain ints with no range check, so negative values are stored as
     * given.
     */
    private int optionPrice;
    private String promoTitle;
    private String options;
    private String imgUrl;
    private int selectCount;
    private int discount;
    private int totalAmount;
    private String expectedDeliveryEndDate;
    private String deliveryPolicy;
    private int deliveryIfAmount;
    private int deliveryAmount;
    /**
     * This is the only fractional field; the %s in toString prints it in Double's own text form,
     * such as 2.5.
     */
    private double avgDeliveryDays;
    /**
     * sellerInfo appears in toString under the label seller.
     */
    private String sellerInfo;
    /**
     * cartType is a free-form String; no set of allowed values is enforced here.
     */
    private String cartType; // 장바구니 타입

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDealUrl() {
        return dealUrl;
    }

    public void setDealUrl(String dealUrl) {
        this.dealUrl = dealUrl;
    }

    public int getOptionPrice() {
        return optionPrice;
    }

    public void setOptionPrice(int optionPrice) {
        this.optionPrice = optionPrice;
    }

    public String getPromoTitle() {
        return promoTitle;
    }

    public void setPromoTitle(String promoTitle) {
        this.promoTitle = promoTitle;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getExpectedDeliveryEndDate() {
        return expectedDeliveryEndDate;
    }

    public void setExpectedDeliveryEndDate(String expectedDeliveryEndDate) {
        this.expectedDeliveryEndDate = expectedDeliveryEndDate;
    }

    public String getDeliveryPolicy() {
        return deliveryPolicy;
    }

    public void setDeliveryPolicy(String deliveryPolicy) {
        this.deliveryPolicy = deliveryPolicy;
    }

    public int getDeliveryIfAmount() {
        return deliveryIfAmount;
    }

    public void setDeliveryIfAmount(int deliveryIfAmount) {
        this.deliveryIfAmount = deliveryIfAmount;
    }

    public int getDeliveryAmount() {
        return deliveryAmount;
    }

    public void setDeliveryAmount(int deliveryAmount) {
        this.deliveryAmount = deliveryAmount;
    }

    public double getAvgDeliveryDays() {
        return avgDeliveryDays;
    }

    public void setAvgDeliveryDays(double avgDeliveryDays) {
        this.avgDeliveryDays = avgDeliveryDays;
    }

    public String getSellerInfo() {
        return sellerInfo;
    }

    public void setSellerInfo(String sellerInfo) {
        this.sellerInfo = sellerInfo;
    }

    public String getCartType() {
        return cartType;
    }

    public void setCartType(String cartType) {
        this.cartType = cartType;
    }

    /**
     * storeName and cartType are left out of this text, and totalAmount is printed before discount
     * although it is declared after it.
     */
    @Override
    public String toString() {
        // Every value goes through %s, so ints print as plain digits and null fields print as the
        // word null.
        return String.format("{dealUrl : %s | title : %s | optionPrice : %s | promoTitle : %s | options : %s | " +
                "imgUrl : %s | selectCount : %s | totalAmount : %s | discount : %s | expectedDeliveryEndDate : %s | " +
                "deliveryPolicy : %s | deliveryIfAmount : %s | deliveryAmount : %s | avgDeliveryDays : %s | seller : %s}",
                dealUrl, title, optionPrice, promoTitle, options, imgUrl, selectCount, totalAmount, discount,
                expectedDeliveryEndDate, deliveryPolicy, deliveryIfAmount, deliveryAmount, avgDeliveryDays, sellerInfo);
    }
}
