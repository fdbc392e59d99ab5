/*
 * Loads an image from a URL into an ImageView with Glide, showing the same default loading
 * drawable while the request runs and if it fails.
 */
package app.offers.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.youmi.overseas.android.R;

public class ImageLoader {

    public static void loadImage(Context context, String url, ImageView imgView) {

        Glide.with(context)
                .load(url)
                .placeholder(R.mipmap.ic_loading_default)
                .error(R.mipmap.ic_loading_default)
                .into(imgView);
    }
}
