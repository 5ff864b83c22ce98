/*
 * Holds username, phone, face, birthday and sex as Strings with plain getters and setters; no
 * field is derived from another.
 */
package com.zalranex.yhtdoctor.bean;

public class UserInfoEntity {
    private String username;
    private String phone;
    private String face;
    /**
     * The birthday is stored as given; nothing computes an age from it, unlike UserInfo, which
     * keeps age as its own field.
     */
    private String birthday;
    private String sex;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
