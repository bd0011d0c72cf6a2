/*
 * One-shot Job that can hold its scheduler, which JobScheduler's SchedulerAwareJob overload of
 * addJob sets.
 */
package com.evvalio.appinbox.sessions;

public abstract class SchedulerAwareJob extends Job {
	
	private IJobScheduler  mScheduler;

	SchedulerAwareJob(String iJobName) {
		
		super(iJobName);
	}
	
	IJobScheduler getScheduler() {
		return mScheduler;
	}
	
	void setScheduler(IJobScheduler scheduler) {
		mScheduler = scheduler;
	}

}
