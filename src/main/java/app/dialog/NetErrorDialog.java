/*
 * Dialog showing the network-error layout in the shared theme. The content view is set before
 * initViews so findViewById can reach txt_tips, whose text callers set through tipsView.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.youmi.overseas.android.R;

public class NetErrorDialog extends Dialog {
    public Context context;

    public TextView tipsView;

    public NetErrorDialog(@NonNull Context context) {
        super(context, R.style.Youmi_DialogTheme);

        this.context = context;
        this.setContentView(R.layout.dialog_youmi_net_err);

        initViews();
    }

    public final void initViews() {
        tipsView = findViewById(R.id.txt_tips);
    }
}
