package com.selbero.azimov.util;

/**
 * The platform's logger under its azimov name; the methods are those of {@link com.pritelor.core.util.Log}.
 */
public class Log extends com.pritelor.core.util.Log {

    private Log() {
    }
}
