package com.selbero.azimov.interfaces;

import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.MeetingsApi;

/**
 * A product's source of private meetings: the request to send, the shape of its response and
 * the parser for it (see MeetingsApi).
 */
public interface MeetingAdapter {

    ApiRequest getMeetingsRequest();

    MeetingParser getJSONParser();

    MeetingsApi.ResponseType getResponseType();
}
