/*
 * Extends ServiceOrder with the customer's username and phone, a status display text and a service
 * type, all strings. One object therefore carries both the inherited order fields and these four.
 */
package com.zalranex.yhtdoctor.bean;

/**
 * A taken home-service order (ServerApi/order_list row).
 */
public class FuWuDingDan extends ServiceOrder {
    private String username;
    private String phone;
    private String status_txt;
    private String service_type;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStatus_txt() {
        return status_txt;
    }

    public void setStatus_txt(String status_txt) {
        this.status_txt = status_txt;
    }

    public String getService_type() {
        return service_type;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }
}
