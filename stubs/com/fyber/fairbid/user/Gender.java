// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.user;

public enum Gender {
    MALE("m"), FEMALE("f"), UNKNOWN("u");

    public final String code;

    Gender(String code) {
        this.code = code;
    }
}
