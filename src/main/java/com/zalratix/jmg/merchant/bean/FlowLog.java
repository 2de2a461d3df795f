/*
 * Plain record of one change to an order: mcOrderId names the order; actionUserType, actionUserId
 * and actionId describe the action; and old and new values are paired for pay status, treated and
 * business status, with two timestamps. Unlike most beans here it is not Serializable, so it
 * cannot be put in an Intent or Bundle as a Serializable.
 */
package com.zalratix.jmg.merchant.bean;

public class FlowLog {
    private Integer id;

    private Integer mcOrderId;

    private Integer oldPayStatus;

    /**
     * oldTreated and newTreated are Integer, while MCOrder keeps treated as a primitive boolean,
     * so moving a value between the two needs an explicit mapping and a null check.
     */
    private Integer oldTreated;

    private Integer oldBusinessStatus;

    /**
     * status is the only String field here, and the only one whose setter changes the value it is
     * given.
     */
    private String status;

    private Integer actionId;

    private Integer actionUserType;

    private Integer actionUserId;

    private Integer newPayStatus;

    private Integer newTreated;

    private Integer newBusinessStatus;

    /**
     * createDate and updateDate are nullable Long, so a missing timestamp reads as null rather
     * than 0.
     */
    private Long createDate;

    private Long updateDate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getMcOrderId() {
        return mcOrderId;
    }

    public void setMcOrderId(Integer mcOrderId) {
        this.mcOrderId = mcOrderId;
    }

    public Integer getOldPayStatus() {
        return oldPayStatus;
    }

    public void setOldPayStatus(Integer oldPayStatus) {
        this.oldPayStatus = oldPayStatus;
    }

    public Integer getOldTreated() {
        return oldTreated;
    }

    public void setOldTreated(Integer oldTreated) {
        this.oldTreated = oldTreated;
    }

    public Integer getOldBusinessStatus() {
        return oldBusinessStatus;
    }

    public void setOldBusinessStatus(Integer oldBusinessStatus) {
        this.oldBusinessStatus = oldBusinessStatus;
    }

    public Integer getActionId() {
        return actionId;
    }

    public void setActionId(Integer actionId) {
        this.actionId = actionId;
    }

    public Integer getActionUserType() {
        return actionUserType;
    }

    public void setActionUserType(Integer actionUserType) {
        this.actionUserType = actionUserType;
    }

    public Integer getActionUserId() {
        return actionUserId;
    }

    public void setActionUserId(Integer actionUserId) {
        this.actionUserId = actionUserId;
    }

    public Integer getNewPayStatus() {
        return newPayStatus;
    }

    public void setNewPayStatus(Integer newPayStatus) {
        this.newPayStatus = newPayStatus;
    }

    public Integer getNewTreated() {
        return newTreated;
    }

    public void setNewTreated(Integer newTreated) {
        this.newTreated = newTreated;
    }

    public Integer getNewBusinessStatus() {
        return newBusinessStatus;
    }

    public void setNewBusinessStatus(Integer newBusinessStatus) {
        this.newBusinessStatus = newBusinessStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        // Trims surrounding whitespace, so " done " is stored as "done"; null passes through
        // unchanged instead of throwing.
        this.status = status == null ? null : status.trim();
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public Long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Long updateDate) {
        this.updateDate = updateDate;
    }
}
