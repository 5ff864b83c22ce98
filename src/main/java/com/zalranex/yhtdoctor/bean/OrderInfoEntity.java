/*
 * Holds one order in detail: status and content Strings, the total price, lists of pictures and
 * project items, and a nested bean describing a person. The lists and the bean are held by
 * reference and are null until their setters run.
 */
package com.zalranex.yhtdoctor.bean;

import java.util.List;

/**
 * A service order in detail: status "1" to do, "2" under review, "3" rejected (content = reason), "4" done.
 */
public class OrderInfoEntity {
    /**
     * A String, so the status codes are compared as text, for example "3".equals(status), not as
     * ints.
     */
    private String status;
    private String content;
    /**
     * The total is kept as text; it is not computed from projectlist here.
     */
    private String total_price;
    /**
     * Each entry is a UserInfoImg, so picture locations are paths to resolve against the server
     * root.
     */
    private List<UserInfoImg> piclist;
    /**
     * XiangMu items, each with its own id, title and price String.
     */
    private List<XiangMu> projectlist;
    private ServiceUserInfoBean service_user_info;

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

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public List<UserInfoImg> getPiclist() {
        return piclist;
    }

    public void setPiclist(List<UserInfoImg> piclist) {
        this.piclist = piclist;
    }

    public List<XiangMu> getProjectlist() {
        return projectlist;
    }

    public void setProjectlist(List<XiangMu> projectlist) {
        this.projectlist = projectlist;
    }

    public ServiceUserInfoBean getService_user_info() {
        return service_user_info;
    }

    public void setService_user_info(ServiceUserInfoBean service_user_info) {
        this.service_user_info = service_user_info;
    }

    /**
     * Six Strings; age and sex are text too, so any numeric or coded use needs a conversion first.
     */
    public static class ServiceUserInfoBean {
        private String username;
        private String sex;
        private String address;
        private String age;
        private String phone;
        private String face;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }
    }
}
