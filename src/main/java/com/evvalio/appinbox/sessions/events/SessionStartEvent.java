/*
 * Session-start event stamped with the current time. Creating it resets the shared sequence
 * counter, so this event gets number 0.
 */
package com.evvalio.appinbox.sessions.events;

import android.content.Context;

public class SessionStartEvent extends SessionEvent
{
    private static final long serialVersionUID = 1L;

    private SessionStartEvent(final String type)
    {
        super(type);
    }

    public SessionStartEvent(final Context context)
    {
        this(SessionEvent.TYPE_SESSION_START);
    }

}
