/*
 * Synchronises favorites with a remote itinerary service in two phases on a background task.
 * First, each locally unsynchronised favorite row is pushed with its own request, and a latch
 * holds the task until every request has answered. Then the attendee's itinerary is fetched:
 * public and required entries become favorites by their topic serial, and private entries become
 * meetings handed to the meetings API. Rows are marked synchronised only after a successful push.
 * The finish listener and the bus event are delivered on the main thread after the favorites are
 * stored.
 */
package com.pritelor.aan;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.pritelor.core.util.DateUtil;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.MeetingsApi;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AanFavoriteSyncApi extends FavoriteSyncApi {

    /**
     * Handler on the main looper, so the change event, the bus post and the finish listener run on
     * the UI thread whatever thread the favorites store calls back on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Itinerary type values compared against each entry's type field; public and private are
     * matched ignoring case, and required is matched exactly.
     */
    private String TYPE_PUBLIC = "public";
    private static final String TYPE_PRIVATE = "private";
    private String TYPE_REQUIRED = "required";

    private static final String JSON_ITS_ARRAY = "its";
    private static final String JSON_TYPE = "itType";
    private static final String JSON_PROFUID = "profGuid";
    private static final String JSON_STOPIC = "sTopic";

    /**
     * Parses entry times in 24-hour form such as 14:30; only the hour and minute are copied onto
     * the entry's date.
     */
    private DateFormat hourFormat = new SimpleDateFormat("HH:mm");

    @Override
    public void syncFavorites(final OnFinishListener onFinishListener) {
        // The push phase blocks on a latch, so the whole sync runs inside doInBackground rather
        // than on the calling thread.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                final Context context = Controller.getContext();

                // The attendee's original serial fills both the itinerary URL placeholder and the
                // profGuid field of every push.
                final String attendeeOGSerial = AttendeeApi.getInstance().
                        getCurrentAttendeeOriginalSerial();

                // Construct the api call
                String attendeeApi = Settings.getString("AUTH_external_favorite",
                        "https://registration.example/conference/apiServices/api/Itinerary/%s");

                // Construct string
                attendeeApi = String.format(attendeeApi, attendeeOGSerial);

                // Get a cursor of elements to sync
                Cursor c = EventFavorites.getUnSynchronisedExt();

                // The latch gets one count per cursor row. Each send callback counts down once
                // whether or not it succeeded, so await returns when all pushes have answered.
                // With an empty cursor the count is zero and await returns at once.
                final CountDownLatch latch = new CountDownLatch(c.getCount());

                while (c.moveToNext()) {

                    // Cursor columns are read by position: 0 is the row id, 1 is the event id, and
                    // 3 is the favorite flag. A flag of 1 sends an add, and any other value sends
                    // a removal.
                    final Event e = new Event(c.getLong(1));
                    boolean isFavorite = c.getInt(3) == 1;
                    final long rowId = c.getLong(0); // the row _id, which setSynchronisedExt matches

                    // Form body carrying the event's original serial as sTopic and the attendee
                    // serial as profGuid; the same body is used for both adding and removing.
                    String postString = "sTopic="+ e.original_serial() + "&profGuid=" +
                            attendeeOGSerial;

                    if (isFavorite) {
                        sendAddToRemote(postString, rowId, latch);
                    } else {
                        sendRemoveToRemote(postString, rowId, latch);
                    }

                }
                // The cursor can be closed before the pushes finish because each send captured its
                // own row id.
                c.close();

                // An interrupt ends the wait early, and the pull below still runs, possibly before
                // every push has answered.
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Sync elements from the remote
                ApiRequest.with(context, attendeeApi)
                        .withJsonArrayListener(new ApiRequest.OnJsonArrayListener() {
                            @Override
                            public void onJsonArrayReady(boolean success, @Nullable JSONArray s) {
                                // On a failed or empty response nothing is applied and no finish
                                // event is posted; the listener is told of the failure.
                                if (success && s != null) {
                                    // Favorite ids are collected across all elements so they are
                                    // stored in one call; private entries are gathered separately.
                                    List<String> favoritedIds = new ArrayList<>();
                                    List<Meeting> privateMeetings = new ArrayList<>();
                                    for (int i = 0; i < s.length(); i++) {
                                        // A malformed element or entry is logged and skipped, so
                                        // one bad item does not stop the rest from being applied.
                                        try {
                                            JSONArray its = s.getJSONObject(i).
                                                    getJSONArray(JSON_ITS_ARRAY);
                                            for (int j = 0; j < its.length(); j++) {
                                                try {
                                                    JSONObject itObject = its.getJSONObject(j);
                                                    String type = itObject.getString(JSON_TYPE);
                                                    // Public and required entries count as favorites by
                                                    // their topic serial, private ones become meetings,
                                                    // and any other type is ignored.
                                                    if (type.equalsIgnoreCase(TYPE_PUBLIC) ||
                                                            type.equals(TYPE_REQUIRED)) {
                                                        String id = itObject.
                                                                getString(JSON_STOPIC);
                                                        favoritedIds.add(id);
                                                    } else if (type.equalsIgnoreCase(TYPE_PRIVATE)) {
                                                        // A null meeting means its fields or times could not
                                                        // be read, and it is left out.
                                                        Meeting meeting = createMeeting(itObject);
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

                                    // Private meetings are passed to the meetings API's response
                                    // handler as a successful response, even when the list is
                                    // empty.
                                    MeetingsApi meetingsApi = new MeetingsApi();
                                    meetingsApi.onApiResponse(true, privateMeetings);

                                    // The completion callback of this store call carries its
                                    // success flag on to the change event, the bus and the
                                    // listener.
                                    EventFavorites.addEventsByOriginalSerial(favoritedIds, true,
                                            new OnFinishListener() {
                                                @Override
                                                public void onFinish(final Boolean success) {
                                                    // Posting to the main handler runs the favorite
                                                    // change event, the sync-finished bus event and the
                                                    // listener on the UI thread, in that order.
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            sendFavoriteChangeEvent(null);
                                                            BusProvider.post(new
                                                                    OnFavoriteSyncFinished(
                                                                    success));
                                                            if (onFinishListener != null) {
                                                                onFinishListener.onFinish(success);
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                } else if (onFinishListener != null) {
                                    onFinishListener.onFinish(false);
                                }
                            }
                        }).asGet().startRequest();
                return null;
            }
        };
        // execute returns at once; the caller learns the outcome only through onFinishListener,
        // which may be null.
        task.execute();
    }

    /**
     * Builds a private meeting from an entry. The day comes from itStartDate, and itStartTime and
     * itEndTime replace only the hour and minute, so start and end fall on the same day; for
     * example, 09:15 and 10:00 give a 09:15 to 10:00 meeting on that day. Any missing field or
     * parse failure is caught, and null is returned.
     */
    private Meeting createMeeting(JSONObject itObject) {
        Meeting meeting = null;
        try {
            String itId = itObject.getString("itId");
            String itDesc = itObject.getString("itDesc");
            String itStartDate = itObject.getString("itStartDate");
            Date itStartDateDate = DateUtil.dateFromISOT(itStartDate);

            // Separate copies, so setting the hours on start does not change end.
            Date start = new Date(itStartDateDate.getTime());
            Date end =  new Date(itStartDateDate.getTime());

            String itStartTime = itObject.getString("itStartTime");
            Date startTime = hourFormat.parse(itStartTime);
            start.setHours(startTime.getHours());
            start.setMinutes(startTime.getMinutes());
            String itEndTime = itObject.getString("itEndTime");
            Date endTime = hourFormat.parse(itEndTime);
            end.setHours(endTime.getHours());
            end.setMinutes(endTime.getMinutes());

            meeting = new Meeting(itId);
            meeting.setStartTime(start);
            meeting.setEndTime(end);
            meeting.setName(itDesc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meeting;
    }

    /**
     * Removal goes as a form-encoded PUT to the add endpoint. Only success marks the row
     * synchronised, so failed ones return in the next unsynchronised cursor.
     */
    private void sendRemoveToRemote(String postString, final long rowId, final CountDownLatch latch) {
        // Both pushes read the same settings key and fall back to the built-in address.
        String remoteAddress =  Settings.getString("AUTH_external_add_favorite",
                "https://registration.example/conference/apiServices/api/Signup/");

        Context context = Controller.getContext();
        ApiRequest.with(context, remoteAddress)
                .withPostString(postString)
                .withStringListener(new OnStringListener() {
                    @Override
                    public void onStringReady(boolean success, String string,
                                              boolean onNewThread) {
                        // Each row is marked on its own as soon as its request succeeds, with a
                        // one-element list per call.
                        if (success) {
                            List<Long> tmp = new ArrayList<>();
                            tmp.add(rowId);
                            EventFavorites.setSynchronisedExt(tmp);
                        }
                        // Counts down on failure too, so failures still release the waiting sync.
                        latch.countDown();
                    }
                })
                .withRequestAsFormUrlEncode()
                .asPut()
                .startRequest();
    }

    /**
     * Same body and endpoint as removal, but without asPut. Success alone marks the row
     * synchronised.
     */
    private void sendAddToRemote(String postString, final long rowId,
                                 final CountDownLatch latch) {

        String remoteAddress =  Settings.getString("AUTH_external_add_favorite",
                "https://registration.example/conference/apiServices/api/Signup/");

        Context context = Controller.getContext();
        ApiRequest.with(context, remoteAddress)
                .withPostString(postString)
                .withStringListener(new OnStringListener() {
                    @Override
                    public void onStringReady(boolean success, String string,
                                              boolean onNewThread) {
                        if (success) {
                            List<Long> tmp = new ArrayList<>();
                            tmp.add(rowId);
                            EventFavorites.setSynchronisedExt(tmp);
                        }
                        // As with removal, a failed add still releases the latch, and its row
                        // stays unsynchronised for the next run.
                        latch.countDown();
                    }
                })
                .withRequestAsFormUrlEncode()
                .startRequest();
    }
}
