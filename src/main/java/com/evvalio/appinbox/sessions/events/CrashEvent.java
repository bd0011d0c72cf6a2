/*
 * Crash session event whose timestamp comes from the given milliseconds and whose type is the
 * crash type.
 */
package com.evvalio.appinbox.sessions.events;

public class CrashEvent extends SessionEvent
{
    private static final long serialVersionUID = -5266744556177546671L;

    public CrashEvent(final long timeMillis, final String stackTrace, final String threadName)
    {
        super(timeMillis, SessionEvent.TYPE_SESSION_CRASH);
    }

}
