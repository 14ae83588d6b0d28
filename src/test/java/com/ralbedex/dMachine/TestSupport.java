package com.ralbedex.dMachine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/** Drives the app as a person would: touches on the pad surface, waits for its background work. */
final class TestSupport {

    /** Waits until the sound-loading tasks queued so far have run, then runs the posted UI work. */
    static void awaitLoads() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after
        // every load queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Waits 10 s at most; the result is not checked.
        done.await(10, TimeUnit.SECONDS);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen that the one below asked for over it; a screen laid out as a dialog only pauses the one below. */
    static <T extends Activity> ActivityController<T> openOver(ActivityController<? extends Activity> below, Class<T> screen) {
        Intent intent = shadowOf(below.get()).getNextStartedActivity();
        // Fails if the screen below asked for a different screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Only paused: a dialog-styled screen leaves the one below visible.
        below.pause();
        ActivityController<T> opened = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return opened;
    }

    /** Presses (down true) or lifts a finger at the centre of pad 1..8 of the main screen. */
    static void touchPad(myDrums activity, int pad, boolean down) {
        View container = activity.findViewById(R.id.Container);
        // Slot 0 is empty so the pad number indexes the array directly; pad must be 1..8.
        View key = activity.findViewById(new int[] {0, R.id.pad1, R.id.pad2, R.id.pad3, R.id.pad4,
                R.id.pad5, R.id.pad6, R.id.pad7, R.id.pad8}[pad]);
        float x = key.getLeft() + key.getWidth() / 2f;
        // The pad's top is relative to its row, so the row's top is added. x assumes the row
        // starts at the container's left edge.
        float y = ((View) key.getParent()).getTop() + key.getTop() + key.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y, 0);
        // Sent to the container, not the pad, so the app's own touch handling picks the pad.
        container.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The pool's record of plays, guarded: playback runs on its own thread while a test polls the record.
     * Registered for every test in robolectric.properties.
     */
    @Implements(SoundPool.class)
    public static class LockedPool extends ShadowSoundPool {
        @Implementation
        protected synchronized int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
            return super._play(soundId, left, right, priority, loop, rate, playerId);
        }

        @Override
        public synchronized boolean wasResourcePlayed(int resId) {
            return super.wasResourcePlayed(resId);
        }

        @Override
        public synchronized List<Playback> getResourcePlaybacks(int resId) {
            return super.getResourcePlaybacks(resId);
        }

        @Override
        public synchronized void clearPlayed() {
            super.clearPlayed();
        }
    }
}
