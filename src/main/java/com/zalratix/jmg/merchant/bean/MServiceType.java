package com.zalratix.jmg.merchant.bean;

import java.io.Serializable;

/**
 * One service type of the shop (e.g. 餐饮, 住宿, 票务).
 */
public class MServiceType implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
