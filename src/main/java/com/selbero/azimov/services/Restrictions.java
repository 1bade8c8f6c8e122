/*
 * Decides whether the current user may see or use content by matching restriction definitions
 * against the permission list from Sync.getPermissions. A restriction string is either a JSON
 * object of permission names mapped to 1, where any one match allows access, or, if it does not
 * parse as JSON, a single permission name looked up directly. getEventRestrictionStatus turns a
 * failed check into HIDDEN or DISABLED depending on the access effect. MakeJsonRestrictions builds
 * the JSON form, turning the underscores of Permission values into dots. The singleton's class can
 * be replaced through CONFIG_restriction_class.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Restrictions
{

   private static final String TAG = "Restriction";

   /**
    * Created on the first getInstance call and reused afterwards.
    */
   private static Restrictions INSTANCE;

   public enum EventRestrictionStatus
   {
      HIDDEN,
      DISABLED,
      NORMAL,
   }

   public static final String VISIBLE = "visible";
   public static final String DISABLE = "disabled";
   public static final String ENABLE = "enabled";
   public static final String PREF_USER_PERMISSIONS = "UserPermissions";


   /**
    * Protected so a subclass named in settings can be created through its no-argument constructor
    * while outside code goes through getInstance.
    */
   protected Restrictions()
   {
   }

   /**
    * Define the static permissions for the user here
    */
   public enum Permission
   {
      // static permissions
      attendee_list,
      attendee_messaging_instant,
      exhibitor_leadgen,
      attendee_messaging_email,
      attendee_stream,
      attendee_polls,
      custom_p1,
      custom_p2,
      custom_p3,
      custom_p4,
      custom_p5,
      custom_p6,
      custom_p7,
      custom_p8,
      media_video,
      action_connections,

   };

   public static Restrictions getInstance()
   {
      if (INSTANCE == null)
      {
         try
         {
            // Falls back to this class when the setting names none.
            Class<?> restrictionsClass = Util.getClassFromSettings("CONFIG_restriction_class", Restrictions.class);
            INSTANCE = (Restrictions) restrictionsClass.newInstance();
         }
         catch (Exception e)
         {
            // Any failure to load, create or cast the configured class gives the base
            // implementation.
            INSTANCE = new Restrictions();
         }
      }

      return INSTANCE;
   }


   /**
    * Returns how an event is shown when its restrictions are not met
    *
    * @param context
    * @param jsonEventRestrictions
    * @param eventAccessEffect
    * @return
    */
   public Restrictions.EventRestrictionStatus getEventRestrictionStatus(Context context, String jsonEventRestrictions,
                                                                        @Nullable String eventAccessEffect)
   {
      // An empty restriction or an empty access effect gives NORMAL without checking permissions.
      if (!TextUtils.isEmpty(jsonEventRestrictions) && !TextUtils.isEmpty(eventAccessEffect) &&
            !isAllowed(context, jsonEventRestrictions))
      {
         // "enabled" means the event stays visible but disabled; "visible" or "hidden" hide it;
         // any other effect value gives NORMAL.
         if (eventAccessEffect.equals(Restrictions.ENABLE))
         {
            return Restrictions.EventRestrictionStatus.DISABLED;
         }
         else if (eventAccessEffect.equals(Restrictions.VISIBLE) ||
               eventAccessEffect.equals("hidden"))
         {
            return Restrictions.EventRestrictionStatus.HIDDEN;
         }
      }

      return Restrictions.EventRestrictionStatus.NORMAL;
   }

   protected boolean isNotPermitted(String eventPermission, String userPermission)
   {
      // An empty event permission never blocks; otherwise the two must match ignoring case, so
      // "Admin" and "admin" count as permitted.
      return !TextUtils.isEmpty(eventPermission) && !eventPermission.equalsIgnoreCase(userPermission);
   }


   public boolean isAllowed(Context context, String jsonRestrictionString)
   {
      boolean isAllowed = true;

      // A null or empty restriction string allows access.
      if (!TextUtils.isEmpty(jsonRestrictionString))
      {
         try
         {
            JSONObject jsonRestrictions = new JSONObject(jsonRestrictionString);

            isAllowed = isAllowed(jsonRestrictions);
         }
         catch (JSONException e)
         {
            // A string that is not JSON is treated as one permission name and must appear exactly
            // in the user's permissions, for example "attendee.list".
            isAllowed = Sync.getPermissions(context).contains(jsonRestrictionString);
         }
      }

      return isAllowed;
   }

   /**
    * Returns true when restrictions are met
    */
   public boolean isAllowed(JSONObject jsonRestrictions)
   {
      // Starts denied, so a null object or one with no keys denies access, unlike the string
      // overload, where an empty string allows it.
      boolean isAllowed = false;

      List<String> permissions = Sync.getPermissions(Controller.getContext());

      if (jsonRestrictions != null)
      {
         for (Iterator<String> iter = jsonRestrictions.keys(); iter.hasNext(); )
         {
            String key = iter.next();

            // optInt also reads the string "1" that MakeJsonRestrictions stores, so those entries
            // count; keys whose value is 0 or not numeric are skipped.
            if (jsonRestrictions.optInt(key) == 1 && permissions.contains(key))
            {
               // we need to find a single permission that matches to be allowed
               isAllowed = true;

               break;
            }
         }
      }

      return isAllowed;
   }

   /**
    * Check of a single static permission
    *
    * @param permission
    */
   public boolean isAllowed(Permission permission)
   {
      // Example: attendee_list builds {"attendee.list":"1"}, which is allowed only if the user's
      // permissions contain "attendee.list".
      return isAllowed(MakeJsonRestrictions.with(permission).getJson());
   }


   public static class MakeJsonRestrictions
   {

      JSONObject mJSONObject;

      public MakeJsonRestrictions()
      {
         mJSONObject = new JSONObject();
      }

      public static MakeJsonRestrictions with(Permission permission)
      {
         MakeJsonRestrictions jsonRestriction = new MakeJsonRestrictions();
         jsonRestriction.add(permission);
         return jsonRestriction;
      }

      public static MakeJsonRestrictions with(String permission)
      {
         MakeJsonRestrictions jsonRestriction = new MakeJsonRestrictions();
         jsonRestriction.add(permission);
         return jsonRestriction;
      }

      public MakeJsonRestrictions add(Permission permission)
      {
         // Enum names use underscores where permission names use dots, so exhibitor_leadgen
         // becomes "exhibitor.leadgen".
         add(permission.toString().replaceAll("_", "."));
         return this;
      }

      public MakeJsonRestrictions add(String permission)
      {
         try
         {
            // Putting the same name again overwrites it, so duplicate permissions collapse into
            // one key.
            mJSONObject.put(permission, "1");
         }
         catch (JSONException e)
         {
            // A failed put is logged and the builder is returned without the entry.
            Log.e(TAG, "add", e);
         }
         return this;
      }

      public JSONObject getJson()
      {
         // Returns the builder's own object, so later add calls also change a JSON already handed
         // out.
         return mJSONObject;
      }
   }


}
