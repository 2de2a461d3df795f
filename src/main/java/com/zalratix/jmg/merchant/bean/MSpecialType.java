package com.zalratix.jmg.merchant.bean;

/**
 * One dish template of the shop, listed by name in the dish editor's spinner.
 */
public class MSpecialType {
    private String name;

    public String getName() {
        return name;
    }
}
