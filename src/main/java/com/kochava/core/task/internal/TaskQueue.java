/*
 * Names the executor that a task built by TaskManager runs on; only IO exists.
 */
package com.kochava.core.task.internal;

/**
 * The queues a task can run on. IO runs on a small pool, so a task blocked on the network does
 * not hold up another task's timeout.
 */
public enum TaskQueue
{
    IO
}
