/*
 * Renders a task detail as one header row with icon, name and total payout, followed by one row
 * per step. Position 0 is the header with view type 1, and each later position p shows step p - 1,
 * so a three-step task yields four rows. The detail activity replaces taskDetail and calls
 * notifyDataSetChanged after each reload instead of building a new adapter.
 */
package net.youmi.overseas.android.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.offers.util.ImageLoader;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

import net.youmi.overseas.android.R;
import net.youmi.overseas.android.mvp.model.TaskDetailEntity;

public class TaskDetailStepAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public TaskDetailEntity taskDetail;

    public TaskDetailStepAdapter(Context context, TaskDetailEntity taskDetail) {
        this.context = context;
        this.taskDetail = taskDetail;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns 1 only for position 0. Every other value inflates a step row.
        if (viewType == 1) {
            // 头部
            return new HeaderViewHolder(LayoutInflater.from(context).inflate(
                    R.layout.item_youmi_task_detail_header, parent, false));
        } else {
            return new StepViewHolder(LayoutInflater.from(context).inflate(
                    R.layout.item_youmi_task_step, parent, false));
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof HeaderViewHolder) {
            // 头部
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            ImageLoader.loadImage(context, taskDetail.getIcon(), headerHolder.logoView);
            headerHolder.nameView.setText(taskDetail.getName());
            headerHolder.totalPointView.setText(taskDetail.getTotPayout());
        } else {
            StepViewHolder stepViewHolder = (StepViewHolder) holder;
            // Step numbers appear only when the task has more than one step.
            stepViewHolder.stepNumView.setVisibility(
                    taskDetail.getTaskStepList().size() > 1 ? View.VISIBLE : View.GONE);

            // Position 1 maps to the first step, because position 0 holds the header.
            TaskDetailEntity.TaskStep step = taskDetail.getTaskStepList().get(position - 1);
            stepViewHolder.stepNumView.setText(String.valueOf(step.getStep()));
            stepViewHolder.titleView.setText(step.getTitle());
            stepViewHolder.pointView.setText(context.getString(R.string.youmi_point_format, step.getPayout()));
            stepViewHolder.contentView.setText(step.getDescription());

            // Status 1 gets the ongoing tag in yellow and status 2 the rewarded tag in green. Any
            // other status hides the tag, which also clears a tag left on a recycled holder.
            if (step.getRecordStatus() == 1) {
                stepViewHolder.tagView.setText(R.string.youmi_ongoing);
                stepViewHolder.tagView.setBackground(context.getResources().getDrawable(R.drawable.shape_yellow_fb_rad_11));
                stepViewHolder.tagView.setVisibility(View.VISIBLE);
                stepViewHolder.tagView.setTextColor(context.getResources().getColor(R.color.youmi_yellow_fb80));
            } else if (step.getRecordStatus() == 2) {
                stepViewHolder.tagView.setText(R.string.youmi_rewarded);
                stepViewHolder.tagView.setBackground(context.getResources().getDrawable(R.drawable.shape_green_e5f_rad_11));
                stepViewHolder.tagView.setVisibility(View.VISIBLE);
                stepViewHolder.tagView.setTextColor(context.getResources().getColor(R.color.youmi_green_26c));
            } else {
                stepViewHolder.tagView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty step list produces no rows at all, not even the header. The list must not be
        // null; the detail activity returns before creating or updating this adapter when the list
        // is null or empty.
        return taskDetail.getTaskStepList().isEmpty() ? 0 : (taskDetail.getTaskStepList().size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for the header and 2 for steps, matching the check in onCreateViewHolder.
        return position == 0 ? 1 : 2;
    }

    public static class StepViewHolder extends RecyclerView.ViewHolder {

        public final MaterialTextView stepNumView;
        public final MaterialTextView titleView;
        public final MaterialTextView tagView;
        public final MaterialTextView pointView;
        public final MaterialTextView contentView;

        public StepViewHolder(@NonNull View itemView) {
            super(itemView);
            stepNumView = itemView.findViewById(R.id.tv_task_step_num);
            titleView = itemView.findViewById(R.id.tv_task_step_title);
            tagView = itemView.findViewById(R.id.tv_task_step_tag);
            pointView = itemView.findViewById(R.id.tv_task_step_point);
            contentView = itemView.findViewById(R.id.tv_task_step_content);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public final ShapeableImageView logoView;
        public final MaterialTextView nameView;
        public final MaterialTextView totalPointView;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.iv_task_logo);
            nameView = itemView.findViewById(R.id.tv_task_name);
            totalPointView = itemView.findViewById(R.id.tv_task_total_point);
        }
    }
}
