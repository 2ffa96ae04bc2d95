/*
 * Plain bean holding two strings, with no checks or derived values; each setter stores null as
 * given.
 */
package com.welsalin.jbp.entity;

/**
 * The signed-in user as the backend's login reply or the page's user info gives it. Both fields
 * are null when no user is signed in.
 */
public class AccountData {
    private String userId;

    private String name;

    public String getUserId() {
        return this.userId;
    }

    public String getName() {
        return this.name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
