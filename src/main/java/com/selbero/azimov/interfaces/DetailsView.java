package com.selbero.azimov.interfaces;

/**
 * A details page, as given to the section factory that builds its sections.
 */
public interface DetailsView {
}
