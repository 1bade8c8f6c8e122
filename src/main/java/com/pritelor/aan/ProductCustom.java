/*
 * Supplies this product's customised services to the core product: the favorite factory, the
 * favorite sync API, a meetings adapter, and a registration status. The meetings adapter fetches
 * the attendee's itinerary and keeps only private entries as meetings. It uses the same URL
 * setting and entry field names as the favorite sync. The registration status only sets a
 * right-hand drawable.
 */
package com.pritelor.aan;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.pritelor.core.model.Product;
import com.pritelor.core.util.DateUtil;
import com.selbero.azimov.Settings;
import com.selbero.azimov.factories.IFavoriteFactory;
import com.selbero.azimov.interfaces.MeetingAdapter;
import com.selbero.azimov.interfaces.MeetingParser;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.MeetingsApi;
import com.selbero.azimov.services.RegistrationSession;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The product
 */
public class ProductCustom extends Product {

    /**
     * Entry field names and the single type value this parser keeps; public and required entries
     * are skipped here.
     */
    private static final String JSON_ITS_ARRAY = "its";
    private static final String JSON_TYPE = "itType";
    private static final String JSON_PRIVATE = "private";

    protected ProductCustom(Context context) {
        super(context);
    }

    /**
     * A new factory on each call; the factory holds no state.
     */
    @Override
    public IFavoriteFactory getFavoriteFactory() {
        return new AanFavoriteFactory();
    }

    @NonNull
    @Override
    public FavoriteSyncApi getFavoriteSyncApi() {
        // A new sync API on each call, each with its own main-thread handler and time formatter.
        return new AanFavoriteSyncApi();
    }

    @Override
    public MeetingAdapter getMeetingsAdapter() {
        return new MeetingAdapter() {

            // Hour-and-minute parser for itinerary times, with a fixed locale so parsing does not
            // depend on the device language.
            private DateFormat format = new SimpleDateFormat("HH:mm", Locale.CANADA);

            @Override
            public ApiRequest getMeetingsRequest() {
                // The URL is rebuilt on each call, so it follows the current attendee and any
                // settings change; the serial fills the %s placeholder.
                final String attendeeOGSerial = AttendeeApi.getInstance().
                        getCurrentAttendeeOriginalSerial();

                // Construct the api call
                String attendeeApi = Settings.getString("AUTH_external_favorite",
                        "https://registration.example/conference/apiServices/api/Itinerary/%s");
                // Construct string
                attendeeApi = String.format(attendeeApi, attendeeOGSerial);

                // mContext comes from the core product; the request is only configured as a GET
                // here and is not started.
                return ApiRequest.with(mContext, attendeeApi).asGet();
            }

            @Override
            public MeetingParser getJSONParser() {
                return new MeetingParser() {
                    @Override
                    public List<Meeting> parseArray(JSONArray s) {
                        List<Meeting> privateMeetings = new ArrayList<>();
                        // A null array gives an empty list because the loop condition checks s
                        // first.
                        for (int i = 0; s != null && i < s.length(); i++) {
                            // A bad element or entry is logged and skipped, and the others stay in
                            // the result.
                            try {
                                JSONArray its = s.getJSONObject(i).
                                        getJSONArray(JSON_ITS_ARRAY);
                                for (int j = 0; j < its.length(); j++) {
                                    try {
                                        JSONObject itObject = its.getJSONObject(j);
                                        String type = itObject.getString(JSON_TYPE);
                                        // Only private entries become meetings in this parser.
                                        if (type.equalsIgnoreCase(JSON_PRIVATE)) {
                                            Meeting meeting = meetingFrom(itObject);
                                            if (meeting != null) {
                                                privateMeetings.add(meeting);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        return privateMeetings;
                    }

                    // The adapter declares array responses, so object parsing just returns null.
                    @Override
                    public List<Meeting> parseObject(JSONObject s) {
                        return null;
                    }
                };
            }

            // Builds a meeting on the day of itStartDate, taking the hour and minute from
            // itStartTime and itEndTime. An unreadable date gives null. An unreadable time leaves
            // that end at the start date's own time of day; for example, a bad end time keeps the
            // end at the start date's time. A missing JSON field also gives null.
            private Meeting meetingFrom(JSONObject itObject) {

                try {
                    String itStartDate = itObject.getString("itStartDate");
                    Date itStartDateDate = DateUtil.dateFromISOT(itStartDate);

                    if (itStartDateDate != null) {

                        // Two calendars, so start and end can be adjusted separately on the same
                        // day.
                        Calendar start = Calendar.getInstance();
                        start.setTime(itStartDateDate);

                        Calendar end = Calendar.getInstance();
                        end.setTime(itStartDateDate);

                        String itStartTime = itObject.getString("itStartTime");
                        try {
                            Date startTime = format.parse(itStartTime);
                            start.set(Calendar.HOUR_OF_DAY, startTime.getHours());
                            start.set(Calendar.MINUTE, startTime.getMinutes());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String itEndTime = itObject.getString("itEndTime");
                        try {
                            Date endTime = format.parse(itEndTime);
                            end.set(Calendar.HOUR_OF_DAY, endTime.getHours());
                            end.set(Calendar.MINUTE, endTime.getMinutes());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The description falls back to an empty string when itDesc is absent,
                        // while the name line throws in that case, which makes the method return
                        // null.
                        String desc = itObject.optString("itDesc");

                        String name = itObject.getString("itDesc");

                        String id = itObject.getString("itId");

                        Meeting meeting =  new Meeting(id);
                        meeting.setDescription(desc);
                        // Times are stored as ISO strings here, while the sync path passes Date
                        // objects.
                        meeting.setStartTime(DateUtil.dateToISO(start.getTime()));
                        meeting.setEndTime(DateUtil.dateToISO(end.getTime()));
                        meeting.setName(name);

                        return meeting;
                    } else {
                        return null;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public MeetingsApi.ResponseType getResponseType() {
                // Declares an array response, matching parseArray doing the parsing.
                return MeetingsApi.ResponseType.ARRAY;
            }
        };
    }

    @Nullable
    @Override
    public RegistrationSession.RegistrationStatus getRegistrationSessionStatus(Context context, Event event) {

        // Only the right-hand drawable is set, the same for every event; the other fields keep
        // their defaults.
        final RegistrationSession.RegistrationStatus status = new RegistrationSession.RegistrationStatus();

        status.rightDrawable = ContextCompat.getDrawable(context, R.drawable.reg_right_image);

        return status;

    }
}
