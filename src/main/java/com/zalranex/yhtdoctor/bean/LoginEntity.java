/*
 * Plain holder for a login response: an int error code and a message, plus a nested DataBean
 * carrying uid, is_adopt and is_serviceuser. Every member is a field with a getter and setter and
 * no logic, so unset fields read back as 0 or null.
 */
package com.zalranex.yhtdoctor.bean;

public class LoginEntity {
    private int error;
    private String msg;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * All three fields are Strings, so the flags arrive as text rather than as booleans.
     */
    public static class DataBean {
        private String uid;
        private String is_adopt;
        private String is_serviceuser;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getIs_adopt() {
            return is_adopt;
        }

        public void setIs_adopt(String is_adopt) {
            this.is_adopt = is_adopt;
        }

        public String getIs_serviceuser() {
            return is_serviceuser;
        }

        public void setIs_serviceuser(String is_serviceuser) {
            this.is_serviceuser = is_serviceuser;
        }
    }
}
