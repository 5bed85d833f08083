package com.oblevia;

/**
 * A client's order under Reservations/<Mode>/Commandes/<driver uid>: who calls (cid) which driver
 * (tid), from where, and whether the driver confirmed it ("No" or "Yes").
 */
public class InfoCom {

    /**
     * ClientAlert compares confirm with "No" to count the orders still waiting.
     */
    private String name, phone, cid, tid, confirm;
    private double lat, lng;
    private int total;
    /**
     * time is a String here, unlike the Long in GPScoord.
     */
    public String time;

    /**
     * Needed by getValue(InfoCom.class) in SeeMyCommands.
     */
    public InfoCom() {
    }

    public InfoCom(String name, String phone, double lat, double lng, String cid, String tid, int total, String confirm, String time) {
        this.name = name;
        this.phone = phone;
        this.lat = lat;
        this.lng = lng;
        this.cid = cid;
        this.tid = tid;
        this.total = total;
        this.confirm = confirm;
        this.time = time;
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

    public String getCid() {
        return cid;
    }

    public String getConfirm() {
        return confirm;
    }
}
