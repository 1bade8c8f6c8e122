package com.selbero.azimov.otto;

/**
 * Bus event: asks the screen host to open the drawer on the side of the gravity (Gravity.RIGHT
 * for the screen's filter drawer).
 */
public class DrawerOpenRequest {

    public enum RequestType {
        open
    }

    private final int mGravity;
    private final RequestType mRequestType;

    public DrawerOpenRequest(int gravity, RequestType requestType) {
        mGravity = gravity;
        mRequestType = requestType;
    }

    public int getGravity() {
        return mGravity;
    }

    public RequestType getRequestType() {
        return mRequestType;
    }
}
