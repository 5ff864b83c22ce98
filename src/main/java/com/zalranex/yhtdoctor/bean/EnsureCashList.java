/*
 * Holds one record's date (riqi), amount and content as strings. It is Serializable and all its
 * fields are Strings, so it can be passed whole as an Intent or Bundle extra.
 */
package com.zalranex.yhtdoctor.bean;

import java.io.Serializable;

/**
 * A deposit record.
 */
public class EnsureCashList implements Serializable {
    private String riqi;
    private String money;
    private String content;

    public String getRiqi() {
        return riqi;
    }

    public void setRiqi(String riqi) {
        this.riqi = riqi;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
