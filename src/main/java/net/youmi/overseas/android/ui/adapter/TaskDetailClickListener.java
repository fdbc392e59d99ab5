/*
 * Forwards a click on a task row to the owning TaskAdapter's listener as onOfferClick with the
 * row's entity. When that listener is null, the click does nothing.
 */
package net.youmi.overseas.android.ui.adapter;

import android.view.View;

import net.youmi.overseas.android.mvp.model.TaskEntity;

public class TaskDetailClickListener implements View.OnClickListener {
    public final TaskAdapter adapter;
    public final TaskEntity entity;

    public TaskDetailClickListener(TaskAdapter taskAdapter, int position, TaskEntity entity) {
        this.adapter = taskAdapter;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onOfferClick(entity);
        }
    }
}
