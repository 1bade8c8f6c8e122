/*
 * Downloads meetings through a MeetingAdapter supplied by Product, which provides the request, the
 * shape of the response and the parser. getMeetings attaches an object or array listener according
 * to the adapter's ResponseType; each listener parses on a new thread and passes the list to
 * onApiResponse. onApiResponse saves every meeting, drops stored meetings whose serials are not in
 * the new list, then posts MeetingStatusChange on the UI thread.
 */
package com.selbero.azimov.services;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Settings;
import com.selbero.azimov.controllers.MeetingController;
import com.selbero.azimov.interfaces.MeetingAdapter;
import com.selbero.azimov.interfaces.MeetingParser;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.MeetingStatusChange;
import com.selbero.azimov.util.Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingsApi
{
   /**
    * Tells getMeetings whether to attach a JSON object listener or a JSON array listener to the
    * adapter's request.
    */
   public enum ResponseType
   {
      OBJECT,
      ARRAY
   }

   public void getMeetings()
   {
      // Nothing happens when meetings are disabled in Settings or when the product supplies no
      // adapter.
      if (Settings.getBoolean("CONFIG_meetings_enabled", false))
      {

         final MeetingAdapter meetingAdapter = Product.getInstance().getMeetingsAdapter();

         if (meetingAdapter != null)
         {
            ApiRequest request = meetingAdapter.getMeetingsRequest();

            ResponseType response = meetingAdapter.getResponseType();

            // The listener is attached before startRequest below, so the response always has a
            // handler.
            switch (response)
            {
               case OBJECT:
                  request.withJsonObjectListener(new ApiRequest.OnJsonObjectListener()
                  {
                     @Override
                     public void onJsonObjectReady(final boolean success, final JSONObject json)
                     {
                        new Thread(new Runnable()
                        {
                           @Override
                           public void run()
                           {
                              // The parser is fetched from the adapter each time a response
                              // arrives, on the worker thread.
                              MeetingParser parser = meetingAdapter.getJSONParser();

                              onApiResponse(success, parser.parseObject(json));
                           }
                        }).start();
                     }
                  });
                  break;
               case ARRAY:
                  request.withJsonArrayListener(new ApiRequest.OnJsonArrayListener()
                  {
                     @Override
                     public void onJsonArrayReady(final boolean success, @Nullable final JSONArray result)
                     {
                        new Thread(new Runnable()
                        {
                           @Override
                           public void run()
                           {
                              // Parses the array response the same way as the object case, then
                              // hands the result to onApiResponse.
                              MeetingParser parser = meetingAdapter.getJSONParser();

                              onApiResponse(success, parser.parseArray(result));
                           }
                        }).start();
                     }
                  });
            }

            request.startRequest();
         }
      }
   }

   /**
    * Saves to the database and drops rows, so it is marked for a background thread; both listeners
    * call it from a new thread.
    */
   @WorkerThread
   public void onApiResponse(boolean success, List<Meeting> meetings)
   {
      // On failure or a null list nothing is saved or dropped and no event is posted.
      if (success && meetings != null)
      {
         StringBuilder serialCSV = new StringBuilder();

         for (int i = 0; i < meetings.size(); i++)
         {
            Meeting meeting = meetings.get(i);

            meeting.saveToDb();

            // The comma goes only between serials, so meetings with serials 12 and 15 give
            // "12,15".
            if (serialCSV.length() > 0)
            {
               serialCSV.append(",");
            }

            serialCSV.append(meeting.serial());
         }

         // An empty list skips dropAllNotIn, so stored meetings are kept rather than all removed,
         // and no event is posted.
         if (serialCSV.length() > 0)
         {
            MeetingController controller = new MeetingController();

            controller.dropAllNotIn(serialCSV.toString());

            // The status change event is posted on the UI thread rather than the worker thread.
            Util.runOnUiThread(new Runnable()
            {
               @Override
               public void run()
               {
                  BusProvider.post(new MeetingStatusChange());
               }
            });
         }
      }
   }
}
