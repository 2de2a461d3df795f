package com.zalratix.jmg.merchant.bean;

import java.io.Serializable;

/**
 * A product type (category) of the shop within one service type (1 dishes, 2 rooms, 4 tickets).
 * status -1 marks it deleted.
 */
public class MProductType implements Serializable {
    private Integer id;
    private Integer mShopId;
    private Integer serviceTypeId;
    private String name;
    private String description;
    private Integer type;
    private Integer status;

    public Integer getId() {
        return id;
    }

    /**
     * Keep the lowercase letter after set: it matches the field name mShopId.
     */
    public void setmShopId(Integer mShopId) {
        this.mShopId = mShopId;
    }

    public void setServiceTypeId(Integer serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
