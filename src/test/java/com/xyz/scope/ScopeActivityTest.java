/*
 * Drives ScopeActivity through Robolectric the way a user would, feeding the microphone from a
 * test WAV file and checking the scope view's fields after touches, clicks and menu actions. Each
 * test gets a fresh activity that is already resumed and capturing, and it is torn down through
 * pause, stop and destroy afterwards.
 */
package com.xyz.scope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The jobs of the app, each run from the activity as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class ScopeActivityTest {

    ActivityController<ScopeActivity> controller;
    ScopeActivity activity;
    ScopeView view;

    @Before
    public void start() throws Exception {
        // Installed before the activity is built, so its recorder reads the tone from the first
        // block.
        WavMicrophone.install("src/test/wav/tone.wav");
        // setup runs create, start and resume, so capture is already running when a test begins.
        controller = Robolectric.buildActivity(ScopeActivity.class).setup();
        activity = controller.get();
        view = activity.scopeView;
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    void touch(View v, long time, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void startAsksForTheMicrophoneAndCapturesWhileResumed() {
        // The request shows that onCreate found the permission not granted; the recorder opens
        // regardless.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(view.recorder.isOpen());
        controller.pause();
        assertFalse(view.recorder.isOpen());
        controller.resume();
        assertTrue(view.recorder.isOpen());
    }

    @Test
    public void toneFromTheMicrophoneReachesTheTrace() throws Exception {
        float peak = 0;
        // Polls every 10 ms for up to 200 rounds, about two seconds, and stops once the trace's
        // peak passes 15000.
        for (int i = 0; i < 200 && peak < 15000; i++) {
            Thread.sleep(10);
            for (float v : view.trigger.snapshot()) peak = Math.max(peak, v);
        }
        // The peak must fall within 100 of 16000.
        assertEquals(16000, peak, 100);
    }

    @Test
    public void tapLeftOfTheStripHoldsAndFrees() {
        // A quick tap near the left edge sets held. The second tap comes a second later, far from
        // the 90 ms gap used for the double tap below, and clears it.
        touch(view, 0, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, 10, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(view.held);
        touch(view, 1000, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, 1010, MotionEvent.ACTION_UP, 10, 10);
        assertFalse(view.held);
    }

    @Test
    public void dragInTheStripZoomsAndDoubleTapResets() {
        // x sits at nine tenths of the width, inside the strip, and y at mid height.
        float x = view.getWidth() * 0.9f, y = view.getHeight() / 2f;
        touch(view, 0, MotionEvent.ACTION_DOWN, x, y);
        touch(view, 10, MotionEvent.ACTION_MOVE, x, y - view.getHeight() / 5f);
        // Dragging up by one fifth of the height doubles the zoom.
        assertEquals(2, view.zoom, 0.01);
        touch(view, 20, MotionEvent.ACTION_MOVE, x, y - view.getHeight() * 2);
        touch(view, 30, MotionEvent.ACTION_UP, x, y - view.getHeight() * 2);
        // A drag of twice the height still ends at exactly 5, so the zoom stops there.
        assertEquals(5, view.zoom, 0);

        touch(view, 1000, MotionEvent.ACTION_DOWN, x, y);
        touch(view, 1010, MotionEvent.ACTION_UP, x, y);
        // Only 90 ms pass between the first release and the second press, which makes this a
        // double tap.
        touch(view, 1100, MotionEvent.ACTION_DOWN, x, y);
        touch(view, 1110, MotionEvent.ACTION_UP, x, y);
        assertEquals(1, view.zoom, 0);
        assertFalse(view.held);
    }

    @Test
    public void timebaseButtonSetsTheAveraging() {
        click(R.id.tb4);
        assertEquals(4, view.recorder.getAveraging());
        // An averaging of 4 cuts the 44100 Hz rate to 11025 Hz.
        assertEquals(44100 / 4, view.recorder.getMonoSampleRate());
    }

    @Test
    public void triggerToggleTurnsAlignmentOnAndOff() {
        // Each click flips the checked state, and the trigger's enabled flag follows it both ways.
        click(R.id.trigger);
        assertTrue(view.trigger.enabled);
        click(R.id.trigger);
        assertFalse(view.trigger.enabled);
    }

    @Test
    public void modeToggleSwitchesStackedAndOverlay() {
        click(R.id.mode);
        assertTrue(view.stacked);
        click(R.id.mode);
        assertFalse(view.stacked);
    }

    @Test
    public void restartByTouchOrClickKeepsCapturing() throws Exception {
        View restart = activity.findViewById(R.id.restart);
        // A bare ACTION_DOWN restarts capture through the touch listener, with no click needed.
        touch(restart, 0, MotionEvent.ACTION_DOWN, 1, 1);
        assertCapturing();
        restart.performClick();
        assertCapturing();
    }

    void assertCapturing() throws InterruptedException {
        // Capture counts as live only if the recorder is open and has read at least one more block
        // within 100 ms.
        int blocks = view.recorder.getBlockCount();
        Thread.sleep(100);
        assertTrue(view.recorder.isOpen());
        assertTrue(view.recorder.getBlockCount() > blocks);
    }

    @Test
    public void menuItemsShowHelpAndOpenTheStore() {
        click(R.id.menu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());

        // performIdentifierAction sends each item through the menu listener as a tap would.
        popup.getMenu().performIdentifierAction(R.id.action_help, 0);
        assertEquals(activity.getString(R.string.help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        popup.getMenu().performIdentifierAction(R.id.action_apps, 0);
        // getNextStartedActivity returns started intents in order, so each intent is read right
        // after its action.
        Intent apps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apps.getAction());
        assertEquals(activity.getString(R.string.apps_url), apps.getDataString());

        popup.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.store_url) + "com.xyz.scope", send.getStringExtra(Intent.EXTRA_TEXT));

        popup.getMenu().performIdentifierAction(R.id.action_rate, 0);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.xyz.scope", rate.getDataString());
    }
}
