/*
 * Job bound to the IO queue of the task manager taken from a TrackerInfo, reporting to the given
 * listener; callers reach it only through create, which returns it typed as JobApi.
 */
package com.kochava.tracker.controller.internal;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.internal.Job;
import com.kochava.core.job.internal.JobApi;
import com.kochava.core.job.internal.JobListener;
import com.kochava.core.task.action.internal.TaskFailedException;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.tracker.log.internal.LogManager;

public class JobController
	extends Job
{
	static
	{
		// Runs once, on first class initialization, registering this class's name under the
		// Tracker group with the LogManager.
		LogManager.getInstance().register("Tracker", "JobController");
	}
	
	private JobController(@NonNull JobListener action,
								@NonNull TrackerInfo trackerInfo)
	{
		super("JobController", trackerInfo.getTaskManager(), TaskQueue.IO, action);
	}
	
	@NonNull
	public static JobApi create(@NonNull JobListener action,
								 @NonNull TrackerInfo trackerInfo)
	{
		return new JobController(action, trackerInfo);
	}
	
	
	@WorkerThread
	@Override
	protected final void doJobAction()
		throws TaskFailedException
	{
	
	}
	
	@Override
	protected final long getJobStartDelayMillis()
	{
		// No wait is asked for before the job action.
		return 0L;
	}
	
	@Override
	protected final boolean isJobNeedsToStart()
	{
		return false;
	}
	
}
