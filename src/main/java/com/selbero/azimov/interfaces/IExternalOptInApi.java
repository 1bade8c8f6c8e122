package com.selbero.azimov.interfaces;

/**
 * A product's outside service that must agree to the user's opt-in changes
 * (Product.getExternalOptInApi, null when there is none).
 */
public interface IExternalOptInApi {

    /**
     * Tells the outside service of the user's choice; it runs proceed (the app's own opt in or
     * out) when and if the change may go on.
     */
    void sync(boolean optIn, Runnable proceed);
}
