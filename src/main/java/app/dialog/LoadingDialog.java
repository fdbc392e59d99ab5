/*
 * Dialog that shows the loading layout in the shared dialog theme, with no behaviour beyond
 * setting its content.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import net.youmi.overseas.android.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.Youmi_DialogTheme);
        setContentView(R.layout.dialog_youmi_loading);
    }
}
