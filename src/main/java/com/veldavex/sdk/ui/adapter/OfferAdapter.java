/*
 * Binds Offer items to list rows that show the name and call-to-action as HTML, the formatted
 * amount, a shared subtitle, and a rounded image loaded asynchronously by Universal Image Loader.
 * Font sizes for the amount and subtitle shrink as their text grows longer. Tapping a row hands
 * that row's Offer to the OnOfferClickListener given to the constructor. Item storage and prefix
 * filtering come from FilterableListAdapter.
 */
package com.veldavex.sdk.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavex.sdk.R;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.veldavex.sdk.model.Offer;

import java.text.DecimalFormat;

public class OfferAdapter extends FilterableListAdapter<Offer> implements Filterable {
    /**
     * Must be non-null, because each row click calls it without a check.
     */
    private OnOfferClickListener clickListener;
    /**
     * One string shown under every row's amount. It is read at bind time, so a change reaches only
     * rows bound afterwards.
     */
    private String subtitle;
    private DisplayImageOptions imageOptions;
    private DecimalFormat amountFormat;

    public interface OnOfferClickListener {
        void onOfferClick(Offer offer);
    }

    public OfferAdapter(Context context, OnOfferClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
        subtitle = "";
        amountFormat = new DecimalFormat("#.##");
        // ImageLoader is a process-wide singleton, so it is initialised only once. The application
        // context is used so the singleton does not hold this adapter's context.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }

        // Images are cached in memory and on disk. Each view is cleared before loading so a
        // recycled row never shows the previous offer's picture. RGB_565 stores two bytes per
        // pixel, and images are not scaled.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.resetViewBeforeLoading(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.NONE);
        int margin = (int) context.getResources().getDimension(R.dimen.ot_img_rounded_in_pixels);
        // Corner radius of 200 px, with the margin taken from a dimension resource.
        builder.displayer(new RoundedBitmapDisplayer(200, margin));
        imageOptions = builder.build();
    }

    // shrinks the amount text as it gets longer
    private float amountTextSize(String amount) {
        float size;
        // Sizes are in sp, set through setTextSize(float). "12.5" has four characters and gets 10,
        // while eight or more characters fall to 3.
        switch (amount.length()) {
            case 0:
            case 1:
                size = 16;
                break;
            case 2:
                size = 14;
                break;
            case 3:
                size = 12;
                break;
            case 4:
                size = 10;
                break;
            case 5:
                size = 8;
                break;
            case 6:
                size = 6;
                break;
            case 7:
                size = 4;
                break;
            default:
                size = 3;
                break;
        }
        return size;
    }

    private float subtitleTextSize(String subtitle) {
        // Under 10 characters gets 12, 10 to 14 gets 10, and 15 or more gets 7. An empty subtitle
        // gets 12.
        int length = subtitle.length();
        if (length < 10) return 12;
        else if (length < 15) return 10;
        else return 7;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OfferViewHolder holder;
        final Offer offer = getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.ot_item_offer, parent, false);

            holder = new OfferViewHolder();
            holder.nameView = findView(convertView, R.id.name);
            holder.descriptionView = findView(convertView, R.id.description);
            holder.amountView = findView(convertView, R.id.amount);
            holder.currencyView = findView(convertView, R.id.currency_name);
            // Passing false tells the loader not to check the view's actual measured size.
            holder.imageView = new ImageViewAware((ImageView) convertView.findViewById(R.id.image), false);
            convertView.setTag(holder);
        } else {
            holder = (OfferViewHolder) convertView.getTag();
        }

        final String name = offer.getName();
        holder.nameView.setText(TextUtils.isEmpty(name)? "" : Html.fromHtml(name));
        final String callToAction = offer.getCallToAction();
        holder.descriptionView.setText(TextUtils.isEmpty(callToAction) ? "" : Html.fromHtml(callToAction));
        String amount = amountFormat.format(offer.getAmount());
        holder.amountView.setText(amount);
        holder.amountView.setTextSize(amountTextSize(amount));
        holder.currencyView.setText(!TextUtils.isEmpty(subtitle) ? subtitle : "");
        holder.currencyView.setTextSize(subtitleTextSize(subtitle));

        // The listener is replaced on every bind so a recycled row reports the offer now at its
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onOfferClick(offer);
            }
        });

        String imgUrl = null;
        try {
            // Trims the URL and encodes inner spaces as %20. If getImageUrl returns null, the
            // exception is caught and logged and imgUrl stays null, which still goes to
            // displayImage.
            imgUrl = offer.getImageUrl().trim().replaceAll(" ", "%20");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        ImageLoader.getInstance().displayImage(imgUrl, holder.imageView, imageOptions);
        return convertView;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class OfferViewHolder {
        private TextView nameView;
        private TextView descriptionView;
        private TextView amountView;
        private TextView currencyView;
        private ImageViewAware imageView;
    }
}
