/*
 * Holds one service order row: id, time, order number, total price, project and status text as
 * Strings, plus a nested bean holding a username and phone. The accessors only read and write the
 * fields.
 */
package com.zalranex.yhtdoctor.bean;

public class ServiceOrderEntity {
    private String id;
    /**
     * Raw text; nothing here converts it to a time.
     */
    private String addtime;
    /**
     * order_no and id are separate Strings, and neither is derived from the other.
     */
    private String order_no;
    /**
     * Text, like the other prices, so totals need parsing.
     */
    private String total_price;
    private String project;
    private String status_txt;
    /**
     * Null until set, so reading getService_obj_info().getUsername() without a check fails on a
     * row that lacks it.
     */
    private ServiceObjInfoBean service_obj_info;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getStatus_txt() {
        return status_txt;
    }

    public void setStatus_txt(String status_txt) {
        this.status_txt = status_txt;
    }

    public ServiceObjInfoBean getService_obj_info() {
        return service_obj_info;
    }

    public void setService_obj_info(ServiceObjInfoBean service_obj_info) {
        this.service_obj_info = service_obj_info;
    }

    /**
     * Carries fewer fields than an OrderEntity row holds directly: only username and phone.
     */
    public static class ServiceObjInfoBean {
        private String username;
        private String phone;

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
    }
}
