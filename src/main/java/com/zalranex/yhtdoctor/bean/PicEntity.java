package com.zalranex.yhtdoctor.bean;

/**
 * A cell of the picture grid: type 1 the add cell, 2 a picked file (picpath), 3 an uploaded picture (picurl).
 */
public class PicEntity {
    private int type;
    private String picurl;
    private String picpath;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }
}
