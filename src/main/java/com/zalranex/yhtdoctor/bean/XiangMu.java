/*
 * An item with id, title and price as Strings and plain accessors.
 */
package com.zalranex.yhtdoctor.bean;

public class XiangMu {
    private String id;
    private String title;
    /**
     * The price stays text, so totals need a parse per item.
     */
    private String price;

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
}
