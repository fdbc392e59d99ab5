/*
 * start passes the currency, offer id, offer name and tool to this screen as intent extras. The
 * screen shows a title made from the currency and the offer name, and it collects photos one pick
 * at a time into imagePaths. Pressing send builds a SupportFormData from the session's user and
 * app ids, the offer id, the three text boxes and the photos. It then disables the button and
 * hands the form to SupportRequestSender. The callback writes the success title or the error
 * message into statusView, which also shows the photo count.
 */
package com.veldavex.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.veldavex.sdk.R;
import com.veldavex.sdk.SdkSession;
import com.veldavex.sdk.exception.OTException;
import com.veldavex.sdk.model.SupportFormData;
import com.veldavex.sdk.task.SupportRequestSender;

import java.util.ArrayList;

/**
 * The missing-credit form for one clicked offer: the user's name, email, what happened and
 * photos as proof, sent through SupportRequestSender; the outcome is shown below the form.
 */
public class MissingActivity extends AppCompatActivity {
    private static final String EXTRA_CURRENCY = "currency";
    private static final String EXTRA_OFFER_ID = "offer_id";
    private static final String EXTRA_OFFER_NAME = "offer_name";
    private static final String EXTRA_TOOL = "tool";
    /**
     * Request code for the picker; onActivityResult ignores results that carry any other code.
     */
    private static final int PICK_PHOTO = 1;

    /**
     * Grows by one URI per successful pick and is never cleared here, so picking the same photo
     * twice adds it twice.
     */
    private final ArrayList<String> imagePaths = new ArrayList<>();
    private TextView statusView;

    public static void start(Context context, String currencyName, long offerId, String offerName, String toolName) {
        Intent intent = new Intent(context, MissingActivity.class)
                .putExtra(EXTRA_CURRENCY, currencyName)
                .putExtra(EXTRA_OFFER_ID, offerId)
                .putExtra(EXTRA_OFFER_NAME, offerName)
                .putExtra(EXTRA_TOOL, toolName);
        // Starting an activity from a context that is not an Activity, such as an application
        // context, needs FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ot_activity_missing);
        // The image loader is shared by the whole process, so it is set up with defaults only when
        // nothing has set it up yet.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        statusView = findViewById(R.id.missing_status);
        ((TextView) findViewById(R.id.missing_title)).setText(getString(R.string.ot_missing_currency,
                getIntent().getStringExtra(EXTRA_CURRENCY)) + " " + getIntent().getStringExtra(EXTRA_OFFER_NAME));
        findViewById(R.id.missing_add_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_GET_CONTENT with an image type lets the user choose an image from any
                // provider. The answer comes back in onActivityResult under PICK_PHOTO.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
            }
        });
        findViewById(R.id.missing_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a data URI, leaves both the list and the status
        // untouched.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imagePaths.add(data.getData().toString());
            // After the second picked photo, for example, the status shows the photos-added text
            // with the number 2.
            statusView.setText(getString(R.string.ot_photos_added, imagePaths.size()));
        }
    }

    /**
     * Reads the current text of the EditText with this id; an empty box gives an empty string.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    private void send() {
        SdkSession session = SdkSession.getInstance();
        // A missing offer id extra gives 0 here. The photo list is copied so that later picks
        // cannot change the request while it is being sent.
        SupportFormData data = new SupportFormData(session.getUserId(), session.getAppId(),
                getIntent().getLongExtra(EXTRA_OFFER_ID, 0), text(R.id.missing_username), text(R.id.missing_email),
                text(R.id.missing_description), new ArrayList<>(imagePaths));
        // Disabled before sending, so a second tap cannot send the same request twice.
        findViewById(R.id.missing_send).setEnabled(false);
        new SupportRequestSender().send(data, new SupportRequestSender.SupportCallback() {
            @Override
            public void onSuccess(String title) {
                statusView.setText(title);
            }

            @Override
            public void onFailure(OTException error) {
                statusView.setText(error.getMessage());
                // Only a failure turns the button back on, which allows a retry; after a success
                // it stays off.
                findViewById(R.id.missing_send).setEnabled(true);
            }
        });
    }
}
