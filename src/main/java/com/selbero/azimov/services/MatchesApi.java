/*
 * Fetches matches from the matches endpoint when the CONFIG_matches_enabled setting is on,
 * rewrites each match's type through a configurable lookup table, then builds and stores the
 * matches on a background thread. The constructor reads the type map and the criteria list from
 * Settings once, with built-in defaults. getMatches sends the criteria and any filters as GET
 * values, and MatchesUpdateListener runs the response through sanitizeJSON before handing it to a
 * new MatchesController. A MatchesDownloaded event is posted after every response, whether or not
 * the request succeeded.
 */
package com.selbero.azimov.services;

import android.support.annotation.Nullable;
import android.util.Log;

import com.selbero.azimov.Settings;
import com.selbero.azimov.controllers.MatchesControllerImpl;
import com.selbero.azimov.interfaces.MatchesController;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.MatchesDownloaded;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchesApi
{
   private static final String TAG = MatchesApi.class.toString();

   private JSONObject mTypeMap;
   private JSONArray mCriteriaList;

   public MatchesApi()
   {

      JSONObject backup;

      try
      {
         // Default mapping used when Settings has no CONFIG_match_mapping; keys are "<entry
         // type>:::<match type>", so an entry of type "e" whose match has type "tag" maps to
         // "phrase".
         backup = new JSONObject(" {\n" +
               "    \"e:::connection\": \"phrase\",\n" +
               "    \"e:::tag\": \"phrase\",\n" +
               "    \"e:::category\": \"phrase\",\n" +
               "    \"a:::tag\": \"tag\"\n" +
               "} ");
      }
      catch (JSONException e)
      {
         // Keeps mTypeMap non-null; with an empty map every lookup in sanitizeJSON falls back to
         // "invalid".
         backup = new JSONObject();
      }

      mTypeMap = Settings.getJSONObject("CONFIG_match_mapping", backup);

      // Default criteria list, later sent as the "criteria" request value.
      mCriteriaList = Settings.getJSONArray("CONFIG_match_criteria", "[\"connection\",\"category\",\"tag\"]");
   }

   /**
    * Replaces each match's type with the type mapped from "type:::match type", or "invalid" when unmapped.
    *
    * @param json The json data
    */
   private void sanitizeJSON(JSONArray json)
   {
      // Each entry is handled on its own, so one malformed entry does not stop the others from
      // being rewritten.
      for (int i = 0; i < json.length(); i++)
      {
         try
         {
            JSONObject mapping = json.getJSONObject(i);

            String matchType = mapping.getString("type");
            JSONObject match = mapping.getJSONObject("match");

            String actualMatch = match.getString("type");

            String lookup = matchType + ":::" + actualMatch;

            // Example: an entry {"type":"a","match":{"type":"tag"}} builds "a:::tag" and gets
            // "tag"; {"type":"a","match":{"type":"category"}} has no key in the default map and
            // becomes "invalid".
            String properMatch = mTypeMap.optString(lookup, "invalid");

            // Writes into the nested match object, so the array passed in is changed in place and
            // the caller sees the rewritten types.
            match.put("type", properMatch);
         }
         catch (JSONException e)
         {
            // An entry missing "type" or "match" is logged and left as it was; the loop goes on
            // with the next entry.
            Log.e(TAG, "JSON FAIL", e);
         }
      }
   }

   /**
    * The update callback for the matches api call
    */
   private class MatchesUpdateListener implements ApiRequest.OnJsonArrayListener
   {
      /**
       * The same filter list sent with the request, handed on to the controller that builds the
       * matches; may be null.
       */
      @Nullable
      private List<String> mDetailDisplayTypes;

      public MatchesUpdateListener(@Nullable List<String> detailDisplayTypes)
      {
         mDetailDisplayTypes = detailDisplayTypes;
      }

      @Override
      public void onJsonArrayReady(final boolean success, final JSONArray json)
      {
         // Sanitizing, building and saving run on a new thread rather than on the thread that
         // delivers the response.
         new Thread(new Runnable()
         {
            @Override
            public void run()
            {
               if (success)
               {
                  JSONArray matches = json;

                  // A successful response with no array is treated as an empty list, so the
                  // controller is still created and asked to save.
                  if (matches == null)
                  {
                     matches = new JSONArray();
                  }

                  sanitizeJSON(matches);

                  MatchesController controller = new MatchesControllerImpl(mDetailDisplayTypes);

                  controller.createMatchesFromJSON(matches);

                  controller.saveMatchesLocally();
               }

               // Posted from the worker thread for both outcomes, so listeners learn of failures
               // as well as successes.
               BusProvider.post(new MatchesDownloaded(success));
            }
         }).start();
      }
   }

   public void getMatches()
   {
      // Requests matches with no type filters.
      getMatches(null);
   }

   public void getMatches(@Nullable List<String> detailDisplayTypes)
   {
      // When the setting is off, no request is made and no MatchesDownloaded event is posted.
      if (Settings.getBoolean("CONFIG_matches_enabled", false))
      {
         ApiRequest request = EbApiRequest.with(EbApiEndpoint.matches).asGet();

         Map<String, Object> values = new HashMap<>();

         values.put("criteria", mCriteriaList);
         values.put("short_codes", 1);

         // A null or empty list leaves "filters" out of the request; the listener still receives
         // the list as given.
         if (detailDisplayTypes != null && detailDisplayTypes.size() > 0)
         {
            JSONArray filters = new JSONArray();

            for (String filter : detailDisplayTypes)
            {
               filters.put(filter);
            }

            values.put("filters", filters);
         }

         request.withValues(values);

         request.withJsonArrayListener(new MatchesUpdateListener(detailDisplayTypes)).startRequest();
      }
   }

}
