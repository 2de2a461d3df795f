package com.zalratix.jmg.merchant.bean;

/**
 * The logged-in merchant user from the login reply's "mUser".
 */
public class MUser {
    private Integer id;
    private String phone;

    public Integer getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }
}
