/*
 * Serializable resource entry with a resourceId, a numeric type and a description, plus a list of
 * MResourceChild entries shaped like the sample below.
 */
package com.zalratix.jmg.merchant.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MResourceList implements Serializable{
    /**
     * resourceId : 112
     * type : 12
     * resourceDesc : 信息
     * childResource : [{"resourceId":111,"type":20,"url":"/gas.html","resourceDesc":"加油"},{"resourceId":11,"type":23,"url":"/gasSpecial.html","resourceDesc":"量贩尽在你"},{"resourceId":13,"type":21,"url":"/goodConditions.html","resourceDesc":"#好成色"},{"resourceId":11,"type":22,"url":"/allSheHuo.html","resourceDesc":"全能生活馆"},{"resourceId":18,"type":99,"url":"/unSupport.html","resourceDesc":"便捷充电"}]
     */

    private String resourceDesc;
    private Integer type;
    /**
     * Java serialization of this object also writes every MResourceChild in the list, so that
     * class must be Serializable too or writing fails with NotSerializableException. The list is
     * null until set.
     */
    private ArrayList<MResourceChild> childResource;
    private Integer resourceId;

    public String getResourceDesc() {
        return resourceDesc;
    }

    public void setResourceDesc(String resourceDesc) {
        this.resourceDesc = resourceDesc;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it shows up in this object.
     */
    public ArrayList<MResourceChild> getChildResource() {
        return childResource;
    }

    public void setChildResource(ArrayList<MResourceChild> childResource) {
        this.childResource = childResource;
    }

    public Integer getResourceId() {
        return resourceId;
    }

    public void setResourceId(Integer resourceId) {
        this.resourceId = resourceId;
    }


}
