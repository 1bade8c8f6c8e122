/*
 * Stand-in for the Urban Airship SDK's NamedUser: the id the device's user is known by, kept in
 * memory.
 */
package com.urbanairship.push;

public class NamedUser {

    private String mId;

    public synchronized void setId(String id) {
        mId = id;
    }
}
