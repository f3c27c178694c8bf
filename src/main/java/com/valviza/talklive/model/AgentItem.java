/*
 * Mutable holder for one agent parsed from the agents JSON; HomeFragment reads the id for calls
 * and compares the status with "BUSY" and "OFFLINE".
 */
package com.valviza.talklive.model;

public class AgentItem {
    /**
     * All five fields start null until set, and every value, including price, is kept as a string.
     */
    private String id, name, photo, status, price;

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
