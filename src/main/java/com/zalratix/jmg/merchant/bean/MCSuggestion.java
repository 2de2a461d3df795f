package com.zalratix.jmg.merchant.bean;

/**
 * Feedback sent from the app. manId is the sender's user id, clientType the app's client code.
 */
public class MCSuggestion {
    private String content;
    private Integer manId;
    private Integer clientType;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getManId() {
        return manId;
    }

    public void setManId(Integer manId) {
        this.manId = manId;
    }

    public Integer getClientType() {
        return clientType;
    }

    public void setClientType(Integer clientType) {
        this.clientType = clientType;
    }
}
