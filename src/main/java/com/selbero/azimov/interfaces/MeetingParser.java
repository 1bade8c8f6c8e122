package com.selbero.azimov.interfaces;

import com.selbero.azimov.model.Meeting;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Turns a meetings server response into meetings, for the response shape the MeetingAdapter
 * declares.
 */
public interface MeetingParser {

    List<Meeting> parseArray(JSONArray array);

    List<Meeting> parseObject(JSONObject object);
}
