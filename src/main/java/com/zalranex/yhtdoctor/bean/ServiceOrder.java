/*
 * A row of six Strings for an order: number, money, address, start and end times and the creation
 * time, each with a getter and setter.
 */
package com.zalranex.yhtdoctor.bean;

/**
 * Home-service order row; start_time, end_time and addtime are Unix seconds.
 */
public class ServiceOrder {
    private String order_num;
    /**
     * The amount is text, not a number.
     */
    private String money;
    private String address;
    /**
     * Kept as text; a seconds-based formatter needs Long.parseLong(start_time) first, which throws
     * on empty or non-numeric text.
     */
    private String start_time;
    private String end_time;
    private String addtime;

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
