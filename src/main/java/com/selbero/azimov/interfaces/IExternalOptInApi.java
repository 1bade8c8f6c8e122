package com.selbero.azimov.interfaces;

/**
 * A product's outside service that must agree to the user's opt-in changes
 * (Product.getExternalOptInApi, null when there is none).
 */
public interface IExternalOptInApi {
}
