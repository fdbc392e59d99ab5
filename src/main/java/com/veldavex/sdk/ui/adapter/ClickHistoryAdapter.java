/*
 * Binds ClickRecord items to list rows that show the offer name, status, timestamp and formatted
 * amount, with row colours alternating by position. A per-row button opens MissingActivity for the
 * clicked record, but it appears only for non-survey tools and only within a time window after the
 * click. Item storage and filtering come from FilterableListAdapter. The currency name set through
 * setCurrencyName is read at bind time, both in the amount text and in the button label.
 */
package com.veldavex.sdk.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldavex.sdk.R;
import com.veldavex.sdk.utils.DateUtils;
import com.veldavex.sdk.utils.ResourceUtils;
import com.veldavex.sdk.model.ClickRecord;
import com.veldavex.sdk.model.enums.MonetizationToolEnum;
import com.veldavex.sdk.ui.activity.MissingActivity;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ClickHistoryAdapter extends FilterableListAdapter<ClickRecord> {
    private MonetizationToolEnum toolType;
    /**
     * Starts empty, so amounts render as e.g. "5 " until setCurrencyName is called.
     */
    private String currencyName = "";
    private DecimalFormat amountFormat;

    public ClickHistoryAdapter(Context context, MonetizationToolEnum toolType) {
        super(context);
        // "#.##" prints at most two decimals and drops trailing zeros: 12.50 becomes "12.5" and
        // 3.0 becomes "3".
        amountFormat = new DecimalFormat("#.##");
        this.toolType = toolType;
    }

    // a clicked offer can be reported as missing from 30 minutes up to 14 days after the click
    private boolean isMissingEligible(String status, Date clickTime) {
        // 20160 minutes is 14 × 24 × 60, and both bounds are inclusive. A record clicked 45
        // minutes ago qualifies, while one clicked 20 minutes ago does not.
        boolean res = false;
        try {
            if (status.equals("clicked")) {
                long minutes = DateUtils.minutesBetween(clickTime, new Date(), TimeUnit.MINUTES);
                if (minutes >= 30 && minutes <= 20160) {
                    res = true;
                }
            }
        }
        catch (NullPointerException ex) {
        }
        return res;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClickViewHolder holder;
        final ClickRecord record = getItem(position);
        // A recycled row reuses the holder stored in its tag, which avoids repeated findViewById
        // calls.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.ot_item_click, parent, false);

            holder = new ClickViewHolder();
            holder.rootView = findView(convertView, R.id.root);
            holder.timestampView = findView(convertView, R.id.timestamp);
            holder.offerNameView = findView(convertView, R.id.offer_name);
            holder.amountView = findView(convertView, R.id.amount);
            holder.clickStatusView = findView(convertView, R.id.click_status);
            holder.missingButton = findView(convertView, R.id.missing_btn);
            convertView.setTag(holder);
        } else {
            holder = (ClickViewHolder) convertView.getTag();
        }

        // Even positions get the first colour and odd positions the second, so neighbouring rows
        // differ.
        final int bgColor = position % 2 == 0 ? ResourceUtils.getColor(context, R.color.ot_list_item_first)
                : ResourceUtils.getColor(context, R.color.ot_list_item_second);
        holder.rootView.setBackgroundColor(bgColor);

        final String offerName = record.getOfferName();
        holder.offerNameView.setText(TextUtils.isEmpty(offerName) ? "" : Html.fromHtml(offerName));
        final String status = record.getStatus();
        holder.clickStatusView.setText(TextUtils.isEmpty(status) ? "" : Html.fromHtml(status));
        final Date clickTime = record.getClickDate();

        // The label is formatted from a string resource with the current currency name and parsed
        // as HTML on every bind.
        holder.missingButton.setText(Html.fromHtml(context.getString(R.string.ot_missing_currency, currencyName)));
        // INVISIBLE keeps the button's space in the layout, so rows stay aligned whether or not it
        // shows.
        if (toolType == MonetizationToolEnum.SURVEYS) {
            holder.missingButton.setVisibility(View.INVISIBLE);
        }
        else {
            // Visibility is set on every bind because a recycled row may still carry the state of
            // the record it showed before.
            holder.missingButton.setVisibility(isMissingEligible(status, clickTime) ? View.VISIBLE : View.INVISIBLE);
        }

        final String timestamp = DateUtils.formatTimestamp(clickTime);
        holder.timestampView.setText(TextUtils.isEmpty(timestamp) ? "" : timestamp);
        String amount = amountFormat.format(record.getAmount()) + " " + currencyName;
        holder.amountView.setText(amount);

        // A new listener replaces whatever the recycled row had, so the click always refers to the
        // record bound at this position.
        holder.missingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MissingActivity.start(context, currencyName, record.getOfferId(), record.getOfferName(), record.getToolName());
            }
        });

        return convertView;
    }

    /**
     * Only rows bound afterwards pick up the new name. Rows already on screen keep the old text
     * until they are rebound.
     */
    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    private static class ClickViewHolder {
        private ViewGroup rootView;
        private TextView offerNameView;
        private TextView timestampView;
        private TextView amountView;
        private TextView clickStatusView;
        private TextView missingButton;
    }
}
