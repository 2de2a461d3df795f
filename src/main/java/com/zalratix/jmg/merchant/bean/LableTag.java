/*
 * Serializable label with an id, a display name and two colour values for mobile, one for the
 * background and one for the font.
 */
package com.zalratix.jmg.merchant.bean;

import java.io.Serializable;

public class LableTag implements Serializable{
    /**"mobileBackgroundColor":-13894720,"mobileFontColor":-1,"name":"面向社区"**/
    private Integer id;
    /**
     * The colours are held as boxed Long values, matching the signed numbers in the sample above.
     * They can be null, and Android colour setters take an int, so callers need a null check and a
     * narrowing cast before using them.
     */
    private Long mobileBackgroundColor;
    private Long mobileFontColor;
    private String name;


    public Long getMobileBackgroundColor() {
        return mobileBackgroundColor;
    }

    public void setMobileBackgroundColor(Long mobileBackgroundColor) {
        this.mobileBackgroundColor = mobileBackgroundColor;
    }

    public Long getMobileFontColor() {
        return mobileFontColor;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMobileFontColor(Long mobileFontColor) {
        this.mobileFontColor = mobileFontColor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
