/*
 * Holds one tracking step of a shipment as five text fields with getters and setters, and renders
 * them on one line through toString.
 */
package com.teldaren.extra.online.model;

/**
 * One tracking step of a shipment.
 */
public class TrackingStatus {

    /**
     * The date is kept as text exactly as given, never parsed.
     */
    private String date;
    private String location;
    private String phoneNumber;
    private String status;
    private String manager;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    @Override
    public String toString() {
        // Null fields print as "null".
        return String.format("{date : %s | location : %s | phoneNumber : %s | status : %s | manager : %s}",
                date, location, phoneNumber, status, manager);
    }
}
