package com.zalratix.jmg.merchant.bean;

/**
 * One notice in the merchant's message list.
 */
public class MCMessage {
    private Integer id;
    private String title;
    private String content;
    private Boolean isRead;
    private Long createDate;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public Long getCreateDate() {
        return createDate;
    }
}
