package com.selbero.azimov.factories;

import com.selbero.azimov.interfaces.AccessRestrictionValidator;

/**
 * Gives the access restriction validator that Product uses by default.
 */
public class AccessRestrictionValidatorFactory {

    private static final AccessRestrictionValidator DEFAULT = new AccessRestrictionValidator() {
    };

    private AccessRestrictionValidatorFactory() {
    }

    public static AccessRestrictionValidator getValidator() {
        return DEFAULT;
    }
}
