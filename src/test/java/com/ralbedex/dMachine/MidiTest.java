package com.ralbedex.dMachine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MidiTest {

    private DatagramSocket receiver;
    private ActivityController<myDrums> controller;
    private Sensor accelerometer;

    @Before
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Channel "2" shows up as the low nibble of each status byte below, and vtime "40" becomes
        // the vibration length in ms.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("set_midi", true).putString("set_channel", "2")
                .putBoolean("set_sensor", true).putBoolean("set_vibrate", true).putString("set_vtime", "40").commit();
        // This machine's Wi-Fi: 127.0.0.1 with a full netmask, so the broadcast address is 127.0.0.1.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0xffffffff;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        receiver = new DatagramSocket(9000, InetAddress.getByName("127.0.0.1"));
        // A receive with nothing sent fails after 2 s instead of hanging.
        receiver.setSoTimeout(2000);
        // Built after the settings and the shadows are in place, which it reads on start.
        controller = Robolectric.buildActivity(myDrums.class).setup();
        TestSupport.awaitLoads();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        receiver.close();
        // These statics outlive the screen and would leave MIDI, the sensor and vibration on for
        // other tests.
        myDrums.set_midi = false;
        myDrums.set_sensor = false;
        myDrums.set_vibrate = false;
    }

    @Test
    public void padSendsNotesAndVibrates() throws Exception {
        TestSupport.touchPad(controller.get(), 1, true);
        // 0x92 is a note-on with channel nibble 2, note 40 at velocity 127; the release sends
        // note-off 0x82 with velocity 0.
        assertArrayEquals(new byte[] {(byte) 0x92, 40, 127}, receive());
        // The vibration lasts the 40 ms set in set_vtime.
        assertEquals(40, shadowOf((Vibrator) controller.get().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        TestSupport.touchPad(controller.get(), 1, false);
        assertArrayEquals(new byte[] {(byte) 0x82, 40, 0}, receive());
    }

    @Test
    public void tiltChangesRateAndSendsVolume() throws Exception {
        // Pad 1's rate before the tilt, which is expected to change it.
        float rate = myDrums.Note[1];
        tilt(-8f, 5f);
        assertNotEquals(rate, myDrums.Note[1], 0f);
        // Volume 0.9 - 8/8 * 0.9 * 0.5 = 0.45, sent as control change 7 with 0.45 * 127.
        assertArrayEquals(new byte[] {(byte) 0xb2, 7, 57}, receive());
        // After the volume comes a message with status 0xe2, a pitch bend on the same channel.
        assertEquals((byte) 0xe2, receive()[0]);
    }

    @Test
    public void settingsApplyWhenTheMainScreenStartsAgain() throws Exception {
        // The settings are changed while the screen is stopped, and are expected to apply once it
        // restarts.
        controller.pause().stop();
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit()
                .putBoolean("set_broadcast", true).putString("set_volume", "50").commit();
        controller.restart().resume();
        assertEquals(InetAddress.getByName("255.255.255.255"), myDrums.packet.getAddress());
        // The tilt makes the screen apply its volume, expected to be 0.5 from set_volume "50".
        tilt(0f, 0f);
        assertEquals(.5f, myDrums.volume, 1e-6f);
    }

    @Test
    @Config(shadows = StreamVolumes.class)
    public void tiltKeepsAStereoPadSplit() {
        // Streams that earlier tests' plays left on the other pads would be set by the tilt too.
        Arrays.fill(myDrums.Stream, 0);
        Arrays.fill(myDrums.Stream1, 0);
        // With pad_effect2[1] at 4, pad 1 is expected to play on two streams, one left only and
        // one right only, and to keep that split after a tilt; the value is reset before the
        // checks.
        myDrums.pad_effect2[1] = 4;
        TestSupport.touchPad(controller.get(), 1, true);
        tilt(0f, 0f);
        myDrums.pad_effect2[1] = 0;
        // Stream and Stream1 hold pad 1's two stream ids; the shadow gives the last volumes set on
        // each.
        float[] left = StreamVolumes.last.get(myDrums.Stream[1]), right = StreamVolumes.last.get(myDrums.Stream1[1]);
        assertTrue(left[0] > 0f && left[1] == 0f);
        assertTrue(right[0] == 0f && right[1] > 0f);
    }

    /** Gives each play its own stream and keeps the last volumes set on each stream. */
    @Implements(SoundPool.class)
    public static class StreamVolumes extends ShadowSoundPool {
        /**
         * Static, since Robolectric creates the shadow itself and the test reads the map through
         * the class.
         */
        static final Map<Integer, float[]> last = new HashMap<>();
        private int streams;

        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
            super._play(soundId, left, right, priority, loop, rate, playerId);
            // Ids count up from 1, so each play gets its own stream, and its starting volumes are
            // stored until a later change replaces them.
            last.put(++streams, new float[] {left, right});
            return streams;
        }

        @Implementation
        protected void _setVolume(int stream, float left, float right) {
            last.put(stream, new float[] {left, right});
        }
    }

    private void tilt(float x, float y) {
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        // Values are x, y and 0; the timestamp is fixed at 1.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, y, 0f}).setTimestamp(1).build());
    }

    private byte[] receive() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[3], 3);
        receiver.receive(packet);
        // Returns only the bytes received, at most 3.
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }
}
