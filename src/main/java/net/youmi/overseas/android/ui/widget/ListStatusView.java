/*
 * A vertical, centered LinearLayout built in code, with an image above a centered text. The wall
 * sets both through the two setters and toggles the view's visibility.
 */
package net.youmi.overseas.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The offer wall's status for an empty or failed list: an image over a message.
 */
public class ListStatusView extends LinearLayout {
    private final ImageView imageView;
    private final TextView contentView;

    /**
     * The two-argument constructor is the one layout inflation calls, so the view can be declared
     * in XML; its two children are created here.
     */
    public ListStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        contentView = new TextView(context);
        contentView.setGravity(Gravity.CENTER);
        addView(imageView);
        addView(contentView);
    }

    public void setListStatusContent(String content) {
        contentView.setText(content);
    }

    public void setListStatusImg(int resId) {
        imageView.setImageResource(resId);
    }
}
