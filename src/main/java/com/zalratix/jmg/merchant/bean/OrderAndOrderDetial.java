package com.zalratix.jmg.merchant.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An order together with its detail rows (one row per product bought).
 */
public class OrderAndOrderDetial extends MCOrder implements Serializable {
    private List<MCOrderDetailItem> orderDetailList;

    public List<MCOrderDetailItem> getOrderDetailList() {
        return orderDetailList;
    }
}
