/*
 * Guide dialog showing one task's icon, name and conversion flow, from which the user opens the
 * task's detail screen or closes it. Views are looked up once in initViews, and bind fills them
 * from a TaskEntity. Both the close and open paths dismiss and clear AppConfig's
 * guideDialogShowing flag. The context must be a YoumiBaseActivity, because onStart and the detail
 * action both cast it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.imageview.ShapeableImageView;

import net.youmi.overseas.android.R;
import net.youmi.overseas.android.base.YoumiBaseActivity;
import net.youmi.overseas.android.mvp.model.TaskEntity;
import net.youmi.overseas.android.ui.activity.YoumiTaskDetailActivity;

import app.AppConfig;
import app.offers.util.ImageLoader;

public class TaskGuideDialog extends Dialog {
    public Context context;

    public ShapeableImageView logoView;
    public TextView titleView, contentView, actionView;
    public ImageView closeView;

    public TaskGuideDialog(@NonNull Context context) {
        super(context, R.style.Youmi_DialogTheme);
        this.context = context;
        initViews();
    }


    public final void initViews() {
        this.setContentView(R.layout.dialog_guide_task);
        logoView = findViewById(R.id.iv_dialog_task_logo);
        titleView = findViewById(R.id.tv_dialog_task_title);
        contentView = findViewById(R.id.tv_dialog_task_content);
        actionView = findViewById(R.id.tv_click_task);
        closeView = findViewById(R.id.iv_close_dialog);
    }

    /**
     * Call after construction and before showing. Binding again replaces both click listeners with
     * ones tied to the new entity.
     */
    public void bind(TaskEntity entity) {
        ImageLoader.loadImage(context, entity.getIcon(), logoView);
        titleView.setText(entity.getName());
        contentView.setText(entity.getConversionFlow());
        actionView.setOnClickListener(v -> openTaskDetail(entity, v));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                AppConfig.getInstance().guideDialogShowing = false;
            }
        });
    }

    /**
     * Dismisses and resets the shared flag exactly as the close button does, then starts the
     * detail screen for the entity's id.
     */
    private void openTaskDetail(TaskEntity entity, View view) {
        dismiss();
        AppConfig.getInstance().guideDialogShowing = false;
        YoumiTaskDetailActivity.start((YoumiBaseActivity) context, entity.getId());
    }

    @Override
    public void onStart() {
        super.onStart();
        YoumiBaseActivity activity = (YoumiBaseActivity) context;
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width is 85% of the display width, truncated to int: a 1080-pixel-wide display gives
        // 918.
        params.width = (int) (windowManager.getDefaultDisplay().getWidth() * 0.85);
        getWindow().setAttributes(params);
    }
}
