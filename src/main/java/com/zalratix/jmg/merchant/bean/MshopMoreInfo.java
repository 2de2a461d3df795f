/*
 * Extends MShop with a list of MServiceType entries and a url string; both are null until set.
 */
package com.zalratix.jmg.merchant.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MshopMoreInfo extends MShop implements Serializable{
    /**
     * When this object is serialized, each MServiceType in the list is written too, so that type
     * must be Serializable.
     */
    private ArrayList<MServiceType> serviceList;

    public ArrayList<MServiceType> getServiceList() {
        return serviceList;
    }

    public void setServiceList(ArrayList<MServiceType> serviceList) {
        this.serviceList = serviceList;
    }


    private  String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
