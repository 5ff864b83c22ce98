/*
 * Holds a person's details as eight Strings (username, sex, birthday, phone, hospital, nurses,
 * resign, skilful) plus two lists of UserInfoImg pictures, idcard and licence. Every member is a
 * plain field with a getter and setter, with no validation.
 */
package com.zalranex.yhtdoctor.bean;

import java.util.List;

public class RenZhengEntity {
    private String username;
    private String sex;
    /**
     * The birthday is an unparsed String in whatever format the setter was given.
     */
    private String birthday;
    private String phone;
    /**
     * hospital through skilful are free text that nothing here checks.
     */
    private String hospital;
    private String nurses;
    private String resign;
    private String skilful;
    /**
     * A list of pictures rather than a single value, unlike the idcard String in UserInfo.
     */
    private List<UserInfoImg> idcard;
    /**
     * Also UserInfoImg entries; null until setLicence runs.
     */
    private List<UserInfoImg> licence;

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

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getNurses() {
        return nurses;
    }

    public void setNurses(String nurses) {
        this.nurses = nurses;
    }

    public String getResign() {
        return resign;
    }

    public void setResign(String resign) {
        this.resign = resign;
    }

    public String getSkilful() {
        return skilful;
    }

    public void setSkilful(String skilful) {
        this.skilful = skilful;
    }

    public List<UserInfoImg> getIdcard() {
        return idcard;
    }

    public void setIdcard(List<UserInfoImg> idcard) {
        this.idcard = idcard;
    }

    public List<UserInfoImg> getLicence() {
        return licence;
    }

    public void setLicence(List<UserInfoImg> licence) {
        this.licence = licence;
    }
}
