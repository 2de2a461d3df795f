package com.zalratix.jmg.merchant.bean.http;

/**
 * One record of the account's money log.
 * feeType 1 income, 2 withdrawal; feeStatus 0/1 processing, 2 done, 3 failed;
 * feeSource 1 order, 2 withdrawal, 3 refund. currentFee is the balance after the record.
 */
public class MCBanks {
    private Long createDate;
    private Integer feeType;
    private Double fee;
    private Integer feeStatus;
    private Integer feeSource;
    private Double currentFee;

    public Long getCreateDate() {
        return createDate;
    }

    public Integer getFeeType() {
        return feeType;
    }

    public Double getFee() {
        return fee;
    }

    public Integer getFeeStatus() {
        return feeStatus;
    }

    public Integer getFeeSource() {
        return feeSource;
    }

    public Double getCurrentFee() {
        return currentFee;
    }
}
