package com.pritelor.core.source;

import com.pritelor.core.interfaces.IShareScheduleSource;

/**
 * The share source used when schedule sharing is off or names no known network: no friends.
 */
public class EmptyShareScheduleSource implements IShareScheduleSource {
}
