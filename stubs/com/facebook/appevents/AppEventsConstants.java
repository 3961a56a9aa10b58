// Stand-in for the Facebook SDK's app events (facebook-core does not resolve here and posts to Facebook): the SDK's names.
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_ACHIEVED_LEVEL = "fb_mobile_level_achieved";
    public static final String EVENT_PARAM_LEVEL = "fb_level";
}
