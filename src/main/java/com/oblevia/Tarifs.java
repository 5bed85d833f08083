package com.oblevia;

/**
 * A driver's per-kilometre rates under Clients/<uid>/MesTarifs: one per parcel size for a
 * Livreur, only t1 otherwise. A blank rate is null.
 */
public class Tarifs {

    /**
     * Kept as typed strings, such as "100"; a null rate writes no key.
     */
    private String t1, t2, t3;

    public Tarifs() {
    }

    public Tarifs(String t1, String t2, String t3) {
        this.t1 = t1;
        this.t2 = t2;
        this.t3 = t3;
    }
}
