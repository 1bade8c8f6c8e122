/*
 * Base for push notification service wrappers: Product picks the concrete subclass, and this class
 * adds opt-in handling and tag building on top of the subclass's tag primitives. Tags are prefixed
 * strings such as "events/<serial>" or "role/<role>". Most tag methods do nothing until
 * isStarted() returns true; updatePid and clearRolesTags read the current tags and replace the
 * whole set through setTags, while the add methods call addTag or addTags. isEnabled combines a
 * subclass hook, a resource flag and the stored opt-in choice, which defaults to true.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.model.Venue;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public abstract class PushServiceAdapter
{
   /**
    * Filled on the first getInstance call, so the product's choice of service is read only once.
    */
   private static PushServiceAdapter mInstance;

   @NonNull
   public static PushServiceAdapter getInstance()
   {
      if (mInstance == null)
      {
         mInstance = Product.getInstance().getPushService();
      }

      return mInstance;
   }

   // store the opt-in choice, start the service if needed and toggle push
   public final void optInPushNotifications(boolean isOptIn)
   {
      // The choice is stored before the service is touched, so isEnabled reflects it right away.
      Prefs.getInstance().put(PREF_IS_OPTED_IN, isOptIn);

      // init runs only when opting in to a service that is not yet started; opting out still calls
      // togglePush(false) whether or not it started.
      if (isOptIn && !isStarted())
      {
         init(Controller.getContext());
      }

      togglePush(isOptIn);
   }

   /**
    * Sets the initial timezone, locale, pid and device tags
    */
   public void setInitialTags()
   {
      HashSet<String> initTags = new HashSet<>();

      initTags.add("timezone/" + TimeZone.getDefault().getID());
      // Gives tags such as "locale/en_US"; the country part is empty when the default locale has
      // no country.
      initTags.add("locale/" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
      initTags.add("xomo_pid/" + Model.getPid());
      initTags.add("device/android");

      // Unlike sendTags, this call has no isStarted check and no catch, so the subclass's setTags
      // must cope with an unstarted service.
      setTags(initTags);
   }

   public void sendTags(HashSet<String> tags)
   {
      // A null set or a service that has not started is ignored silently.
      if (isStarted() && tags != null)
      {
         try
         {
            setTags(tags);
         }
         catch (Throwable t)
         {
            // don't crash because of push notifications
            Log.w("UrbanAirship", t);
         }
      }
   }

   public void updatePid()
   {
      if (isStarted())
      {
         try
         {
            Set<String> tags = getTags();

            String existing = null;

            // Uses the first tag with the pid prefix; any later ones are left untouched.
            for (String tag : tags)
            {
               if (tag.startsWith("xomo_pid/"))
               {
                  existing = tag;
                  break;
               }
            }

            // With no pid tag present nothing is added, so this only replaces a pid tag;
            // setInitialTags is what creates one.
            if (existing == null)
            {
               return;
            }

            String newTag = "xomo_pid/" + Model.getPid();

            // When the pid has not changed, setTags is not called.
            if (!existing.equals(newTag))
            {
               // remove the old tag and add the new one
               tags.remove(existing);

               tags.add(newTag);

               setTags(tags);
            }
         }
         catch (Throwable t)
         {
            // don't crash because of push notifications
            Log.w("UrbanAirship", t);
         }
      }
   }

   /**
    * Pass in tags for this event
    *
    * @param event
    */
   public void addEventTag(Event event)
   {
      if (isStarted())
      {
         // Uses addTags, so these are added to the existing tags rather than replacing them;
         // serial and name share the "events/" prefix.
         Set<String> tags = new HashSet<>(4);

         tags.add("events/" + event.serial());
         tags.add("events/" + event.name());
         tags.add("event_cat/" + EventCategory.getName(event.categorySerial()));
         tags.add("top_category/" + TopFilter.getTopFilterNameBySerial(event.top_filter_ref()));
         // The original-serial tag is on by default and can be switched off with this setting.
         if (Settings.getBoolean("CONFIG_urban_airship_register_original_serial_tags_enabled", true))
         {
            tags.add("events/original/" + event.original_serial());
         }

         addTags(tags);
      }
   }

   /**
    * Pass in tags for Venue
    *
    * @param venue
    */
   public void addVenueTag(Venue venue)
   {
      if (isStarted())
      {
         // Same pattern as addEventTag: serial and name tags under "venues/", plus the original
         // serial unless the setting turns it off.
         Set<String> tags = new HashSet<>(2);

         tags.add("venues/" + venue.serial());
         tags.add("venues/" + venue.name());
         if (Settings.getBoolean("CONFIG_urban_airship_register_original_serial_tags_enabled", true))
         {
            tags.add("venues/original/" + venue.original_serial());
         }

         addTags(tags);
      }
   }

   /**
    * Pass in tag for Index
    *
    * @param index
    */
   public void addIndexTag(Index index)
   {
      if (isStarted())
      {
         Set<String> tags = new HashSet<>(4);

         tags.add("indexes/" + index.serial());
         tags.add("indexes/" + index.name());
         // The index's category is resolved through EventCategory, the same lookup used for
         // events.
         tags.add("index_cat/" + EventCategory.getName(index.event_type_category_ref()));
         tags.add("top_category/" + TopFilter.getTopFilterNameBySerial(index.top_filter_ref()));
         if (Settings.getBoolean("CONFIG_urban_airship_register_original_serial_tags_enabled", true))
         {
            tags.add("indexes/original/" + index.original_serial());
         }

         addTags(tags);
      }
   }

   /**
    * Tag when we get a sync favorites tag
    *
    * @param login
    */
   public void addSyncTag(String login)
   {
      if (isStarted())
      {
         // The login is appended as given, so each synced login gets its own "favorites/" tag.
         addTag("favorites/" + login);
      }
   }

   /*
    * Tag for roles
    */
   public void addRoleTag(String role)
   {
      if (isStarted())
      {
         // Adds one role tag; clearRolesTags removes all of them.
         addTag("role/" + role);
      }
   }

   /**
    * Remove all the tags starting with "role/"
    */
   public void clearRolesTags()
   {
      if (isStarted())
      {
         try
         {
            Set<String> tags = getTags();
            // Removes from a copy while iterating the original, which avoids changing the set
            // being iterated.
            Set<String> modified = new HashSet<>(tags);
            for (String tag : tags)
            {
               if (tag.startsWith("role/"))
               {
                  modified.remove(tag);
               }
            }
            // Replaces the whole tag set, so every tag without the "role/" prefix is written back
            // unchanged.
            setTags(modified);
         }
         catch (Throwable t)
         {
            // never crash for push messages
            Log.w("UrbanAirship", t);
         }
      }
   }

   public void clearNamedUser()
   {
      // A null user id is passed to the subclass to clear the named user.
      setNamedUser(null);
   }

   /**
    * Subclasses can override this to return false and turn the feature off, whatever the resource
    * flag says.
    */
   protected boolean isEnabledCustomForService()
   {
      return true;
   }

   //
   // Abstract Methods
   //

   protected abstract void setTags(Set<String> tags);

   public abstract boolean hasRichPush();

   public abstract boolean isStarted();

   public abstract String getDevicePushId();

   public abstract boolean isPushEnabled();

   protected abstract void togglePush(boolean enable);

   public abstract void init(Context context);

   public abstract void setNamedUser(String userId);

   public abstract void addTag(String tag);

   public abstract void addTags(Set<String> tags);

   public abstract void removeTags(Set<String> tags);

   public abstract Set<String> getTags();

   /**
    * Preference key for the opt-in choice; isEnabled treats a missing value as opted in.
    */
   private static final String PREF_IS_OPTED_IN = "pref_is_opted_in";

   public final boolean isFeatureEnabled()
   {
      // Both the subclass hook and the airmail_enabled boolean resource must be true.
      return isEnabledCustomForService() && Controller.getContext().getResources().getBoolean(R.bool.airmail_enabled);
   }

   public final boolean isEnabled()
   {
      // A user who never chose is counted as opted in, because the default is true.
      return isFeatureEnabled() && Prefs.getInstance().get(PREF_IS_OPTED_IN, true);
   }

}
