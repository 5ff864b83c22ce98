/*
 * Holder for a response whose payload is a plain List of Strings, next to an int error code and a
 * message; every accessor is simple field access.
 */
package com.zalranex.yhtdoctor.bean;

import java.util.List;

public class Phone400entity {
    private int error;
    private String msg;
    private List<String> data;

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

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
