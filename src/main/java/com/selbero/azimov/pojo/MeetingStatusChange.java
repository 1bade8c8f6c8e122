package com.selbero.azimov.pojo;

/**
 * Bus event: the stored private meetings changed (posted by MeetingsApi after a download).
 */
public class MeetingStatusChange {
}
