package com.pritelor.core.source;

import com.pritelor.core.interfaces.IShareScheduleSource;

/**
 * Stand-in for the LinkedIn share source (the LinkedIn SDK is not part of this build): friends
 * would come from LinkedIn.
 */
public class LinkedInShareScheduleSource implements IShareScheduleSource {
}
