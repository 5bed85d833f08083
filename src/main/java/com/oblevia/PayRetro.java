/*
 * Holds one status string, read through getStatus; PaydunyaInterface returns a list of these.
 */
package com.oblevia;

public class PayRetro {

    public String status;

    public String getStatus() {
        return status;
    }
}
