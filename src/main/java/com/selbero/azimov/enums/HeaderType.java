package com.selbero.azimov.enums;

/**
 * Layout variant of a details page header (ViewUtil.makeHeaderItem).
 */
public enum HeaderType {
    DEFAULT,
    WIDE,
    WIDE_XL,
    CENTERED
}
