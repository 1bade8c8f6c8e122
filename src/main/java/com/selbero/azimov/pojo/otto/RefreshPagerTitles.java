package com.selbero.azimov.pojo.otto;

/**
 * Bus event: the tab titles of the details page shown have changed.
 */
public class RefreshPagerTitles {
}
