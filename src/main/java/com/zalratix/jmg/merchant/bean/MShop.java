package com.zalratix.jmg.merchant.bean;

import java.io.Serializable;

/**
 * Shop record. Every field is boxed, so a partial update built from a new object leaves the unset
 * fields null and Gson leaves them out of the request.
 * openingHours/openingHoursEnd is the first opening range, openingHoursS/openingHoursEndS the
 * second, each as "HH:mm".
 */
public class MShop implements Serializable {
    private Integer id;
    private Integer userId;
    private String name;
    private String address;
    private String contactPhone;
    private String servicePhone;
    private String announcement;
    private String openingHours;
    private String openingHoursEnd;
    private String openingHoursS;
    private String openingHoursEndS;
    private Boolean isOpen;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public String getOpeningHoursEnd() {
        return openingHoursEnd;
    }

    public void setOpeningHoursEnd(String openingHoursEnd) {
        this.openingHoursEnd = openingHoursEnd;
    }

    public String getOpeningHoursS() {
        return openingHoursS;
    }

    public void setOpeningHoursS(String openingHoursS) {
        this.openingHoursS = openingHoursS;
    }

    public String getOpeningHoursEndS() {
        return openingHoursEndS;
    }

    public void setOpeningHoursEndS(String openingHoursEndS) {
        this.openingHoursEndS = openingHoursEndS;
    }

    /**
     * Boxed, so it is null when the reply leaves it out; unboxing it in a condition then throws.
     */
    public Boolean isOpen() {
        return isOpen;
    }

    public void setIsOpen(Boolean isOpen) {
        this.isOpen = isOpen;
    }
}
