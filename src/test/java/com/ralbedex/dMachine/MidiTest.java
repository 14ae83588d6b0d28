package com.ralbedex.dMachine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MidiTest {

    private DatagramSocket receiver;
    private ActivityController<myDrums> controller;
    private Sensor accelerometer;

    @Before
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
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
        receiver.setSoTimeout(2000);
        controller = Robolectric.buildActivity(myDrums.class).setup();
        TestSupport.awaitLoads();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        receiver.close();
        myDrums.set_midi = false;
        myDrums.set_sensor = false;
        myDrums.set_vibrate = false;
    }

    @Test
    public void padSendsNotesAndVibrates() throws Exception {
        TestSupport.touchPad(controller.get(), 1, true);
        assertArrayEquals(new byte[] {(byte) 0x92, 40, 127}, receive());
        assertEquals(40, shadowOf((Vibrator) controller.get().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        TestSupport.touchPad(controller.get(), 1, false);
        assertArrayEquals(new byte[] {(byte) 0x82, 40, 0}, receive());
    }

    @Test
    public void tiltChangesRateAndSendsVolume() throws Exception {
        float rate = myDrums.Note[1];
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {-8f, 5f, 0f}).setTimestamp(1).build());
        assertNotEquals(rate, myDrums.Note[1], 0f);
        // Volume 0.9 - 8/8 * 0.9 * 0.5 = 0.45, sent as control change 7 with 0.45 * 127.
        assertArrayEquals(new byte[] {(byte) 0xb2, 7, 57}, receive());
        assertEquals((byte) 0xe2, receive()[0]);
    }

    private byte[] receive() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[3], 3);
        receiver.receive(packet);
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }
}
