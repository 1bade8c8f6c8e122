package com.selbero.azimov.interfaces;

/**
 * Decides whether the user may open restricted content (Product.getAccessRestrictionValidator).
 */
public interface AccessRestrictionValidator {
}
