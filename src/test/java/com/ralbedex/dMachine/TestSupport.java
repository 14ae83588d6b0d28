package com.ralbedex.dMachine;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
