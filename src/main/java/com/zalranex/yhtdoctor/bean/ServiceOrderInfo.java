/*
 * Adds status and content Strings, each with a getter and setter, on top of whatever FuWuDingDan
 * holds; nothing here overrides its members.
 */
package com.zalranex.yhtdoctor.bean;

/**
 * One home-service order in detail (ServerApi/order_info).
 */
public class ServiceOrderInfo extends FuWuDingDan {
    private String status;
    private String content;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
