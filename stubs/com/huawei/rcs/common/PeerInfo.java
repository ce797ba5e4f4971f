/*
 * Stand-in for the calling SDK's peer description (com.huawei.rcs.common): the other party's
 * number.
 */
package com.huawei.rcs.common;

import java.io.Serializable;

public class PeerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String number;

    public PeerInfo(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
