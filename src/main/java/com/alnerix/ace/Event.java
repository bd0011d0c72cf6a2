/*
 * Holds one event's details as plain strings set once by the constructor; EventOnClickListener
 * reads the fields directly to build its dialog text.
 */
package com.alnerix.ace;

/**
 * One event as the events backend lists it.
 */
public class Event {
    String eventCliqueName;
    String topic;
    String person;
    String date;
    String time;
    String sno;
    String venue;

    Event(String eventCliqueName, String topic, String person, String date, String time, String sno,
            String venue) {
        this.eventCliqueName = eventCliqueName;
        this.topic = topic;
        this.person = person;
        this.date = date;
        this.time = time;
        this.sno = sno;
        this.venue = venue;
    }
}
