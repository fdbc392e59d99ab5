/*
 * Binds task reward records to rows showing name, time, points with a leading plus sign and, when
 * present, the step number and title. Row margins depend on position: 14 dp on both sides, no top
 * margin on the first row, and 4 dp on each side of every inner edge, so neighbouring rows sit 8
 * dp apart. When there are at least two records, the last row gets 14 dp at the bottom. Clicking a
 * row passes the adapter, the position and the record to TaskRecordClickListener.
 */
package net.youmi.overseas.android.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.offers.util.DensityUtil;

import java.util.List;

import net.youmi.overseas.android.R;
import net.youmi.overseas.android.mvp.model.TaskRecordEntity;

public class TaskRecordAdapter extends RecyclerView.Adapter {

    public List<TaskRecordEntity> records;
    public Context context;
    public OnRecordClickListener listener;

    public TaskRecordAdapter(Context context, List<TaskRecordEntity> records) {
        this.records = records;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_youmi_user_task_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        RecordViewHolder viewHolder = (RecordViewHolder) holder;

        //设置间距
        if (position == 0) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            layoutParams.setMargins(DensityUtil.dp2px(context, 14),
                    DensityUtil.dp2px(context, 0),
                    DensityUtil.dp2px(context, 14),
                    DensityUtil.dp2px(context, 4));
            viewHolder.itemView.setLayoutParams(layoutParams);
        } else {
            if (position == records.size() - 1) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
                layoutParams.setMargins(DensityUtil.dp2px(context, 14),
                        DensityUtil.dp2px(context, 4),
                        DensityUtil.dp2px(context, 14),
                        DensityUtil.dp2px(context, 14));
                viewHolder.itemView.setLayoutParams(layoutParams);
            } else {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
                layoutParams.setMargins(DensityUtil.dp2px(context, 14),
                        DensityUtil.dp2px(context, 4),
                        DensityUtil.dp2px(context, 14),
                        DensityUtil.dp2px(context, 4));
                viewHolder.itemView.setLayoutParams(layoutParams);
            }
        }


        TaskRecordEntity record = records.get(position);
        viewHolder.nameView.setText(record.getName());
        viewHolder.timeView.setText(record.getTime());
        // Points get a leading plus, so a value of 50 shows as +50.
        viewHolder.pointsView.setText("+" + record.getPoints());
        // Step 0 marks a record without a step, and its step line is hidden. The other branch sets
        // VISIBLE explicitly to undo a hide left on a recycled holder.
        if (record.getStep() == 0) {
            viewHolder.stepLayout.setVisibility(View.GONE);
        } else {
            viewHolder.stepLayout.setVisibility(View.VISIBLE);
            viewHolder.stepNumView.setText(String.valueOf(record.getStep()));
            viewHolder.stepTitleView.setText(record.getStepTitle());
        }

        // A fresh listener on each bind captures this row's position and record.
        viewHolder.itemView.setOnClickListener(new TaskRecordClickListener(this, position, record));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return records == null ? 0 : records.size();
    }

    public interface OnRecordClickListener {

        void onRecordClick(int position, TaskRecordEntity taskRecordEntity);
    }

    public static class RecordViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameView;
        public final TextView timeView;
        public final TextView pointsView;
        public final TextView stepNumView;
        public final TextView stepTitleView;
        public final LinearLayout stepLayout;

        public RecordViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_record_name);
            timeView = itemView.findViewById(R.id.tv_record_time);
            pointsView = itemView.findViewById(R.id.tv_record_point);
            stepNumView = itemView.findViewById(R.id.tv_record_step_num);
            stepTitleView = itemView.findViewById(R.id.tv_record_step_title);
            stepLayout = itemView.findViewById(R.id.ll_record_step);
        }
    }
}
