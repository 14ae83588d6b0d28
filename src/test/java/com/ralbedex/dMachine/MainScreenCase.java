package com.ralbedex.dMachine;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the main screen with its sounds loaded before each test, and closes it after. */
@RunWith(RobolectricTestRunner.class)
abstract class MainScreenCase {

    protected ActivityController<myDrums> controller;
    protected myDrums main;

    @Before
    public void start() throws Exception {
        // setup runs create, start and resume.
        controller = Robolectric.buildActivity(myDrums.class).setup();
        main = controller.get();
        // Waits for the sounds, so pad touches in tests play.
        TestSupport.awaitLoads();
    }

    @After
    public void close() {
        // Destroyed after each test, so the next one builds a new screen.
        controller.pause().stop().destroy();
    }
}
