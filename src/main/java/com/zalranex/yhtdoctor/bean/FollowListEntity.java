/*
 * Maps a response of error code, msg and a list of person rows. Each row holds uid, username,
 * face, sex, age, phone and address as strings. The row type is a public static nested class, and
 * DuixiangEntity.DataBean extends it and adds pid. Renaming or removing a field here therefore
 * changes both row types and any code that reads either.
 */
package com.zalranex.yhtdoctor.bean;

import java.util.List;

public class FollowListEntity {
    private int error;
    private String msg;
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

    /**
     * Public, static and non-final, so DuixiangEntity.DataBean inherits every field and accessor.
     * age is a string here, not a number.
     */
    public static class DataBean {
        private String uid;
        private String username;
        private String face;
        private String sex;
        private String age;
        private String phone;
        private String address;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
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

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
