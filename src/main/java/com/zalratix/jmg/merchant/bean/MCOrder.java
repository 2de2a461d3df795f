/*
 * Serializable order record holding the ids of the customer, shop and service type, status codes,
 * prices, payment details, arrival data, contact details and several time strings. Fields and
 * accessors are interleaved, but the only logic is three trimming setters and toString. Primitive
 * long and boolean fields read 0 and false when never set, while the boxed fields stay null.
 */
package com.zalratix.jmg.merchant.bean;

import java.io.Serializable;

public class MCOrder implements Serializable {
    /**
     * completeTime is a primitive long, so an order without one reports 0; it is also the only
     * field that toString leaves out.
     */
    private long completeTime;
    private String busineIdStr;
    /**
     * These times, like payTime and the over*Time fields below, are kept as raw Strings with no
     * parsing here, while createDate, updateDate and completeTime are numeric; the text keeps
     * whatever format the sender used.
     */
    private String inShopTime;
    private String outShopTime;

    public long getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    public String getBusineIdStr() {
        return busineIdStr;
    }

    public void setBusineIdStr(String busineIdStr) {
        this.busineIdStr = busineIdStr;
    }

    public String getInShopTime() {
        return inShopTime;
    }

    public void setInShopTime(String inShopTime) {
        this.inShopTime = inShopTime;
    }

    public String getOutShopTime() {
        return outShopTime;
    }

    public void setOutShopTime(String outShopTime) {
        this.outShopTime = outShopTime;
    }

    private String orderCode;
    /**
     * businessStatus is a String held apart from the Integer status field; nothing here keeps the
     * two consistent.
     */
    private String businessStatus;

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getBusinessStatus() {
        return businessStatus;
    }

    public void setBusinessStatus(String businessStatus) {
        this.businessStatus = businessStatus;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public void setRefundTime(String refundTime) {
        this.refundTime = refundTime;
    }

    public String getOverManagerTime() {
        return overManagerTime;
    }

    public void setOverManagerTime(String overManagerTime) {
        this.overManagerTime = overManagerTime;
    }

    public String getOverHandleTime() {
        return overHandleTime;
    }

    public void setOverHandleTime(String overHandleTime) {
        this.overHandleTime = overHandleTime;
    }

    public String getOverPayTime() {
        return overPayTime;
    }

    public void setOverPayTime(String overPayTime) {
        this.overPayTime = overPayTime;
    }

    /**
     * These fields are declared after the accessors that use them; Java resolves fields across the
     * whole class body, so the order has no effect.
     */
    private String payTime;
    private String refundTime;
    private String overManagerTime;
    private String overHandleTime;
    private String overPayTime;

    /**
     * 主键id
     */
    private Long id;
    /**
     * 顾客ID
     */
    private Integer cUserId;
    /**
     * 商户ID
     */
    private Integer mShopId;
    /**
     * 店铺分类ID
     */
    private Integer mServiceTypeId;
    /**
     * 创建时间(下单时间)
     */
    private long createDate;
    /**
     * 0. 待付款（默认），-1用户取消，-2商家取消；其他，未知
        1. 待核销;2已完结;3待退款
     */
    private Integer status;
    /**
     * 更新时间
     */
    private long updateDate;
    /**
     * 实付价格
     */
    private Double realTotal;
    /**
     * 标价
     */
    private Double total;
    /**
     * 评论状态(0:不允许，1:未评论，2:已评论
     */
    private Integer commentStatus;
    /**
     * 支付方式(2微信支付 1支付宝支付 3聚合支付)
     */
    private Integer paymentType;
    /**
     * 支付状态(false:未完成支付，true:支付成功)
     */
    private Boolean paymentStatus;
    /**
     * 备注
     */
    private String remark;
    /**
     * 联系人姓名
     */
    private String contactPerson;
    /**
     * 订单的取消原因
     */
    private String cancelReason;
    /**
     * 该订单是否被商家处理
     */
    private boolean treated;
    /**
     * 类型名称
     */
    private String typeName;
    /**
     * 到店时间
     */
    private long dateOfArrive;
    /**
     * Like dateOfArrive, timeOfArrive is a primitive long and reads 0 when absent; expirationTime
     * is a nullable Long.
     */
    private long timeOfArrive;
    private Long expirationTime;

    public Long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(Long expirationTime) {
        this.expirationTime = expirationTime;
    }

    /**
     * 到店人数
     */
    private Integer numberOfPerson;

    /**
     * 联系电话
     */
    private String contactPhone;
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getcUserId() {
        return cUserId;
    }

    public void setcUserId(Integer cUserId) {
        this.cUserId = cUserId;
    }

    public Integer getmShopId() {
        return mShopId;
    }

    public void setmShopId(Integer mShopId) {
        this.mShopId = mShopId;
    }

    public Integer getmServiceTypeId() {
        return mServiceTypeId;
    }

    public void setmServiceTypeId(Integer mServiceTypeId) {
        this.mServiceTypeId = mServiceTypeId;
    }

    /**
     * Returns the boxed Integer, so comparing it with == against another Integer compares
     * references; use equals, or unbox after a null check.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * realTotal and total are boxed Double, so unboxing either one while it is null throws
     * NullPointerException.
     */
    public Double getRealTotal() {
        return realTotal;
    }

    public void setRealTotal(Double realTotal) {
        this.realTotal = realTotal;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Integer getCommentStatus() {
        return commentStatus;
    }

    public void setCommentStatus(Integer commentStatus) {
        this.commentStatus = commentStatus;
    }

    public Integer getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(Integer paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * paymentStatus has three states: true, false, and null when never set, so a direct if
     * (getPaymentStatus()) throws on null.
     */
    public Boolean getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(Boolean paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public long getDateOfArrive() {
        return dateOfArrive;
    }

    public void setDateOfArrive(long dateOfArrive) {
        this.dateOfArrive = dateOfArrive;
    }

    public long getTimeOfArrive() {
        return timeOfArrive;
    }

    public void setTimeOfArrive(long timeOfArrive) {
        this.timeOfArrive = timeOfArrive;
    }

    public Integer getNumberOfPerson() {
        return numberOfPerson;
    }

    public void setNumberOfPerson(Integer numberOfPerson) {
        this.numberOfPerson = numberOfPerson;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        // Only remark, contactPerson and cancelReason are trimmed, for example " note " becomes
        // "note" and null stays null; contactPhone and typeName are stored exactly as given.
        this.remark = remark == null ? null : remark.trim();
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson == null ? null : contactPerson.trim();
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason == null ? null : cancelReason.trim();
    }

    /**
     * treated is a primitive boolean, so an order never marked reads false rather than unknown.
     */
    public boolean isTreated() {
        return treated;
    }

    public void setTreated(boolean treated) {
        this.treated = treated;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String toString() {
        // String concatenation prints null fields as null, so an unset remark shows as
        // remark='null', which looks the same as the literal text "null".
        return "MCOrder{" +
                "id=" + id +
                ", cUserId=" + cUserId +
                ", mShopId=" + mShopId +
                ", mServiceTypeId=" + mServiceTypeId +
                ", createDate=" + createDate +
                ", status=" + status +
                ", updateDate=" + updateDate +
                ", realTotal=" + realTotal +
                ", total=" + total +
                ", commentStatus=" + commentStatus +
                ", paymentType=" + paymentType +
                ", paymentStatus=" + paymentStatus +
                ", dateOfArrive=" + dateOfArrive +
                ", timeOfArrive=" + timeOfArrive +
                ", numberOfPerson=" + numberOfPerson +
                ", remark='" + remark + '\'' +
                ", contactPerson='" + contactPerson + '\'' +
                ", contactPhone='" + contactPhone + '\'' +
                ", cancelReason='" + cancelReason + '\'' +
                ", treated=" + treated +
                ", inShopTime='" + inShopTime + '\'' +
                ", outShopTime='" + outShopTime + '\'' +
                ", orderCode='" + orderCode + '\'' +
                ", businessStatus='" + businessStatus + '\'' +
                ", payTime='" + payTime + '\'' +
                ", refundTime='" + refundTime + '\'' +
                ", overManagerTime='" + overManagerTime + '\'' +
                ", overHandleTime='" + overHandleTime + '\'' +
                ", overPayTime='" + overPayTime + '\'' +
                ", busineIdStr='"+busineIdStr+'\''+
                ", typeName='" + typeName + '\'' +
                ", expirationTime=" + expirationTime +
                '}';
    }
}
