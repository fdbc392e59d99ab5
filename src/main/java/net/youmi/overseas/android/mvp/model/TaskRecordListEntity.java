/*
 * Wraps a page of TaskRecordEntity; its field is named taskEntityList, yet it holds records.
 */
package net.youmi.overseas.android.mvp.model;

import java.util.List;

public class TaskRecordListEntity {
    private List<TaskRecordEntity> taskEntityList;

    public List<TaskRecordEntity> getTaskEntityList() {
        return taskEntityList;
    }
}
