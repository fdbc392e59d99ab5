/*
 * Dialog with a single tips text view that callers fill through tipsView. initViews sets the toast
 * layout first so the lookup of txt_tips finds it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.youmi.overseas.android.R;

public class ToastDialog extends Dialog {
    public TextView tipsView;

    public ToastDialog(@NonNull Context context) {
        super(context, R.style.Youmi_DialogTheme);
        initViews();
    }


    public final void initViews() {
        this.setContentView(R.layout.dialog_toast);
        tipsView = findViewById(R.id.txt_tips);
    }

}
