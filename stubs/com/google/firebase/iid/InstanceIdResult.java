package com.google.firebase.iid;

/** Stand-in for Firebase's InstanceIdResult: the instance id and its messaging token. */
public class InstanceIdResult {
    private final String id;
    private final String token;

    public InstanceIdResult(String id, String token) { this.id = id; this.token = token; }

    public String getId() { return id; }

    public String getToken() { return token; }
}
