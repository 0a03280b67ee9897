/*
 * Shows the app name and version, a title bar whose back button acts like the system back key, and
 * a tappable email link that opens a mail composer. Double-tapping the logo builds a multi-line
 * diagnostic report from device, channel, build and push-token values. The report is shown in a
 * dialog whose Copy button puts the same text on the clipboard through copyToClipboard. The
 * gesture detector created in onCreate is fed by the logo's touch listener, so it is set up before
 * that listener is attached.
 */
package com.eltetix.videobox.settings.about;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aplayer.APlayerAndroid;
import com.google.firebase.iid.FirebaseInstanceId;
import com.eltetix.videobox.R;
import com.eltetix.videobox.push.PushNotifier;
import com.eltetix.x.common.app.AppInfo;
import com.eltetix.app.common.util.DeviceUtils;
import com.eltetix.x.commonui.widget.NavigationTitleBar;

public class AboutActivity extends AppCompatActivity {

    private NavigationTitleBar titleBar = null;
    private TextView appNameVersionText = null;
    private GestureDetector gestureDetector;

    /**
     * Launches this screen from any context; the intent carries no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, AboutActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        titleBar = findViewById(R.id.secondary_header);
        appNameVersionText = findViewById(R.id.tv_app_name_version);

        titleBar.setTitle(R.string.about_title);
        titleBar.setOnBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        appNameVersionText.setText(getString(R.string.app_name) + " " + getString(R.string.about_app_version));

        // Only onDoubleTap is overridden, so single taps and other gestures on the logo produce
        // nothing.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                String playerVersion = APlayerAndroid.getVersion();
                String afChannel = "";
                // Reading the meta-data is guarded with Throwable, so a failed lookup leaves
                // afChannel as the empty string and the report is still shown.
                try {
                    Bundle data = DeviceUtils.getMetaData(AboutActivity.this);
                    if (data != null) {
                        afChannel = data.getString("AF_PRE_INSTALL_NAME");
                    }
                } catch (Throwable e0) {
                    e0.printStackTrace();
                }
                // Declared final so the Copy listener below can read the same text after this
                // method returns; lines are joined with CRLF, and the report starts with a single
                // newline.
                final StringBuilder builder = new StringBuilder();
                builder.append("\nPlayerVersion: ").append(playerVersion);
                builder.append("\r\nHubbleDeviceGUID: ").append(AppInfo.getDeviceId(AboutActivity.this));
                builder.append("\r\nIMEI: ").append(AppInfo.getDeviceImei(AboutActivity.this));
                builder.append("\r\nWifiMac: ").append(DeviceUtils.getMacAddress(AboutActivity.this));
                builder.append("\r\nChannel: ").append(AppInfo.getAppPackageId());
                // isEmpty covers both a missing meta-data key (null) and the empty default, so the
                // AFChannel line appears only when a value was found.
                if (!TextUtils.isEmpty(afChannel)) {
                    builder.append("\r\nAFChannel: ").append(afChannel);
                }
                builder.append("\r\nProductId: ").append(AppInfo.getOperatorCode());
                builder.append("\r\nPackageName: ").append(AppInfo.getPackageName());
                builder.append("\r\nVersionCode: 10100 (release)");
                builder.append("\r\nCommitId: ade239184");
                builder.append("\r\nFlavor: stableBase");
                builder.append("\r\nPushToken: ");
                PushNotifier.InstanceHolder.getInstance();
                builder.append(FirebaseInstanceId.getInstance().getToken());
                AlertDialog.Builder dialog = new AlertDialog.Builder(AboutActivity.this);
                dialog.setTitle("ApplicationInformation");
                dialog.setMessage(builder.toString());

                dialog.setPositiveButton("  OK  ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Dismisses first, then copies through the application context, which outlives
                // this activity.
                dialog.setNegativeButton(" Copy ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        copyToClipboard(getApplicationContext(), builder.toString(), "videobox");
                    }
                });
                // Showing the dialog is wrapped so that an exception from show is printed instead
                // of escaping the touch handling; the double tap is reported as handled either
                // way.
                try {
                    dialog.create().show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return true;
            }
        });

        findViewById(R.id.app_logo).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, including ACTION_DOWN, so the detector
                // receives the full tap sequence it needs to recognise a double tap.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        TextView emailText = findViewById(R.id.btn_email);
        emailText.setText(Html.fromHtml("Email: <font color='#28B7FA'><u>contact@mail.example</u></font>"));
        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] addresses = {
                        getResources().getString(R.string.about_email_url)};
                // ACTION_SENDTO with a bare mailto: URI limits the handlers to mail apps; the
                // recipient comes from the string resource, not from the text shown on screen.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "VideoBox Feedback");

                // startActivity would throw if no activity resolves the intent, so the click does
                // nothing when no mail app is installed.
                if (emailIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(emailIntent);
                }
            }
        });
    }


    /**
     * Static so that callers need only a Context; when the clipboard service is unavailable the
     * call does nothing. The name argument becomes the clip's label.
     */
    public static void copyToClipboard(Context context, String copyStr, String name) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(name, copyStr));
        }
    }

}
