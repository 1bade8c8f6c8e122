/*
 * Builds an HTML email listing the user's favorites, meetings and notes for the selected tabs,
 * then hands it to Util.email. exportFavorites walks the tabs in order and writes a bold heading
 * for each one. It then picks one of the get* loaders by tab style and table, and renders every
 * returned item through exportEmailBodyAppend. Each loader reads serials from a table, wraps each
 * one in a model object and keeps only those whose display type is in the tab's type filter. Flags
 * set while handling earlier tabs decide which notes a later note tab skips, so tab order changes
 * the output.
 */
package com.pritelor.core.service;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.json.TabConfig;
import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.model.userData.IndexFavorites;
import com.selbero.azimov.model.userData.NoteFavorites;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.model.userData.VenueFavorites;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.HashSet;

public class EmailExporter {
	/**
	 * Email export the selected item
	 */
	public static void exportFavorites(Context context, ArrayList<TabConfig.FavTab> selectedTabs) {

		// An empty selection returns at once and no email is opened.
		if(selectedTabs.size() == 0) return;
		
		// Get App name
		String eventTitleString = context.getString(R.string.app_name);

		// Email subject
		String emailSubject = context.getString(R.string.export_favorites_subject) + " " + eventTitleString;

		// construct the email body
		StringBuilder emailBody = new StringBuilder();
		emailBody.append("<html><body>");

		// Flags for exporting
		boolean scheduledEvents = false, indexes = false;
		
		// Check for notes
		boolean exportNotes = false;
		// Computed before the main loop so that items in every tab, including tabs listed before
		// the note tab, get their note text appended.
		for(TabConfig.FavTab tab : selectedTabs) {
		    if(tab.getStyle().equals("note")) {
		        exportNotes = true;
		        break;
		    }
		}

		// Go through the selected items
		boolean breaks=false;
        for(TabConfig.FavTab tab : selectedTabs) {
			String TokenDesc;
            // Heading prefix: non-note tabs use the sections title setting. A note tab that is the
            // only selected tab gets no prefix. A note tab among other tabs uses the notes title
            // setting.
            if (!tab.getStyle().equals("note")) {
                TokenDesc = Settings.getString("SEMANTICS_export_email_sections_title");
            } else {
                if (selectedTabs.size() == 1) {
                    TokenDesc = "";
                } else {
                    TokenDesc = Settings.getString("SEMANTICS_export_email_sections_notes_title");
                }
            }
            String title;
            // With an empty prefix the heading is just the tab name; otherwise a prefix
            // "Favorites" and tab "Talks" give "Favorites Talks".
            if ( TextUtils.isEmpty(TokenDesc)) {
                title=tab.getTabName();
            } else {
                title=TokenDesc + " " + tab.getTabName();
            }
		    // Only the first section has no leading blank lines; every later section is separated
		    // from the previous one by two breaks.
		    if(breaks) emailBody.append("<br/><br/>");
		    breaks=true;
		    emailBody
			    .append("<b>")
			    .append(title)
			    .append("</b>")
			    .append("<br/>")
			    .append("----------------------------------------")
			    .append("<br/>");

			ArrayList<DataObject> selectedItems = null;

			// "fav" tabs list favorites, "meeting" tabs meetings and "note" tabs notes. Any other
			// style gets a heading with nothing under it.
			if(tab.getStyle().equals("fav") || tab.getStyle().equals("meeting")) {

				String tabTable = tab.getTable();

				// The meeting style wins over the table name. Tables are compared
				// case-insensitively, and any unknown table falls back to event favorites.
				if(tab.getStyle().equals("meeting"))                                // export meetings
					selectedItems = getMeetings(tab.getTypes());
				else if(tabTable.equalsIgnoreCase("event")) {                       // export the scheduled events
					// scheduledEvents and indexes stay set for the rest of the loop, so only note
					// tabs that come after an event or event_type tab see them.
					selectedItems = getEventFavorites(tab.getTypes());
					scheduledEvents = true;
				}
				else if(tabTable.equalsIgnoreCase("venue"))                         // export the venue favorites
					selectedItems = getVenueFavorites(tab.getTypes());
				else if(tabTable.equalsIgnoreCase("event_type")) {                  // export the event type favorites
					selectedItems = getIndexFavorites(tab.getTypes());
					indexes = true;
				}
				else if(tabTable.equalsIgnoreCase("attendee"))                     // export the attendee favorites
					selectedItems = getAttendeeFavorites(tab.getTypes());
				else {                                                // default option is to export the scheduled events
					selectedItems = getEventFavorites(tab.getTypes());
					scheduledEvents = true;
				}

				// Items with an empty name add nothing, because exportEmailBodyAppend returns an
				// empty string for them.
				for(DataObject item : selectedItems)
					emailBody.append(exportEmailBodyAppend(context, item, exportNotes));

				// An event_type tab also lists attendee favorites filtered by the same types,
				// after its index items. This is why the note filter below skips attendees on the
				// indexes flag.
				if (tabTable.equalsIgnoreCase("event_type")) {
					ArrayList<DataObject> selectedItemsSpeakers = getAttendeeFavorites(tab.getTypes());
					for (DataObject item : selectedItemsSpeakers)
						emailBody.append(exportEmailBodyAppend(context, item, exportNotes));
				}
			}

			if(tab.getStyle().equals("note")) {     // export the notes

			    ArrayList<NoteFavorites.Note> selectedNotes = getAllNotes(context);

			    for(NoteFavorites.Note note : selectedNotes) {
			        DataObject item = DataObjectUtil.getObject(note.type, note.serial);
		            // Because && binds tighter than ||, there are three separate cases. A note is
		            // dropped only when its item is still a favorite and was already listed by an
		            // earlier tab: an Event after an event tab, or an Index or Attendee after an
		            // event_type tab. All other notes are exported.
		            boolean skipExport = (item instanceof Event) && (scheduledEvents) && item.isFavorite() || (item instanceof Index) && (indexes) && item.isFavorite() || (item instanceof Attendee) && (indexes) && item.isFavorite();
		            if(!skipExport) {
			            // Add note
			            emailBody.append(exportEmailBodyAppend(context, item, exportNotes));

			            // use item name for the subject
			            if(TextUtils.isEmpty(emailSubject)) {
			                String TokenSubject="SEMANTICS_detail_share_note_email_subject";
			                String emailSub=Settings.getString(TokenSubject);
			                if (!TextUtils.isEmpty(emailSub)) {
			                    emailSubject = item.formatObjectValues(context, emailSub, null, false);
			                }
			            }
		            }
			    }
			}

		}

		// Closes the html and body tags opened before the loop.
		emailBody.append("</body></html>");

		// Do the export
		Util.email(context, null, emailSubject, emailBody.toString(), null, null);
	}

	/**
	 * Builds the email body part for an item
	 */
	private static String exportEmailBodyAppend(Context context, DataObject item, boolean exportNotes) {
	    // Stays empty when the item has no name, so nameless items are omitted entirely.
	    String emailBody="";
		// Get item elements (may differ for event and speaker items)
		String itemTitle = item.name();

		// do not add item if it does not have a name
		if(!TextUtils.isEmpty(itemTitle)) {

			//todo SEMANTIC check last part of link
            String TokenDesc="SEMANTICS_detail_event_share_website_link";
            // The link setting is a template filled with the item's own values. If the setting or
            // its formatted result is empty, the name is shown without a link.
            String linkText=Settings.getString(TokenDesc);
            if (!TextUtils.isEmpty(linkText)) {
                linkText = item.formatObjectValues(context, linkText, null, false);
            }
            String link="";
            if (TextUtils.isEmpty(linkText)) {
                link=itemTitle;
            } else {
                link="<a href=\""+linkText+ "\"> "+itemTitle + "</a>";
            }
			// Each item is laid out as a bold name line, then date and time (events only), then
			// the subtitle, then the user's note when notes are exported. Each part ends in <br/>
			// and is skipped when empty.
			emailBody += "<br/><b>" + link + ":</b><br/>";

			String itemSubtitle = item.subtitle();

            String itemDateTime = "";

            // Only Event items carry a date and time line; for other types it stays empty and is
            // skipped.
            if(item instanceof Event) {
                itemDateTime = ((Event) item).getDateTimeString(context);
            }

			if(!TextUtils.isEmpty(itemDateTime))
				emailBody += itemDateTime + "<br/>";

			if(!TextUtils.isEmpty(itemSubtitle))
				emailBody += itemSubtitle + "<br/>";

			if(exportNotes) {
				// Matches the note by project id and serial. The type may be stored in either its
				// short or its full form, so both forms are passed. Only the first matching row is
				// read, and an empty note adds nothing.
				Cursor noteCursor = NoteFavorites.getDb().query(NoteFavorites.TABLE_NAME, new String[] { NoteFavorites.COL_NOTE },
					"pid = ? AND serial = ? AND type IN (?, ?)",
					new String[] { Model.getPid(), String.valueOf(item.serial()), item.getTypeShort(), item.getType() }, null, null, null);
				if(noteCursor.moveToFirst() && !TextUtils.isEmpty(noteCursor.getString(0)))
					emailBody += noteCursor.getString(0) + "<br/>";
				noteCursor.close();
			}

		}
        return emailBody;
	}


	/**
	 * Get all the selected attendee favorites
	 */
	public static ArrayList<DataObject> getAttendeeFavorites(String[] typeFilters) {
		ArrayList<DataObject> selectedItems = new ArrayList<DataObject>();

		// Type filters go into a set. A null or empty array leaves the set empty, which means
		// every favorite is kept.
		HashSet<String> filterSet = new HashSet<String>();
		if(typeFilters != null && typeFilters.length > 0) {
			for(int cv = typeFilters.length; cv > 0; cv--) {
				filterSet.add(typeFilters[cv - 1]);
			}
		}

		// Reads only active rows that belong to the current project id.
		Cursor cursor =
			AttendeeFavorites.getDb().query(
				"AttendeeFavorites",
				new String[] { "serial" },
				"pid = ? AND active=1", new String[] { Model.getPid() }, null, null, null);

		try {
			while(cursor.moveToNext()) {
				int serial = cursor.getInt(cursor
					.getColumnIndexOrThrow("serial"));

				// The model object is built before filtering because the display type comes from
				// the object, not from the favorites row.
				Attendee item = new Attendee(serial);

				if(filterSet.size() > 0) {

					// For example, with filters {A} an attendee whose display type is B is
					// skipped, and one of type A is added.
					if(!filterSet.contains(item.getDetailsDisplayType()))
						continue;
				}

				selectedItems.add(item);
			}
		} finally {
			if(cursor != null) cursor.close();
		}

		return selectedItems;
	}


	/**
	 * Get all the selected event favorites
	 */
	public static ArrayList<DataObject> getEventFavorites(String[] typeFilters) {
		ArrayList<DataObject> selectedItems = new ArrayList<DataObject>();

		// Same filter rule as getAttendeeFavorites: no types means no filtering.
		HashSet<String> filterSet = new HashSet<String>();
		if(typeFilters != null && typeFilters.length > 0) {
			for(int cv = typeFilters.length; cv > 0; cv--) {
				filterSet.add(typeFilters[cv - 1]);
			}
		}

		// Active event favorites of the current project, read by serial.
		Cursor cursor =
			EventFavorites.getDb().query(
				"EventFavorites",
				new String[] { "serial" },
				"pid = ? AND active=1", new String[] { Model.getPid() }, null, null, null);

		try {
			while(cursor.moveToNext()) {
				int serial = cursor.getInt(cursor
					.getColumnIndexOrThrow("serial"));

				Event item = new Event(serial);

				if(filterSet.size() > 0) {

					// Items are kept only when their display type is one of the tab's types.
					if(!filterSet.contains(item.getDetailsDisplayType()))
						continue;
				}

				selectedItems.add(item);
			}
		} finally {
			if(cursor != null) cursor.close();
		}

		return selectedItems;
	}


	/**
	 * Get all the selected index favorites
	 */
	public static ArrayList<DataObject> getIndexFavorites(String[] typeFilters) {
		ArrayList<DataObject> selectedItems = new ArrayList<DataObject>();

		// An empty filter set keeps every index favorite.
		HashSet<String> filterSet = new HashSet<String>();
		if(typeFilters != null && typeFilters.length > 0) {
			for(int cv = typeFilters.length; cv > 0; cv--) {
				filterSet.add(typeFilters[cv - 1]);
			}
		}

		// Only active rows for the current project are read.
		Cursor cursor =
			IndexFavorites.getDb().query("IndexFavorites", new String[] { "serial" },
				"pid = ? AND active=1", new String[] { Model.getPid() }, null, null, null);

		try {
			while(cursor.moveToNext()) {
				int serial = cursor.getInt(cursor
					.getColumnIndexOrThrow("serial"));

				Index item = new Index(serial);

				if(filterSet.size() > 0) {

					if(!filterSet.contains(item.getDetailsDisplayType()))
						continue;
				}

				selectedItems.add(item);
			}
		} finally {
			if(cursor != null) cursor.close();
		}

		return selectedItems;
	}

	/**
	 * Get all the meetings
	 */
	public static ArrayList<DataObject> getMeetings(String[] typeFilters) {
		ArrayList<DataObject> selectedItems = new ArrayList<DataObject>();

		// Same filter set as the favorites loaders.
		HashSet<String> filterSet = new HashSet<String>();
		if(typeFilters != null && typeFilters.length > 0) {
			for(int cv = typeFilters.length; cv > 0; cv--) {
				filterSet.add(typeFilters[cv - 1]);
			}
		}

		Cursor cursor =
		    UserData.getInstance().getdb().query(Meeting.TABLE_NAME, new String[] { Meeting.Column._id.toString() }, null, null, null, null, null);

		try {
			while(cursor.moveToNext()) {
				// read the only column that was queried
				int serial = cursor.getInt(cursor
					.getColumnIndexOrThrow(Meeting.Column._id.toString()));

                Meeting item = new Meeting(serial);

				if(filterSet.size() > 0) {

					// The only narrowing of meetings is the display-type filter.
					if(!filterSet.contains(item.getDetailsDisplayType()))
						continue;
				}

				selectedItems.add(item);
			}
		} finally {
			if(cursor != null) cursor.close();
		}

		return selectedItems;
	}


	/**
	 * Get all the selected venue favorites
	 */
	public static ArrayList<DataObject> getVenueFavorites(String[] typeFilters) {
		ArrayList<DataObject> selectedItems = new ArrayList<DataObject>();

		HashSet<String> filterSet = new HashSet<String>();
		// A null or empty type array keeps every venue.
		if(typeFilters != null && typeFilters.length > 0) {
			for(int cv = typeFilters.length; cv > 0; cv--) {
				filterSet.add(typeFilters[cv - 1]);
			}
		}

		// Active venue favorites of the current project.
		Cursor cursor =
			VenueFavorites.getDb().query(
				"VenueFavorites",
				new String[] { "serial" },
				"pid = ? AND active=1", new String[] { Model.getPid() }, null, null, null);

		try {
			while(cursor.moveToNext()) {
				int serial = cursor.getInt(cursor
					.getColumnIndexOrThrow("serial"));

				Venue item = new Venue(serial);

				if(filterSet.size() > 0) {

					if(!filterSet.contains(item.getDetailsDisplayType()))
						continue;
				}

				selectedItems.add(item);
			}
		} finally {
			if(cursor != null) cursor.close();
		}

		return selectedItems;
	}

    /**
     * Get all notes
     */
    public static ArrayList<NoteFavorites.Note> getAllNotes(Context context) {
        // Each row's type, serial, rating and text are copied into Note objects so the cursor can
        // be closed before callers look up each note's item.
        Cursor notesCursor = NoteFavorites.getNotesCursor(context, false, false);
        ArrayList<NoteFavorites.Note> selectedNotes = new ArrayList<NoteFavorites.Note>();
        while(notesCursor.moveToNext()) {
            NoteFavorites.Note note = new NoteFavorites.Note();
            note.type = notesCursor.getString(notesCursor.getColumnIndexOrThrow("type"));
            note.serial = notesCursor.getInt(notesCursor.getColumnIndexOrThrow("serial"));
            note.rating = notesCursor.getFloat(notesCursor.getColumnIndexOrThrow("rating"));
            note.text = notesCursor.getString(notesCursor.getColumnIndexOrThrow("note"));
            selectedNotes.add(note);
        }
        notesCursor.close();
        return selectedNotes;
    }
}
