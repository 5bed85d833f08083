package com.oblevia;

import i.a_2;

import java.util.List;

public interface PaydunyaInterface {

    /**
     * Fetches payment status entries for the given token.
     */
    a_2<List<PayRetro>> getStatus(String token);
}
