/*
 * Edits one drum pad, the one at index Koe in myDrums' shared static arrays. Seek bars and list
 * dialogs write volume, panning, tuning, level, delay, sound and effects straight into those
 * arrays, and redraw copies them back into the widgets. onStart snapshots the pad so that close
 * can undo every edit, while select keeps them. Two Timers apply vibrato and tremolo to pads 1 to
 * 8 and are rebuilt when effect3 changes. Recording runs rec and then sav, which trims, normalizes
 * and writes a two-second WAV sample; importing copies a chosen file instead, and dialogs return
 * choices by reflectively invoking a Method.
 */
package com.ralbedex.dMachine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class myPad extends Activity implements OnSeekBarChangeListener {
	
	private static Context mContext;
	
	// WAV header: PCM, mono, 44100 Hz, 16 bit
	private byte header[]={  0x52,0x49,0x46,0x46,0x34,(byte) 0xB1,0x02,
			0x00,0x57,0x41,0x56,0x45,0x66,0x6D,0x74,0x20,0x10,0x00,
			0x00,0x00,0x01,0x00,0x01,0x00,0x44,(byte) 0xAC,
			0x00,0x00,(byte) 0x88,0x58,0x01,0x00,0x02,0x00,0x10,
			0x00,0x64,0x61,0x74,0x61,0x10,(byte) 0xB1,0x02,0x00,0x00};

	/**
	 * Copies of the pad's settings taken in onStart; close writes them back, undoing every change
	 * made since then.
	 */
	private int pad_delay,pad_effect2,pad_effect3,pad_sound;
	private float pad_level;
	private int pad_panning;
	private float pad_volume,pad_tuning;
    private String pad_text;
	
	/**
	 * Index of the pad being edited, used into every myDrums per-pad array here; it must be valid
	 * before onStart, which reads it at once.
	 */
	public static int Koe;
	
	/**
	 * Static so the static redraw can reach them; they are bound in onCreate, so redraw can run
	 * only after onCreate.
	 */
	public static SeekBar sb_volume,sb_panning,sb_tuning,sb_level,sb_delay;
	public static TextView tx_volume,tx_paning,tx_tuning,tx_level,tx_delay,tx_sound,tx_effect2,tx_effect3;
	public static EditText tx_text;
	
	/**
	 * Index of the next bar drawn during recording; recs sets it back to 0 before each take.
	 */
	private int display_x = 0;
	/**
	 * Average absolute amplitude of the latest recorded block, written by the recording thread and
	 * read by the bar-drawing Runnable.
	 */
	private float display_y = 0;
	/**
	 * Four floats per bar, the x and y of both ends of a vertical line, filled by rec's mUpdate.
	 */
	public static float[] lines;
	/**
	 * Icon and pattern of the last update_list call, reused when a later call passes 0 or null.
	 */
	private int old_icon;
	private List<String> listitems;
	private ListView list;
	private int listitem;
	private String [] old_pattern;
	private ArrayAdapter<String> adapter;
	/**
	 * Result flag shared by rec and sav: each background step sets it, and the matching
	 * onPostExecute reads it to pick the toast.
	 */
	private boolean err=false;
	private Dialog dl;
	/**
	 * Minimum AudioRecord buffer size in bytes; half of it is the number of 16-bit samples read
	 * per block.
	 */
	private int buffersize=0;
	/**
	 * Raw 88200-sample take, two seconds at 44100 Hz; save normalizes it in place.
	 */
	private short[] buffer;
	/**
	 * Trimmed output of save; the array is new for each take, so samples past the copied part stay
	 * zero.
	 */
	private short[] buffern;
	/**
	 * Tremolo state: true means the next timer run restores full volume, false means it lowers it.
	 */
	private boolean tick=false;
	/**
	 * Vibrato step from 0 to 7, advanced by the vibrato timer and wrapped at 8.
	 */
	private int phase=0;
	
	/**
	 * myTimer1 runs tremolo and myTimer2 runs vibrato; each is cancelled before being replaced, so
	 * at most one of each runs.
	 */
	private Timer myTimer1;
	private Timer myTimer2;
	
	/**
	 * Folder listed by the load dialog; it starts as the app's files folder and moves with folder
	 * navigation and the SD checkbox.
	 */
	private String path = "";
	
	/**
	 * -1 while no list choice is pending; dialog_list stores the picked row here before calling
	 * edit a second time.
	 */
	private int dialog_selected = -1;
	private boolean dialog_yes = false;
	
	/**
	 * Shared by two flows: recs puts the pad's sample name here for sav, and a long press in the
	 * load dialog puts a full path here for delete_file.
	 */
	private static String filename = "";
	
	/**
	 * Mirrors the SD checkbox; true lists the external storage root instead of the files folder
	 * and lists folders as well.
	 */
	private boolean SD = false;
	
	/**
	 * Binds the seek bars and labels and routes all five bars to onProgressChanged; their values
	 * are filled in later by onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
			super.onCreate(savedInstanceState);
			
			// Default folder
			path = getApplicationContext().getFilesDir().getAbsolutePath();
					
			// Makes the hardware volume keys adjust the music stream while this screen is shown.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);  
			// Must come before setContentView, because Android rejects window features requested
			// after content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.custom_pad);

			myDrums.hide_buttons(getWindow());
			
			sb_volume  = (SeekBar)  findViewById(R.id.dialog_sb_volume);
			sb_panning = (SeekBar)  findViewById(R.id.dialog_sb_panning);
			sb_tuning  = (SeekBar) findViewById(R.id.dialog_sb_tuning);
			sb_level   = (SeekBar) findViewById(R.id.dialog_sb_level);
			sb_delay   = (SeekBar) findViewById(R.id.dialog_sb_delay);
			
			tx_volume  = (TextView)  findViewById(R.id.dialog_tx_volume);
			tx_paning  = (TextView)  findViewById(R.id.dialog_tx_panning);
			tx_tuning  = (TextView)  findViewById(R.id.dialog_tx_tuning);
			tx_level   = (TextView)  findViewById(R.id.dialog_tx_level);
			tx_delay   = (TextView)  findViewById(R.id.dialog_tx_delay);
			tx_text    = (EditText)  findViewById(R.id.dialog_tx_text);
			tx_sound   = (TextView)  findViewById(R.id.dialog_tx_sound);
			tx_effect2 = (TextView)  findViewById(R.id.dialog_tx_effect2);
			tx_effect3 = (TextView)  findViewById(R.id.dialog_tx_effect3);
			
			sb_volume.setOnSeekBarChangeListener(this);
			sb_panning.setOnSeekBarChangeListener(this);
			sb_tuning.setOnSeekBarChangeListener(this);
			sb_level.setOnSeekBarChangeListener(this);
			sb_delay.setOnSeekBarChangeListener(this);
			
			// redraw is static and reads string arrays through this context, so it depends on this
			// assignment.
			mContext=getBaseContext();
	}

	

	/**
	 * Runs each time the screen becomes visible: it styles the labels, snapshots the pad and
	 * restarts the effect timers.
	 */
	@Override
	public void onStart() 
	{
			super.onStart();
			
			Typeface lcd = Typeface.createFromAsset(this.getAssets(),"lcd.ttf");
			TextView text = (TextView) findViewById(R.id.dialog_custom_text);
		    text.setTypeface(lcd);
            tx_volume.setTypeface(lcd);
            tx_paning.setTypeface(lcd);
            tx_tuning.setTypeface(lcd);
            tx_level.setTypeface(lcd);
            tx_delay.setTypeface(lcd);
            tx_text.setTypeface(lcd);
            tx_sound.setTypeface(lcd);
            tx_effect2.setTypeface(lcd);
            tx_effect3.setTypeface(lcd);
            text.setShadowLayer(3*myDrums.dpitopx, 0, 0, 0x9977FFFF);
            tx_volume.setShadowLayer(2*myDrums.dpitopx, 0, 0, 0x9977FFFF);
            tx_paning.setShadowLayer(2*myDrums.dpitopx, 0, 0, 0x9977FFFF);
            tx_tuning.setShadowLayer(2*myDrums.dpitopx, 0, 0, 0x9977FFFF);
            tx_level.setShadowLayer(2*myDrums.dpitopx, 0, 0, 0x9977FFFF);
            tx_delay.setShadowLayer(2*myDrums.dpitopx, 0, 0, 0x9977FFFF);
            tx_text.setShadowLayer(2*myDrums.dpitopx, 0, 0, 0x9977FFFF);
            tx_sound.setShadowLayer(2*myDrums.dpitopx, 0, 0, 0x9977FFFF);
            tx_effect2.setShadowLayer(2*myDrums.dpitopx, 0, 0, 0x9977FFFF);
            tx_effect3.setShadowLayer(2*myDrums.dpitopx, 0, 0, 0x9977FFFF);
            
            // The snapshot is retaken on every onStart, so close undoes only changes made since
            // the screen last became visible.
            pad_volume  =myDrums.pad_volume[Koe];
            pad_panning =myDrums.pad_panning[Koe];
            pad_tuning  =myDrums.pad_tuning[Koe];
            pad_level   =myDrums.pad_level[Koe];
            pad_delay   =myDrums.pad_delay[Koe];
            pad_text    =myDrums.pad_text[Koe];
            pad_sound   =myDrums.pad_sound[Koe];
            pad_effect2 =myDrums.pad_effect2[Koe];
            pad_effect3 =myDrums.pad_effect3[Koe]; 
            
            tx_text.setText(myDrums.pad_text[Koe]);
            // Places the cursor after the last character of the pad text.
            tx_text.setSelection(tx_text.getText().length());
            redraw();
            
            // Rebuilt here so that the timers match the current effect3 settings of all pads.
            setVibrato();
            setTremolo();
	}
	
	
	
	// Stop Vibrato & Tremolo
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		// purge drops cancelled tasks and cancel stops future runs; the fields are nulled so a
		// later setVibrato or setTremolo starts a new timer.
		if (myTimer1!=null) 
			{ 
				myTimer1.purge();
				myTimer1.cancel();
				myTimer1 = null;
			}
		
		if (myTimer2!=null) 
			{
				myTimer2.purge();
				myTimer2.cancel();
				myTimer2 = null;
			}
	}
	
	/**
	 * Copies the pad's stored values into the labels and seek bars. onProgressChanged ignores
	 * changes not made by the user, so the setProgress calls here never write back into myDrums.
	 */
	public static void redraw()
	{
		// Volume is stored as the square of the bar fraction, so the label shows its square root:
		// a stored 0.25 reads 50%.
		tx_volume.setText((int)(100*Math.sqrt(myDrums.pad_volume[Koe]))+"%");
		// Panning runs from 0 to 200 with 100 as center: 40 reads L 60% and 150 reads 50% R.
		if (myDrums.pad_panning[Koe]-100==0)    {tx_paning.setText("Center");}
		if (myDrums.pad_panning[Koe]-100 <0)    {tx_paning.setText("L "+(100-myDrums.pad_panning[Koe])+"%");}
		if (myDrums.pad_panning[Koe]-100 >0)    {tx_paning.setText((myDrums.pad_panning[Koe]-100)+"% R");}
		// Tuning from 0.5 to 1.0 maps to -100% to 0%, and above 1.0 to a plus percentage: 0.75
		// gives 100-50, so -50%, and 1.5 gives +50%.
		tx_tuning.setText((myDrums.pad_tuning[Koe]<1.0f?("-"+(100-(int)((myDrums.pad_tuning[Koe]-0.5f)*200))):("+"+(int)((myDrums.pad_tuning[Koe]-1.0f)*100)))+"%");
		tx_level.setText((int)(100*myDrums.pad_level[Koe])+"%");
		tx_delay.setText(myDrums.pad_delay[Koe]+"ms");
		tx_sound.setText(mContext.getResources().getStringArray(R.array.sounds)[myDrums.pad_sound[Koe]]);
		tx_effect2.setText(mContext.getResources().getStringArray(R.array.effect2)[myDrums.pad_effect2[Koe]]);
		tx_effect3.setText(mContext.getResources().getStringArray(R.array.effect3)[myDrums.pad_effect3[Koe]]);
		
		
		// setMax comes before setProgress because a SeekBar clamps progress to its current max; a
		// panning of 150 under a max of 100 would be cut to 100.
		sb_volume.setProgress(0);
		sb_volume.setMax(100); 
		sb_volume.setProgress((int)(100*Math.sqrt(myDrums.pad_volume[Koe])));
		
		sb_panning.setProgress(0);
		sb_panning.setMax(200); 
		sb_panning.setProgress(myDrums.pad_panning[Koe]);
		
		sb_tuning.setProgress(0);
		sb_tuning.setMax(200);
		// Inverse of the tuning mapping in onProgressChanged: 0.75 gives 200*0.25 = 50 and 1.5
		// gives 150, so 1.0 sits at 100 in the middle.
		sb_tuning.setProgress((int)(myDrums.pad_tuning[Koe]<=1?200*(myDrums.pad_tuning[Koe]-0.5f):100*myDrums.pad_tuning[Koe]));
		
		sb_level.setProgress(0);
		sb_level.setMax(100); 
		sb_level.setProgress((int)(100*myDrums.pad_level[Koe]));
		
		sb_delay.setProgress(0);
		sb_delay.setMax(999);
		// Delay is stored as 1 to 1000 ms and the bar runs from 0 to 999, hence the offset of one.
		sb_delay.setProgress(myDrums.pad_delay[Koe]-1);
	}
	
	

	@Override
	public void finish() 
	{
			super.finish();
			// Plays the dialog_exit animation as the screen closes, with no enter animation for
			// the screen that comes back.
			overridePendingTransition(0,R.anim.dialog_exit);	
	}
	
	/**
	 * Resets tuning to 1 and copies it to Note so the next play uses the untuned rate at once.
	 */
	public void center_(View v)
	{
		myDrums.pad_tuning[Koe] = 1;
		myDrums.Note[Koe] = myDrums.pad_tuning[Koe];
		redraw();
	}
	
	/**
	 * Keeps all live edits and stores the typed text; close is the path that discards them.
	 */
	public void select(View v)
	{
        myDrums.pad_text[Koe] = tx_text.getText().toString();
        finish();
	}
	
	public void center(View v)
	{
		myDrums.pad_panning[Koe] = 100;
		redraw();
	}
	
	/**
	 * Writes back the snapshot from onStart and resets Note to the saved tuning, then reloads the
	 * sample so a reverted sound choice takes effect.
	 */
	public void close(View v)
	{
		myDrums.pad_volume[Koe] = pad_volume;
		myDrums.pad_panning[Koe] = pad_panning;
		myDrums.pad_tuning[Koe] = pad_tuning;
		myDrums.pad_level[Koe] = pad_level;
		myDrums.pad_delay[Koe] = pad_delay;
		myDrums.pad_text[Koe] = pad_text;
		myDrums.pad_sound[Koe] = pad_sound;
		myDrums.pad_effect2[Koe] = pad_effect2;
		myDrums.pad_effect3[Koe] = pad_effect3;
		myDrums.Note[Koe] = pad_tuning;
		new myDrums.load().execute();
		finish();
	}
	
	/**
	 * Handles taps on the sound, effect2 and effect3 labels in two passes. With dialog_selected at
	 * -1 it opens a list and returns. The list's click handler stores the row and calls this
	 * method again through reflection with the same view, and that second pass applies the choice,
	 * resets dialog_selected and redraws.
	 */
	public void edit(View v) throws NoSuchMethodException
	{
		
		if (v==findViewById(R.id.dialog_tx_sound))
		{
			if (dialog_selected==-1)
			{
			// getMethod finds this public edit(View), so dialog_list can call back into it.
			Method m = myPad.class.getMethod("edit", View.class);
			dialog_list("Select sound",mContext.getResources().getStringArray(R.array.sounds),myDrums.pad_sound[Koe],R.drawable.icon_sample,v,m);
			return;
			}
		      else
		    {
		      // A new sound needs its sample reloaded; effect2 only changes how plays triggers
		      // streams.
		      myDrums.pad_sound[Koe] = dialog_selected;
		      
		      // Load sample to buffer
			  new myDrums.load().execute();
		    }
		}
		
		if (v==findViewById(R.id.dialog_tx_effect2))
		{
			if (dialog_selected==-1)
			{
			Method m = myPad.class.getMethod("edit", View.class);
			dialog_list("Select effect",mContext.getResources().getStringArray(R.array.effect2),myDrums.pad_effect2[Koe],R.drawable.icon_track,v,m);
			return;
			}
		      else
		    {
		      myDrums.pad_effect2[Koe] = dialog_selected;
		    }
		}
		
		if (v==findViewById(R.id.dialog_tx_effect3))
		{
			if (dialog_selected==-1)
			{
			Method m = myPad.class.getMethod("edit", View.class);
			dialog_list("Select effect",mContext.getResources().getStringArray(R.array.effect3),myDrums.pad_effect3[Koe],R.drawable.icon_track,v,m);
			return;
			}
		      else
		    {
		      myDrums.pad_effect3[Koe] = dialog_selected;
		      
		      // Vibrato & Tremolo
			  setVibrato();
			  // effect3 decides which pads get vibrato and tremolo, so both timers are rebuilt
			  // after it changes.
			  setTremolo();
		    }
		}
		
		// Reached after an applied choice; clearing the value makes the next tap open a list
		// again.
		dialog_selected = -1;
		redraw();
	}


	/**
	 * Starts the vibrato timer if any pad from 1 to 8 has effect3 2 or 3, and stops it otherwise;
	 * pad index 0 is not checked.
	 */
	private void setVibrato()
	{	
			// Vibrato
			int vibrato = 0;
			for (int i=1;i<9;i++) if(myDrums.pad_effect3[i]==2||myDrums.pad_effect3[i]==3) { vibrato=1; break;}
			if (vibrato==1)
			{
				          // The running timer is cancelled first, so repeated calls never leave
				          // two vibrato loops changing rates.
				          if(myTimer2!=null)
				          {
				              myTimer2.purge();
				              myTimer2.cancel();
				              myTimer2 = null;
				          }
				          myTimer2 = new Timer();

						  // Scheduled every vibra_delay/8 ms, so the eight phases make one vibrato
						  // cycle of vibra_delay ms; a vibra_delay of 400 changes the rate every
						  // 50 ms.
						  TimerTask update2 = new TimerTask() 
						  	{	  
					          @Override
					          public void run() 
					          {
					        	  
					        	  // While set_sensor is true the task changes nothing and phase
					        	  // stays where it is.
					        	  if (!myDrums.set_sensor)
					        	  {
					        		  for (int i=1;i<9;i++)
					        		  {
					        			  if (myDrums.pad_effect3[i]==2||myDrums.pad_effect3[i]==3)
					        			  {
					        			  // Phases 0 and 4 sit at the tuned rate, phases 1, 3, 5
					        			  // and 7 move by vibra_level/55, and phases 2 and 6 peak
					        			  // at vibra_level/25; a level of 5 gives peaks of x1.2
					        			  // and x0.8.
					        			  if (phase==0||phase==4)     myDrums.Note[i] = myDrums.Note_Backup[i]*myDrums.pad_tuning[i]+0.001f;
					        			  if (phase==1||phase==3)     myDrums.Note[i] = myDrums.Note_Backup[i]*myDrums.pad_tuning[i]*(1+myDrums.vibra_level/55.0f);
					        			  if (phase==2)     		  myDrums.Note[i] = myDrums.Note_Backup[i]*myDrums.pad_tuning[i]*(1+myDrums.vibra_level/25.0f);
					        			  if (phase==5||phase==7)     myDrums.Note[i] = myDrums.Note_Backup[i]*myDrums.pad_tuning[i]*(1+myDrums.vibra_level/-55.0f);
					        			  if (phase==6)     		  myDrums.Note[i] = myDrums.Note_Backup[i]*myDrums.pad_tuning[i]*(1+myDrums.vibra_level/-25.0f);
					        			  
					        			  // Keeps the rate near SoundPool's 0.5 to 2.0 playback
					        			  // range.
					        			  if (myDrums.Note[i]>2) myDrums.Note[i]=2.001f;
					        			  if (myDrums.Note[i]<0.5f) myDrums.Note[i]=0.501f;
					        			  
					        			  try 
					  		        	  {
					        				  // The second streams used by effect2 3 and 4 keep
					        				  // the same +0.25% and +2% detune that plays gives
					        				  // them.
					        				  myDrums.mSoundPool.setRate(myDrums.Stream[i], myDrums.Note[i]);
					  			        		if (myDrums.pad_effect2[i]==3) myDrums.mSoundPool.setRate(myDrums.Stream1[i], myDrums.Note[i]+myDrums.Note[i]*0.0025f);
					  			        		if (myDrums.pad_effect2[i]==4) myDrums.mSoundPool.setRate(myDrums.Stream1[i], myDrums.Note[i]+myDrums.Note[i]*0.02f);
					  		        	    } 
					  			        catch (Exception e) { e.printStackTrace();}
					        			  }
					        		  }
					        		  
					        		  // phase is a field, so it carries over between runs and
					        		  // across timers rebuilt by this method.
					        		  phase++;
					        		  if(phase==8) phase=0;
					        	  }  		  
					          } 
					      };
					      
					      // Vibrato Loop
					      myTimer2.scheduleAtFixedRate(update2, 0, myDrums.vibra_delay/8);
			}
			  else
				  {
				  	if (myTimer2!=null) 
				  	{
				  		myTimer2.purge();
				  		myTimer2.cancel();
				  		myTimer2 = null;
				  	}
				  }
	}
	
	
	/**
	 * Starts the tremolo timer if any pad from 1 to 8 has effect3 1 or 3, and stops it otherwise.
	 */
	private void setTremolo()
	{
		// Tremolo
		int tremolo = 0;
		for (int i=1;i<9;i++) if(myDrums.pad_effect3[i]==1||myDrums.pad_effect3[i]==3) { tremolo=1; break;}
		if (tremolo==1)
			{
						  if(myTimer1!=null)
						  {
							  myTimer1.purge();
							  myTimer1.cancel();
							  myTimer1 = null;
						  }
						  myTimer1 = new Timer();
						  
						  TimerTask update1 = new TimerTask() 
							  	{
							  		
						          @Override
						          public void run() 
						          {
						        	try  
						        		{
												// Each run flips tick, so the volume alternates
												// between full and trem_level times full every
												// trem_delay ms, and one cycle takes twice
												// trem_delay.
												if (tick)
												{
												for (int i=1;i<9;i++)
												{
												if (myDrums.pad_effect3[i]==1||myDrums.pad_effect3[i]==3)
												{
													// VolumeL and VolumeR are the per-pad volumes that
													// plays derives from volume and panning; the second
													// stream keeps the 0.6 and 0.9 factors that plays
													// uses for effect2 3 and 4.
													myDrums.mSoundPool.setVolume(myDrums.Stream[i], myDrums.VolumeL[i], myDrums.VolumeR[i]);
													if (myDrums.pad_effect2[i]==3) myDrums.mSoundPool.setVolume(myDrums.Stream1[i], 0.6f*myDrums.VolumeL[i], 0.6f*myDrums.VolumeR[i]);
													if (myDrums.pad_effect2[i]==4) myDrums.mSoundPool.setVolume(myDrums.Stream1[i], 0.9f*myDrums.VolumeL[i], 0.9f*myDrums.VolumeR[i]);
												}
												}
												tick=false;
												}
												  else
												{
												for (int i=1;i<9;i++)
												{
												if (myDrums.pad_effect3[i]==1||myDrums.pad_effect3[i]==3) 
												{
													// The low half of the cycle scales the same volumes
													// by trem_level.
													myDrums.mSoundPool.setVolume(myDrums.Stream[i], myDrums.trem_level*myDrums.VolumeL[i], myDrums.trem_level*myDrums.VolumeR[i]);
													if (myDrums.pad_effect2[i]==3) myDrums.mSoundPool.setVolume(myDrums.Stream1[i], myDrums.trem_level*0.6f*myDrums.VolumeL[i], myDrums.trem_level*0.6f*myDrums.VolumeR[i]);
													if (myDrums.pad_effect2[i]==4) myDrums.mSoundPool.setVolume(myDrums.Stream1[i], myDrums.trem_level*0.9f*myDrums.VolumeL[i], myDrums.trem_level*0.9f*myDrums.VolumeR[i]);
												}
												}
												tick=true;
												}
						        		}
						        	catch (Exception e) { e.printStackTrace();}
						        } 
						      };
						      
						      // Tremolo Loop
						      myTimer1.scheduleAtFixedRate(update1, 0, myDrums.trem_delay);
			}
		  else
			{
				if (myTimer1!=null)  
				  {
					myTimer1.purge();
					myTimer1.cancel();
					myTimer1 = null;
				  }
			}
	}


	
	// Audio record and storage permissions
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results)
	{
		// Resumes the action that asked for a permission: 1234 comes from recs and 1235 from the
		// SD checkbox in the load dialog.
		switch (requestCode)
		{
		case 1234:
			
		if(results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED)
		{
			// Retries recording now that the microphone is allowed; recs does not use its view
			// argument.
			try	{ recs(tx_text); } catch (Exception e) {e.printStackTrace(); }
		}
		break;
		
		// A refused storage permission sets SD back to false, so the files folder stays in use.
		case 1235:
		
		if(results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED)
		{
			try	{ 	  
				    // Switches the listed folder and rebuilds the list with the last filters and
				    // icon, because null and 0 make update_list reuse them.
				    if (SD) path = Environment.getExternalStorageDirectory().getAbsolutePath(); else
				    path = getApplicationContext().getFilesDir().getAbsolutePath();
				    update_list(0,null,0);
				} catch (Exception e) {e.printStackTrace(); }
		}
		else{SD = false;}
		break;
		}
	}
	
	
	/**
	 * Shows list as a pick list with icon on each row and the row at selected brought into view.
	 * Picking a row stores its index in dialog_selected, closes the list and invokes m on this
	 * activity with v, so m must be a public method that takes one View.
	 */
	private void dialog_list(CharSequence title, String[] list, int selected, int icon ,View v,Method m)
	{
		  // The layout is set in onStart, which show() runs, so the findViewById calls below only
		  // work after show().
		  Dialog dialog = new Dialog(myPad.this, R.style.myDialog) 
			 {
				 @Override
		   	 		public void onStart() 
				 	{
		    		super.onStart();
		    		requestWindowFeature(Window.FEATURE_NO_TITLE);
		    		setContentView(R.layout.dialog_list); 
				 	}
			 };
		 
		 dialog.show();
		 // Calls myDrums.hide_buttons on this activity's window again, however the list is closed.
		 dialog.setOnDismissListener(new OnDismissListener()
		 {

			public void onDismiss(DialogInterface dialog) 
			{
				myDrums.hide_buttons(myPad.this.getWindow());
			}
		 });
		 
		 dialog.findViewById(R.id.dialog_list_close).setOnClickListener(new View.OnClickListener()
		   { public void onClick(View v)
			   {
			   dialog.dismiss();
			   }
		   });
		   
		   ListView dialog_list = (ListView) dialog.findViewById(R.id.dialog_list_list);TextView dialog_text = (TextView)  dialog.findViewById(R.id.dialog_list_text);
		   dialog_text.setText(title);
		        	try { dialog_text.setTypeface(Typeface.createFromAsset(this.getAssets(),"lcd.ttf")); 
                    dialog_text.setShadowLayer(3*myDrums.dpitopx, 0, 0, 0x9977FFFF); } 
		        	catch (Exception e1) { e1.printStackTrace(); }
		   // The rows are copied into a new list that both the adapter and getView read.
		   final List<String> listitems = new ArrayList<String>();
		   Collections.addAll(listitems, list);
		   dialog_list.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item, listitems)
		   {
			   @Override
			   public View getView(int pos,View convertView,ViewGroup parent)
			   {
				  // Reuses a recycled row when ListView offers one and inflates a new row only
				  // when it does not.
				  if (convertView==null) 
					  {
					       LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
					       convertView = li.inflate(R.layout.list_item,parent,false);
					  }

					 
					TextView list_item = (TextView)convertView;
					list_item.setText(listitems.get(pos));
					// Item icon
					list_item.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
					
					return convertView;
				}
			  
		   });
		  
		  dialog_list.setSelection(selected);
			 
		  dialog_list.setOnItemClickListener(new OnItemClickListener()
		   {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				dialog_selected = position; 
				
				// Dismissed before the callback, so edit's second pass runs with the list already
				// gone.
				dialog.dismiss();
				
				// Exceptions from the reflective call, including those thrown inside m, are only
				// printed.
				try { m.invoke(myPad.this, v); } 
		        catch (Exception e) { e.printStackTrace(); }
			}
			   
		   });
	}
	
	
	
	
	public void clears(View v)
	{
	    // The pad's sample file, named by the samples array at index Koe, is removed from the
	    // files folder before the pad is pointed back to sound 0 and reloaded.
	    getApplicationContext().deleteFile(getResources().getStringArray(R.array.samples)[myPad.Koe]);
		myDrums.pad_sound[myPad.Koe] = 0;  
		
		// Load sample to buffer
        new myDrums.load().execute();
		
		myDrums.Show_Toast(getApplicationContext(),"Sample cleared",Toast.LENGTH_SHORT);
		redraw();
	}


	/**
	 * Opens the load dialog for .wav, .mp3 and .ogg files; the full path of a picked file goes to
	 * load_sample.
	 */
	public void imports(View v)
	{
		// Filters are compared with lowercased names, so they must stay in lower case.
		String[]filters = {".wav",".mp3",".ogg"};
	    try
	    	{
	    	  Method m = myPad.class.getMethod("load_sample",String.class);
	    	  dialog_load("Load sample",filters,R.drawable.icon_sample,m);
	    	}
	    catch (NoSuchMethodException e) 
	    	{
	    	 e.printStackTrace();
	    	}
	}
	
	/**
	 * Previews the pad with the same effect2 rules as the main player and stores the stream ids it
	 * gets, so the vibrato and tremolo timers can adjust those streams.
	 */
	public void plays(View v)
	{
		 // Panning lowers only the far channel: at panning 150 and volume 0.64, L is 0.64*50/100 =
		 // 0.32 and R stays 0.64; at 40, L stays 0.64 and R is 0.256.
		 myDrums.VolumeL_[myPad.Koe] = myDrums.pad_volume[myPad.Koe] * (myDrums.pad_panning[myPad.Koe] <= 100 ? 1 : (200 - myDrums.pad_panning[myPad.Koe]) / 100f);  
		 myDrums.VolumeR_[myPad.Koe] = myDrums.pad_volume[myPad.Koe] * (myDrums.pad_panning[myPad.Koe] < 100 ? myDrums.pad_panning[myPad.Koe] / 100f : 1);
		 
		 myDrums.VolumeL[myPad.Koe] = myDrums.VolumeL_[myPad.Koe];
 		 myDrums.VolumeR[myPad.Koe] = myDrums.VolumeR_[myPad.Koe];
		 
  	  // Play sound
		try 
         {
			// effect2 values outside 0 to 4 play nothing.
			switch (myDrums.pad_effect2[myPad.Koe])
			{
			case 0:
				
				myDrums.Stream[myPad.Koe]=myDrums.playSound(myPad.Koe, myDrums.Note[myPad.Koe], myDrums.VolumeL[myPad.Koe], myDrums.VolumeR[myPad.Koe]);
				break;
				
			// The hit plus two repeats at fixed delays of 83 ms and 181 ms.
			case 1:
				
				myDrums.Stream[myPad.Koe]=myDrums.playSound(myPad.Koe, myDrums.Note[myPad.Koe], myDrums.VolumeL[myPad.Koe], myDrums.VolumeR[myPad.Koe]);
		        myDrums.dHandler.postDelayed(new myDrums.play_delay_(myPad.Koe, myDrums.Note[myPad.Koe], myDrums.VolumeL[myPad.Koe], myDrums.VolumeR[myPad.Koe]), 83);
		        myDrums.dHandler.postDelayed(new myDrums.play_delay__(myPad.Koe,myDrums.Note[myPad.Koe],myDrums.VolumeL[myPad.Koe],myDrums.VolumeR[myPad.Koe]), 181);
				break;
				
			// Like case 1, but the repeats follow the pad's own delay: with 120 ms they come at
			// 120 and 240 ms.
			case 2:
		
		      myDrums.Stream[myPad.Koe]=myDrums.playSound(myPad.Koe, myDrums.Note[myPad.Koe], myDrums.VolumeL[myPad.Koe], myDrums.VolumeR[myPad.Koe]);
		      myDrums.dHandler.postDelayed(new myDrums.play_delay_(myPad.Koe, myDrums.Note[myPad.Koe], myDrums.VolumeL[myPad.Koe], myDrums.VolumeR[myPad.Koe]), myDrums.pad_delay[myPad.Koe]);
		      myDrums.dHandler.postDelayed(new myDrums.play_delay__(myPad.Koe,myDrums.Note[myPad.Koe],myDrums.VolumeL[myPad.Koe],myDrums.VolumeR[myPad.Koe]), myDrums.pad_delay[myPad.Koe]*2);
		      break;
		    	  
	        // Two quieter streams played together, the second 0.25% faster.
	        case 3:
	    	  
	        	myDrums.Stream[myPad.Koe]=myDrums.playSound(myPad.Koe, myDrums.Note[myPad.Koe], 0.6f*myDrums.VolumeL[myPad.Koe], 0.6f*myDrums.VolumeR[myPad.Koe]);
	        	myDrums.Stream1[myPad.Koe]=myDrums.playSound(myPad.Koe, myDrums.Note[myPad.Koe]+myDrums.Note[myPad.Koe]*0.0025f, 0.6f*myDrums.VolumeL[myPad.Koe], 0.6f*myDrums.VolumeR[myPad.Koe]);
	        	break;
	    	  
	        // A left-only stream at the note and a right-only stream 2% faster, each at 0.9
	        // volume.
	        case 4:
	        	
	        	myDrums.Stream[myPad.Koe]=myDrums.playSound(myPad.Koe, myDrums.Note[myPad.Koe], 0.9f*myDrums.VolumeL[myPad.Koe], 0.0f);
	        	myDrums.Stream1[myPad.Koe]=myDrums.playSound(myPad.Koe, myDrums.Note[myPad.Koe]+myDrums.Note[myPad.Koe]*0.02f, 0.0f, 0.9f*myDrums.VolumeR[myPad.Koe]);
	        	break;
			}
         }
                catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * If the microphone permission is missing it only asks for it, and onRequestPermissionsResult
	 * calls this again when it is granted; otherwise it sets the target name and starts rec.
	 */
	public void recs(View v)
	{		
		// Audio record permission
		if(ContextCompat.checkSelfPermission(myPad.this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this, 
			new String[]{android.Manifest.permission.RECORD_AUDIO}, 1234);
		}
		else
		{	
			// Free memory before recording
	        Runtime.getRuntime().gc();
		    
			// Vibrate
        	myDrums.vibra.vibrate(myDrums.vtime); 
			
			// The take is saved under the pad's sample name from the samples array, the same name
			// that clears and load_sample use.
			filename  = getResources().getStringArray(R.array.samples)[myPad.Koe];
			
			// Restarts the bar display at the left edge.
			display_x=0;
			new rec().execute();
		}
}
	
// Save sample
	
	public void save(String file_name)
			  {
// Cut the start of the sample up to the first onset and normalize it
			    	
			  		DataOutputStream dos = null;
			  		// Any failure closes the stream and rethrows as RuntimeException, which sav
			  		// turns into err.
			  		try
			  		{ 
			  		FileOutputStream fos = openFileOutput(file_name,MODE_PRIVATE);
			        BufferedOutputStream bo = new BufferedOutputStream(fos);
			        dos = new DataOutputStream(bo);
			        
			  		// max ends as the peak absolute value, capped at 32767 because -32768 has no
			  		// positive short.
			  		short max=0;
			  		float level=0;
			  		int imatch=0;
			  		short[] overview=new short[882];
			  		for (int i=0;i<88200;i++) 
			  		{
			  			if (buffer[i]>max||buffer[i]*-1>max) max =(short) (buffer[i]<0?Math.min(32767,buffer[i]*-1):buffer[i]);
			  			level+=buffer[i]<0?buffer[i]*-1:buffer[i];
			  			// Every 1000 samples the running sum becomes one block average. The check
			  			// also fires at i = 0, so block 0 holds only buffer[0]/1000, and block k
			  			// covers samples k*1000-999 to k*1000.
			  			if (i%1000==0){overview[i/1000]=(short) (level/1000); level=0;}
			  		}
			  		
			  	    // level now holds the gain that lifts the peak to 32767: a peak of 8000 gives
			  	    // about 4.096.
			  	    level=32767.0f/max;
			  		// Blocks 2 to 87 are compared after gain, and the first rise of more than 1000
			  		// sets imatch to the block before it. If block 10 jumps, imatch is 9 and the
			  		// cut starts at sample 9000; with no jump, nothing is cut.
			  		for (int i=2;i<88;i++)
			  		{
			  			if (overview[i]*level-overview[i-1]*level>1000) {imatch=i-1; break;}
			  		}
			  		
			  			imatch*=1000;

			  			// Scales only from the cut point on and clamps to the 16-bit range,
			  			// because samples before imatch are dropped anyway.
			  			for (int i=imatch;i<88200;i++)
			  			{
			  				buffer[i]=(short) (buffer[i]*level>32767?32767:(buffer[i]*level<-32768?-32768:buffer[i]*level));
			  			}
			  			// Shifts the kept part to the start; the last imatch samples of buffern
			  			// stay zero, so the file always holds 88200 samples.
			  			System.arraycopy(buffer, imatch, buffern, 0, 88200-imatch);
			  			
			    	for(int i=0;i<45;i++) dos.write(header[i]);
			    	
			        // 176400 bytes hold the 88200 samples at two bytes each.
			        ByteBuffer sound2 = ByteBuffer.allocate(176400);
			        sound2.asShortBuffer().put(buffern);
			        dos.write(sound2.array());dos.close();  
			  		}
			  		// The failure reaches sav, which shows it instead of "Saved".
			  		catch (Exception e) { e.printStackTrace(); try { if (dos != null) dos.close(); } catch (IOException e1) { e1.printStackTrace(); } throw new RuntimeException(e); }
}
	
	/**
	 * Copies one file over another, replacing its contents; on failure it closes whatever was
	 * opened and rethrows as RuntimeException.
	 */
	public static void copy_file(String from,String to)
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
		    File src = new File(from);
		    File dst = new File(to);

		    in = new FileInputStream(src);
		    out = new FileOutputStream(dst,false);

		    // Reads 4096-byte chunks until read returns -1 at end of file, and writes only the
		    // bytes read each time.
		    byte[] buf = new byte[4096];
		    int i = 0;
		    
		    while ((i = in.read(buf)) > 0) out.write(buf, 0, i);

		    in.close();
		    out.close();
		}
		// The failure reaches load_sample, which shows "Load failed".
		catch (Exception e) { e.printStackTrace(); try { if (in != null) in.close(); if (out != null) out.close(); } catch (IOException e1) { e1.printStackTrace(); } throw new RuntimeException(e); }
	}
	
	
//Delete file/folder
public void delete_file(String f)
{
	// A null or empty path is ignored.
	if (f==null||f.isEmpty()) return;
	try 
	{ 
	 File fl = new File(f);
	 // For a folder it first deletes the plain files inside, because File.delete only removes an
	 // empty folder.
	 if (fl.isDirectory()) 
	 {
		 for (File fl_list:fl.listFiles())
		 if (!fl_list.isDirectory()) fl_list.delete();
		 fl.delete();
	 }
	   else 
		 fl.delete();
	 
	 // Removes the long-pressed row from the list without reading the folder again.
	 update_list(1,null,0);
	 myDrums.Show_Toast(getApplicationContext(),"Deleted",Toast.LENGTH_SHORT);
	} 
	catch (Exception e) { e.printStackTrace(); }			  	
}

//Dialog box

public void dialog_box(CharSequence text, int yesno, Method m)
{
 // Message box whose yes button is hidden when yesno is 0; as in dialog_list, the layout is set in
 // onStart, so views are looked up only after show().
 Dialog dialog = new Dialog(myPad.this, R.style.myDialog) 
 {
	 @Override
     	public void onStart() 
	 	{
		super.onStart();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_box); 
		myDrums.hide_buttons(getWindow());
	 	}
 };

 dialog.setOnDismissListener(new OnDismissListener()
 {

	public void onDismiss(DialogInterface dialog) 
	{
		myDrums.hide_buttons(myPad.this.getWindow());
	}
 });
 
 dialog.show();
 
 final TextView dialog_text = (TextView) dialog.findViewById(R.id.dialog_box_text);
 Button ok = (Button) dialog.findViewById(R.id.dialog_box_yes);
 if (yesno==0) ok.setVisibility(View.GONE);
 
 dialog_text.setText(text);
	try { dialog_text.setTypeface(Typeface.createFromAsset(this.getAssets(),"lcd.ttf")); 
    dialog_text.setShadowLayer(3*myDrums.dpitopx, 0, 0, 0x9977FFFF); } 
	catch (Exception e1) { e1.printStackTrace(); }
	
dialog.findViewById(R.id.dialog_box_no).setOnClickListener(new View.OnClickListener()
   { public void onClick(View v)
	   {
	   dialog.dismiss();
	   }
   });
   
 dialog.findViewById(R.id.dialog_box_yes).setOnClickListener(new View.OnClickListener()
 { public void onClick(View v)
	 {
	     // Sets dialog_yes, then invokes m with the path in filename only when m is named
	     // delete_file; other methods passed here are not called.
	     myPad.this.dialog_yes = true;
	     
	     if (m.getName().equals("delete_file")) {  try { m.invoke(myPad.this, filename); } 
	    	 catch (Exception e) {e.printStackTrace(); } }
	    
	     dialog.dismiss();
	 }
 });
 	
}

//Create file list

public void update_list(int loop,String [] pattern,int icon)
{  
	// Rebuilds (loop 0) or shortens (loop 1) the load dialog's list held in the list field, so
	// dialog_load must have set that field first. An icon of 0 and a null pattern reuse the last
	// values, which are saved at the end.
	if (icon==0) icon = old_icon;
	if (pattern==null) pattern = old_pattern;
	
  if (loop==0)
  { 
	  listitems = new ArrayList<String>();
	  File fl = new File(path);
	  File[] fl_list = fl.listFiles();
	  
	  // A ../ row is offered only below the two root folders, so navigation never climbs above the
	  // files folder or the external storage root.
	  if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())&&!path.equals(getApplicationContext().getFilesDir().getAbsolutePath())) listitems.add("../");
	  
	  for (File fl_list_:fl_list)
		  {
		      boolean ok=false;
		      // A name matches when its lowercased form ends with any filter.
		      for (String type:pattern)
		      {
		        if (fl_list_.getName().toLowerCase().endsWith(type)) ok=true;
		      }
	 
		      // Without SD only matching entries are listed, and a pattern list starting with .smp
		      // drops .wav files. With SD, folders are listed too: a folder whose name matches is
		      // shown plainly, and any other folder gets a leading / that marks it for navigation.
		      if (!SD)
		      {
		    	  if (pattern[0].equals(".smp")&&fl_list_.getName().endsWith(".wav")) ok = false;
		    	  if (ok) listitems.add(fl_list_.getName());
		      }else
			  if (fl_list_.isDirectory()) listitems.add(ok?fl_list_.getName():"/"+fl_list_.getName()); else
			  if (ok) listitems.add(fl_list_.getName());			  
		  }
	  
	  // Case-insensitive order puts ../ and /-prefixed rows ahead of names that start with letters
	  // or digits, since . and / come before those.
	  Collections.sort(listitems, String.CASE_INSENSITIVE_ORDER);
	  // Copied to a final local because the anonymous adapter can only capture final values.
	  final int finalIcon = icon;
	  adapter = new ArrayAdapter<String>(this, R.layout.list_item, listitems)
		{	   
	 	   @Override
		   public View getView(int pos,View convertView,ViewGroup parent)
		   {
			  if (convertView==null) 
			  {
			       LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			       convertView = li.inflate(R.layout.list_item,parent,false);
			  }			  
				TextView list_item = (TextView)convertView;
				list_item.setText(listitems.get(pos));
				
				// List item icon
				list_item.setCompoundDrawablesWithIntrinsicBounds(finalIcon, 0, 0, 0);
				// The back and folder icons replace the filter icon on ../ and / rows.
				if (listitems.get(pos).startsWith("../")) list_item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back, 0, 0, 0);
				if (listitems.get(pos).startsWith("/")) list_item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder, 0, 0, 0);
					
				return convertView;
			}  	  
	   };
	   
	   list.setAdapter(adapter);
	}
		  // loop 1 removes the row at listitem, the position that was last long-pressed.
		  if (loop==1)
		  {
           listitems.remove(listitem);
           adapter.notifyDataSetChanged();
		  }
			old_icon=icon;
			old_pattern=pattern;
}
	
		
// Load sample dialog
	
public void dialog_load(CharSequence text, String[] filters, int icon ,Method m)
{
 // File picker for filters that lists path and invokes m with the full path of a tapped file, so m
 // must be public and take one String.
 Dialog dialog = new Dialog(myPad.this, R.style.myDialog) 
 {
	 @Override
     	public void onStart() 
	 	{
		super.onStart();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_load); 
		myDrums.hide_buttons(getWindow());
	 	}
 };

dialog.setOnDismissListener(new OnDismissListener()
{
	
	public void onDismiss(DialogInterface dialog) 
	{
		myDrums.hide_buttons(myPad.this.getWindow());
	}
});

 dialog.show();
 // Sets the field that update_list fills, which must happen before the update_list call below.
 list = (ListView) dialog.findViewById(R.id.dialog_load_list);
 final CheckBox dialog_sdcard = (CheckBox) dialog.findViewById(R.id.dialog_load_sdcard);
 final TextView dialog_text = (TextView) dialog.findViewById(R.id.dialog_load_text);
 dialog_text.setText(text);
 // The checkbox shows the SD state kept from earlier dialogs.
 dialog_sdcard.setChecked(SD);
  
	try { dialog_text.setTypeface(Typeface.createFromAsset(this.getAssets(),"lcd.ttf")); 
    dialog_text.setShadowLayer(3*myDrums.dpitopx, 0, 0, 0x9977FFFF); } 
	catch (Exception e1) { e1.printStackTrace(); }
	
dialog.findViewById(R.id.dialog_load_close).setOnClickListener(new View.OnClickListener()
   { public void onClick(View v)
	   {
	   dialog.dismiss();
	   }
   });
   
update_list(0,filters,icon); 

dialog_sdcard.setOnClickListener(new View.OnClickListener()
{
	@Override
	public void onClick(View v) 
	{
		// SD changes at once even when the read permission still has to be asked;
		// onRequestPermissionsResult completes the switch for request 1235.
		SD = dialog_sdcard.isChecked();
		
		if(ContextCompat.checkSelfPermission(myPad.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(myPad.this, 
			new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1235);
		}
		else
		{	
	    if (SD) path = Environment.getExternalStorageDirectory().getAbsolutePath(); else
	    path = getApplicationContext().getFilesDir().getAbsolutePath();
	    update_list(0,filters,icon);
		}
	}
});

 list.setOnItemClickListener(new OnItemClickListener()
 		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{ 
				// ../ cuts path at its last /, for example /a/b becomes /a.
				if (listitems.get(position).startsWith("../")) 
			  {
			   path = path.substring(0,path.lastIndexOf("/"));
			   update_list(0,filters,icon);
			  }else
				if (listitems.get(position).startsWith("/")) 
				{
					// Folder rows already begin with /, so appending the row gives path/name.
					path+=listitems.get(position);
				   update_list(0,filters,icon);
				} else
				{
				   dialog.dismiss();
				   // A file is passed on as path/name after the dialog closes.
				   try { m.invoke(myPad.this, path+"/"+listitems.get(position)); } 
				   catch (Exception e) {e.printStackTrace(); }
				}
			}
   });
 
 // A long press offers deletion only for rows that match a filter, so the ../ row and /-prefixed
 // folders are ignored.
 list.setOnItemLongClickListener(new OnItemLongClickListener()
 {

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) 
	{
        // Remembered so update_list can remove this row after delete_file runs.
        listitem=position;
        boolean ok = false;
        
        for (String type: filters)
        	if (listitems.get(position).toLowerCase().endsWith(type)) ok=true;
        
        if (ok)
        {
        	filename = path+"/"+listitems.get(position);
        	
        	try	
    		{
    		  Method m = myPad.class.getMethod("delete_file", String.class);
    		  dialog_box("Delete file?",1,m);
    		}
    		catch (NoSuchMethodException e) 
    		{
    		  e.printStackTrace();
    		}
        }
		// Returning true consumes the long press, so no normal click follows it.
		return true;
	}
  });
 }
 
/**
 * Imports a picked file by copying it into the files folder under the pad's sample name, then
 * selects sound 0 and reloads.
 */
public void load_sample(String filename)
{ 
	try	
	{ 
	 File fl = new File(filename); 
	 // Files of 262144 bytes or more are refused: 262143 passes and 262144 does not.
	 if (fl.length()>262144-1) 
	 {
		 myDrums.Show_Toast(getApplicationContext(),"File too big",Toast.LENGTH_SHORT);
		 return;
	 }	 
		// copy_file turns a failure into a RuntimeException, which the catch below reports as Load
		// failed while leaving the pad unchanged.
		copy_file(fl.getAbsolutePath(),getApplicationContext().getFilesDir().getAbsolutePath()+"/"+getResources().getStringArray(R.array.samples)[myPad.Koe]);
	}
	catch (Exception error) 
	{ 
		error.printStackTrace();
		myDrums.Show_Toast(getApplicationContext(),"Load failed",Toast.LENGTH_SHORT);
		return;
	}  
	
	// Update pad sound
	myDrums.pad_sound[myPad.Koe]=0;
	
	// Load sample to buffer
    new myDrums.load().execute();
	
	myDrums.Show_Toast(getApplicationContext(),"Loaded",Toast.LENGTH_SHORT);
	redraw();
}


	/**
	 * Applies a drag to the pad at once; changes made by code, such as those from redraw, are
	 * skipped through fromUser. If set_vibrate is on, a short vibration marks each end and any
	 * middle stop of a bar.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
	{ 
	    
		if (seekBar==sb_volume)
		if (fromUser)
		 {
		  // The bar stores the square of its fraction: 50 stores 0.25 and 100 stores 1.
		  myDrums.pad_volume[myPad.Koe] = (float) Math.pow((float)progress/100,2);
		  if (progress==0||progress==100) if(myDrums.set_vibrate) try { myDrums.vibra.vibrate(myDrums.vtime); } catch (Exception e) {e.printStackTrace(); }
		  tx_volume.setText(progress+"%");
		 }

		if (seekBar==sb_panning)
		if (fromUser)
		 {
		  myDrums.pad_panning[myPad.Koe] = progress; 
		  if (progress==0||progress==100||progress==200) if(myDrums.set_vibrate) try { myDrums.vibra.vibrate(myDrums.vtime); } catch (Exception e) {e.printStackTrace(); }
          if (myDrums.pad_panning[myPad.Koe]-100==0) {tx_paning.setText("Center");}
		  if (myDrums.pad_panning[myPad.Koe]-100 <0) {tx_paning.setText("L "+(100-myDrums.pad_panning[myPad.Koe])+"%");}
		  if (myDrums.pad_panning[myPad.Koe]-100 >0) {tx_paning.setText((myDrums.pad_panning[myPad.Koe]-100)+"% R");}
		 }
		
		if (seekBar==sb_tuning)
		if (fromUser)
		 {
		  // Two linear halves around 100: 0 gives 0.5, 50 gives 0.75, 100 gives 1.0, 150 gives 1.5
		  // and 200 gives 2.0, so the lower half spans 0.5 and the upper half a full unit.
		  myDrums.pad_tuning[myPad.Koe]= progress<=100?0.5f+0.5f*progress/100f:(float)progress/100f; 
		  // Note follows tuning, so the next play and the vibrato timer use the new rate.
		  myDrums.Note[myPad.Koe] = myDrums.pad_tuning[myPad.Koe];
		  if (progress==0||progress==100||progress==200) if(myDrums.set_vibrate) try { myDrums.vibra.vibrate(myDrums.vtime); } catch (Exception e) {e.printStackTrace(); }
		  tx_tuning.setText((myDrums.pad_tuning[myPad.Koe]<1.0f?("-"+(100-(int)((myDrums.pad_tuning[myPad.Koe]-0.5f)*200))):
	                                                            ("+"+(int)((myDrums.pad_tuning[myPad.Koe]-1.0f)*100)))+"%");
		}
		
		if (seekBar==sb_level)
		if (fromUser)
		 {
		  myDrums.pad_level[myPad.Koe] = (float)progress/100; 
		  if (progress==0||progress==100) if(myDrums.set_vibrate) try { myDrums.vibra.vibrate(myDrums.vtime); } catch (Exception e) {e.printStackTrace(); }
		  tx_level.setText(progress+"%");
		 }
		
		if (seekBar==sb_delay)
		if (fromUser)
		 {
			// Delay runs from 1 to 1000 ms and never reaches 0.
			myDrums.pad_delay[myPad.Koe] = progress+1; 
		  if (progress==0||progress==999) if(myDrums.set_vibrate) try { myDrums.vibra.vibrate(myDrums.vtime); } catch (Exception e) {e.printStackTrace(); }
		  tx_delay.setText(myDrums.pad_delay[myPad.Koe]+"ms");
		 }
	}

public void onStartTrackingTouch(SeekBar seekBar){}

public void onStopTrackingTouch(SeekBar seekBar){}

/**
 * Saves the take on a background thread; on success it then points the pad to sound 0, reloads and
 * redraws.
 */
private class sav extends AsyncTask<String, Void,Void>
{
	
	protected Void doInBackground(String... params) 
	{		
		try
		{ 
			// filename was set by recs; a failure inside save arrives as a RuntimeException and
			// only sets err.
			save(filename);
			filename="";
			err=false;
		}
		catch (Exception e) { err = true; }
		return null;
	}
					
	/**
	 * Runs on the UI thread, so it can show toasts and update views.
	 */
	protected void onPostExecute(Void result) 
	{
		if (err)
		{
			myDrums.Show_Toast(getApplicationContext(),"Cannot save or i/o error",Toast.LENGTH_SHORT);
		} else 
		{ 
			myDrums.Show_Toast(getApplicationContext(),"Saved",Toast.LENGTH_SHORT);
			
			// Update pad sound
			myDrums.pad_sound[myPad.Koe]=0;
			
			// Load sample to buffer
	        new myDrums.load().execute();
	        
			myDrums.hide_buttons(myPad.this.getWindow()); 
			redraw();
		}
	}
}

/**
 * Records one take from the microphone while a dialog draws a growing bar graph of block loudness,
 * then starts sav if the take succeeded.
 */
private class rec extends AsyncTask <String, Void,Void>
{
/**
 * Built when recs creates rec on the UI thread, so posted Runnables run there and can touch views.
 */
final Handler mHandler = new Handler();

final Runnable mUpdate = new Runnable() 
{
	public void run() 
	{
		TextView tv = (TextView) dl.findViewById(R.id.Display);
		// Spreads the bars over the display width: with 1764 samples per block there are 50
		// blocks, so the bars are width/50 pixels apart.
		int display_scale= (int) (tv.getWidth()/((float)88200/(buffersize/2.0f)));
		lines[display_x*4]=display_scale*(display_x+1);
		// Each bar is centered vertically, with a half-height of display_y/200 scaled by dpitopx.
		lines[display_x*4+1]=tv.getHeight()/2.0f-(display_y)/200.0f*myDrums.dpitopx;
		lines[display_x*4+2]=display_scale*(display_x+1);
		lines[display_x*4+3]=tv.getHeight()/2.0f+(display_y)/200.0f*myDrums.dpitopx;
	    display_x++;
		tv.setText("");	
	}
};

protected void onPreExecute() 
{
	// The record dialog stays up for the whole take; setCanceledOnTouchOutside(false) keeps
	// outside taps from closing it.
	dl = new Dialog(myPad.this,R.style.myRecord) 
	{
      	@Override
        public void onStart() 
       	{
      		super.onStart();
      		requestWindowFeature(Window.FEATURE_NO_TITLE);
	   		setContentView(R.layout.dialog_record); 
	   		dl.setCanceledOnTouchOutside(false);
	   		myDrums.hide_buttons(getWindow());
       	}
      };
      
      dl.show();
}

protected Void doInBackground(String... Params) 
{
AudioRecord audioRecord=null;
// On any failure the recorder is released if it was created, err is set, and no save follows.
try
{
	// New arrays for each take, so no samples from an earlier take remain.
	buffer = new short[88200];
	buffern = new short[88200];
	
    // The size is in bytes; reading shorts gives buffersize/2 samples per block.
    buffersize=AudioRecord.getMinBufferSize(44100,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT);
	audioRecord=new AudioRecord(AudioSource.MIC,44100,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT,	buffersize);
	short[] readBuffer=new short[buffersize/2];
	
	audioRecord.startRecording();
	
	// Clean mic FIFO buffer before record
	audioRecord.read(readBuffer, 0,buffersize/2);
	audioRecord.read(readBuffer, 0,buffersize/2);
	
	// Only whole blocks are read: at 1764 samples per block, 50 reads fill all 88200 samples,
	// while a size that does not divide 88200 leaves the tail at zero.
	for (int i=0;i<88200/(buffersize/2);i++)
	{
		audioRecord.read(readBuffer, 0,buffersize/2);
		// Block i lands at offset i times the block length.
		System.arraycopy(readBuffer, 0, buffer, (buffersize/2)*i, buffersize/2);
		 // display_y is not reset per block, so the previous value is added in before dividing by
		 // the block length and carries into the next bar with weight 1/(buffersize/2).
		 // The sum is kept apart so that mUpdate never reads it half-way.
		 float sum=display_y;
		 for (int i1=0;i1<buffersize/2;i1++) sum+=(readBuffer[i1]<0?readBuffer[i1]*-1:readBuffer[i1]);
		 display_y=sum/(buffersize/2);
		 // Posts one bar per block to the UI thread.
		 mHandler.post(mUpdate);
	}
	
	// Stopping and releasing the recorder frees the microphone before saving starts.
	audioRecord.stop();
	audioRecord.release();
	
	System.gc();
	err=false;
} 
	catch (Exception t) { if (audioRecord!=null) audioRecord.release(); err=true; return null; } 
	return null;
}
    
/**
 * Closes the record dialog, then reports a failure or chains into sav, which reads the filename
 * and buffer set for this take.
 */
protected void onPostExecute(Void result) 
      {
		dl.dismiss(); 
		if (err)
		{
			myDrums.Show_Toast(getApplicationContext(),"Sorry, recording failed",Toast.LENGTH_SHORT);

		} else 
		{
		new sav().execute();
		}
		myDrums.hide_buttons(myPad.this.getWindow());
      }
    };
}
