/*
 * Holder for a list response: an int error code, a message, and a List of DataBean rows, each
 * holding id, content, addtime and status. The accessors only store and return references, with no
 * checks.
 */
package com.zalranex.yhtdoctor.bean;

import java.util.List;

public class MessageEntity {
    private int error;
    private String msg;
    /**
     * Null until setData runs; nothing here substitutes an empty list, so iterating it needs a
     * null check.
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

    /**
     * addtime and status stay raw Strings; nothing here parses them into a time or a number.
     */
    public static class DataBean {
        private String id;
        private String content;
        private String addtime;
        private String status;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
