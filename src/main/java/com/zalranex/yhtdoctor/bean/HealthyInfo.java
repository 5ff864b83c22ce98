/*
 * Maps one patient's health report. Besides error and msg, data holds lifestyle answers (height,
 * weight, marriage, smoking, drink, diet, sleep, bowel, ache) as strings, a user_info object with
 * age and sex, and a list of indicator rows. The row class adds nothing of its own, so each row
 * carries the inherited type, title, result and status texts, standard and history, and is
 * Serializable through its parent. The outer report objects are not Serializable.
 */
package com.zalranex.yhtdoctor.bean;

import java.util.List;

/**
 * Health report of a patient (DoctorApi/user_info); its list rows have the shape of HealthyInfoEntity rows.
 */
public class HealthyInfo {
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
     * All lifestyle values are strings as received. Height and weight need parsing before any
     * calculation.
     */
    public static class DataBean {
        /**
         * Accessor names keep the snake_case keys, for example getUser_height pairs with
         * user_height. Bean-based JSON mapping matches fields by these names.
         */
        private String user_height;
        private String user_weight;
        private String is_married;
        private String is_smoking;
        private String drink;
        private String is_diet;
        private String is_sleep;
        private String bowel;
        private String ache;
        /**
         * Only age and sex have fields here. Any other key under user_info has nowhere to go.
         */
        private UserInfoBean user_info;
        private List<ListBean> list;

        public String getUser_height() {
            return user_height;
        }

        public void setUser_height(String user_height) {
            this.user_height = user_height;
        }

        public String getUser_weight() {
            return user_weight;
        }

        public void setUser_weight(String user_weight) {
            this.user_weight = user_weight;
        }

        public String getIs_married() {
            return is_married;
        }

        public void setIs_married(String is_married) {
            this.is_married = is_married;
        }

        public String getIs_smoking() {
            return is_smoking;
        }

        public void setIs_smoking(String is_smoking) {
            this.is_smoking = is_smoking;
        }

        public String getDrink() {
            return drink;
        }

        public void setDrink(String drink) {
            this.drink = drink;
        }

        public String getIs_diet() {
            return is_diet;
        }

        public void setIs_diet(String is_diet) {
            this.is_diet = is_diet;
        }

        public String getIs_sleep() {
            return is_sleep;
        }

        public void setIs_sleep(String is_sleep) {
            this.is_sleep = is_sleep;
        }

        public String getBowel() {
            return bowel;
        }

        public void setBowel(String bowel) {
            this.bowel = bowel;
        }

        public String getAche() {
            return ache;
        }

        public void setAche(String ache) {
            this.ache = ache;
        }

        public UserInfoBean getUser_info() {
            return user_info;
        }

        public void setUser_info(UserInfoBean user_info) {
            this.user_info = user_info;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * age is a string here too, not a number.
         */
        public static class UserInfoBean {
            private String age;
            private String sex;

            public String getAge() {
                return age;
            }

            public void setAge(String age) {
                this.age = age;
            }

            public String getSex() {
                return sex;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }
        }

        /**
         * An empty subclass: it inherits every field, accessor and Serializable from
         * HealthyInfoEntity.DataBean, so the two row types stay in step. A row can go into an
         * Intent extra, but the report as a whole cannot.
         */
        public static class ListBean extends HealthyInfoEntity.DataBean {
        }
    }
}
