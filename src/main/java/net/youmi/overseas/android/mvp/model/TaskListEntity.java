/*
 * Wraps the page of tasks that the list call returns; the list may be null.
 */
package net.youmi.overseas.android.mvp.model;

import java.util.List;

public class TaskListEntity {
    private List<TaskEntity> taskEntityList;

    public List<TaskEntity> getTaskEntityList() {
        return taskEntityList;
    }
}
