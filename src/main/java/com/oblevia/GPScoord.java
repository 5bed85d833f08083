package com.oblevia;

/**
 * A driver's published position under Reservations/<Mode>/<Mode>/<uid>. time is when it was
 * published and credit the expiry of the driver's credit, both in epoch milliseconds.
 */
public class GPScoord {

    private String name, phone, tid;
    /**
     * lat and lng are public, so Firebase can map them both as fields and through the getters.
     */
    public double lat, lng;
    private Long time;
    private double credit;

    /**
     * Firebase's getValue(GPScoord.class) in SeeMyannonces builds instances through this
     * no-argument constructor.
     */
    public GPScoord() {
    }

    public GPScoord(String name, String phone, double lat, double lng, String tid, Long time, double credit) {
        this.name = name;
        this.phone = phone;
        this.lat = lat;
        this.lng = lng;
        this.tid = tid;
        this.time = time;
        this.credit = credit;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getTid() {
        return tid;
    }
}
