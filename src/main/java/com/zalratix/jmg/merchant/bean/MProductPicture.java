package com.zalratix.jmg.merchant.bean;

import java.io.Serializable;

/**
 * One picture of a product: url is the picture's id on the image server, orderSeq its position
 * among the product's pictures (0 is the cover).
 */
public class MProductPicture implements Serializable {
    private String url;
    private Integer orderSeq;

    public MProductPicture(String url, Integer orderSeq) {
        this.url = url;
        this.orderSeq = orderSeq;
    }

    public String getUrl() {
        return url;
    }
}
