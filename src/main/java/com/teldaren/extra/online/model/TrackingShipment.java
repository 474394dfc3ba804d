/*
 * Mutable record of one shipment: the item, query string, invoice and courier details, plus a
 * growing list of status entries built through addTrackingStatus.
 */
package com.teldaren.extra.online.model;

import java.util.ArrayList;
import java.util.List;

public class TrackingShipment {

    private String itemName;
    private String trackingQueryString;
    private String invoiceNumber;
    private String courierCompanyName;
    private String courierCompanyPhoneNumber;
    private String courierCompanyHomepage;
    /**
     * The list has no setter, so entries are added only through addTrackingStatus or by changing
     * the list the getter returns.
     */
    private List<TrackingStatus> trackingStatuses = new ArrayList<TrackingStatus>();

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getTrackingQueryString() {
        return trackingQueryString;
    }

    public void setTrackingQueryString(String trackingQueryString) {
        this.trackingQueryString = trackingQueryString;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getCourierCompanyName() {
        return courierCompanyName;
    }

    public void setCourierCompanyName(String courierCompanyName) {
        this.courierCompanyName = courierCompanyName;
    }

    public String getCourierCompanyPhoneNumber() {
        return courierCompanyPhoneNumber;
    }

    public void setCourierCompanyPhoneNumber(String courierCompanyPhoneNumber) {
        this.courierCompanyPhoneNumber = courierCompanyPhoneNumber;
    }

    public String getCourierCompanyHomepage() {
        return courierCompanyHomepage;
    }

    public void setCourierCompanyHomepage(String courierCompanyHomepage) {
        this.courierCompanyHomepage = courierCompanyHomepage;
    }

    /**
     * Returns the live list, so callers see later additions and can alter the stored entries.
     */
    public List<TrackingStatus> getTrackingStatuses() {
        return trackingStatuses;
    }

    /**
     * Builds one status entry from the five values as given and appends it, so entries keep call
     * order. Nothing checks for null or duplicates.
     */
    public void addTrackingStatus(String date, String location, String phoneNumber, String status, String manager) {
        TrackingStatus trackingStatus = new TrackingStatus();
        trackingStatus.setDate(date);
        trackingStatus.setLocation(location);
        trackingStatus.setPhoneNumber(phoneNumber);
        trackingStatus.setStatus(status);
        trackingStatus.setManager(manager);
        trackingStatuses.add(trackingStatus);
    }

    @Override
    public String toString() {
        // The status list is printed through its toString, which uses each entry's own toString.
        return String.format("{itemName : %s | trackingQueryString : %s | invoiceNumber : %s | courierCompanyName : %s | courierCompanyPhoneNumber : %s | courierCompanyHomepage : %s | trackingStatuses : %s}" ,
                itemName, trackingQueryString, invoiceNumber, courierCompanyName, courierCompanyPhoneNumber, courierCompanyHomepage, trackingStatuses);
    }
}
