package com.pritelor.core.interfaces;

/**
 * Where "share my schedule" finds the friends to share with (Product.getShareScheduleSource).
 */
public interface IShareScheduleSource {
}
