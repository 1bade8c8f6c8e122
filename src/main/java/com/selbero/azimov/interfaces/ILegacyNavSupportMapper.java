package com.selbero.azimov.interfaces;

/**
 * Maps navigation paths of older content onto current screens; a product may supply one
 * (Product.getLegacyNavSupportMapper), none by default.
 */
public interface ILegacyNavSupportMapper {
}
