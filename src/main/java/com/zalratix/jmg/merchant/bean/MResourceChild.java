package com.zalratix.jmg.merchant.bean;

import java.io.Serializable;

/**
 * One menu entry inside an MResourceList group. resourceId picks the screen it opens.
 */
public class MResourceChild implements Serializable {
    private Integer resourceId;
    private String resourceDesc;

    public Integer getResourceId() {
        return resourceId;
    }

    public String getResourceDesc() {
        return resourceDesc;
    }
}
