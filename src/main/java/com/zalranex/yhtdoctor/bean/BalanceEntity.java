/*
 * Maps a bill response: an error code and msg beside a data object that wraps a list of entries.
 * Each entry has id, title, type, money and addtime, all as strings. Any comparison of type or
 * arithmetic on money and addtime therefore needs parsing first. An unset field reads as null, or
 * as 0 for error.
 */
package com.zalranex.yhtdoctor.bean;

import java.util.List;

/**
 * A month's bill: type "1" income, "2" withdrawal; addtime in Unix seconds.
 */
public class BalanceEntity {
    /**
     * A plain int, so an absent error value reads as 0.
     */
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
     * Wraps the list, matching a data object in the response rather than a bare array.
     */
    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One bill line. All five values are kept as strings, exactly as received.
         */
        public static class ListBean {
            private String id;
            private String title;
            private String type;
            private String money;
            private String addtime;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getMoney() {
                return money;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            public String getAddtime() {
                return addtime;
            }

            public void setAddtime(String addtime) {
                this.addtime = addtime;
            }
        }
    }
}
