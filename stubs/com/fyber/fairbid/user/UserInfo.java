// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.user;

/** The user the ads are shown to; the user id travels with a reward to the server. */
public final class UserInfo {
    private static String userId;
    private static Gender gender = Gender.UNKNOWN;
    private static Integer age;

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getRawUserId() {
        return userId;
    }

    public static Gender getGender() {
        return gender;
    }

    public static Integer getAgeFromBirthdate() {
        return age;
    }
}
