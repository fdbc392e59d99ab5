/*
 * Binds a list of tasks to offer rows showing name, conversion flow text, payout and icon. Tasks
 * with record status 1 get an icon marker after the name. Clicking a row hands the adapter, the
 * position and the task to TaskDetailClickListener.
 */
package net.youmi.overseas.android.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.CenteredImageSpan;
import app.offers.util.ImageLoader;

import java.util.List;

import net.youmi.overseas.android.R;
import net.youmi.overseas.android.mvp.model.TaskEntity;

public class TaskAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<TaskEntity> tasks;
    public OnTaskClickListener listener;
    /**
     * The marker icon and its span are created on first need and then shared by every marked row.
     */
    public Drawable ongoingIcon;
    public CenteredImageSpan ongoingSpan;

    public TaskAdapter(Context context, List<TaskEntity> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OfferViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_youmi_offer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        OfferViewHolder offerViewHolder = (OfferViewHolder) holder;
        TaskEntity task = tasks.get(position);

        if (task.getRecordStatus() == 1) {
            // A trailing space is appended and then covered by the image span, so the icon sits
            // after the name without changing the name text. For a 5-character name, the span
            // covers index 5 to 6.
            SpannableString content = new SpannableString(task.getName() + " ");
            int end = content.length();

            if (ongoingIcon == null) {
                ongoingIcon = ContextCompat.getDrawable(context, R.mipmap.ic_ongoing);
            }
            assert ongoingIcon != null;

            // Bounds are set again on each bind. The left edge at 5 makes the drawn width 5 pixels
            // less than the intrinsic width.
            ongoingIcon.setBounds(5, 0, ongoingIcon.getIntrinsicWidth(), ongoingIcon.getIntrinsicHeight());

            if (ongoingSpan == null) {
                ongoingSpan = new CenteredImageSpan(ongoingIcon);
            }
            content.setSpan(ongoingSpan, end - 1, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            offerViewHolder.nameView.setText(content);
        } else {
            offerViewHolder.nameView.setText(task.getName());
        }

        offerViewHolder.contentView.setText(task.getConversionFlow());
        offerViewHolder.coinView.setText(task.getPayout());
        ImageLoader.loadImage(offerViewHolder.itemView.getContext(), task.getIcon(), offerViewHolder.logoView);
        // A new listener on each bind captures this row's position and task, so a recycled holder
        // does not keep the previous row's data.
        offerViewHolder.itemView.setOnClickListener(new TaskDetailClickListener(this, position, task));

        // Only the first row shows the extra top spacer. The explicit GONE resets holders recycled
        // from position 0.
        offerViewHolder.topMarginView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return tasks == null ? 0 : tasks.size();
    }

    public interface OnTaskClickListener {
        void onOfferClick(TaskEntity entity);
    }

    public static class OfferViewHolder extends RecyclerView.ViewHolder {

        public final ImageView logoView;
        public final TextView nameView;
        public final TextView contentView;
        public final TextView coinView;
        public final View topMarginView;

        public OfferViewHolder(@NonNull View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.iv_offer_logo);
            nameView = itemView.findViewById(R.id.tv_offer_name);
            contentView = itemView.findViewById(R.id.tv_offer_content);
            coinView = itemView.findViewById(R.id.tv_offer_coin);
            topMarginView = itemView.findViewById(R.id.view_top_margin);
        }
    }
}
