/*
 * Session event marking the end of a session at the given time in milliseconds.
 */
package com.evvalio.appinbox.sessions.events;

public class SessionEndEvent extends SessionEvent
{
    private static final long serialVersionUID = -619539239381354346L;

    public SessionEndEvent(final long timeMillis)
    {
        super(timeMillis, SessionEvent.TYPE_SESSION_END);
    }
}
