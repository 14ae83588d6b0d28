package com.ralbedex.dMachine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives the app as a person would: touches on the pad surface, waits for its background work. */
final class TestSupport {

    /** Waits until the sound-loading tasks queued so far have run, then runs the posted UI work. */
    static void awaitLoads() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen that the one below asked for over it; a screen laid out as a dialog only pauses the one below. */
    static <T extends Activity> ActivityController<T> openOver(ActivityController<? extends Activity> below, Class<T> screen) {
        Intent intent = shadowOf(below.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        below.pause();
        ActivityController<T> opened = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return opened;
    }

    /** Presses (down true) or lifts a finger at the centre of pad 1..8 of the main screen. */
    static void touchPad(myDrums activity, int pad, boolean down) {
        View container = activity.findViewById(R.id.Container);
        View key = activity.findViewById(new int[] {0, R.id.pad1, R.id.pad2, R.id.pad3, R.id.pad4,
                R.id.pad5, R.id.pad6, R.id.pad7, R.id.pad8}[pad]);
        float x = key.getLeft() + key.getWidth() / 2f;
        float y = ((View) key.getParent()).getTop() + key.getTop() + key.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y, 0);
        container.dispatchTouchEvent(event);
        event.recycle();
    }
}
