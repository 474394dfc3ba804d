/*
 * Holds one product line of an order: name, option, unit price, count and status, filled from the
 * product query's JSON and shown on one line through toString.
 */
package com.teldaren.extra.online.model;

/**
 * One product of an order.
 */
public class ProductDetail {

    private String productName;
    private String option;
    /**
     * Prices and counts are plain ints; no total is kept, so price times count must be worked out
     * by the reader.
     */
    private int price;
    private int count;
    private String status;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Null text fields print as "null", and the ints print in decimal through %s.
        return String.format("{productName : %s | option : %s | price : %s | count : %s | status : %s}",
                productName, option, price, count, status);
    }
}
