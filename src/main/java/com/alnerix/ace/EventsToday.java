package com.alnerix.ace;

/**
 * One of today's events: the clique, who handles it and when.
 */
public class EventsToday {
    String eventCliqueName;
    String person;
    String time;

    /**
     * Has no topic, date, venue or sno, unlike Event.
     */
    EventsToday(String eventCliqueName, String person, String time) {
        this.eventCliqueName = eventCliqueName;
        this.person = person;
        this.time = time;
    }
}
