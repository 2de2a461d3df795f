/*
 * Serializable holder for two counts, unReadMsg and unTreated; both are Integer, so either is null
 * when not set and must be checked before unboxing.
 */
package com.zalratix.jmg.merchant.bean;

import java.io.Serializable;

/*
    该接口返回两种数据
    1、消息总数
    2、待处理订单状态
 */
public class FirstFlag implements Serializable{
    private Integer unReadMsg;
    private Integer unTreated;

    public Integer getUnReadMsg() {
        return unReadMsg;
    }

    public void setUnReadMsg(Integer unReadMsg) {
        this.unReadMsg = unReadMsg;
    }

    public Integer getUnTreated() {
        return unTreated;
    }

    public void setUnTreated(Integer unTreated) {
        this.unTreated = unTreated;
    }
}
