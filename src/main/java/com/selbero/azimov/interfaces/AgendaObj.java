package com.selbero.azimov.interfaces;

import java.util.Date;

/**
 * An item of the user's agenda (an event or a private meeting): its times, its reminder alarm,
 * its entry in the device calendar and the texts the reminder and calendar dialogs show for it.
 */
public interface AgendaObj {

    long getAgendaSerial();

    String getAgendaTitle();

    String getAgendaDescription();

    Date getAgendaTimeStart();

    Date getAgendaTimeStop();

    String getAgendaVenueName();

    boolean hasStarted();

    String getDateTimeFormatted();

    /**
     * False when the item has no stored row.
     */
    boolean isAgendaObjExist();

    boolean hasReminder();

    /**
     * @return the reminder in minutes before the start, 0 when none
     */
    int getReminderValue();

    /**
     * Replaces the reminder with one the given minutes before the start.
     *
     * @return true when the start time is known, even if the alarm time has already passed
     */
    boolean setReminder(int reminderValue);

    void removeReminder(boolean updateDb);

    void addAlarm(int serial, String name, String timeText, long alarmTime);

    void onReminderSet();

    void onCalendarSet();

    boolean isAddedToCalendar();

    void updateCalendarAndEventId(int calendarId, long calendarEventId);

    long getCalendarEventId();

    int getCalendarId();

    String getReminderListHeaderTitle();

    String getApplyReminderToAllMessage();

    String getRemovingAllFromCalendarMessage();

    String getAddThisItemToCalendarMessage();

    String getAllItemsToCalendarMessage();

    String getRemoveAllItemsFromCalendarMessage();

    String getAllItemsInAgendaMessage();

    String getOnlyThisItemInAgendaMessage();
}
