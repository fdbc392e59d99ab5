/*
 * Forwards a click on a record row to the owning TaskRecordAdapter's listener as onRecordClick. It
 * passes the position and entity captured at construction, and a null listener makes the click do
 * nothing.
 */
package net.youmi.overseas.android.ui.adapter;

import android.view.View;

import net.youmi.overseas.android.mvp.model.TaskRecordEntity;

public class TaskRecordClickListener implements View.OnClickListener {
    public final int position;
    public final TaskRecordAdapter adapter;
    public final TaskRecordEntity entity;

    public TaskRecordClickListener(TaskRecordAdapter taskAdapter, int position, TaskRecordEntity entity) {
        this.adapter = taskAdapter;
        this.position = position;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        // The listener is read at click time, so one set on the adapter after this object was
        // created still receives clicks.
        if (adapter.listener != null) {
            adapter.listener.onRecordClick(position, entity);
        }
    }
}
