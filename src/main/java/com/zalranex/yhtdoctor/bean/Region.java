/*
 * A region as two Strings, id and name, with plain accessors; the id is text, so lookups by it
 * compare Strings.
 */
package com.zalranex.yhtdoctor.bean;

/**
 * 地区（/Home/Api/region）
 */
public class Region {
    private String id;
    private String name;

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
}
