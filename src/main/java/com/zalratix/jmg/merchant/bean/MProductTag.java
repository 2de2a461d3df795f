package com.zalratix.jmg.merchant.bean;

import java.io.Serializable;

/**
 * A tag attached to a product (see LableTag). mobileBackgroundColor is an unsigned 32-bit ARGB
 * value, shown as "#" + its hex digits.
 */
public class MProductTag implements Serializable {
    private Integer id;
    private String name;
    private Long mobileBackgroundColor;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getMobileBackgroundColor() {
        return mobileBackgroundColor;
    }

    public void setMobileBackgroundColor(Long mobileBackgroundColor) {
        this.mobileBackgroundColor = mobileBackgroundColor;
    }
}
