/*
 * Pairs a uid with a username, both Strings, through plain getters and setters; nothing checks
 * either value.
 */
package com.zalranex.yhtdoctor.bean;

public class RenYuan {
    private String uid;
    private String username;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
