/*
 * Holder for an order-list response: an int error code, a message, and DataBean rows describing
 * each order by id, number, time, customer name, phone, address, total price, project and status
 * text. Every member is a plain field with a getter and setter, so the class only mirrors the
 * response shape.
 */
package com.zalranex.yhtdoctor.bean;

import java.util.List;

public class OrderEntity {
    private int error;
    private String msg;
    /**
     * Null until setData runs, and getData returns the same list object, not a copy.
     */
    private List<DataBean> data;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String id;
        private String order_no;
        /**
         * The order time as an unparsed String.
         */
        private String addtime;
        private String username;
        private String phone;
        private String address;
        /**
         * Kept as text, so summing prices needs a parse per row.
         */
        private String total_price;
        /**
         * A single String, unlike the structured project list in OrderInfoEntity.
         */
        private String project;
        /**
         * Status as display text; this row holds no numeric status code.
         */
        private String status_txt;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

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

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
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
    }
}
