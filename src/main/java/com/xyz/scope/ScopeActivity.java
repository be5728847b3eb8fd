/*
 * Hosts the scope screen: after inflating the layout it gives each control a listener object built
 * around this activity, and those listeners call back into the package-private methods below.
 * Capture follows the lifecycle, with the scope view started in onResume and stopped in onPause.
 * At creation it asks for the microphone permission if that is not yet granted.
 */
package com.xyz.scope;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.RadioGroup;

/**
 * The scope screen: joins the controls to the ScopeView through the listener classes and runs
 * capture while the activity is in the foreground.
 */
public class ScopeActivity extends Activity {

    /**
     * Package-private so the tests can reach the view and its recorder directly.
     */
    ScopeView scopeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scope);

        // Valid only after setContentView, because the view comes from the inflated layout.
        scopeView = findViewById(R.id.scope);

        ((CompoundButton) findViewById(R.id.trigger)).setOnCheckedChangeListener(new TriggerToggleListener(this));
        ((CompoundButton) findViewById(R.id.mode)).setOnCheckedChangeListener(new ModeToggleListener(this));
        ((RadioGroup) findViewById(R.id.timebase)).setOnCheckedChangeListener(new TimebaseListener(this));

        // A touch plays the click and restarts; a click from keyboard or accessibility restarts.
        View restart = findViewById(R.id.restart);
        restart.setOnClickListener(new RestartClickListener(this));
        restart.setOnTouchListener(new PlaySoundTouchListener(this));

        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new popup is built on every press, anchored to the pressed button.
                PopupMenu popup = new PopupMenu(ScopeActivity.this, v);
                popup.inflate(R.menu.scope);
                popup.setOnMenuItemClickListener(new MenuItemListener(ScopeActivity.this));
                popup.show();
            }
        });

        // The permission dialog pauses and resumes the activity, which reopens the microphone.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        scopeView.start();
    }

    @Override
    protected void onPause() {
        // Capture stops before the superclass pause runs, which is the reverse of the order in
        // onResume.
        scopeView.stop();
        super.onPause();
    }

    void restart() {
        // Stopping first means start always runs from the stopped state, the same path as a pause
        // followed by a resume.
        scopeView.stop();
        scopeView.start();
    }

    void showHelp() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_help)
                .setMessage(R.string.help)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    void openApps() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.apps_url))));
    }

    void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // The shared text is the store link with the package name appended, for example store_url
        // followed by com.xyz.scope.
        send.putExtra(Intent.EXTRA_TEXT, getString(R.string.store_url) + getPackageName());
        startActivity(Intent.createChooser(send, getString(R.string.action_share)));
    }

    void rate() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }
}
