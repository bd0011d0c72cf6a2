/*
 * Operations for queuing, urgently queuing and cancelling Job instances.
 */
package com.evvalio.appinbox.sessions;

public interface IJobScheduler {

    void addJob(Job command);

    void removeJob(Job command);

    void addUrgentJob(Job command);
}
