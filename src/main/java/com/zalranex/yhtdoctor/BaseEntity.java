package com.zalranex.yhtdoctor;

/**
 * Reply envelope {error, msg, data}. fastjson puts an object or array "data" into the String field as its JSON text,
 * which callers parse again; Gson (MessageActivity, Fragment_healthy) takes only a string or number there.
 */
public class BaseEntity {
    private int error;
    private String msg;
    private String data;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
