/*
 * Holds a person's details as six Strings (name, sex, age, idcard, address, portrait) and two
 * lists: pictures as UserInfoImg and fuwu as UserInfoService. The accessors pass values and list
 * references straight through.
 */
package com.zalranex.yhtdoctor.bean;

import java.util.List;

public class UserInfo {
    private String name;
    private String sex;
    /**
     * Age is text, so comparing ages needs a parse first.
     */
    private String age;
    /**
     * A single String here, unlike the picture list that RenZhengEntity keeps under the same name.
     */
    private String idcard;
    private String address;
    private String portrait;
    /**
     * Null until setPicture runs; the stored list is the caller's own.
     */
    private List<UserInfoImg> picture;
    private List<UserInfoService> fuwu;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public List<UserInfoImg> getPicture() {
        return picture;
    }

    public void setPicture(List<UserInfoImg> picture) {
        this.picture = picture;
    }

    public List<UserInfoService> getFuwu() {
        return fuwu;
    }

    public void setFuwu(List<UserInfoService> fuwu) {
        this.fuwu = fuwu;
    }
}
