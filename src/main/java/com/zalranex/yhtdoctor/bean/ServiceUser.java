/*
 * Pairs money and count as Strings with plain accessors; both need parsing before any arithmetic
 * or numeric comparison.
 */
package com.zalranex.yhtdoctor.bean;

public class ServiceUser {
    private String money;
    private String count;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
