package com.pritelor.core.source;

import com.pritelor.core.interfaces.IShareScheduleSource;

/**
 * Stand-in for the Facebook share source (the Facebook SDK is not part of this build): friends
 * would come from Facebook.
 */
public class FacebookShareScheduleSource implements IShareScheduleSource {
}
