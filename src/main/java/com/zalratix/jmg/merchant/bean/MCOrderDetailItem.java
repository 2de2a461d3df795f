package com.zalratix.jmg.merchant.bean;

import java.io.Serializable;

/**
 * One detail row of an order: the product, its unit price, the count and the row's total.
 * orderId is the id of the order the row belongs to, as text.
 */
public class MCOrderDetailItem implements Serializable {
    private String orderId;
    private String productName;
    private Double realPrice;
    private Integer count;
    private Double realTotal;

    public String getOrderId() {
        return orderId;
    }

    public String getProductName() {
        return productName;
    }

    public Double getRealPrice() {
        return realPrice;
    }

    public Integer getCount() {
        return count;
    }

    public Double getRealTotal() {
        return realTotal;
    }
}
