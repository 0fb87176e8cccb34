/*
 * Presents a screen whose image button opens MainActivity; this activity stays beneath it because
 * it does not finish. The back key is overridden so it does not leave directly. Instead it hands
 * AlertDialog.Builder the app name, a quit question and two listeners. QuitClickListener finishes the activity,
 * and RateAppClickListener opens the app's store listing.
 */
package com.app.dominhni.videodownloaderforfacebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

public class DangNhap extends Activity{
    private ImageView loginButton;
    private AlertDialog.Builder dialogBuilder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dang_nhap);
        loginButton = (ImageView) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DangNhap.this,MainActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Below HONEYCOMB, dialogBuilder is made without the MyAlertDialogStyle argument.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            dialogBuilder = new AlertDialog.Builder(this);
        } else {
            dialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        }
        dialogBuilder.setTitle(getString(R.string.app_name));
        dialogBuilder.setMessage("Do you want to quit app ?");

        dialogBuilder.setPositiveButton("QUIT", new QuitClickListener());

        dialogBuilder.setNegativeButton("RATE APP", new RateAppClickListener());
        dialogBuilder.show();
    }
    /**
     * Ends only this activity, through finish.
     */
    class QuitClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }
    class RateAppClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            final Uri uri = Uri.parse("market://details?id=" + getPackageName());
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (final ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                        + getPackageName())));
            }
        }
    }
}
