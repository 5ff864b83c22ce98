/*
 * Holds id, name and portrait as Strings through plain getters and setters; an unset field reads
 * back as null, and nothing checks the values.
 */
package com.zalranex.yhtdoctor.bean;

public class User {
    private String id;
    private String name;
    private String portrait;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }
}
