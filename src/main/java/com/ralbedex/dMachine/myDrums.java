/*
 * Runs the main pad screen. Touches on eight pads are hit-tested against cached rectangles and
 * played through a shared static SoundPool, with optional layered voices, echoes, tremolo and
 * vibrato timers, tilt-sensor control of volume and pitch, and three-byte MIDI messages broadcast
 * over UDP. Pad hits can be recorded into four parallel static arrays (time, on/off flag, pad
 * identifier, volume); a background task replays them with busy-wait timing, and they can also be
 * built from the static step grid, saved or loaded as serialized arrays, or converted to and from
 * MIDI files. Each pad's sound, effects and label come either from a preset bank computed from
 * instrument or from machine.cfg, and use_machine applies them and reloads the samples. Lifecycle
 * order matters: onCreate fills the lookup tables, onStart reads preferences and opens the socket
 * and sensor, and onResume rebuilds the SoundPool whenever the loaded patch differs from
 * instrument.
 */
package com.ralbedex.dMachine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class myDrums extends Activity implements View.OnTouchListener, SensorEventListener {
	public LinearLayout space_;
	/**
	 * Keys are pad numbers 1–8 for the main voice, plus 10 and plus 20 for the echo copies loaded
	 * by the load task; values are SoundPool sample ids. initSounds replaces the map, so samples
	 * must be added again after each pool rebuild.
	 */
	private static HashMap<Integer, Integer> mSoundPoolMap;
    /**
     * Copies the shared params object onto Menu. slide_task posts it from a pool thread because
     * views may only be changed on the UI thread.
     */
    private Runnable sUpdate = new Runnable() {        
        public void run() {
        	Menu.setLayoutParams(params);
        }
    };      
	private Handler sHandler = new Handler();
	private TextView VremeTxt;
	private RadioButton mRadio, mRadio1;
	private RadioGroup RadioG;
	private LinearLayout mButton, ParentWindow, BackWindow, PlayG, Menu, Logo, gorno;
	private ImageView Button_Play, Button_Rec; 
	/**
	 * Tremolo state: the tremolo timer flips it each period, and true means the pads are in the
	 * quiet half. onSensorChanged reads it to pick the matching level.
	 */
	private boolean tick = false;
	/**
	 * Vibrato step, 0 to 7, advanced by the vibrato timer and wrapped back to 0 after 7.
	 */
	private int phase = 0;
	private boolean playing_track = false;
	private boolean recording_track = false;
	// The playback task that plays now; one that was stopped or replaced ends without touching the track.
	private volatile play_track_task track_task;
	private AdView adView;
	private Handler mHandler = new Handler();
	/**
	 * Track_Counter indexes the track arrays during both recording and playback. time is the
	 * number of seconds shown on the clock, where -1 means reset and shows 0:00. notch is half the
	 * left cutout inset, and voffset is gorno's height, added to the lower pads' tops.
	 */
	private int Track_Counter = 0, time = -1, notch = 0, voffset = 0;
	/**
	 * Screen size in pixels and a text size derived from it in onCreate; these defaults apply only
	 * before onCreate runs.
	 */
	private float offset = 1f, height = 768f, width = 1024f;
	/**
	 * myTimer ticks the one-second clock while recording or playing, myTimer1 runs the tremolo and
	 * myTimer2 the vibrato. Each is cancelled and nulled before it is replaced.
	 */
	private Timer myTimer;
	private Timer myTimer1;
	private Timer myTimer2;
    private Dialog dl;
    /**
     * Menu's layout params, written by slide_task on a pool thread and applied on the UI thread by
     * sUpdate.
     */
    private FrameLayout.LayoutParams params;
    /**
     * enableMenu blocks a second menu action or select dialog until onResume or the dialog's
     * dismissal sets it back. firstTouch delays reading the pad bounds until the first touch,
     * after layout has run.
     */
    private boolean enableMenu = true, firstTouch = true;
    
    /**
     * Shows time as minutes and two-digit seconds; for example, 75 gives 1:15.
     */
    private final Runnable mUpdate = new Runnable() {
    	public void run() {
    		if (time < 0) VremeTxt.setText("0:00");
    		else VremeTxt.setText(String.format("%01d", time / 60) + ":" + String.format("%02d", time - (time / 60) * 60));
    	}
    };     
    /**
     * listitem is the list position long-pressed for deletion, which update_list option 1 removes.
     * old_icon and old_pattern let update_list be called with 0 and null to reuse the last browse
     * settings.
     */
    private int listitem;
    private List<String> listitems;
    private ArrayAdapter<String> adapter;
    private ListView list;
    private int old_icon;
    private String[] old_pattern;
    private SensorManager sm;
    
    public static Handler dHandler = new Handler();
	public static SoundPool mSoundPool;
	public static DatagramSocket socket;
	public static DatagramPacket packet;
	public static Context mContext;
	public static Vibrator vibra;
	/**
	 * pad_sounds maps instrument * 8 + pad to a raw sample resource, so instrument 0 uses entries
	 * 1–8 and instrument 11 uses entries 89–96. Stream and Stream1 keep the stream ids of each
	 * pad's main and second voice, so the effect timers and the sensor can change their rate and
	 * volume.
	 */
	public static int[] pad_sounds = new int[105],
    				    Stream = new int[74],
    				    Stream1 = new int[74];
	/**
	 * keys picks the pad image row in key_images, and back picks the background in redraw.
	 * lastPatch is the instrument whose samples are loaded, so onResume reloads whenever it
	 * differs from instrument.
	 */
	public static int keys = 1,	vtime = 33,	instrument = 0, effect1 = 0, effect2 = 0, effect3 = 0,
					  back = 1, lastPatch = 13, trem_delay = 100, vibra_delay = 500;
	/**
	 * Low bits OR-ed into every outgoing MIDI status byte.
	 */
	public static byte send_channel = 1;
	/**
	 * Track storage as parallel arrays of 1000 entries. Track_Time is in milliseconds: 0 ends the
	 * track, and 1 at index 0 marks a generated one. Track_TimeOff is above 1 for a note-on and 1
	 * for a note-off, Track_Note holds the pad's Note_Backup value, and Track_Volume holds a level
	 * from 0 to 1.
	 */
	public static float[] Track_Note = new float[1000],
			  			  Track_Volume = new float[1000];
	public static long[] Track_Time = new long[1000],
			  			 Track_TimeOff = new long[1000];
	/**
	 * dpitopx is the display density, and after_level becomes each preset pad's release factor.
	 * trem_level scales the volume in the tremolo's quiet half, and vibra_level sets the vibrato
	 * depth.
	 */
	public static float dpitopx = 1f,
			  			after_level = 1f, trem_level = .33f, vibra_level = .33f;
	private static TextView[] key = new TextView[9];
	/**
	 * The underscored arrays hold pad volume times touch pressure times pan for the last hit. The
	 * plain ones multiply that by the master volume, and the release, tremolo and sensor code
	 * rewrites them.
	 */
	public static float[] VolumeL_ = new float[18],
						  VolumeR_ = new float[18],
						  VolumeL = new float[18],
						  VolumeR = new float[18];
	/**
	 * key_images[keys][0] is the idle pad image and [1] the pressed one. sequence is the step grid
	 * that gen_track converts, last_pat is the number of 16-step patterns it reads, and bpm is its
	 * tempo.
	 */
	public static int  key_images[][] = new int[13][2],	
	  					 sequence[][] = new int[9][1601],
	  					 last_pat = 0,
	  					 bpm = 120;
	/**
	 * pad_tuning multiplies each pad's rate, pad_volume sets its level, and pad_level scales that
	 * level when the pad is released.
	 */
	public static float[] pad_tuning = new float[9],
						  pad_volume = new float[9],
						  pad_level = new float[9];
	public static String[] pad_text = new String[9];
	/**
	 * pad_effect2 picks layering or echo (1–4; other values play one voice). pad_effect3 picks
	 * tremolo (1), vibrato (2) or both (3). pad_panning runs from 0 to 200 with 100 at centre,
	 * pad_sound is an index into pad_sounds or 0 for a sample file, and pad_delay is the echo
	 * spacing in milliseconds.
	 */
	public static int[] pad_effect2 = new int[9],
						pad_effect3 = new int[9],
						pad_panning = new int[9],
						pad_sound = new int[9],
						pad_delay = new int[9];
	private static int[] pad_typeface = new int[9],
						 pad_effect1 = new int[9],
						 pad_style = new int[9];
	/**
	 * Path waiting for a confirmation dialog or a permission answer; it is read again when the
	 * save or delete is retried.
	 */
	private static String filename = "";
	/**
	 * Set by a dialog's yes button so that the method it invokes skips its own confirmation; that
	 * method clears it again.
	 */
	public static String dialog_text = "";	
	public static boolean  dialog_yes = false, set_vibrate = false,
						   set_fullscreen = true, set_sensor = false;
	private Drawable[] key_image = new Drawable[2];
	private boolean[] Key_enabled = new boolean[9],
					  Key_pressed = new boolean[9];
	/**
	 * For each pad, indexes 1–4 hold left, top, width and height in the touch view's coordinates;
	 * index 0 is unused.
	 */
	private int[][] Key = new int[9][5];
	/**
	 * path is the folder the file dialogs show, and SD tells whether it lies under external
	 * storage rather than the app's files folder.
	 */
	private String path = "";
	private boolean SD = false;
	private String set_keys = "1",
				   set_patch = "0",
				   set_channel = "0",
				   set_delay = "500",
				   set_vtime = "33",
				   set_volume = "90",
				   set_sensorv = "50",
				   set_sensorp = "50",
				   set_background = "1",
				   set_trem_level = "33",
				   set_trem_delay = "100",
				   set_vibra_level = "33",
				   set_after_level = "100",
				   set_vibra_delay = "500";
	public static boolean set_midi = false;
	private boolean set_keypresses = true,
					set_alternative = false,
					set_screen = true,
					set_broadcast = false,
					set_velocity = false,
					set_vibrato = false,
					set_keep = false,
					set_loop = true;
	/**
	 * pressure is the touch level from 0 to 1. old_volume is the master volume before tilt, which
	 * onSensorChanged scales from.
	 */
	private float pressure = 1f, old_volume = .9f;					  
	static float volume = .9f; // MASTER VOLUME
	private int old_instrument = 0,
				delay = 500,
				sensorv = 50,
				sensorp = 50;
	/**
	 * MIDI holds the note number broadcast live for each pad, and MIDI_ the one written to and
	 * matched in MIDI files. Index 0 of both is unused.
	 */
	public static final byte[] MIDI = {0, 40, 41, 42, 43, 36, 37, 38, 39};
	final byte[] MIDI_ = {0, 49, 47, 37, 39, 36, 40, 46, 42};
	/**
	 * A single three-byte buffer reused for every UDP message; packet wraps it.
	 */
	public static byte[] midi_note = {0, 0, 0};
	/**
	 * Note is each pad's current playback rate. Note_Backup values differ by a millionth per pad,
	 * so a track entry can name its pad by equality; for example, 1.000003f is pad 3. The offsets
	 * change the rate by under a thousandth of a percent.
	 */
	public static final float[] Note = {1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f},
	Note_Backup = {1f, 1.000001f, 1.000002f, 1.000003f, 1.000004f, 1.000005f, 1.000006f, 1.000007f, 1.000008f, 1.000009f};
    
	/**
	 * Binds the views, starts the ad view, fills the image and raw sample tables and clears the
	 * track. Samples are not loaded here but in onResume, once lastPatch and instrument are
	 * compared.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);		
        setContentView(R.layout.main);
        MobileAds.initialize(this, initializationStatus -> {});
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
        	public void onAdLoaded(){
        		adView.startAnimation(AnimationUtils.loadAnimation(myDrums.this, R.anim.ad));
        	}
        });
        mButton = (LinearLayout)findViewById(R.id.Container);
        mButton.setOnTouchListener(this);
        RadioG = (RadioGroup)findViewById(R.id.RadioG);
        PlayG = (LinearLayout)findViewById(R.id.PlayG);
        Menu = (LinearLayout)findViewById(R.id.Menu);
        Logo = (LinearLayout)findViewById(R.id.Logo);
        gorno = (LinearLayout)findViewById(R.id.gorni);
        space_ = (LinearLayout)findViewById(R.id.space_);
        mRadio = (RadioButton)findViewById(R.id.RadioIns);
        mRadio1 = (RadioButton)findViewById(R.id.RadioEdit);
        VremeTxt = (TextView)findViewById(R.id.VremeTxt);
        ParentWindow = (LinearLayout)findViewById(R.id.Parent);
        BackWindow = (LinearLayout)findViewById(R.id.Background);
        Button_Play = (ImageView)findViewById(R.id.Button_Play);
        Button_Rec = (ImageView)findViewById(R.id.Button_Rec);
        try { 
        	vibra = (Vibrator)getSystemService(VIBRATOR_SERVICE); 
        } catch (Exception e) {e.printStackTrace();}
        try {
	        VremeTxt.setTypeface(Typeface.createFromAsset(getAssets(), "lcd.ttf"));
	        VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff77ffff);
        } catch (Exception e) {e.printStackTrace();}
        path = getApplicationContext().getFilesDir().getAbsolutePath();
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // offset is the pad text size, the width in dp divided by 35: a 1080 px wide screen at
        // density 3 gives about 10.3.
        dpitopx = getBaseContext().getResources().getDisplayMetrics().density;
		Display display = getWindowManager().getDefaultDisplay();  
		height = display.getHeight();
		width = display.getWidth(); 	
		offset = width / dpitopx / 35f;
        // lastPatch 13 matches neither a preset 0–11 nor the custom value 12, so the first
        // onResume always builds the SoundPool and loads samples.
        effect1 = effect2 = effect3 = 0; lastPatch = 13;
        // The row index is the keys setting, 1 to 12. Rows 7 to 12 share the same idle image and
        // differ only in the pressed one.
        key_images[1][0] = R.drawable.pad1; key_images[1][1] = R.drawable.pad1_;
        key_images[2][0] = R.drawable.pad2; key_images[2][1] = R.drawable.pad2_;
        key_images[3][0] = R.drawable.pad3; key_images[3][1] = R.drawable.pad3_;
        key_images[4][0] = R.drawable.pad4; key_images[4][1] = R.drawable.pad4_;
        key_images[5][0] = R.drawable.pad5; key_images[5][1] = R.drawable.pad5_;
        key_images[6][0] = R.drawable.pad6; key_images[6][1] = R.drawable.pad6_;
        key_images[7][0] = R.drawable.pad0; key_images[7][1] = R.drawable.pad7_;
        key_images[8][0] = R.drawable.pad0; key_images[8][1] = R.drawable.pad8_;
        key_images[9][0] = R.drawable.pad0; key_images[9][1] = R.drawable.pad9_;
        key_images[10][0] = R.drawable.pad0; key_images[10][1] = R.drawable.pad10_;
        key_images[11][0] = R.drawable.pad0; key_images[11][1] = R.drawable.pad11_;
        key_images[12][0] = R.drawable.pad0; key_images[12][1] = R.drawable.pad12_;
        // Eight entries per instrument in pad order. use_machine computes instrument * 8 + pad, so
        // presets 0–11 never reach the 0 entries at index 0 and 97–104.
        pad_sounds[0] = 0;
        pad_sounds[1] = R.raw.r808crash;
        pad_sounds[2] = R.raw.r808tom;
        pad_sounds[3] = R.raw.r808rim;
        pad_sounds[4] = R.raw.r808clap;
        pad_sounds[5] = R.raw.r808kick;
        pad_sounds[6] = R.raw.r808snare;
        pad_sounds[7] = R.raw.r808o_hat;
        pad_sounds[8] = R.raw.r808c_hat;
        pad_sounds[9] = R.raw.r909crash;
        pad_sounds[10] = R.raw.r909tom;
        pad_sounds[11] = R.raw.r909rim;
        pad_sounds[12] = R.raw.r909clap;
        pad_sounds[13] = R.raw.r909kick;
        pad_sounds[14] = R.raw.r909snare;
        pad_sounds[15] = R.raw.r909o_hat;
        pad_sounds[16] = R.raw.r909c_hat;
        pad_sounds[17] = R.raw.r606crash;
        pad_sounds[18] = R.raw.r606tom;
        pad_sounds[19] = R.raw.r606rim;
        pad_sounds[20] = R.raw.r606clap;
        pad_sounds[21] = R.raw.r606kick;
        pad_sounds[22] = R.raw.r606snare;
        pad_sounds[23] = R.raw.r606o_hat;
        pad_sounds[24] = R.raw.r606c_hat;
        pad_sounds[25] = R.raw.r707crash;
        pad_sounds[26] = R.raw.r707tom;
        pad_sounds[27] = R.raw.r707rim;
        pad_sounds[28] = R.raw.r707clap;
        pad_sounds[29] = R.raw.r707kick;
        pad_sounds[30] = R.raw.r707snare;
        pad_sounds[31] = R.raw.r707o_hat;
        pad_sounds[32] = R.raw.r707c_hat;
        pad_sounds[33] = R.raw.r909crash;
        pad_sounds[34] = R.raw.r55tom;
        pad_sounds[35] = R.raw.r55rim;
        pad_sounds[36] = R.raw.r55clap;
        pad_sounds[37] = R.raw.r55kick;
        pad_sounds[38] = R.raw.r55snare;
        pad_sounds[39] = R.raw.r55o_hat;
        pad_sounds[40] = R.raw.r55c_hat;
        pad_sounds[41] = R.raw.rz1crash;
        pad_sounds[42] = R.raw.rz1tom;
        pad_sounds[43] = R.raw.rz1rim;
        pad_sounds[44] = R.raw.rz1clap;
        pad_sounds[45] = R.raw.rz1kick;
        pad_sounds[46] = R.raw.rz1snare;
        pad_sounds[47] = R.raw.rz1o_hat;
        pad_sounds[48] = R.raw.rz1c_hat;
        pad_sounds[49] = R.raw.ry30crash;
        pad_sounds[50] = R.raw.ry30tom;
        pad_sounds[51] = R.raw.ry30rim;
        pad_sounds[52] = R.raw.ry30clap;
        pad_sounds[53] = R.raw.ry30kick;
        pad_sounds[54] = R.raw.ry30snare;
        pad_sounds[55] = R.raw.ry30o_hat;
        pad_sounds[56] = R.raw.ry30c_hat;
        pad_sounds[57] = R.raw.mpc60crash;
        pad_sounds[58] = R.raw.mpc60tom;
        pad_sounds[59] = R.raw.mpc60rim;
        pad_sounds[60] = R.raw.mpc60clap;
        pad_sounds[61] = R.raw.mpc60kick;
        pad_sounds[62] = R.raw.mpc60snare;
        pad_sounds[63] = R.raw.mpc60o_hat;
        pad_sounds[64] = R.raw.mpc60c_hat;
        pad_sounds[65] = R.raw.lm1crash;
        pad_sounds[66] = R.raw.lm1tom;
        pad_sounds[67] = R.raw.lm1rim;
        pad_sounds[68] = R.raw.lm1clap;
        pad_sounds[69] = R.raw.lm1kick;
        pad_sounds[70] = R.raw.lm1snare;
        pad_sounds[71] = R.raw.lm1o_hat;
        pad_sounds[72] = R.raw.lm1c_hat;
        pad_sounds[73] = R.raw.sidcrash;
        pad_sounds[74] = R.raw.sidtom;
        pad_sounds[75] = R.raw.sidrim;
        pad_sounds[76] = R.raw.sidclap;
        pad_sounds[77] = R.raw.sidkick;
        pad_sounds[78] = R.raw.sidsnare;
        pad_sounds[79] = R.raw.sido_hat;
        pad_sounds[80] = R.raw.sidc_hat;
        pad_sounds[81] = R.raw.acucrash;
        pad_sounds[82] = R.raw.acutom;
        pad_sounds[83] = R.raw.acurim;
        pad_sounds[84] = R.raw.acuclap;
        pad_sounds[85] = R.raw.acukick;
        pad_sounds[86] = R.raw.acusnare;
        pad_sounds[87] = R.raw.acuo_hat;
        pad_sounds[88] = R.raw.acuc_hat;
        pad_sounds[89] = R.raw.acu2crash;
        pad_sounds[90] = R.raw.acu2tom;
        pad_sounds[91] = R.raw.acu2rim;
        pad_sounds[92] = R.raw.acu2clap;
        pad_sounds[93] = R.raw.acu2kick;
        pad_sounds[94] = R.raw.acu2snare;
        pad_sounds[95] = R.raw.acu2o_hat;
        pad_sounds[96] = R.raw.acu2c_hat;
        pad_sounds[97] = 0;
        pad_sounds[98] = 0;
        pad_sounds[99] = 0;
        pad_sounds[100] = 0;
        pad_sounds[101] = 0;
        pad_sounds[102] = 0;
        pad_sounds[103] = 0;
        pad_sounds[104] = 0;
        key[1] = (TextView)findViewById(R.id.pad1);
        key[2] = (TextView)findViewById(R.id.pad2);
        key[3] = (TextView)findViewById(R.id.pad3);
        key[4] = (TextView)findViewById(R.id.pad4);
        key[5] = (TextView)findViewById(R.id.pad5);
        key[6] = (TextView)findViewById(R.id.pad6);  
        key[7] = (TextView)findViewById(R.id.pad7);
        key[8] = (TextView)findViewById(R.id.pad8);
        // Copies pads 1–8 only; index 0 and 9 keep 1f. redraw later sets Note from pad_tuning.
        System.arraycopy(Note_Backup, 1, Note, 1, 8);
        for (int i = 1; i < 9; i++) Key_enabled[i] = true;
        // Starts with an empty track: play_track and the save methods test whether Track_Time[0]
        // is 0.
        for (int i = 0; i < 1000; i++) { Track_Time[i] = 0L; Track_TimeOff[i] = 0L; Track_Note[i] = 0f; Track_Volume[i] = 0f; }
    }
    /**
     * Reloads every setting from the default shared preferences each time the activity becomes
     * visible, so changes made in other screens take effect on return. A value that fails to parse
     * falls back to its default.
     */
    @Override
    public void onStart() {
    	super.onStart();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        set_alternative = prefs.getBoolean("set_alternative", false);
        set_keypresses = prefs.getBoolean("set_keypresses", true);
        set_fullscreen = prefs.getBoolean("set_fullscreen", true);
        set_broadcast = prefs.getBoolean("set_broadcast", false);
        set_velocity = prefs.getBoolean("set_velocity", false);
        set_vibrate = prefs.getBoolean("set_vibrate", false);
        set_vibrato = prefs.getBoolean("set_vibrato", false);
        set_sensor = prefs.getBoolean("set_sensor", false);
        set_screen = prefs.getBoolean("set_screen", true);
        set_midi = prefs.getBoolean("set_midi", false);
        set_keep = prefs.getBoolean("set_keep", false);
        set_loop = prefs.getBoolean("set_loop", true);
        set_keys = prefs.getString("set_keys", "1");
        set_patch = prefs.getString("set_patch", "0");
        set_vtime = prefs.getString("set_vtime", "33");
        set_delay = prefs.getString("set_delay", "500");
        set_volume = prefs.getString("set_volume", "90");
        set_channel = prefs.getString("set_channel", "0");
        set_sensorp = prefs.getString("set_sensorp", "50");
        set_sensorv = prefs.getString("set_sensorv", "50");
        set_background = prefs.getString("set_background", "1");
        set_trem_level = prefs.getString("set_trem_level", "33");
        set_trem_delay = prefs.getString("set_trem_delay", "100");
        set_vibra_level = prefs.getString("set_vibra_level", "33");
        set_after_level = prefs.getString("set_after_level", "100");
        set_vibra_delay = prefs.getString("set_vibra_delay", "500");		
		try { vtime = Integer.parseInt(set_vtime); } catch (NumberFormatException e) { vtime = 33; }
		try { delay = Integer.parseInt(set_delay); } catch (NumberFormatException e) { delay = 500; }
		try { sensorv = Integer.parseInt(set_sensorv); } catch (NumberFormatException e) { sensorv = 50; }
		try { sensorp = Integer.parseInt(set_sensorp); } catch (NumberFormatException e) { sensorp = 50; }
		// Byte.decode also accepts 0x and # prefixes, and reads a leading 0 as octal.
		try { send_channel = Byte.decode(set_channel); } catch (NumberFormatException e) { send_channel = 1; }
		try { keys = Integer.decode(set_keys); } catch (NumberFormatException e) { e.printStackTrace(); keys = 1; }
		try { trem_delay = Integer.parseInt(set_trem_delay); } catch (NumberFormatException e) { trem_delay = 100; }
		// Stored as a percentage string, so "90" gives 0.9.
		try { volume = Integer.parseInt(set_volume) / 100f; } catch (NumberFormatException e) { volume = .9f; }
		old_volume = volume;
		try { vibra_delay = Integer.parseInt(set_vibra_delay); } catch (NumberFormatException e) { vibra_delay = 500; }
		try { back = Integer.decode(set_background); } catch (NumberFormatException e) { e.printStackTrace(); back = 1; }
		try { instrument = Integer.decode(set_patch); } catch (NumberFormatException e) { e.printStackTrace(); instrument = 0; }
		try { trem_level = Integer.parseInt(set_trem_level) / 100f; } catch (NumberFormatException e) { trem_level = .33f; }
		try { after_level = Integer.parseInt(set_after_level) / 100f; } catch (NumberFormatException e) { after_level = 1f; }
		try { vibra_level = Integer.parseInt(set_vibra_level) / 100f; } catch (NumberFormatException e) { vibra_level = .33f; }
		
		// onTouch and onSensorChanged send UDP packets on the UI thread, which the default thread
		// policy can reject; permitAll lifts that.
		if (set_midi) StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		// key_images has rows 0–12, so a keys value above 12 would index past it.
		if (keys > 12) keys = 12;
		ParentWindow.setKeepScreenOn(set_screen);
		
        try { //send midi data to destination
        	// Closes the socket from a previous onStart so port 9005 can be bound again. The tiny
        	// timeout and buffers suit one three-byte message at a time. A failure here is printed
        	// and leaves packet as it was.
        	if (socket != null) socket.close();
        	socket = new DatagramSocket(9005);
        	socket.setBroadcast(true);
        	socket.setTrafficClass(0x20);
        	socket.setSoTimeout(1);
        	socket.setReceiveBufferSize(1);
        	socket.setSendBufferSize(3);
        	// Wraps midi_note with length 3, aimed at port 9000 on the Wi-Fi broadcast address, or
        	// the all-ones address when set_broadcast is on.
        	packet = new DatagramPacket(midi_note, 3, getBroadcastAddress(), 9000);
		} catch (Exception e) { e.printStackTrace(); }
                
        //tilt sensor
		if (set_sensor) {
			sm = (SensorManager)getSystemService(SENSOR_SERVICE);
        	List<Sensor> sensorList = sm.getSensorList(Sensor.TYPE_ACCELEROMETER);
        	if (sensorList.isEmpty()) Show_Toast(getApplicationContext(), "Sorry, your device doesn't have a tilt sensor", Toast.LENGTH_SHORT);
        	else {
	        	// Unregisters first so that a repeated onStart does not register the listener
	        	// twice.
	        	try { sm.unregisterListener(this); } catch (Exception e) { e.printStackTrace(); }
	        	sm.registerListener(this, sensorList.get(0),SensorManager.SENSOR_DELAY_FASTEST);
        	}
		} else {
			// sm is null until the sensor is first enabled; the exception this causes is caught
			// and printed.
			try { sm.unregisterListener(this); } catch (Exception e) { e.printStackTrace(); }			
		}
		// Label padding scales with screen size: a 1920×1080 screen gives 73 px left and 60 px
		// bottom. The pressed state uses the divisors 25.3 and 18.7, which give 75 and 57, so a
		// pressed label shifts right and down by a few pixels.
		for (int i = 1; i < 9; i++) {
			key[i].setTypeface(Typeface.createFromAsset(getAssets(), "lcd.ttf"));
			key[i].setPadding((int) (width / 26f), 0, 0, (int) (height / 18f));
			key[i].setShadowLayer(dpitopx / 2f, dpitopx / 2f, dpitopx / 2f, 0x80ffffff);
			key[i].setGravity(Gravity.BOTTOM | Gravity.LEFT);
			key[i].setTextColor(0xff000000);
			key[i].setTextSize(offset);			
		}
		redraw();
    }
	/**
	 * Applies the background choice, the pad images for keys, the pad labels and the pad tunings.
	 * Setting Note from pad_tuning also wipes any vibrato or tilt rate left on a pad.
	 */
	private void redraw() {
	    // Values outside 1–8 leave both backgrounds unchanged.
	    switch (back) {
	    case 1: BackWindow.setBackgroundResource(R.drawable.background_); mButton.setBackgroundResource(R.drawable.background); VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff77ffff); break;
	    case 2: BackWindow.setBackgroundResource(R.drawable.background1_);mButton.setBackgroundResource(R.drawable.background1);VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff000000); break;
	    case 3: BackWindow.setBackgroundResource(R.drawable.background2_);mButton.setBackgroundResource(R.drawable.background2);VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff000000); break;
	    case 4: BackWindow.setBackgroundResource(R.drawable.background3_);mButton.setBackgroundResource(R.drawable.background3);VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff77ffff); break;
	    case 5: BackWindow.setBackgroundResource(R.drawable.background4_);mButton.setBackgroundResource(R.drawable.background4);VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff000000); break;
	    case 6: BackWindow.setBackgroundResource(R.drawable.background5_);mButton.setBackgroundResource(R.drawable.background5);VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff000000); break;
	    case 7: BackWindow.setBackgroundResource(R.drawable.background6_);mButton.setBackgroundResource(R.drawable.background6);VremeTxt.setShadowLayer(3 * dpitopx, 0, 0, 0xff000000); break;
	    case 8: BackWindow.setBackgroundResource(R.drawable.background7_);mButton.setBackgroundResource(R.drawable.background7);VremeTxt.setShadowLayer(2 * dpitopx, 0, 0, 0xff000000); break;
	    }
		key_image[0] = getResources().getDrawable(key_images[keys][0]);
		key_image[1] = getResources().getDrawable(key_images[keys][1]);
		for (int i = 1; i < 9; i++) {
			key[i].setBackground(key_image[0]);
			key[i].setText(pad_text[i]);
			Note[i] = pad_tuning[i];
		}
	}    
    @Override
    public void onStop() {
    	super.onStop();
		// The tilt sensor is registered again by onStart.
		try { sm.unregisterListener(this); } catch (Exception e) { e.printStackTrace(); }
		// With set_keep off, leaving the screen ends recording or playback through the same path
		// as the stop button.
		if (!set_keep) if (playing_track || recording_track) stop_track(ParentWindow);
    }
    @Override
    public void onPause() {
    	super.onPause();
        if(adView != null) adView.pause();
    }
    /**
     * Applies the window mode, moves the side controls clear of a display cutout, reloads samples
     * if the patch changed and restarts the effect timers. It runs on every return from the
     * settings, editor and other screens.
     */
    @Override
    public void onResume() {
    	super.onResume();
		if (set_fullscreen) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);					
			hide_buttons(getWindow());
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);            				
            // Without fullscreen, the side groups get fixed sizes 110 dp wide with no left margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (110 * dpitopx), (int) (50 * dpitopx));
            params.leftMargin = 0;
            RadioG.setLayoutParams(params);					            			
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int) (110 * dpitopx), (int) (35 * dpitopx));
            params1.leftMargin = 0;
            PlayG.setLayoutParams(params1);					            			
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int) (110 * dpitopx), LinearLayout.LayoutParams.MATCH_PARENT);
            params2.leftMargin = 0;
            space_.setLayoutParams(params2);
		}	
		// On API 28 and up, each inset pass shifts the side groups right by half the left safe
		// inset plus 10 dp. A left inset of 80 px at density 3 gives a margin of 40 + 30 = 70 px.
		// With no cutout, getDisplayCutout() returns null, and the resulting exception is caught.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ParentWindow.setOnApplyWindowInsetsListener((view, windowInsets) -> {
			try {
				getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				notch = (int)(windowInsets.getDisplayCutout().getSafeInsetLeft() / 2f );
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (110 * dpitopx), (int) (50 * dpitopx));
				params.leftMargin = (int) (notch + (10 * dpitopx));
				RadioG.setLayoutParams(params);					            			
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int) (110 * dpitopx), (int) (35 * dpitopx));
				params1.leftMargin = (int) (notch + (10 * dpitopx));
				PlayG.setLayoutParams(params1);					            			
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int) (110 * dpitopx), LinearLayout.LayoutParams.MATCH_PARENT);
				params2.leftMargin = (int) (notch + (10 * dpitopx));
				space_.setLayoutParams(params2);	
			} catch (Exception e) { e.printStackTrace(); } 
			return windowInsets;
		});		
		// instrument 12 is the custom machine, so the edit radio is checked for it.
		if (instrument == 12) (mRadio1).setChecked(true); else (mRadio).setChecked(true);
        if(adView != null) adView.resume();
        // Releases the old pool before building a new one with 64 streams; use_machine then loads
        // all three copies of every pad's sample into it.
        if (lastPatch != instrument) {
            try { mSoundPool.release(); mSoundPool = null; } catch (Exception e) { e.printStackTrace(); }	        
    		initSounds(getApplicationContext(), 64);
    		lastPatch = instrument;
			use_machine();	        	 
        }
        // mode, effx and the menu actions disable these controls before starting another screen,
        // and they are re-enabled here on return.
        mRadio1.setEnabled(true);
        mRadio.setEnabled(true);
        Logo.setEnabled(true);
        enableMenu = true;
		// Restarted on every resume so that changed effect choices, vibra_delay and trem_delay
		// take effect.
		setVibrato();
		setTremolo();
    }
    /**
     * Releases the pool, socket, timers, sensor listener and ad view. A running playback task sees
     * playing_track false and exits.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();    
        try { mSoundPool.release(); mSoundPool = null; } catch (Exception e) { e.printStackTrace(); }				 
        if (socket != null) socket.close();
		recording_track = false; playing_track = false;
		if (myTimer != null) { myTimer.purge(); myTimer.cancel(); myTimer = null; playing_track = false; recording_track = false; }
		if (myTimer1 != null) { myTimer1.purge(); myTimer1.cancel(); myTimer1 = null; }
		if (myTimer2 != null) { myTimer2.purge(); myTimer2.cancel(); myTimer2 = null; }		
		try { sm.unregisterListener(this); } catch (Exception e) { e.printStackTrace(); }
        if (adView != null) adView.destroy();
    }
    /**
     * Logo stays disabled until onResume re-enables it, so a second tap cannot start the effects
     * screen again.
     */
    public void effx(View v) {
    	Logo.setEnabled(false);
		startActivity(new Intent(getBaseContext(), myEffects.class));
		overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
    }	
    /**
     * Starts or stops the vibrato timer. The timer steps every vibrating pad's rate through an
     * 8-step cycle around its tuning and pushes each new rate to both of the pad's streams.
     */
    private void setVibrato() {
		boolean run = false;
		for (int i = 1; i < 9; i++) if (pad_effect3[i] == 2 || pad_effect3[i] == 3) { run = true; break; }
		if (run) {
			if (myTimer2 != null) { myTimer2.purge(); myTimer2.cancel(); myTimer2 = null; }
	    	myTimer2 = new Timer();
	    	TimerTask task = new TimerTask() { 
	            @Override 
	            public void run() {
	            	// When the tilt sensor is on, onSensorChanged sets the rates instead, and this
	            	// task does nothing.
	            	if (!set_sensor) {
						for (int i = 1; i < 9; i++) { if (pad_effect3[i] == 2 || pad_effect3[i] == 3) {
							// With vibra_level 0.33, steps 1 and 3 raise the rate by 0.6% and step
							// 2 by 1.32%, while steps 5 and 7 lower it by 0.6% and step 6 by
							// 1.32%. Steps 0 and 4 sit a hair above the tuned rate.
							if (phase == 0 || phase == 4) Note[i] = Note_Backup[i] * pad_tuning[i] + .001f;
							if (phase == 1 || phase == 3) Note[i] = Note_Backup[i] * pad_tuning[i] * (1 + vibra_level / 55f);
							if (phase == 2) Note[i] = Note_Backup[i] * pad_tuning[i] * (1 + vibra_level / 25f);
							if (phase == 5 || phase == 7) Note[i] = Note_Backup[i] * pad_tuning[i] * (1 + vibra_level / -55f);
							if (phase == 6) Note[i] = Note_Backup[i] * pad_tuning[i] * (1 + vibra_level / -25f);
							// Keeps the rate inside SoundPool's accepted range of 0.5 to 2.
							if (Note[i] > 2f) Note[i] = 2.001f;
							if (Note[i] < .5f) Note[i] = .501f;
	                        try {
	                        	mSoundPool.setRate(Stream[i], Note[i]);
	                        	// Second voices keep their own 0.25% or 2% detune on top of the
	                        	// vibrato.
	                        	if (pad_effect2[i] == 3) mSoundPool.setRate(Stream1[i], Note[i] + (Note[i] * .0025f));
	    	                	if (pad_effect2[i] == 4) mSoundPool.setRate(Stream1[i], Note[i] + (Note[i] * .02f));
	    	                } catch (Exception e) { e.printStackTrace(); }
						}}						
						if (++phase == 8) phase = 0;
	            	}
            	}
	    	};
    		// The period is vibra_delay / 8 ms, so 500 gives 62 ms per step and about half a
    		// second per cycle. Each call builds a fresh Timer because a cancelled one cannot be
    		// scheduled again.
    		myTimer2.scheduleAtFixedRate(task, 0, vibra_delay / 8);	    		
		} else {
			if (myTimer2 != null) { myTimer2.purge(); myTimer2.cancel(); myTimer2 = null; }    		
		}
    }       
	/**
	 * Starts or stops the tremolo timer, which alternates every tremolo pad between its full
	 * volume and that volume times trem_level.
	 */
	private void setTremolo() {
		boolean run = false;
		for (int i = 1; i < 9; i++) if (pad_effect3[i] == 1 || pad_effect3[i] == 3) { run = true; break; }
		if (run) {
			if (myTimer1 != null) { myTimer1.purge(); myTimer1.cancel(); myTimer1 = null; }
	    	myTimer1 = new Timer();	
	    	TimerTask task = new TimerTask() { 
	            @Override 
	            public void run() {
	                try {
		        		// With trem_level 0.33, a pad at 0.8 drops to 0.264 in the quiet half and
		        		// returns to 0.8 on the next tick.
		        		if (tick) {
		        			for (int i = 1; i < 9; i++) {
		                        if (pad_effect3[i] == 1 || pad_effect3[i] == 3) {
		                        	mSoundPool.setVolume(Stream[i], VolumeL[i], VolumeR[i]);
		                        	// The .6 and .9 factors are the ones onTouch applies to the
		                        	// layered voices.
		                        	if (pad_effect2[i] == 3) mSoundPool.setVolume(Stream1[i], VolumeL[i] * .6f, VolumeR[i] * .6f);
		                        	if (pad_effect2[i] == 4) mSoundPool.setVolume(Stream1[i], VolumeL[i] * .9f, VolumeR[i] * .9f);
		                        }     		                    
		                    }
		                    tick = false;
		        		} else {
		                    for (int i = 1; i < 9; i++) {
		                        if (pad_effect3[i] == 1 || pad_effect3[i] == 3) {
		                        	mSoundPool.setVolume(Stream[i], VolumeL[i] * trem_level, VolumeR[i] * trem_level);
		                        	if (pad_effect2[i] == 3) mSoundPool.setVolume(Stream1[i], VolumeL[i] * .6f * trem_level, VolumeR[i] * .6f * trem_level);
		                        	if (pad_effect2[i] == 4) mSoundPool.setVolume(Stream1[i], VolumeL[i] * .9f * trem_level, VolumeR[i] * .9f * trem_level);
		                        }
		                    }
		                    tick = true;
		        		}
		        	} catch (Exception e) { e.printStackTrace(); }
	            }
	    	};
    		// One full tremolo cycle is two periods, so trem_delay 100 gives 200 ms.
    		myTimer1.scheduleAtFixedRate(task, 0, trem_delay);	    		
		} else {
			if (myTimer1 != null) { myTimer1.purge(); myTimer1.cancel(); myTimer1 = null; }
		}
	}	
    /**
     * Toggles recording. Stopping writes the end marker; starting clears the track, buzzes and
     * starts the clock. The throws clause comes from looking this method up by reflection for the
     * confirmation dialog.
     */
    public void rec_track(View v) throws NoSuchMethodException {
    	if (recording_track || playing_track) {
    		// With a track loaded and dialog_yes clear, the nested call shows the overwrite dialog
    		// instead of recording, so the next check finds recording still off.
    		if (playing_track) { stop_track(v); rec_track(v); }
    		if (recording_track) stop_track(v);
    	} else {
	        // A non-zero Track_Time[0] means a track exists. The dialog calls this method again
	        // with dialog_yes set, and this branch clears it.
	        if (Track_Time[0] != 0L && !dialog_yes) {
	        	dialog_box("Overwrite active track?", 1, myDrums.class.getMethod("rec_track", View.class));
	        } else {
	            dialog_yes = false;
	        	Button_Rec.setImageResource(R.drawable.button_rec__);
	        	Button_Play.setImageResource(R.drawable.button_play);
	        	myTimer = new Timer();	        	
	        	TimerTask task = new TimerTask() { 
	        	    @Override 
	        	    public void run() {
		        		time++;
		        		mHandler.post(mUpdate);         
	        	    }
	        	};
	        	recording_track = true;
	        	// All 1000 entries are cleared so that entries from the previous track cannot show
	        	// up past the new end marker.
	        	for (int i = 0; i < 1000; i++) { Track_Time[i] = 0L; Track_TimeOff[i] = 0L; Track_Note[i] = 0f; Track_Volume[i] = 0f; }	        	
	        	try { vibra.vibrate(vtime); } catch (Exception e) { e.printStackTrace(); }
	        	myTimer.scheduleAtFixedRate(task, 0, 1000);
	        }     
    	}
    }
    /**
     * Toggles playback. It starts only when the track is non-empty, running the clock and a new
     * play_track_task on the thread pool.
     */
    public void play_track(View v) { 
    	if (recording_track || playing_track) {
    		if (playing_track) stop_track(v);
    		// stop_track writes the recording's end marker first, so the nested call plays what
    		// was just recorded.
    		if (recording_track) { stop_track(v); play_track(v); }
    	} else {
	        if (Track_Time[0] != 0L) {
	        	Button_Play.setImageResource(R.drawable.button_play__);
	        	Button_Rec.setImageResource(R.drawable.button_rec);
	        	myTimer = new Timer();	        	
	        	TimerTask task = new TimerTask() { 
	        	    @Override 
	        	    public void run() {
		        		time++;
		        		mHandler.post(mUpdate);
	        	    }
	        	};
	        	playing_track = true;
	    		myTimer.scheduleAtFixedRate(task, 0, 1000);
	    		// Replacing track_task makes any earlier task still looping exit at its next
	    		// check.
	    		track_task = new play_track_task();
	    		track_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        }
    	}
    }
    /**
     * Ends whichever of recording or playback is active, resets the counter and clock, and
     * restores the buttons.
     */
    public void stop_track(View v) {
    	if (recording_track) {
    		if (myTimer != null) {
	    		myTimer.purge();
	    		myTimer.cancel();
	    		myTimer = null;
	    		recording_track = false;
	    		// Marks the end right after the last recorded event. When nothing was recorded,
	    		// index 0 becomes the end, so the track counts as empty.
	    		Track_Time[Track_Counter] = 0L;
	    		Track_Counter = 0;
	    		time = -1;
	    		mHandler.post(mUpdate);
    		}      		
    		Button_Rec.setImageResource(R.drawable.button_rec);        		
    		Button_Play.setImageResource(R.drawable.button_play);
    	}
    	if (playing_track) {
    		if (myTimer != null) {
	    		myTimer.purge();
	    		myTimer.cancel();    		
	            myTimer = null;
	    		playing_track = false;
	    		// Clearing track_task stops the running task's loop and also keeps its
	    		// onPostExecute from calling back here.
	    		track_task = null;
	    		Track_Counter = 0;
	    		time = -1;
	    		mHandler.post(mUpdate);    	
    		}
    		Button_Rec.setImageResource(R.drawable.button_rec);        		
    		Button_Play.setImageResource(R.drawable.button_play);
			// Playback may have left pads drawn as pressed through Press, so all of them are
			// reset.
			for (int i = 1; i < 9; i++) if (set_keypresses) key[i].setBackground(key_image[0]); 
    	}
    }   
	/**
	 * If the instrument radio is checked, opens the instrument picker. Otherwise it switches to
	 * the custom machine, stores it as the patch, keeps the previous instrument for read_machine's
	 * fallback, and opens the editor.
	 */
	public void mode(View v) {
    	if (mRadio.isChecked()) {
    		mRadio.setEnabled(false);
			startActivity(new Intent(getBaseContext(), myInstruments.class));
			overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
    	} else {
    		mRadio1.setEnabled(false);
    		old_instrument = instrument;
    		instrument = 12;
			use_machine();        		 	
	        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
			editor.putString("set_patch", instrument + "");
			editor.commit();
			startActivity(new Intent(getBaseContext(), myEditor.class));
			overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit); 
			// Only opens and closes machine.cfg; a missing file is printed and otherwise ignored.
			try{ openFileInput("machine.cfg").close(); } catch (IOException e) { e.printStackTrace(); }
    	}	
	}
    /**
     * Converts the static step grid into track entries: each set cell becomes a note-on at its
     * step time and a note-off one step later. Index 0 is a header (time 1, bpm in TimeOff,
     * last_pat in Volume) that playback passes over, because its note 0 matches no pad. With bpm
     * 120 and pad 5 set in column 17, the entries are on at 1 ms and off at 126 ms.
     */
    public static void gen_track() {    	
    	Show_Toast(mContext, "Used as track", Toast.LENGTH_SHORT);
        for (int i = 0; i < 1000; i++) {
        	Track_Time[i] = 0L;
        	Track_TimeOff[i] = 0L;
        	Track_Note[i] = 0f;
        	Track_Volume[i] = 0f;
        }
        Track_Time[0] = 1L;
        Track_TimeOff[0] = bpm;
        Track_Volume[0] = last_pat;
        boolean [] ton = new boolean[9];
        int q = 1;
        // Four steps per beat, 60000 / bpm / 4, so bpm 120 gives 125 ms.
        long tick = (long) (15000f / bpm);
        for (int i = 16; i < 1600; i++) {
            // Stops before column i + 1 once the last pattern's 16 steps are read (last_pat 1
            // stops at i = 32). The closing entry has no note and is followed by the 0 end marker.
            if (i > 16 && i % 16 == 0 && i / 16f == last_pat + 1) { Track_Time[q] = (i - 16) * tick + 1L; q++; if (q >= 1000) return; Track_Time[q] = 0L; break; }
            for (int j = 1; j < 9; j++) ton[j] = false;
            for (int j = 1; j < 9; j++) { 
            	if (sequence[j][i + 1] > 0) {
                	Track_Time[q] = (i - 16) * tick + 1L;
                	// TimeOff here is i + 1, always at least 17, so playback treats the entry as a
                	// note-on.
                	Track_TimeOff[q] = i + 1;
                	Track_Note[q] = Note_Backup[j];
                	Track_Volume[q] = 1f;
                	// A cell value of 1 plays at half volume; any larger value plays at full
                	// volume.
                	if (sequence[j][i + 1] == 1) Track_Volume[q] = .5f;
                	 ton[j] = true; q++;
                	 if (q >= 1000) return;
                }    
            }
            // Note-offs follow all of the step's note-ons, at the next step's time, so every hit
            // lasts exactly one step.
            for (int j = 1; j < 9; j++) {
            	if (ton[j]) {
            		Track_Time[q] = ((i + 1) - 16) * tick + 1L;
            		Track_Note[q] = Note_Backup[j];
            		Track_TimeOff[q] = 1L;
            		q++;
            		if (q >= 1000) return;            		
            	}
            }
            // With last_pat 0 the whole grid is read, and a closing entry is placed at the last
            // step's time.
            if (last_pat == 0 && i == 1599) { Track_Time[q] = (i - 16) * tick + 1L; q++; if (q >= 1000) return; Track_Time[q] = 0L; break; }
        }   	        	
    }
    /**
     * Opens the chooser for machine, track or MIDI files. The sliding menu is closed first, and
     * enableMenu stays false until the chooser is dismissed.
     */
    public void select(View v) {
    	if (!enableMenu) return;
    	enableMenu = false;
    	menu_slide(null);
    	dl = new Dialog(myDrums.this, R.style.myDialog) { 
            @Override
            public void onStart() {
                super.onStart(); 
                requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	    setContentView(R.layout.dialog_select);
				hide_buttons(getWindow());
	    	} 
    	};
    	dl.setOnDismissListener(dialogInterface -> {
	    	hide_buttons(getWindow());
	    	enableMenu = true;
    	});
    	dl.show();
    	// load is true for tag "2", and that case opens the save dialogs; any other tag opens the
    	// load dialogs. Each dialog receives its handler as a Method so it can call back by
    	// reflection.
    	final boolean load = v.getTag().toString().equals("2");  
    	TextView txt = dl.findViewById(R.id.dialog_select_text);
    	if (load) txt.setText("Select item to save");
    	try {    		
	        txt.setTypeface(Typeface.createFromAsset(getAssets(), "lcd.ttf"));
	        txt.setShadowLayer(3 * dpitopx, 0, 0, 0x9977ffff);
    	} catch (Exception e) {e.printStackTrace();}    	 
    	((dl.findViewById(R.id.dialog_select_machine))).setOnClickListener(arg0 -> {
			dl.dismiss();
			if (load) {
				String[] pattern = {".mcn"};
				try { dialog_save("Save machine", pattern, R.drawable.icon_machine, myDrums.class.getMethod("save_machine", String.class)); } catch (NoSuchMethodException e) { e.printStackTrace(); }
			} else {
				String[] pattern = {".mcn"};
				try { dialog_load("Load machine", pattern, R.drawable.icon_machine, myDrums.class.getMethod("load_machine", String.class)); } catch (NoSuchMethodException e) { e.printStackTrace(); }
			}
			
		});		
    	((dl.findViewById(R.id.dialog_select_track))).setOnClickListener(arg0 -> {
			dl.dismiss();
			if (load) {
				String[] pattern = {".trk"};
				try { dialog_save("Save track", pattern, R.drawable.icon_track, myDrums.class.getMethod("save_track", String.class)); } catch (NoSuchMethodException e) { e.printStackTrace(); }
			} else {
				String[] pattern = {".trk"};
				try { dialog_load("Load track", pattern, R.drawable.icon_track, myDrums.class.getMethod("load_track", String.class)); } catch (NoSuchMethodException e) { e.printStackTrace(); }
			}
			
		});		
    	((dl.findViewById(R.id.dialog_select_midi))).setOnClickListener(arg0 -> {	
    		dl.dismiss();			
			if (load) {
				String[] pattern = {".mid"};
				try { dialog_save("Save MIDI", pattern, R.drawable.icon_track, myDrums.class.getMethod("save_midi", String.class)); } catch (NoSuchMethodException e) { e.printStackTrace(); }
			} else {
				// Loading MIDI also lists .rtx files, but saving always writes .mid.
				String[] pattern = {".mid", ".rtx"};
				try { dialog_load("Load MIDI", pattern, R.drawable.icon_track, myDrums.class.getMethod("load_midi", String.class)); } catch (NoSuchMethodException e) { e.printStackTrace(); }
			}
			
		});
    }
    /**
     * Hides the system bars in sticky immersive mode when fullscreen is set; below API 19 it does
     * nothing.
     */
    public static void hide_buttons(Window window) {
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) if (set_fullscreen) {
    		try {
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        	} catch (Exception e) { e.printStackTrace(); }
    	}
    }    
    /**
     * Runs the menu item chosen by the view's tag and slides the menu away. Tag 1 stores the
     * current instrument in lastPatch, so onResume reloads samples only if the settings change the
     * patch.
     */
    public void menu_select(View v) {
    	if (!enableMenu) return;
    	enableMenu = false;
    	switch (Integer.decode(v.getTag().toString())) {
    	case 1: lastPatch = instrument; startActivity(new Intent(getBaseContext(), Settings.class));overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit); break;
    	case 5: startActivity(new Intent(getBaseContext(), myMixer.class));overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);  break;
    	case 4: startActivity(new Intent(getBaseContext(), mySequencer.class));overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit); break;
    	case 2: startActivity(new Intent(getBaseContext(), myAbout.class));overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit); break;
    	case 3: finish(); break;
    	}
    	menu_slide(null);
    }    
    public void menu_slide(View v) {
		new slide_task().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);    	
    }
    /**
     * Shows text in the custom toast layout. It is static, so any caller with a Context can use
     * it.
     */
    public static void Show_Toast(Context context, String text, int time) {
    	Toast toast = new Toast(context);
    	View view = LayoutInflater.from(context).inflate(R.layout.toast, null); 
		toast.setView(view);    			
		toast.setDuration(time);
		TextView text_ = view.findViewById(R.id.toast_text); 
		text_.setText(text);        			
		toast.show();
    }
	/**
	 * Request code 1235 is read access for browsing; codes 1236–1238 are write access for saving a
	 * machine, track or MIDI file. On a grant, the browse list is refreshed or the save is retried
	 * with the stored filename. A denial turns SD off, and the last line returns browsing to the
	 * app's files folder.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1235: if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				try{ if (SD) path = Environment.getExternalStorageDirectory().getAbsolutePath();
				else path = getApplicationContext().getFilesDir().getAbsolutePath(); update_list(0, null, 0); } catch (Exception e) { e.printStackTrace(); }
			} else SD = false; break;
			case 1236: if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				try{ save_machine(filename); } catch (Exception e) { e.printStackTrace(); }
			} else SD = false; break;
			case 1237: if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				try{ save_track(filename); } catch (Exception e) { e.printStackTrace(); }
			} else SD = false; break;
			case 1238: if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				try{ save_midi(filename); } catch (Exception e) { e.printStackTrace(); }
			} else SD = false; break;
		}
		if (!SD) path = getApplicationContext().getFilesDir().getAbsolutePath();
	}
	/**
	 * Rebuilds which pads are held from all current pointers on every touch event. A newly covered
	 * pad starts its sound, and a held pad that no pointer covers is released. Key_enabled stays
	 * false while a pad is held, so move events over it do not retrigger it.
	 */
	@Override
    public boolean onTouch(View v, MotionEvent event) {
		final int pointerAction = event.getAction() & MotionEvent.ACTION_MASK;
		int pointerCount = event.getPointerCount();
		// When the last finger lifts, no pointer counts, so every held pad is released below.
		if (pointerAction == MotionEvent.ACTION_UP) pointerCount = 0;
		// Pad bounds are known only after layout, so they are read on the first touch rather than
		// in onCreate.
		if (firstTouch) { getCoords(); firstTouch = false; }
        for (int i = 1; i < 9; i++) Key_pressed[i] = false;
        for (int i = 0; i < pointerCount; i++) {
        	// A finger that is lifted while others stay down covers no pad.
        	if (pointerAction == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex()) continue;
        	int x = (int) event.getX(i); int y = (int) event.getY(i);
            if (set_velocity) {
            	if (set_alternative) {
            		// Touch size or pressure times 3, capped at 1: a reading of 0.2 gives 0.6, and
            		// 0.5 gives 1.
            		if (!((event.getSize(i) * 3) > 1)) pressure = event.getSize(i) * 3;
            		else pressure = 1f;
            	} else {
            		if (!((event.getPressure(i) * 3) > 1)) pressure = event.getPressure(i) * 3;
            		else pressure = 1f;
            	}
            } else pressure = 1f;
            for (int j = 1; j < 9; j++) {
            	// Strict-bounds hit test. break ends the search at the first matching pad, so one
            	// pointer sounds at most one pad. Key_pressed is set even for a pad already held,
            	// so the release pass keeps it.
            	if (x > Key[j][1] && y > Key[j][2]) if (x < (Key[j][1] + Key[j][3]) && y < (Key[j][2] + Key[j][4])) { if (Key_enabled[j]) {
                    // Pan law: at 150 the left gain is 0.5 and the right 1, at 50 the reverse, and
                    // at 100 both are 1.
                    VolumeL_[j] = pad_volume[j] * pressure * ((pad_panning[j] <= 100) ? 1 : (200 - pad_panning[j]) / 100f);
                    VolumeR_[j] = pad_volume[j] * pressure * ((pad_panning[j] >= 100) ? 1 : (pad_panning[j]) / 100f);
                    VolumeL[j] = VolumeL_[j] * volume;
                    VolumeR[j] = VolumeR_[j] * volume;      		              
                    try {  
                        switch(pad_effect2[j]) {      
                        // Effect 4 plays a left voice and a right voice 2% higher. Effect 3 plays
                        // two centred voices, the second 0.25% higher. Effects 2 and 1 post two
                        // echoes on the handler, at pad_delay and twice that, or at a fixed 83 and
                        // 181 ms.
                        case 4: Stream[j] = playSound(j, Note[j], VolumeL[j] * .9f, 0); Stream1[j] = playSound(j, Note[j] + (Note[j] * .02f), 0, VolumeR[j] * .9f); break;
                        case 3: Stream[j] = playSound(j, Note[j], VolumeL[j] * .6f, VolumeR[j] * .6f); Stream1[j] = playSound(j, Note[j] + (Note[j] * .0025f), VolumeL[j] * .6f, VolumeR[j] * .6f); break;
                        case 2: Stream[j] = playSound(j, Note[j], VolumeL[j], VolumeR[j]); dHandler.postDelayed(new play_delay_(j, Note[j], VolumeL[j], VolumeR[j]), pad_delay[j]); 
                            dHandler.postDelayed(new play_delay__(j, Note[j], VolumeL[j], VolumeR[j]), pad_delay[j] * 2); break;
                        case 1: Stream[j] = playSound(j, Note[j], VolumeL[j], VolumeR[j]); dHandler.postDelayed(new play_delay_(j, Note[j], VolumeL[j], VolumeR[j]), 83); 
                            dHandler.postDelayed(new play_delay__(j, Note[j], VolumeL[j], VolumeR[j]), 181); break;
    		  	        	default: Stream[j] = playSound(j, Note[j], VolumeL[j], VolumeR[j]); break;
    		  	        	}
                    } catch (Exception e) { e.printStackTrace(); }
                    // Recorded times are absolute milliseconds; playback uses only the differences
                    // between entries.
                    if (recording_track) { 
                        Track_Time[Track_Counter] = System.currentTimeMillis(); 
                        Track_TimeOff[Track_Counter] = 2L; 
                        Track_Note[Track_Counter] = Note_Backup[j];
                        Track_Volume[Track_Counter] = pressure; 
                        Track_Counter++; 
                        // Stopping at 999 leaves index 999 free for stop_track's end marker.
                        if (Track_Counter >= 999) { stop_track(ParentWindow); } 
                    }
                    if (set_midi) {
                		// 0x90 OR the channel is a MIDI note-on status. The velocity is pad volume
                		// times pressure scaled to 127, so 1 × 0.6 sends 76.
                		midi_note[0] = (byte) (0xffffff90 | send_channel); 
                		midi_note[1] = MIDI[j]; 
                		midi_note[2] = (byte) (pad_volume[j] * 127 * pressure);
                        packet.setData(midi_note);
		                try { socket.send(packet); } catch (IOException e) {e.printStackTrace();}
                    }
                    Key_enabled[j] = false;
                    if (set_vibrate) try {vibra.vibrate(vtime);} catch (Exception e) { e.printStackTrace(); }
                    if (set_keypresses) {
	                    key[j].setBackground(key_image[1]);
	                    key[j].setPadding((int) (width / 25.3f), 0, 0, (int) (height / 18.7f));
                    }
                } Key_pressed[j] = true; break; }            	
            }
        }
        // Release pass for pads that were held before this event and that no pointer covers now.
        for (int i = 1; i < 9; i++) {
            if (!Key_pressed[i]) {
                if (!Key_enabled[i]) {
                    if (recording_track) { 
                        Track_Time[Track_Counter] = System.currentTimeMillis(); 
                        Track_TimeOff[Track_Counter] = 1L; 
                        Track_Note[Track_Counter] = Note_Backup[i]; 
                        Track_Counter++;
                        if (Track_Counter >= 999) stop_track(ParentWindow); 
                    }
                    // A pad_level below 1 lowers the still-sounding voices on release. The lowered
                    // level is also stored, so later tremolo or tilt updates keep it until the
                    // next hit. With pad_level 0.5, a pad at 0.8 drops to 0.4.
                    if(pad_level[i] != 1f){
                        VolumeL_[i] = VolumeL_[i] * pad_level[i];
                        VolumeR_[i] = VolumeR_[i] * pad_level[i];
                        VolumeL[i] = VolumeL_[i] * volume;
                        VolumeR[i] = VolumeR_[i] * volume;      		              
                        mSoundPool.setVolume(Stream[i], VolumeL[i], VolumeR[i]);
                        mSoundPool.setVolume(Stream1[i], VolumeL[i], VolumeR[i]);                		        			      
                    }
                    Key_enabled[i] = true;
                    if (set_midi) {
                		// 0x80 OR the channel is a note-off, sent with velocity 0.
                		midi_note[0] = (byte) (0xffffff80 | send_channel); 
                		midi_note[1] = MIDI[i]; 
                		midi_note[2] = 0;
                        packet.setData(midi_note);
		                try { socket.send(packet); } catch (IOException e) {e.printStackTrace();}
                    }
                    if (set_keypresses) {
	                    key[i].setBackground(key_image[0]); 
	                    key[i].setPadding((int) (width / 26f), 0, 0, (int) (height / 18f));
                    }
                }
            }
        }
        return false; 
    }
	/**
	 * Caches each pad's bounds for the hit test. Pads 1–4 use their own left and top, and pads 5–8
	 * are shifted down by gorno's height.
	 */
	private void getCoords() {
    	for (int i = 1; i < 5; i++) {
    		Key[i][1] = key[i].getLeft();
    		Key[i][2] = key[i].getTop();
    		Key[i][3] = key[i].getWidth();
    		Key[i][4] = key[i].getHeight();
    	}
    	voffset = gorno.getHeight();
    	for (int i = 5; i < 9; i ++) {
    		Key[i][1] = key[i].getLeft();
    		Key[i][2] = key[i].getTop() + voffset;
    		Key[i][3] = key[i].getWidth();
    		Key[i][4] = key[i].getHeight();
    	}
	}	
	/**
	 * Deletes a file, or a machine folder's plain files followed by the folder itself. update_list
	 * option 1 then drops the long-pressed entry from the list without rereading the folder.
	 */
	public void delete_file(String values) {
		if (values == null || values.isEmpty()) return;
		try {
			File f = new File(values);
			if (f.isDirectory()) {
				for (File child : f.listFiles()) { 
					if (!child.isDirectory()) {
						child.delete();
					}
				}
				f.delete();
			} else f.delete();		
			update_list(1, null, 0);
			Show_Toast(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT);
		} catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Shows a message with a no button and, when yes is 1, a yes button. Yes sets dialog_yes and
	 * calls method by name: rec_track receives ParentWindow, and the others receive the stored
	 * filename. With yes 0 the yes button is gone, so a null method is never called.
	 */
	private void dialog_box(CharSequence title, int yes, Method method) {
    	Dialog dl = new Dialog(myDrums.this, R.style.myDialog) { 
            @Override
            public void onStart() {
                super.onStart(); 
                requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	    setContentView(R.layout.dialog_box);
				hide_buttons(getWindow());
	    	} 
    	};
    	dl.setOnDismissListener(dialogInterface -> hide_buttons(getWindow()));
    	dl.show();
    	TextView txt = dl.findViewById(R.id.dialog_box_text);
    	Button btn = dl.findViewById(R.id.dialog_box_yes);
    	if (yes == 0) btn.setVisibility(View.GONE);
    	txt.setText(title);
    	try {    		
	        txt.setTypeface(Typeface.createFromAsset(getAssets(), "lcd.ttf"));
	        txt.setShadowLayer(3 * dpitopx, 0, 0, 0x9977ffff);
    	} catch (Exception e) {e.printStackTrace();}    	 
    	(dl.findViewById(R.id.dialog_box_no)).setOnClickListener(arg0 -> dl.dismiss());
    	((dl.findViewById(R.id.dialog_box_yes))).setOnClickListener(arg0 -> {
			dialog_yes = true;
			if (method.getName().equals("rec_track")) { try { method.invoke(myDrums.this, ParentWindow); } catch (Exception e) { e.printStackTrace(); } }                        
			if (method.getName().equals("delete_file")) { try { method.invoke(myDrums.this, filename); } catch (Exception e) { e.printStackTrace(); } }
			if (method.getName().equals("save_machine")) { try { method.invoke(myDrums.this, filename); } catch (Exception e) { e.printStackTrace(); } }
			if (method.getName().equals("save_track")) { try { method.invoke(myDrums.this, filename); } catch (Exception e) { e.printStackTrace(); } }
			if (method.getName().equals("save_midi")) { try { method.invoke(myDrums.this, filename); } catch (Exception e) { e.printStackTrace(); } }			
			dl.dismiss();			
		});
	}
	/**
	 * Option 0 rebuilds the list from path, and option 1 removes the entry at listitem. Icon 0 and
	 * a null pattern reuse the previous call's values, so the first call must supply them.
	 */
	@SuppressLint("InflateParams")
	private void update_list(int opt, String[] pattern, int icon) {
		if (icon == 0) icon = old_icon; if (pattern == null) pattern = old_pattern;
		if (opt == 0) {
			listitems = new ArrayList<>();
		    File home = new File(path);
		    File[] listFiles = home.listFiles();
			// A "../" entry appears only below the two root folders, so the list offers no way
			// above them.
			if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()) &&
				!path.equals(getApplicationContext().getFilesDir().getAbsolutePath()))
			    listitems.add("../");
		    for (File file : listFiles) {
                boolean correct_file = false;
                for (String item : pattern) {
					if (file.getName().toLowerCase().endsWith(item)) correct_file = true;
				}
				// In the app's folder, only matching names are listed, and extra checks drop .wav
				// or .smp names for some patterns.
				if (!SD) {
					if (pattern[0].equals(".smp") && file.getName().endsWith(".wav")) correct_file = false;
	                if (pattern[0].equals(".trk") && file.getName().endsWith(".smp")) correct_file = false;
	                if (pattern[0].equals(".mid") && file.getName().endsWith(".smp")) correct_file = false;
					if (correct_file) listitems.add(file.getName());
				} else {
	        		// On external storage every folder is listed. A folder whose name matches the
	        		// pattern, such as a saved .mcn machine, shows plainly and can be chosen;
	        		// other folders get a "/" prefix and are entered on click.
	        		if (file.isDirectory()) listitems.add((correct_file) ? file.getName() : "/" + file.getName());
	        		else if (correct_file) listitems.add(file.getName());
				}
		    }		    
		    // '.' and '/' sort before digits and letters, so "../" and folder entries usually head
		    // the list.
		    Collections.sort(listitems, String::compareToIgnoreCase);
		    final int icon_ = icon;
		    // Rows show the browse icon, except back and folder entries, which get their own
		    // icons.
		    adapter = new ArrayAdapter<String>(this, R.layout.list_item, listitems) {   
		        @Override
		            public View getView(int position, View convertView, ViewGroup parent) {
		                View v = convertView;
		                if (v == null) v = ((LayoutInflater) (getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.list_item, parent, false);
		                TextView tv = (TextView) v;
		                tv.setText(listitems.get(position));
		                tv.setCompoundDrawablesWithIntrinsicBounds(icon_, 0, 0, 0);
		                if (listitems.get(position).startsWith("../")) tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back, 0, 0, 0);
				        if (listitems.get(position).startsWith("/")) tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder, 0, 0, 0);
		                return v;
		            }
		        };
		    list.setAdapter(adapter); 
		}
		if (opt == 1) {
			listitems.remove(listitem);
			adapter.notifyDataSetChanged();
		}
		old_icon = icon;
		old_pattern = pattern;
	}
	/**
	 * File picker for loading. Tapping a file dismisses the dialog and invokes method with the
	 * full path; back and folder entries navigate, and a long press offers to delete a matching
	 * file.
	 */
	private void dialog_load(CharSequence title, final String[] pattern, final int icon, Method method) { 
    	final Dialog dl = new Dialog(myDrums.this, R.style.myDialog) { 
            @Override
            public void onStart() {
                super.onStart(); 
                requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	    setContentView(R.layout.dialog_load);
				hide_buttons(getWindow());
	    	} 
    	};
    	dl.setOnDismissListener(dialogInterface -> hide_buttons(getWindow()));
    	dl.show();
    	list = dl.findViewById(R.id.dialog_load_list);
    	CheckBox ref_list = dl.findViewById(R.id.dialog_load_sdcard);
    	TextView txt = dl.findViewById(R.id.dialog_load_text);
    	txt.setText(title);
    	ref_list.setChecked(SD);
    	try {    		
	        txt.setTypeface(Typeface.createFromAsset(getAssets(), "lcd.ttf"));
	        txt.setShadowLayer(3 * dpitopx, 0, 0, 0x9977ffff);
	    } catch (Exception e) {e.printStackTrace();}
    	(dl.findViewById(R.id.dialog_load_close)).setOnClickListener(arg0 -> dl.dismiss());
    	update_list(0, pattern, icon);    		
    	// Without read permission, the request is made and this click returns.
    	// onRequestPermissionsResult then refreshes the list or turns SD off.
    	ref_list.setOnClickListener(view -> {
			SD = ref_list.isChecked();
			if (ContextCompat.checkSelfPermission(myDrums.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(myDrums.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1235); return;
			}
			if (SD) path = Environment.getExternalStorageDirectory().getAbsolutePath();
			else path = getApplicationContext().getFilesDir().getAbsolutePath(); update_list(0, pattern, icon);
		});
    	list.setOnItemClickListener((arg0, arg1, arg2, arg3) -> {
			if (listitems.get(arg2).startsWith("../")) {
			    // Drops the last path segment, so /a/b becomes /a.
			    path = path.substring(0, path.lastIndexOf("/"));
				update_list(0, pattern, icon);	
			} else if (listitems.get(arg2).startsWith("/")) {
			    // Folder entries keep their "/" prefix, so appending the entry gives a valid path.
			    path += listitems.get(arg2);
				update_list(0, pattern, icon);				
			} else {
				dl.dismiss();
                try { method.invoke(myDrums.this, path + "/" + (listitems.get(arg2))); } catch (Exception e) { e.printStackTrace(); }
			}
		});
		list.setOnItemLongClickListener((arg0, arg1, arg2, arg3) -> {
			listitem = arg2;
			boolean correct_file = false;
			for (String item : pattern) {
				if (listitems.get(arg2).toLowerCase().endsWith(item)) correct_file = true;
			}
			// Only names matching the pattern can be deleted; the path is kept in filename for the
			// confirmation's callback.
			if (correct_file) { filename = path + "/" + listitems.get(arg2); try { dialog_box("Delete file?", 1, myDrums.class.getMethod("delete_file", String.class)); } catch (NoSuchMethodException e) { e.printStackTrace(); } }
			return true;
		});
	}	
	/**
	 * Copies every plain file in the chosen machine folder into the app's files folder, replacing
	 * files with the same name, then switches to the custom machine and applies it. A chosen path
	 * that is not a folder copies nothing, but the method still switches.
	 */
	public void load_machine(String values) {
		try {
		    File f = new File(values);
		    if (f.isDirectory()) {
		        for (File child : f.listFiles()) 
		            if (!child.isDirectory()) copy_file(f.getAbsolutePath() + "/" + child.getName(), getApplicationContext().getFilesDir().getAbsolutePath() + "/" + child.getName());
		    }
		} catch (Exception e) { e.printStackTrace(); Show_Toast(getApplicationContext(), "Load failed", Toast.LENGTH_SHORT); return; }
		// lastPatch is set to match so the next onResume does not reload; use_machine below
		// already does.
		lastPatch = 12;
		instrument = 12;
		(mRadio1).setChecked(true);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		editor.putString("set_patch", instrument + "");
		editor.commit();
		use_machine(); Show_Toast(getApplicationContext(), "Loaded", Toast.LENGTH_SHORT); 
	}
	/**
	 * Copies in 4096-byte blocks and overwrites the target; errors are only printed.
	 */
	public static void copy_file(String from, String to) {
		try {
		    File f_in = new File(from);
		    File f_out = new File(to);	
		    InputStream in = new FileInputStream(f_in);
		    OutputStream out = new FileOutputStream(f_out, false);
		    byte[] buf = new byte[4096];
		    int len;
		    while ((len = in.read(buf)) > 0) { out.write(buf, 0, len); }
		    in.close(); out.close();
		} catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Replaces the four track arrays with ones read from a file written by save_track, in the same
	 * order. Files over 48000 bytes are refused before reading; four 1000-entry arrays take about
	 * 24 KB. Only long and float arrays may be deserialized.
	 */
	public void load_track(String values) {    		
		FileInputStream fileIn = null;
		try {
			File f = new File(values);
		    if (f.length() > 48000) {Show_Toast(getApplicationContext(), "Invalid track file", Toast.LENGTH_SHORT); return; }
		    fileIn = new FileInputStream(f); 
		    ObjectInputStream in = openArrayStream(fileIn, long[].class, float[].class); 
		    Track_Time = (long[]) in.readObject(); 
		    Track_TimeOff = (long[]) in.readObject(); 
		    Track_Note = (float[]) in.readObject();
		    Track_Volume = (float[]) in.readObject();
		    in.close();
		    Show_Toast(getApplicationContext(), "Loaded", Toast.LENGTH_SHORT);
		} catch (Exception e) {e.printStackTrace(); Show_Toast(getApplicationContext(), "Load failed", Toast.LENGTH_SHORT);
			try { if (fileIn != null) fileIn.close(); } catch (IOException e1) { e1.printStackTrace(); }}
	}
	/**
	 * Deserializer that resolves only the classes named in allowed and throws
	 * InvalidClassException for any other class in the stream.
	 */
	private static ObjectInputStream openArrayStream(InputStream stream, final Class<?>... allowed) throws IOException {
		return new ObjectInputStream(stream) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				for (Class<?> c : allowed) if (c.getName().equals(desc.getName())) return super.resolveClass(desc);
				throw new InvalidClassException(desc.getName(), "Unexpected class in file");
			}
		};
	}
	/**
	 * Lists a MIDI file's track chunks by name, then, on a tap, converts the chosen chunk's
	 * note-on and note-off events into track entries. tick_div converts file ticks to milliseconds
	 * using the first tempo event found, or 500000 µs per quarter note if there is none.
	 */
	@SuppressLint("InflateParams")
	public void load_midi(String values) {		
		int tick_div;
		int tracks = 0;
		int[] startTrack = new int[16], endTrack = new int[16];
		String[] mtracks = new String[16];
    	final Dialog dl = new Dialog(myDrums.this, R.style.myDialog) { 
            @Override
            public void onStart() {
                super.onStart(); 
                requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	    setContentView(R.layout.dialog_tracks);}};
    	dl.setOnDismissListener(dialogInterface -> hide_buttons(getWindow()));
    	dl.show();
    	list = dl.findViewById(R.id.dialog_tracks_list);
    	TextView txt = dl.findViewById(R.id.dialog_tracks_text);
    	txt.setText("Select MIDI track");
    	try {    		
	        txt.setTypeface(Typeface.createFromAsset(getAssets(), "lcd.ttf"));
	        txt.setShadowLayer(3 * dpitopx, 0, 0, 0x9977ffff);
	    } catch (Exception e) {e.printStackTrace();}
    	dl.findViewById(R.id.dialog_tracks_close).setOnClickListener(arg0 -> dl.dismiss());
		byte[] data;
		try {
			FileInputStream fin = new FileInputStream(values);
			data = new byte[(int) (new File(values)).length()];
		    fin.read(data);
		    fin.close();
		    // ISO-8859-1 gives one char per byte, so string indexes are byte offsets.
		    String test = new String(data, StandardCharsets.ISO_8859_1);
			if (test.length() < 12) throw new IOException();
			// The header's division field, bytes 12 and 13 read big-endian, with the top bit
			// cleared.
			int ppqn = ((data[12] & 0xFF) << 8) + (data[13] & 0xFF);
			ppqn &= 0x7fff;
			int tempo;
			// Finds the first tempo meta event, FF 51 03, and reads its three-byte value in
			// microseconds per quarter note.
			int tempoPosition = test.indexOf(new String(new byte[]{-1, 81, 3}, StandardCharsets.ISO_8859_1));
			if (tempoPosition == -1) tempo = 500000;
			else tempo = ((data[tempoPosition+3] & 0xFF) << 16) + 
						 ((data[tempoPosition+4] & 0xFF) << 8) + 
							   (data[tempoPosition+5] & 0xFF);
		    // Milliseconds per tick, rounded: tempo 500000 with 96 ticks per quarter gives 5.2, so
		    // 5.
		    tick_div = Math.round((float)tempo / ppqn / 1000f);
		    // track chunks are located by their "MTrk" markers
		    int position = 0;
		    // tracks counts up from 1. Each marker found sets startTrack[tracks], and the byte
		    // three before it ends the previous chunk. The final failed search ends the last chunk
		    // at the file's end. Markers at offsets 14 and 40 give tracks 3, with chunk 1 spanning
		    // 14–37 and chunk 2 running from 40 to the end.
		    do {
		    	tracks ++;
		    	position ++;
		    	position = test.indexOf("MTrk", position);
		    	if (tracks == 0 && position == -1) throw new IOException();
		    	startTrack[tracks] = position;
		    	endTrack[tracks-1] = position-3;
			} while (tracks <= 14 && position != -1);
	    	endTrack[tracks-1] = test.length();
			for (int i = 1; i < tracks; i++) {
				String mname = test.substring(startTrack[i], endTrack[i]);
				// Looks for a track-name meta event, FF 03; the byte after it is the name's
				// length, and the name follows.
				int index = mname.indexOf(new String(new byte[]{-1, 3}, StandardCharsets.ISO_8859_1));
				if (index == -1) mtracks[i] = "Track " + (i);
				else mtracks[i] = mname.substring(index + 3, index + 3 + mname.charAt(index + 2));
			}
		} catch (Exception e) { dl.dismiss(); e.printStackTrace(); Show_Toast(getApplicationContext(), "Load failed", Toast.LENGTH_SHORT); return; }
		final List<String> list_ = new ArrayList<>();
		// Chunk numbers start at 1, so list position p is chunk p + 1.
		for (int i = 1; i < tracks; i++) list_.add(mtracks[i]);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, list_) {   
	        @Override
	            public View getView(int position, View convertView, ViewGroup parent) {
	                View v = convertView;
	                if (v == null) {
	                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                    v = vi.inflate(R.layout.list_item, parent, false);
	                }	
	                TextView tv = (TextView) v;
	                tv.setText(list_.get(position));
					tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);			                    
	                return v;
	            }
		        };
	    list.setAdapter(adapter); 
	    // Clears the track, then scans the chosen chunk byte by byte for note-on (high nibble 9)
	    // and note-off (high nibble 8) status bytes.
	    list.setOnItemClickListener((arg0, arg1, arg2, arg3) -> {
			long time_ = 2; float note = 0;
			boolean empty = true;
        	for (int i = 0; i < 1000; i++) { Track_Time[i] = 0L; Track_TimeOff[i] = 0L; Track_Note[i] = 0f; Track_Volume[i] = 0f; }		            
			int track = 0;
			for (int i = startTrack[arg2 + 1]; i < endTrack[arg2 + 1]; i++) {
				if (((int)data[i] & 0xFF) >> 4 == 9) { 
		            byte help = data[i - 2];	
		            // The delta comes from the two bytes before the status. If the first has its
		            // top bit set, both are used, so 0x81 0x10 gives 272 ticks; otherwise only the
		            // byte just before counts. With tick_div 5, those 272 ticks add 1360 ms.
		            int delta = ((int)help & 0xFF) > 127 ? ((int)help & 0xFF & 127) << 8 | ((int)data[i - 1] & 0xFF) : (int)data[i - 1] & 0xFF;
		            int notes = (int)data[i + 1] & 0xFF;
		            int velics = (int)data[i + 2] & 0xFF;
		            // Times accumulate from 2 ms, so the first event is never 0, which would end
		            // the track, nor 1, which marks a generated track.
		            time_ += (delta * tick_div);
		            Track_Time[track] = time_;
		            Track_TimeOff[track] = 2L; 
	            	// A note that matches no pad keeps the previous match, or 0 before any match;
	            	// playback ignores 0.
	            	for (int j = 1; j < 9; j++) if (notes == MIDI_[j]) note = Note_Backup[j];
	            	Track_Note[track] = note;
	            	Track_Volume[track] = (float)velics / 127;
		            // Velocity 0 is treated as a note-off.
		            if (velics == 0) Track_TimeOff[track] = 1L; 
		            track++;
		            empty = false;
				}
				if (((int)data[i] & 0xFF) >> 4 == 8) {
		            byte help = data[i - 2];
		            int delta = ((int)help & 0xFF) > 127 ? ((int)help & 0xFF & 127) << 8 | ((int)data[i - 1] & 0xFF) : (int)data[i - 1] & 0xFF;
		            int notes = (int)data[i + 1] & 0xFF;
		            time_ += (delta * tick_div);
		            Track_Time[track] = time_;
		            Track_TimeOff[track] = 1L; 
	            	for (int j = 1; j < 9; j++) if (notes == MIDI_[j]) note = Note_Backup[j];
	            	Track_Note[track] = note;
	            	Track_Volume[track] = 0f;
		            track++;
				}				
				// Stops at 998 entries; the cleared entries after them supply the 0 end marker.
				if (track >= 998) break;
			}
			dl.dismiss();
			// Only note-ons count, so a chunk holding only note-offs is reported empty.
			if (empty) {Show_Toast(getApplicationContext(), "Empty track", Toast.LENGTH_SHORT); return; }
            Show_Toast(getApplicationContext(), "Loaded", Toast.LENGTH_SHORT);
		});
		dl.findViewById(R.id.dialog_tracks_close).setOnClickListener(arg0 -> dl.dismiss());
	}
	/**
	 * File picker for saving. Tapping a file copies its name into the edit box, and the save
	 * button checks the name, adds the extension and invokes method with the full path.
	 */
	private void dialog_save(CharSequence title, final String[] pattern, final int icon, Method method) {
    	final Dialog dl = new Dialog(myDrums.this, R.style.myDialog) { 
            @Override
            public void onStart() {
                super.onStart(); 
                requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	    setContentView(R.layout.dialog_save);
				hide_buttons(getWindow());
	    	} 
    	};
    	dl.setOnDismissListener(dialogInterface -> hide_buttons(getWindow()));
    	dl.show();
    	list = dl.findViewById(R.id.dialog_save_list);
    	CheckBox ref_list = dl.findViewById(R.id.dialog_save_sdcard);
    	TextView txt = dl.findViewById(R.id.dialog_save_text);
    	txt.setText(title);
    	ref_list.setChecked(SD);
    	try {
	        txt.setTypeface(Typeface.createFromAsset(getAssets(), "lcd.ttf"));
	        txt.setShadowLayer(3 * dpitopx, 0, 0, 0x9977ffff);
		} catch (Exception e) {e.printStackTrace();}
    	final EditText editexit = dl.findViewById(R.id.dialog_save_filename);
    	try {    		
	        editexit.setTypeface(Typeface.createFromAsset(getAssets(), "lcd.ttf"));
	        editexit.setShadowLayer(2 * dpitopx, 0, 0, 0x9977ffff);
    	} catch (Exception e) {e.printStackTrace();}    	
    	final Button btn = (Button) dl.findViewById(R.id.dialog_save_save);
    	// Enter from a key event hides the keyboard and presses save.
    	editexit.setOnEditorActionListener((v, actionId, event) -> {
			if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				btn.performClick();
			}
			return false;
		});
    	(dl.findViewById(R.id.dialog_save_close)).setOnClickListener(arg0 -> dl.dismiss());
    	update_list(0, pattern, icon);    		
    	ref_list.setOnClickListener(view -> {
			SD = ref_list.isChecked();
			if (ContextCompat.checkSelfPermission(myDrums.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(myDrums.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1235); return;
			}
			if (SD) path = Environment.getExternalStorageDirectory().getAbsolutePath();
			else path = getApplicationContext().getFilesDir().getAbsolutePath(); update_list(0, pattern, icon);
		});
    	list.setOnItemClickListener((arg0, arg1, arg2, arg3) -> {
    		if (listitems.get(arg2).startsWith("../")) {
			    path = path.substring(0, path.lastIndexOf("/"));
				update_list(0, pattern, icon);	
			} else if (listitems.get(arg2).startsWith("/")) {
			    path += listitems.get(arg2);
				update_list(0, pattern, icon);				
			} 
    		else editexit.setText(listitems.get(arg2));
		});
		list.setOnItemLongClickListener((arg0, arg1, arg2, arg3) -> {
			listitem = arg2;
			boolean correct_file = false;
			for (String item : pattern) {
				if (listitems.get(arg2).toLowerCase().endsWith(item)) correct_file = true;
			}
			if (correct_file) { filename = path + "/" + listitems.get(arg2); try { dialog_box("Delete file?", 1, myDrums.class.getMethod("delete_file", String.class)); } catch (NoSuchMethodException e) { e.printStackTrace(); } }
			return true;
		});
    	btn.setOnClickListener(arg0 -> {
			String item = editexit.getText().toString();
			// Refuses an empty name, a name that is a single non-word character, or a name
			// containing a slash or backslash.
			if (item.length() == 0 || item.matches("\\W") || item.contains("/") || item.contains("\\")) {
				dialog_box("Invalid filename", 0, null);
				return;
			} else if (!item.toLowerCase().endsWith(pattern[0])) item += pattern[0];
			dl.dismiss();
            try { method.invoke(myDrums.this, path + "/" + item); } catch (Exception e) { e.printStackTrace(); }
		}); 
	}
	/**
	 * Saves the custom machine as a folder holding copies of the app's plain files. Nothing is
	 * saved unless at least one .cfg file is there. When saving to external storage without write
	 * permission, the request is made, and onRequestPermissionsResult calls this again with the
	 * stored filename.
	 */
	public void save_machine(String filename_) {
		File[] files = new File(getApplicationContext().getFilesDir().getAbsolutePath()).listFiles();
		boolean empty = true;
		for (File file : files) { if (!file.isDirectory()) if (file.getName().toLowerCase().endsWith(".cfg")) {empty = false; break; }}
		if (empty) {
			dialog_box("Empty machine", 0, null); 
			return;
		} else filename = filename_;
		if (SD) if (ContextCompat.checkSelfPermission(myDrums.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(myDrums.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1236); return;
		}
		try {
			File f = new File(filename_);
			// An existing target needs confirmation. The dialog calls this again with dialog_yes
			// set, and this line clears it.
			if (f.exists() && !dialog_yes) {
		        dialog_box("Overwrite file?", 1, myDrums.class.getMethod("save_machine", String.class));
				return;
			} else dialog_yes = false;
			// The machine becomes a folder with the chosen name, which the load dialog lists as a
			// single entry.
			f.mkdirs();
			for (File child : new File(getApplicationContext().getFilesDir().getAbsolutePath()).listFiles()) {
				if (!child.isDirectory()) copy_file(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + child.getName(), f.getAbsolutePath() + "/" + child.getName());
			}
			Show_Toast(getApplicationContext(), "Saved", Toast.LENGTH_SHORT);
		} catch (Exception e) { e.printStackTrace(); Show_Toast(getApplicationContext(), "Save failed", Toast.LENGTH_SHORT); }
	}
	/**
	 * Serializes the four track arrays in the order load_track reads them, after the same empty,
	 * permission and overwrite checks as the machine save.
	 */
	public void save_track(String filename_) {
		if (Track_Time[0] == 0L) {
			dialog_box("No active track", 0, null); 
			return;
		} else myDrums.filename = filename_;
		if (SD) if (ContextCompat.checkSelfPermission(myDrums.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(myDrums.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1237); return;
		}
		try {
			if ((new File(filename_)).exists() && !dialog_yes) {
		        dialog_box("Overwrite file?", 1, myDrums.class.getMethod("save_track", String.class));
				return;
			} else dialog_yes = false;
			FileOutputStream fileOut = new FileOutputStream(filename_, false); 
			ObjectOutputStream out = new ObjectOutputStream(fileOut); 
			out.writeObject(Track_Time); 
			out.writeObject(Track_TimeOff); 
			out.writeObject(Track_Note); 
			out.writeObject(Track_Volume); 
			out.close();
			Show_Toast(getApplicationContext(), "Saved", Toast.LENGTH_SHORT);				
		} catch (Exception e) { e.printStackTrace(); Show_Toast(getApplicationContext(), "Save failed", Toast.LENGTH_SHORT); }
	} 
	/**
	 * Writes the track as a one-track MIDI file: fixed header bytes, a two-byte track length,
	 * fixed setup bytes, then four bytes per event and the closing bytes in endtrack.
	 */
	public void save_midi(String filename_) {
		final byte[] endtrack = {1, -1, 47, 0};
		final byte[] header_norm = {0x4D, 0x54, 0x68, 0x64, 0x00, 0x00, 0x00, 0x06, 
				0x00, 0x00, 0x00, 0x01, 0x00, 0x10, 0x4D, 0x54, 0x72, 0x6B, 0x00, 0x00};
		final byte[] bpmheader = {0, -1, 81, 3, 7, -95, 32, 0, -1, 89, 2, 0, 0, 0, -1, 88, 4, 4, 2, 48, 8, 0, -64};
		int size, i;		
		if (Track_Time[0] == 0L) { 
			dialog_box("No active track", 0, null); 
			return;
		} else myDrums.filename = filename_;
		if (SD) if (ContextCompat.checkSelfPermission(myDrums.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(myDrums.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1238); return;
		}		
		try {
			if ((new File(filename_)).exists() && !dialog_yes) { 
                dialog_box("Overwrite file?", 1, myDrums.class.getMethod("save_midi", String.class)); 
				return;
			} else dialog_yes = false;
			i = 0;
			// 28 counts the 23 setup bytes, the single 0 written after them and the 4 closing
			// bytes; each event adds 4.
			size = 28;
			// Skips a generated track's header entry at index 0.
			if (Track_Time[0] == 1L) i = 1;
			for (int j = i; j < 1000; j++) {
				// Counting stops where writing stops: at time 0 when last_pat is 0; otherwise also
				// at a closing entry whose TimeOff is 0.
				if (last_pat == 0) { if (Track_Time[j] == 0L) break; }
				else if (Track_Time[j] < 1 || Track_TimeOff[j] < 1) break;
				size += 4;
			}
	        FileOutputStream writer = new FileOutputStream(filename_, false);
	        writer.write(header_norm);        
		    // OutputStream.write keeps only the low 8 bits, so these lines write the length's high
		    // byte, then its low byte.
		    writer.write(size >> 8);
		    writer.write(size);
		    writer.write(bpmheader);
		    writer.write(0);
		    for (int j = i; j < 1000; j++) {
				if (last_pat == 0) { if (Track_Time[j] == 0L) break; }
				else if (Track_Time[j] < 1 || Track_TimeOff[j] < 1) break;
				// The delta in ticks is the gap in milliseconds divided by 30, clamped to one
				// byte: a 125 ms gap gives 4, and gaps over about 3.8 s give 127.
				int tick = 0; if (j > 0) tick = Math.round((Track_Time[j] - Track_Time[j - 1]) / (30f));
				if (tick < 0) tick = 0; if (tick > 127) tick = 127;
				writer.write(tick);
				// Note-on 0x99 or note-off 0x89, both on the channel with index 9.
				if (Track_TimeOff[j] > 1L) writer.write(0x99); else if (Track_TimeOff[j] == 1) writer.write(0x89);
				// Writes the MIDI_ number of the pad whose Note_Backup equals the entry's note.
				for (int k = 1; k < 9; k++) if (Track_Note[j] == Note_Backup[k]) writer.write(MIDI_[k]);                  
				// Velocity is 127 × volume, capped at 127. Note-offs recorded by onTouch carry
				// volume 0.
				writer.write((int)(127 * ((Track_Volume[j] > 1) ? 1 : Track_Volume[j])));
		    }
		    writer.write(endtrack);
			writer.flush(); writer.close();
			Show_Toast(getApplicationContext(), "Saved", Toast.LENGTH_SHORT);				
		} catch (Exception e) { e.printStackTrace(); Show_Toast(getApplicationContext(), "Save failed", Toast.LENGTH_SHORT); }		
	}                  
    /**
     * Writes the twelve pad arrays to machine.cfg in the app's files folder; read_machine must
     * read them back in exactly this order and with these types.
     */
    public static void gen_config() {
    	try {
			File f = new File (mContext.getFilesDir() +  "/machine.cfg");					
		    FileOutputStream fileOut = new FileOutputStream(f, false); 
		    ObjectOutputStream out = new ObjectOutputStream(fileOut); 
		    out.writeObject(pad_text); 
		    out.writeObject(pad_volume); out.writeObject(pad_level); out.writeObject(pad_tuning); out.writeObject(pad_panning);
		    out.writeObject(pad_sound); out.writeObject(pad_effect2); out.writeObject(pad_effect3); out.writeObject(pad_effect1);
		    out.writeObject(pad_style); out.writeObject(pad_typeface); out.writeObject(pad_delay);
		    out.close();
		} catch (Exception e) {e.printStackTrace();}		
    }
	/**
	 * Reads machine.cfg back, accepting only String, float and int arrays. On any failure it
	 * returns to the instrument used before the editor was opened and applies that preset.
	 */
	private void read_machine()	{
		try {
		    File f = new File (mContext.getFilesDir() +  "/machine.cfg");
		    FileInputStream fileIn = new FileInputStream(f); 
		    ObjectInputStream in = openArrayStream(fileIn, String[].class, float[].class, int[].class); 
			pad_text = (String[]) in.readObject();
			pad_volume = (float[]) in.readObject(); pad_level = (float[]) in.readObject(); pad_tuning = (float[]) in.readObject(); 
			pad_panning = (int[]) in.readObject();  pad_sound = (int[]) in.readObject(); pad_effect2 = (int[]) in.readObject(); 
			pad_effect3 = (int[]) in.readObject(); pad_effect1 = (int[]) in.readObject(); pad_style = (int[]) in.readObject();
			pad_typeface = (int[]) in.readObject(); pad_delay = (int[]) in.readObject(); 
			in.close();
  		} catch (Exception e) { 
  			e.printStackTrace(); 
  			instrument = old_instrument; mRadio.setChecked(true); 
  			use_machine();
		}				
	}
	/**
	 * Sets every pad from machine.cfg when instrument is 12, or from the preset bank otherwise,
	 * then redraws and reloads the samples in the background.
	 */
	private void use_machine() {
	    if (instrument == 12) { //custom
	    	read_machine();
	    } else { //from preset
			pad_text[1] = pad_text[2] = pad_text[3] = pad_text[4] = pad_text[5] = pad_text[6] = pad_text[7] = pad_text[8] = "";
			for (int i = 1; i < 9; i++) {
				pad_volume[i] = 1f;
				pad_level[i] = after_level;
	            pad_tuning[i] = 1f;
	            pad_panning[i] = 100;
	            // Preset sample index: instrument 2, pad 3 gives 19.
	            pad_sound[i] = instrument * 8 + i; 
	            pad_effect1[i] = effect1;
	            pad_effect2[i] = effect2;
	            pad_effect3[i] = effect3;
	            pad_delay[i] = delay;
			}
	    }
	    redraw();
        // Runs on AsyncTask's default serial executor, unlike the playback and slide tasks.
        new load().execute();
	}
   	/**
   	 * Slides the menu open from 0 to 65 dp, or closed from 65 dp to 0, fading alpha between
   	 * roughly 0.3 and 0.95.
   	 */
   	private class slide_task extends AsyncTask<String, Void, Void> {
	    @Override
	    protected Void doInBackground(String... arg0) {
			// Runs on a pool thread; the shared params object is applied on the UI thread by
			// sUpdate, and each alpha step is posted there too.
			params = (FrameLayout.LayoutParams) Menu.getLayoutParams();             		
            // Acts only at rest. While another slide is midway, the height matches neither end, so
            // this run does nothing.
            if (params.height == 0 || params.height == (int)(65 * dpitopx)) {
    			Thread.currentThread().setPriority(Thread.MAX_PRIORITY); 
           		if (params.height == 0) { 
	        		// Steps by the density in whole dp, so density 3 opens in 22 steps of 3 dp.
	        		for (int i = 0; i < 66; i += Math.max(1, (int) dpitopx)) { 
	           			params.height = (int) (i * dpitopx);
	           			sHandler.post(sUpdate); 
	      					final float alpha = (i / 100f) + .3f; sHandler.post(() -> Menu.setAlpha(alpha));
	        		    // The sleep grows with height, i × 0.2 ms, so the step at 63 dp waits 12
	        		    // ms.
	        		    try { Thread.sleep((int) (i * 2f / 10)); } catch (InterruptedException e) { e.printStackTrace(); }
	        		}
	        		params.height = (int) (65 * dpitopx);
           		} else {
	        		for (int i = 65; i > 0; i -= Math.max(1, (int) dpitopx)) {
	           			params.height = (int) (i * dpitopx); 
	        			sHandler.post(sUpdate); 
    					final float alpha = (i / 100f) + .3f; sHandler.post(() -> Menu.setAlpha(alpha));
	        		    try { Thread.sleep((int) (i * 2f / 10)); } catch (InterruptedException e) { e.printStackTrace(); }
	        		}
	        		params.height = 0;
	           	}     
            }
            return null;
		}    
	}
   	/**
   	 * Replays the track in real time on a pool thread. Each note-on plays its pad with the pad's
   	 * effects and can light the pad and send MIDI; each note-off applies the release level. The
   	 * wait between entries is a busy loop on the clock.
   	 */
   	private class play_track_task extends AsyncTask<String, Void, Void> {
		/**
		 * ms is the clock time when the current entry started, and delay is the gap to the next
		 * entry.
		 */
		long ms, delay;
   		@Override
   		protected Void doInBackground(String... arg0) {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);  			
            // Plays until the 0 end marker, or until stop_track clears playing_track or a new
            // task replaces this one. onPostExecute then calls stop_track to reset buttons,
            // counter and clock, unless playback was already stopped.
            while (Track_Time[Track_Counter] != 0L) {
            	if (!playing_track || track_task != this) break;
           		ms = System.currentTimeMillis();
	            // Entries name pads by their Note_Backup value. The pad plays at its current Note
	            // rate, so tuning, vibrato and tilt all apply.
	            if (Track_TimeOff[Track_Counter] > 1L) { for (int j = 1; j < 9; j++) if (Track_Note[Track_Counter] == Note_Backup[j]) {
                    VolumeL_[j] = pad_volume[j] * Track_Volume[Track_Counter] * ((pad_panning[j] <= 100) ? 1 : (200 - pad_panning[j]) / 100f);
                    VolumeR_[j] = pad_volume[j] * Track_Volume[Track_Counter] * ((pad_panning[j] >= 100) ? 1 : (pad_panning[j]) / 100f);
                    VolumeL[j] = VolumeL_[j] * volume;
                    VolumeR[j] = VolumeR_[j] * volume;
                    try {  
                        switch(pad_effect2[j]){
                        case 4: Stream[j] = playSound(j, Note[j], VolumeL[j] * .9f, 0); Stream1[j] = playSound(j, Note[j] + (Note[j] * .02f), 0, VolumeR[j] * .9f); break;
                        case 3: Stream[j] = playSound(j, Note[j], VolumeL[j] * .6f, VolumeR[j] * .6f); Stream1[j] = playSound(j, Note[j] + (Note[j] * .0025f), VolumeL[j] * .6f, VolumeR[j] * .6f); break;
                        case 2: Stream[j] = playSound(j, Note[j], VolumeL[j], VolumeR[j]); dHandler.postDelayed(new play_delay_(j, Note[j], VolumeL[j], VolumeR[j]), pad_delay[j]); 
                            dHandler.postDelayed(new play_delay__(j, Note[j], VolumeL[j], VolumeR[j]), pad_delay[j] * 2); break;
                        case 1: Stream[j] = playSound(j, Note[j], VolumeL[j], VolumeR[j]); dHandler.postDelayed(new play_delay_(j, Note[j], VolumeL[j], VolumeR[j]), 83); 
                            dHandler.postDelayed(new play_delay__(j, Note[j], VolumeL[j], VolumeR[j]), 181); break;
	        	        default: Stream[j] = playSound(j, Note[j], VolumeL[j], VolumeR[j]); break;
	        	        }
					} catch (Exception e) { e.printStackTrace(); }
	            	// Views may be changed only on the UI thread, so pressing and releasing are
	            	// posted.
	            	if (set_keypresses) mHandler.post(new Press(j));
	                if (set_midi) {
                		midi_note[0] = (byte) (0xffffff90 | send_channel); 
                		midi_note[1] = MIDI[j]; 
                		midi_note[2] = (byte) (pad_volume[j] * 127 * Track_Volume[Track_Counter]);
                        packet.setData(midi_note);
		                try { socket.send(packet); } catch (IOException e) {e.printStackTrace();}
	                }   
	            }          
            }
	            else if (Track_TimeOff[Track_Counter] == 1L) { for (int j = 1; j < 9; j++) if (Track_Note[Track_Counter] == Note_Backup[j]) {
	            if (pad_level[j] != 1f){
                    VolumeL_[j] = VolumeL_[j] * pad_level[j];
                    VolumeR_[j] = VolumeR_[j] * pad_level[j];
                    VolumeL[j] = VolumeL_[j] * volume;
                    VolumeR[j] = VolumeR_[j] * volume;      		              
                    mSoundPool.setVolume(Stream[j], VolumeL[j], VolumeR[j]);
                    mSoundPool.setVolume(Stream1[j], VolumeL[j], VolumeR[j]);
                }
                if (set_keypresses) mHandler.post(new UnPress(j));
                if (set_midi) {
                		midi_note[0] = (byte) (0xffffff80 | send_channel); 
                		midi_note[1] = MIDI[j]; 
                		midi_note[2] = 0;
                        packet.setData(midi_note);
		                try { socket.send(packet); } catch (IOException e) {e.printStackTrace();}
                    }
                }
            }
            	// Stops at 999; onPostExecute then resets the controls.
            	Track_Counter ++; if (Track_Counter >= 999) return null; 
            	// With looping on, reaching the end restarts at entry 0 and resets the clock to
            	// -1.
            	if (set_loop && Track_Time[Track_Counter] == 0L) { Track_Counter = 0; time = -1; continue; }      	
            	// Without looping, the while test now sees 0 and the loop ends.
            	if (Track_Time[Track_Counter] == 0L) continue;
           		// The gap between this entry and the next: recorded times of 1000 and 1250 ms wait
           		// 250 ms after the first entry starts.
           		delay = Track_Time[Track_Counter] - Track_Time[Track_Counter - 1];
            	// Spins on the clock instead of sleeping.
            	while (System.currentTimeMillis() < ms + delay) {}            	
            }
            return null;
		}      
   		@Override
   		protected void onPreExecute() {}
   		@Override
   		protected void onPostExecute(final Void unused) {
			if (track_task == this) stop_track(ParentWindow);
   		}
   	}
   	/**
   	 * First echo: plays the pad's +10 sample copy at a third of the left level and an eighth of
   	 * the right, at a lower priority than the direct hit.
   	 */
   	public final static class play_delay_	implements Runnable { 
   		private float rate;
   		private int sample;
   		private float volumeL, volumeR;  
	   	play_delay_(int sample, float rate, float volumeL, float volumeR) { 
	   		this.sample = sample + 10;
	   		this.rate = rate; 
	   		this.volumeL = volumeL;
	   		this.volumeR = volumeR;	 
	   	}	   
    	public void run() { 
        	playSound_(sample, rate, volumeL / 3f, volumeR / 8f);
	    }
	    
    }
   	/**
   	 * Second echo: plays the +20 copy at 1/36 of the left level and 1/12 of the right, with
   	 * priority 0.
   	 */
   	public final static class play_delay__ implements Runnable { 
   		private float rate;
   		private int sample;
   		private float volumeL, volumeR;  
	   	play_delay__(int sample, float rate, float volumeL, float volumeR) { 
	   		this.sample = sample + 20;
	   		this.rate = rate; 
	   		this.volumeL = volumeL;
	   		this.volumeR = volumeR;	    		
	   	}	   
    	public void run() {    	
        	playSound__(sample, rate, volumeL / 36f, volumeR / 12f);
	    }	    
    }
	/**
	 * Posted from playback to draw a pad as pressed, buzzing too if vibration is on.
	 */
	final class Press implements Runnable {
		private int key_;
		Press(int key__) { key_ = key__; }
		public void run() { 
			if (set_vibrate) try {vibra.vibrate(vtime);} catch (Exception e) { e.printStackTrace(); } 
            key[key_].setBackground(key_image[1]);
            key[key_].setPadding((int) (width / 25.3f), 0, 0, (int) (height / 18.7f));
        }
    }
	/**
	 * Posted from playback to draw a pad as released.
	 */
	final class UnPress implements Runnable {
		private int key_;
		UnPress(int key__) { key_ = key__; }
		public void run() { 
            key[key_].setBackground(key_image[0]); 
            key[key_].setPadding((int) (width / 26f), 0, 0, (int) (height / 18f));
        }
    }
   	/**
   	 * Loads each pad's sample three times, under the keys pad, pad + 10 and pad + 20, so the
   	 * direct hit and both echoes play separate samples. pad_sound 0 takes a file name from the
   	 * samples string array and loads that file from the app's files folder; any other value loads
   	 * the raw resource.
   	 */
   	public static class load extends AsyncTask<String, Void, Void> {
    	protected void onPreExecute() {}
    	@Override
    	protected Void doInBackground(String... arg0) {	            
	        for (int i = 1; i < 9; i++) if(pad_sound[i] != 0) addSound(i, pad_sounds[pad_sound[i]]); else addSound(i, mContext.getResources().getStringArray(R.array.samples)[i]);
	        for (int i = 1; i < 9; i++) if(pad_sound[i] != 0) addSound((i + 10), pad_sounds[pad_sound[i]]); else addSound((i + 10), mContext.getResources().getStringArray(R.array.samples)[i]);
	        for (int i = 1; i < 9; i++) if(pad_sound[i] != 0) addSound((i + 20), pad_sounds[pad_sound[i]]); else addSound((i + 20), mContext.getResources().getStringArray(R.array.samples)[i]);
			return null;
	    }
		@Override
		protected void onPostExecute(final Void unused) {}
    }        
    /**
     * Plays a loaded sample once at the given rate with priority 1000 and returns the stream id.
     * It returns 0 when the key is not loaded or the pool is gone.
     */
    public static int playSound(int sample, float rate, float volumeL, float volumeR) {
        int result = 0;
        try {result = mSoundPool.play(mSoundPoolMap.get(sample), volumeL, volumeR, 1000, 0, rate);} 
        catch (Exception e) { result = 0; e.printStackTrace(); }
        return result;
    }
    /**
     * Same as playSound with priority 100; the first echo uses it.
     */
    public static int playSound_(int sample, float rate, float volumeL, float volumeR) {
        int result = 0;
        try {result = mSoundPool.play(mSoundPoolMap.get(sample), volumeL, volumeR, 100, 0, rate);} 
        catch (Exception e) { result = 0; e.printStackTrace(); }
        return result;
    }
    /**
     * Same as playSound with priority 0; the second echo uses it.
     */
    public static int playSound__(int sample, float rate, float volumeL, float volumeR) {
        int result = 0;
        try {result = mSoundPool.play(mSoundPoolMap.get(sample), volumeL, volumeR, 0, 0, rate);} 
        catch (Exception e) { result = 0; e.printStackTrace(); }
        return result;
    }
	/**
	 * Loads a sample file from the app's files folder under the given key. Loading is
	 * asynchronous, so playing the sample before it finishes may give no sound.
	 */
	public static void addSound(int index, String filename) {
		try {
			mSoundPoolMap.put(index, mSoundPool.load(mContext.getFilesDir() + "/" + filename, 1));  
		} catch (Exception e) { e.printStackTrace(); }
	}
	/**
	 * Loads a raw resource sample under the given key.
	 */
	public static void addSound(int index, int filename) {
		try {mSoundPoolMap.put(index, mSoundPool.load(mContext, filename, 1));} catch (Exception e) { e.printStackTrace(); }
	}    
	/**
	 * Creates a new empty map and a SoundPool with the given stream limit, using low-latency game
	 * attributes from API 21 and the older constructor below it. Callers release the old pool
	 * first and reload samples afterwards.
	 */
	@SuppressWarnings("deprecation")
	public static void initSounds(Context context, int streams) {
	    mContext = context;
	    mSoundPoolMap = new HashMap<>();
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        AudioAttributes attributes = new AudioAttributes.Builder()
	            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
	            .setFlags(AudioAttributes.FLAG_LOW_LATENCY)
	            .setUsage(AudioAttributes.USAGE_GAME)
	            .build();
	        mSoundPool = new SoundPool.Builder()
	            .setAudioAttributes(attributes)
	            .setMaxStreams(streams)
	            .build();
	    } else mSoundPool = new SoundPool(streams, AudioManager.STREAM_MUSIC, 0);
	}
	
	/**
	 * The Wi-Fi broadcast address is the IP with every host bit set. DhcpInfo ints store the first
	 * octet in the low byte, so the bytes are taken from the low end first.
	 */
	InetAddress getBroadcastAddress() throws IOException {
	    WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	    DhcpInfo dhcp = wifi.getDhcpInfo();
	    int bcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
	    byte[] quads = new byte[4];
	    for (int k = 0; k < 4; k++) quads[k] = (byte) ((bcast >> k * 8) & 0xff);
	    if (set_broadcast) {quads[0] = -1; quads[1] = -1; quads[2] = -1; quads[3] = -1;}
	    return InetAddress.getByAddress(quads); 
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
        // Tilt on the x axis scales the master volume around old_volume: an old volume of 0.9 with
        // x 4 and sensorv 50 gives 0.9 + 0.225 = 1.125, clamped to 1.
        volume = old_volume + event.values[0] / 8f * old_volume * ((float) sensorv / 100);
        if (volume > 1f) volume = 1f; if (volume < 0f) volume = 0f;
        if (set_midi) {
        	// Control change status 0xB0 with controller 7 and the volume scaled to 127, so a
        	// volume of 0.5 sends 63.
        	midi_note[0] = (byte) (0xffffffb0 | Byte.decode(set_channel));
        	midi_note[1] = 7;
        	midi_note[2] = (byte) ((volume * 100f * 127f) / 100f);
            packet.setData(midi_note);
            try { socket.send(packet); } catch (IOException e) {e.printStackTrace();}        	
        }
        // Pitch factor from the y axis, linear below 0 and raised to the power 1.7 above. With
        // sensorp 50, y = -5 gives 0.875 and y = 5 gives about 1.22.
        float p = event.values[1] < 0 ? 1 + event.values[1] / 20f * ((float)sensorp / 100) : (float) Math.pow((1 + event.values[1] / 20f * ((float)sensorp / 100)), 1.7f);
        // ctrla maps y from about -9.81 to 9.81 onto 1 to 127, with 64 when the device is level,
        // and ctrlm maps y's magnitude onto 0 to 127. Both are then scaled by sensorp and clamped.
        int ctrla = (int) (event.values[1] / 9.81f * 63 + 64);
        int ctrlm = (int) (Math.abs(event.values[1]) / 9.81f * 127);
        ctrla *= (float)sensorp / 100;
        ctrlm *= (float)sensorp / 100;
        if (ctrlm > 127) ctrlm = 127; if (ctrlm < 0) ctrlm = 0; if (ctrla > 127) ctrla = 127; if (ctrla < 0) ctrla = 0;
        // With vibrato set, the tilt is sent as controller 1 under status 0xB0; otherwise it goes
        // in a 0xE0 message whose second data byte is ctrla.
        if (set_vibrato) {
	        if (set_midi) {
	    		midi_note[0] = (byte) (0xffffffb0 | Byte.decode(set_channel));
	    		midi_note[1] = 1;
	    		midi_note[2] = (byte) ctrlm;
	            packet.setData(midi_note);
	            try { socket.send(packet); } catch (IOException e) {e.printStackTrace();}
	        }
        } else {
	        if (set_midi) {
	    		midi_note[0] = (byte) (0xffffffe0 | Byte.decode(set_channel));
	    		midi_note[1] = 0;
	    		midi_note[2] = (byte) ctrla;
	            packet.setData(midi_note);
	            try { socket.send(packet); } catch (IOException e) {e.printStackTrace();}
	        }        	
        }
        // Every pad's rate follows the tilt, clamped to 0.5–2. When tick is true, the tremolo is
        // in its quiet half, so tremolo pads get the quiet level here too.
        for (int i = 1; i < 9; i++) {
        	Note[i] = Note_Backup[i] * pad_tuning[i] * p; 
        	if (Note[i] > 2f) Note[i] = 2f; if (Note[i] < .5f) Note[i] = .5f;
             try {
                mSoundPool.setRate(Stream[i], Note[i]);
                if (pad_effect2[i] == 3) mSoundPool.setRate(Stream1[i], Note[i] + (Note[i] * .0025f));
                if (pad_effect2[i] == 4) mSoundPool.setRate(Stream1[i], Note[i] + (Note[i] * .02f));
            } catch (Exception e) { e.printStackTrace(); }
             try {
                if (pad_effect3[i] == 1 || pad_effect3[i] == 3) {
                	if (tick) {
	        			VolumeL[i] = VolumeL_[i] * volume * trem_level;
	        			VolumeR[i] = VolumeR_[i] * volume * trem_level;
	        			if (pad_effect2[i] != 4) mSoundPool.setVolume(Stream[i], VolumeL[i], VolumeR[i]);
	                    if (pad_effect2[i] == 3) mSoundPool.setVolume(Stream1[i], VolumeL[i], VolumeR[i]);
	                	// Effect 4 voices stay split, with the main voice on the left and the
	                	// second on the right.
	                	if (pad_effect2[i] == 4) { mSoundPool.setVolume(Stream[i], VolumeL[i], 0); mSoundPool.setVolume(Stream1[i], 0, VolumeR[i]); }
                	} else {
	        			VolumeL[i] = VolumeL_[i] * volume;
	        			VolumeR[i] = VolumeR_[i] * volume;
	        			if (pad_effect2[i] != 4) mSoundPool.setVolume(Stream[i], VolumeL[i], VolumeR[i]);
	                    if (pad_effect2[i] == 3) mSoundPool.setVolume(Stream1[i], VolumeL[i], VolumeR[i]);
	                	if (pad_effect2[i] == 4) { mSoundPool.setVolume(Stream[i], VolumeL[i], 0); mSoundPool.setVolume(Stream1[i], 0, VolumeR[i]); }
                	}
            	} else {
        			VolumeL[i] = VolumeL_[i] * volume;
        			VolumeR[i] = VolumeR_[i] * volume;
        			if (pad_effect2[i] != 4) mSoundPool.setVolume(Stream[i], VolumeL[i], VolumeR[i]);
                    if (pad_effect2[i] == 3) mSoundPool.setVolume(Stream1[i], VolumeL[i], VolumeR[i]);
                	if (pad_effect2[i] == 4) { mSoundPool.setVolume(Stream[i], VolumeL[i], 0); mSoundPool.setVolume(Stream1[i], 0, VolumeR[i]); }
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
