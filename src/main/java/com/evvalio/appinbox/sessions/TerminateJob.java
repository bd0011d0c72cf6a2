/*
 * Job whose run does one thing: it calls stop on the JobScheduler handed to its constructor.
 */
package com.evvalio.appinbox.sessions;

public class TerminateJob extends Job {

	private final JobScheduler mJobDispatcher;

	public TerminateJob(JobScheduler jobDispatcher) {
		super("Terminate job");
		this.mJobDispatcher = jobDispatcher;
	}

	@Override
	protected int getJobId() {
		return 3;
	}

	/**
	 * Stops the job dispatcher
	 *
	 */
	@Override
	protected void runJob() {
		// A null dispatcher given at construction makes this call throw a NullPointerException.
		mJobDispatcher.stop();
	}

}
