/*
 * Lets the user share either a link, whose request parameters travel in prefixed extras, or a
 * photo file with a title, and reports the outcome to the activity that started it. The static
 * share methods fill the intent, and onCreate builds the page in code. The Share button sends at
 * once when the centre has a live sign-in. Otherwise it registers this screen as the centre's
 * login listener and starts sign-in; success sends and cancel closes. Sending runs on a request
 * thread, and its answer moves back to the UI thread before done() sets the result and finishes.
 */
package com.meltavex.mobile.rmsdk.component.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.mobile.rmsdk.async.ResponseListener;
import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.base.RequestBase;
import com.meltavex.mobile.rmsdk.core.base.ResponseBase;
import com.meltavex.mobile.rmsdk.core.exception.RRException;
import com.meltavex.mobile.rmsdk.core.utils.LocalizationUtil;
import com.meltavex.mobile.rmsdk.share.PublishLinkShareRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's share screen for a link or a photo with its title. Share sends it through the centre,
 * signing the user in first when needed; the screen then closes with RESULT_OK when it was shared,
 * else RESULT_CANCELED, as the answer to the activity that opened it with REQUEST_CODE.
 */
public class ShareActivity extends Activity implements RMConnectCenter.LoginListener {
    /**
     * Callers compare this with the request code in their own onActivityResult to pick out the
     * share's outcome.
     */
    public static final int REQUEST_CODE = 0x5e1;
    /**
     * Prefix that keeps each link parameter under its own extra, so a parameter named url travels
     * as link.url; send() reads url, title, comment, description and thumb_url back by these keys.
     */
    private static final String EXTRA_LINK = "link.";
    private static final String EXTRA_PHOTO = "photo";
    private static final String EXTRA_TITLE = "title";

    public Button share;
    public Button cancel;

    public static void share(Activity activity, PublishLinkShareRequest request) {
        Intent intent = new Intent(activity, ShareActivity.class);
        // Every parameter is copied, and the title is also stored under EXTRA_TITLE so the page
        // header shows it.
        for (Map.Entry<String, String> param : request.getParams().entrySet()) {
            intent.putExtra(EXTRA_LINK + param.getKey(), param.getValue());
        }
        activity.startActivityForResult(intent.putExtra(EXTRA_TITLE, request.getParams().get("title")), REQUEST_CODE);
    }

    /**
     * Only the file's path travels in the intent; the bytes are read when the user presses Share.
     */
    public static void share(Activity activity, File photo, String title) {
        activity.startActivityForResult(new Intent(activity, ShareActivity.class).putExtra(EXTRA_PHOTO, photo.getPath())
                .putExtra(EXTRA_TITLE, title), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        page.addView(title);
        // A photo extra selects photo mode; send() makes the same test, so the page and the
        // request always agree on what is shared.
        String photo = getIntent().getStringExtra(EXTRA_PHOTO);
        if (photo != null) {
            ImageView image = new ImageView(this);
            image.setImageBitmap(BitmapFactory.decodeFile(photo));
            page.addView(image);
        } else {
            TextView link = new TextView(this);
            link.setText(getIntent().getStringExtra(EXTRA_LINK + "url"));
            page.addView(link);
        }
        LocalizationUtil texts = LocalizationUtil.getInstance(this);
        share = new Button(this);
        share.setText(texts.getString("share_button_title"));
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RMConnectCenter center = RMConnectCenter.getInstance(ShareActivity.this);
                // The listener is set before login() because the centre hands the auth
                // implementation the listener it holds at that moment.
                if (center.hasLogin()) {
                    send();
                } else {
                    center.setLoginListener(ShareActivity.this);
                    center.login(ShareActivity.this);
                }
            }
        });
        cancel = new Button(this);
        cancel.setText(texts.getString("publish_alert_cancel_button_title"));
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                done(false);
            }
        });
        page.addView(share);
        page.addView(cancel);
        setContentView(page);
    }

    private void send() {
        Intent intent = getIntent();
        RequestBase<? extends ResponseBase> request;
        String photo = intent.getStringExtra(EXTRA_PHOTO);
        if (photo != null) {
            request = new PhotoUploadRequest(photo, intent.getStringExtra(EXTRA_TITLE));
        } else {
            request = new PublishLinkShareRequest.Builder(intent.getStringExtra(EXTRA_LINK + "url"), intent.getStringExtra(EXTRA_LINK + "title"))
                    .setComment(intent.getStringExtra(EXTRA_LINK + "comment")).setDesc(intent.getStringExtra(EXTRA_LINK + "description"))
                    .setThumbUrl(intent.getStringExtra(EXTRA_LINK + "thumb_url")).create();
        }
        send(request);
    }

    /**
     * Generic so the listener's type matches the request's response type; the response itself is
     * ignored, since only success or failure decides the result.
     */
    private <T> void send(RequestBase<T> request) {
        RMConnectCenter.getInstance(this).request(request, new ResponseListener<T>() {
            public void onComplete(T response) {
                answer(true);
            }

            public void onRRException(RRException exception) {
                answer(false);
            }
        });
    }

    /** The request's answer, heard on its thread, closes the screen on the UI thread. */
    private void answer(final boolean shared) {
        runOnUiThread(new Runnable() {
            public void run() {
                done(shared);
            }
        });
    }

    private void done(boolean shared) {
        // RESULT_OK comes only after the request completes; Cancel, a cancelled sign-in and a
        // failed request all give RESULT_CANCELED.
        setResult(shared ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    public void onLoginSuccess() {
        send();
    }

    public void onLoginCanceled() {
        done(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the sign-in started from Share gets its result; the screen stays open,
        // since the login listener decides what follows.
        RMConnectCenter.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    /** Uploads a photo (Base64 of its file) with its caption to the user's album. */
    private static class PhotoUploadRequest extends RequestBase<ResponseBase> {
        /**
         * Reads the whole file into memory in 4096-byte chunks and sends it as Base64 without line
         * breaks under upload.
         */
        PhotoUploadRequest(String path, String caption) {
            super("photos.upload");
            try {
                InputStream in = new FileInputStream(new File(path));
                ByteArrayOutputStream photo = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0;) {
                    photo.write(buffer, 0, n);
                }
                in.close();
                put("upload", Base64.encodeToString(photo.toByteArray(), Base64.NO_WRAP));
            } catch (Exception e) {
                // A file that cannot be opened or read becomes an empty upload instead of an error
                // at construction; the caption is still added.
                put("upload", "");
            }
            // put() drops a null caption, so none is sent.
            put("caption", caption);
        }

        public ResponseBase parse(JSONObject answer) {
            return new ResponseBase(answer);
        }
    }
}
