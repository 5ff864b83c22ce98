/*
 * Maps a response listing health indicators. Each row has type, title, result and status texts, a
 * standard string, and a history list of entries pairing a text with a time. Rows and history
 * entries implement Serializable, so a row with its whole history can be passed as an Intent
 * extra; the outer response object cannot. HealthyInfo reuses this row class for its report list.
 */
package com.zalranex.yhtdoctor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Health indicators of a person: standard is "range,unit", datainfo the history (addtime in Unix seconds).
 */
public class HealthyInfoEntity {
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
     * No serialVersionUID is declared, so one is computed from the class structure and changes
     * whenever fields change. A row serialized under one field layout reads back only under the
     * same layout.
     */
    public static class DataBean implements Serializable {
        private String type;
        private String title;
        private String result_txt;
        private String status_txt;
        private String standard;
        /**
         * Serializing a row also serializes this list and every DatainfoBean in it, so the entry
         * type must stay Serializable.
         */
        private List<DatainfoBean> datainfo;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getResult_txt() {
            return result_txt;
        }

        public void setResult_txt(String result_txt) {
            this.result_txt = result_txt;
        }

        public String getStatus_txt() {
            return status_txt;
        }

        public void setStatus_txt(String status_txt) {
            this.status_txt = status_txt;
        }

        public String getStandard() {
            return standard;
        }

        public void setStandard(String standard) {
            this.standard = standard;
        }

        public List<DatainfoBean> getDatainfo() {
            return datainfo;
        }

        public void setDatainfo(List<DatainfoBean> datainfo) {
            this.datainfo = datainfo;
        }

        /**
         * Each entry pairs a reading text with its time, both as strings. The time must be parsed
         * before it can be formatted or compared.
         */
        public static class DatainfoBean implements Serializable {
            private String txt;
            private String addtime;

            public String getTxt() {
                return txt;
            }

            public void setTxt(String txt) {
                this.txt = txt;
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
