/*
 * Holds one service row of id, title, price and status, all as strings. price has to be parsed
 * before any arithmetic, and status is compared as text, not as a number. Getters return null for
 * any field that was never set.
 */
package com.zalranex.yhtdoctor.bean;

/**
 * A doctor service: status "1" opened, "0" not.
 */
public class DoctorServiceEntity {
    private String id;
    private String title;
    private String price;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
