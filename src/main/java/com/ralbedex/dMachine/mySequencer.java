/*
 * Runs an 8-pad, 16-step drum sequencer screen over up to 99 patterns kept in the shared
 * myDrums.sequence array. Each cell there holds 0 (off), 1 (soft) or 2 (loud) at index
 * pattern*16+step. A tap on a grid cell cycles that cell and sounds the pad at once, while tempo
 * and pattern controls set the step delay and choose which pattern is shown and edited. Playback
 * runs in a background loop that reads the playing flags, pat and pos_, and posts LED and grid
 * updates back to the UI thread through handlers. Confirmation and number-entry dialogs call the
 * requesting method again by reflection, after setting myDrums.dialog_yes or myDrums.dialog_text.
 */
package com.ralbedex.dMachine;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Method;

public class mySequencer extends Activity {
	private ScrollView sv;
	private CheckBox last_pattern;
	private TextView bpm_display;
	private TextView pat_display;
	/**
	 * Milliseconds per step, computed as 15000/bpm, which is a quarter of a beat; at 120 bpm it is
	 * 125. Every tempo change on this screen recomputes it.
	 */
	private long delay;
	
	/**
	 * These handlers are built along with the activity on the UI thread, so work posted from the
	 * playback thread runs there. mHandler lights step LEDs, mHandler_ redraws the grid after a
	 * pattern change, and mHandlerMIDI sends delayed note-offs.
	 */
	final Handler mHandler = new Handler();
	final Handler mHandler_ = new Handler();
	final Handler mHandlerMIDI = new Handler();
	/**
	 * Every array here is indexed from 1 and slot 0 is left unused: pads run 1..8 and steps 1..16,
	 * matching myDrums.sequence.
	 */
	private VerticalTextView[] text = new VerticalTextView[9];
	private ImageView[][] btn = new ImageView[9][17];
	private ImageView[] led = new ImageView[17];
	/**
	 * Last state drawn into each cell of the visible pattern, so redraw and set only call
	 * setImageResource when the stored value differs.
	 */
	private int[][] btn_buffer = new int[9][17];
	/**
	 * One-pattern clipboard for the menu's copy and paste; it starts all zero, so pasting before
	 * any copy empties the shown pattern.
	 */
	private int[][] copy_buffer = new int[9][17];
	/**
	 * Marks LEDs that mUpdate has lit; entries are only ever set to 1, never back to 0.
	 */
	private int[] led_on = new int[17];
	/**
	 * Track mode plays the patterns in order; pattern mode loops the shown pattern. The play
	 * buttons never set both, and both false means stopped.
	 */
	private boolean playing_track=false;
	private boolean playing_pat=false;
	// The playback loop that runs now; one left over from before a stop ends at its next check.
	private volatile play_track_task task;
	
	/**
	 * Pattern shown and edited, 1..99; in track mode the playback loop also advances it.
	 */
	private int pat=1;
	/**
	 * Next step the loop will play, 1..16.
	 */
	private int pos_=1;
	/**
	 * Step just played, copied before pos_ advances so mUpdate, which runs later on the UI thread,
	 * lights the right LED.
	 */
	private int pos__=1;
	
    /**
     * Binds views into 1-based arrays so btn[pad][step] lines up with
     * myDrums.sequence[pad][pat*16+step]. Volume keys act on the music stream while this screen is
     * shown.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);		
        setContentView(R.layout.sequencer);
        myDrums.hide_buttons(getWindow());
   		sv = (ScrollView)findViewById(R.id.sequencer);
   		last_pattern = (CheckBox)findViewById(R.id.last_pattern_box);
   	    bpm_display = (TextView)findViewById(R.id.bpm_display);
   	    pat_display = (TextView)findViewById(R.id.pat_display);
   	    
   	    text[1] = (VerticalTextView)findViewById(R.id.text_seq1);
   	    text[2] = (VerticalTextView)findViewById(R.id.text_seq2);
   	    text[3] = (VerticalTextView)findViewById(R.id.text_seq3);
   	    text[4] = (VerticalTextView)findViewById(R.id.text_seq4);
   	    text[5] = (VerticalTextView)findViewById(R.id.text_seq5);
   	    text[6] = (VerticalTextView)findViewById(R.id.text_seq6);
   	    text[7] = (VerticalTextView)findViewById(R.id.text_seq7);
   	    text[8] = (VerticalTextView)findViewById(R.id.text_seq8);
   	    
   	    led[1] = (ImageView)findViewById(R.id.led1);
   	    led[2] = (ImageView)findViewById(R.id.led2);
   	    led[3] = (ImageView)findViewById(R.id.led3);
   	    led[4] = (ImageView)findViewById(R.id.led4);
   	    led[5] = (ImageView)findViewById(R.id.led5);
   	    led[6] = (ImageView)findViewById(R.id.led6);
   	    led[7] = (ImageView)findViewById(R.id.led7);
   	    led[8] = (ImageView)findViewById(R.id.led8);
   	    led[9] = (ImageView)findViewById(R.id.led9);
   	    led[10] = (ImageView)findViewById(R.id.led10);
   	    led[11] = (ImageView)findViewById(R.id.led11);
   	    led[12] = (ImageView)findViewById(R.id.led12);
   	    led[13] = (ImageView)findViewById(R.id.led13);
   	    led[14] = (ImageView)findViewById(R.id.led14);
   	    led[15] = (ImageView)findViewById(R.id.led15);
   	    led[16] = (ImageView)findViewById(R.id.led16);

   	    btn[1][1] = (ImageView)findViewById(R.id.seq1_1);
	    btn[1][2] = (ImageView)findViewById(R.id.seq1_2);
	    btn[1][3] = (ImageView)findViewById(R.id.seq1_3);
	    btn[1][4] = (ImageView)findViewById(R.id.seq1_4);
	    btn[1][5] = (ImageView)findViewById(R.id.seq1_5);
	    btn[1][6] = (ImageView)findViewById(R.id.seq1_6);
	    btn[1][7] = (ImageView)findViewById(R.id.seq1_7);
	    btn[1][8] = (ImageView)findViewById(R.id.seq1_8);
	    btn[1][9] = (ImageView)findViewById(R.id.seq1_9);
	    btn[1][10] = (ImageView)findViewById(R.id.seq1_10);
	    btn[1][11] = (ImageView)findViewById(R.id.seq1_11);
	    btn[1][12] = (ImageView)findViewById(R.id.seq1_12);
	    btn[1][13] = (ImageView)findViewById(R.id.seq1_13);
	    btn[1][14] = (ImageView)findViewById(R.id.seq1_14);
	    btn[1][15] = (ImageView)findViewById(R.id.seq1_15);
	    btn[1][16] = (ImageView)findViewById(R.id.seq1_16);
	    btn[2][1] = (ImageView)findViewById(R.id.seq2_1);
	    btn[2][2] = (ImageView)findViewById(R.id.seq2_2);
	    btn[2][3] = (ImageView)findViewById(R.id.seq2_3);
	    btn[2][4] = (ImageView)findViewById(R.id.seq2_4);
	    btn[2][5] = (ImageView)findViewById(R.id.seq2_5);
	    btn[2][6] = (ImageView)findViewById(R.id.seq2_6);
	    btn[2][7] = (ImageView)findViewById(R.id.seq2_7);
	    btn[2][8] = (ImageView)findViewById(R.id.seq2_8);
	    btn[2][9] = (ImageView)findViewById(R.id.seq2_9);
	    btn[2][10] = (ImageView)findViewById(R.id.seq2_10);
	    btn[2][11] = (ImageView)findViewById(R.id.seq2_11);
	    btn[2][12] = (ImageView)findViewById(R.id.seq2_12);
	    btn[2][13] = (ImageView)findViewById(R.id.seq2_13);
	    btn[2][14] = (ImageView)findViewById(R.id.seq2_14);
	    btn[2][15] = (ImageView)findViewById(R.id.seq2_15);
	    btn[2][16] = (ImageView)findViewById(R.id.seq2_16);
	    btn[3][1] = (ImageView)findViewById(R.id.seq3_1);
	    btn[3][2] = (ImageView)findViewById(R.id.seq3_2);
	    btn[3][3] = (ImageView)findViewById(R.id.seq3_3);
	    btn[3][4] = (ImageView)findViewById(R.id.seq3_4);
	    btn[3][5] = (ImageView)findViewById(R.id.seq3_5);
	    btn[3][6] = (ImageView)findViewById(R.id.seq3_6);
	    btn[3][7] = (ImageView)findViewById(R.id.seq3_7);
	    btn[3][8] = (ImageView)findViewById(R.id.seq3_8);
	    btn[3][9] = (ImageView)findViewById(R.id.seq3_9);
	    btn[3][10] = (ImageView)findViewById(R.id.seq3_10);
	    btn[3][11] = (ImageView)findViewById(R.id.seq3_11);
	    btn[3][12] = (ImageView)findViewById(R.id.seq3_12);
	    btn[3][13] = (ImageView)findViewById(R.id.seq3_13);
	    btn[3][14] = (ImageView)findViewById(R.id.seq3_14);
	    btn[3][15] = (ImageView)findViewById(R.id.seq3_15);
	    btn[3][16] = (ImageView)findViewById(R.id.seq3_16);
	    btn[4][1] = (ImageView)findViewById(R.id.seq4_1);
	    btn[4][2] = (ImageView)findViewById(R.id.seq4_2);
	    btn[4][3] = (ImageView)findViewById(R.id.seq4_3);
	    btn[4][4] = (ImageView)findViewById(R.id.seq4_4);
	    btn[4][5] = (ImageView)findViewById(R.id.seq4_5);
	    btn[4][6] = (ImageView)findViewById(R.id.seq4_6);
	    btn[4][7] = (ImageView)findViewById(R.id.seq4_7);
	    btn[4][8] = (ImageView)findViewById(R.id.seq4_8);
	    btn[4][9] = (ImageView)findViewById(R.id.seq4_9);
	    btn[4][10] = (ImageView)findViewById(R.id.seq4_10);
	    btn[4][11] = (ImageView)findViewById(R.id.seq4_11);
	    btn[4][12] = (ImageView)findViewById(R.id.seq4_12);
	    btn[4][13] = (ImageView)findViewById(R.id.seq4_13);
	    btn[4][14] = (ImageView)findViewById(R.id.seq4_14);	
	    btn[4][15] = (ImageView)findViewById(R.id.seq4_15);
	    btn[4][16] = (ImageView)findViewById(R.id.seq4_16);
	    btn[5][1] = (ImageView)findViewById(R.id.seq5_1);
	    btn[5][2] = (ImageView)findViewById(R.id.seq5_2);
	    btn[5][3] = (ImageView)findViewById(R.id.seq5_3);
	    btn[5][4] = (ImageView)findViewById(R.id.seq5_4);
	    btn[5][5] = (ImageView)findViewById(R.id.seq5_5);
	    btn[5][6] = (ImageView)findViewById(R.id.seq5_6);
	    btn[5][7] = (ImageView)findViewById(R.id.seq5_7);
	    btn[5][8] = (ImageView)findViewById(R.id.seq5_8);
	    btn[5][9] = (ImageView)findViewById(R.id.seq5_9);
	    btn[5][10] = (ImageView)findViewById(R.id.seq5_10);
	    btn[5][11] = (ImageView)findViewById(R.id.seq5_11);
	    btn[5][12] = (ImageView)findViewById(R.id.seq5_12);
	    btn[5][13] = (ImageView)findViewById(R.id.seq5_13);
	    btn[5][14] = (ImageView)findViewById(R.id.seq5_14);
	    btn[5][15] = (ImageView)findViewById(R.id.seq5_15);
	    btn[5][16] = (ImageView)findViewById(R.id.seq5_16);
	    btn[6][1] = (ImageView)findViewById(R.id.seq6_1);
	    btn[6][2] = (ImageView)findViewById(R.id.seq6_2);
	    btn[6][3] = (ImageView)findViewById(R.id.seq6_3);
	    btn[6][4] = (ImageView)findViewById(R.id.seq6_4);
	    btn[6][5] = (ImageView)findViewById(R.id.seq6_5);
	    btn[6][6] = (ImageView)findViewById(R.id.seq6_6);
	    btn[6][7] = (ImageView)findViewById(R.id.seq6_7);
	    btn[6][8] = (ImageView)findViewById(R.id.seq6_8);
	    btn[6][9] = (ImageView)findViewById(R.id.seq6_9);
	    btn[6][10] = (ImageView)findViewById(R.id.seq6_10);
	    btn[6][11] = (ImageView)findViewById(R.id.seq6_11);
	    btn[6][12] = (ImageView)findViewById(R.id.seq6_12);
	    btn[6][13] = (ImageView)findViewById(R.id.seq6_13);
	    btn[6][14] = (ImageView)findViewById(R.id.seq6_14);
	    btn[6][15] = (ImageView)findViewById(R.id.seq6_15);
	    btn[6][16] = (ImageView)findViewById(R.id.seq6_16);
	    btn[7][1] = (ImageView)findViewById(R.id.seq7_1);
	    btn[7][2] = (ImageView)findViewById(R.id.seq7_2);
	    btn[7][3] = (ImageView)findViewById(R.id.seq7_3);
	    btn[7][4] = (ImageView)findViewById(R.id.seq7_4);
	    btn[7][5] = (ImageView)findViewById(R.id.seq7_5);
	    btn[7][6] = (ImageView)findViewById(R.id.seq7_6);
	    btn[7][7] = (ImageView)findViewById(R.id.seq7_7);
	    btn[7][8] = (ImageView)findViewById(R.id.seq7_8);
	    btn[7][9] = (ImageView)findViewById(R.id.seq7_9);
	    btn[7][10] = (ImageView)findViewById(R.id.seq7_10);
	    btn[7][11] = (ImageView)findViewById(R.id.seq7_11);
	    btn[7][12] = (ImageView)findViewById(R.id.seq7_12);
	    btn[7][13] = (ImageView)findViewById(R.id.seq7_13);
	    btn[7][14] = (ImageView)findViewById(R.id.seq7_14);
	    btn[7][15] = (ImageView)findViewById(R.id.seq7_15);
	    btn[7][16] = (ImageView)findViewById(R.id.seq7_16);
	    btn[8][1] = (ImageView)findViewById(R.id.seq8_1);
	    btn[8][2] = (ImageView)findViewById(R.id.seq8_2);
	    btn[8][3] = (ImageView)findViewById(R.id.seq8_3);
	    btn[8][4] = (ImageView)findViewById(R.id.seq8_4);
	    btn[8][5] = (ImageView)findViewById(R.id.seq8_5);
	    btn[8][6] = (ImageView)findViewById(R.id.seq8_6);
	    btn[8][7] = (ImageView)findViewById(R.id.seq8_7);
	    btn[8][8] = (ImageView)findViewById(R.id.seq8_8);
	    btn[8][9] = (ImageView)findViewById(R.id.seq8_9);
	    btn[8][10] = (ImageView)findViewById(R.id.seq8_10);
	    btn[8][11] = (ImageView)findViewById(R.id.seq8_11);
	    btn[8][12] = (ImageView)findViewById(R.id.seq8_12);
	    btn[8][13] = (ImageView)findViewById(R.id.seq8_13);
	    btn[8][14] = (ImageView)findViewById(R.id.seq8_14);
	    btn[8][15] = (ImageView)findViewById(R.id.seq8_15);
	    btn[8][16] = (ImageView)findViewById(R.id.seq8_16);

	    // Starting the cache at 0 means redraw's first pass changes only cells whose stored value
	    // is 1 or 2; the rest keep the image the layout gave them.
	    for(int a=1; a<17; a++){
		   for(int b=1; b<9; b++){
			   btn_buffer[b][a] = 0;
		   }
	    }
	}
    
    /**
     * Runs each time the screen becomes visible: it styles the text, labels the rows with the pad
     * names, may import a recorded track, and resets the view to pattern 1.
     */
    public void onStart(){
    	super.onStart();
    	final TextView v = (TextView)findViewById(R.id.dialog_sequencer_text);
    	final Typeface tf = Typeface.createFromAsset(getAssets(), "lcd.ttf");
    	// A failure to apply the font or glow is printed, and the screen carries on with default
    	// text styling.
    	try {
    		v.setTypeface(tf);
    		pat_display.setTypeface(tf);
    		bpm_display.setTypeface(tf);
    		v.setShadowLayer(3 * myDrums.dpitopx, 0, 0, 0x9977FFFF);
    		bpm_display.setShadowLayer(3 * myDrums.dpitopx, 0, 0, 0x9977FFFF);
    		pat_display.setShadowLayer(3 * myDrums.dpitopx, 0, 0, 0x9977FFFF);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	// Posted rather than called directly so the scroll runs after layout has given the content
    	// its size.
    	sv.post(new Runnable() { 
      	   public void run() { 
      		sv.fullScroll(ScrollView.FOCUS_DOWN); 
      		} 
    	});
    	for(int a=1; a<9; a++){
    		text[a].setText(myDrums.pad_text[a]);
    	}
    	// Imports a recorded track into the grid. Each event 1..999 with an offset above 2 goes to
    	// the pad whose backup note matches its note, at the offset used directly as a sequence
    	// index; an event that matches no pad is skipped. Volume 0.5 becomes soft (1); any other
    	// volume becomes loud (2).
    	if(myDrums.Track_Time[0] == 1){
    		// Starts at slot 1; slot 0 of Track_Time is read above as a flag.
    		for(int a=1; a<1000; a++){
    			if(myDrums.Track_TimeOff[a] > 2){
    				// Declared outside the loop so the matching pad's index survives the break.
    				int b;
    				for(b=1; b<9; b++){
    					if(myDrums.Track_Note[a] == myDrums.Note_Backup[b]){
    						break;
    					}
    				}
    				if(b < 9){
    					// Worked case: an event with offset 20 lands in sequence[b][20], which
    					// redraw shows as step 4 of pattern 1 (1*16+4).
    					myDrums.sequence[b][(int)myDrums.Track_TimeOff[a]] = ( myDrums.Track_Volume[a] == 0.5f ? 1 : 2);
    				}
    			}
    		}
    	}
    	bpm_display.setText("" + myDrums.bpm);
    	// Integer milliseconds per step: 15000/120 = 125, and 15000/90 = 166.67, truncated to 166.
    	delay = (long) (15000/(float)myDrums.bpm);
    	// Each return to this screen starts at pattern 1, whichever pattern was shown before.
    	pat = 1;
    	redraw();
    }
    
    /**
     * Clearing both flags ends the playback loop at its next check, so sound stops when the screen
     * is hidden.
     */
    public void onStop(){
    	super.onStop();
    	playing_track=false;
    	playing_pat=false;
    }
    
    public void onDestroy(){
    	super.onDestroy();
    	playing_track=false;
    	playing_pat=false;
    }
    
    /**
     * Swaps the default close transition for no enter animation and dialog_exit on the leaving
     * screen.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.dialog_exit);
    }
    
    /**
     * Brings the 8×16 cell images, the last-pattern box and the pattern number in line with pat. A
     * cell whose stored value is outside 0..2 keeps its previous image and cache.
     */
    public void redraw(){
    	for(int a=1; a<17; a++){
    		for(int b=1; b<9; b++){
    			
   	    		   // Step a of pattern pat lives at pat*16+a; for example, pattern 2 step 3 is
   	    		   // index 35.
   	    		   if(myDrums.sequence[b][pat*16+a] == 0){
   	    			   if(btn_buffer[b][a] != 0){
   	    				   btn[b][a].setImageResource(R.drawable.btn);
   	    				   btn_buffer[b][a] = 0;
   	    			   }
   	    		   }
   	    		   else if(myDrums.sequence[b][pat*16+a] == 1){
   	    			   if(btn_buffer[b][a] != 1){
   	    				   btn[b][a].setImageResource(R.drawable.btnl);
   	    			       btn_buffer[b][a] = 1;
   	    			   }
   	    		   }
   	    		   else if(myDrums.sequence[b][pat*16+a] == 2){
   	    			   if(btn_buffer[b][a] != 2){
   	    			       btn[b][a].setImageResource(R.drawable.btnh);
   	    			       btn_buffer[b][a] = 2;
   	    			   }
   	    		   }
    		}
   	    }

    	// last_pat 0 means no end pattern. Since pat is never 0, the box is then cleared.
    	if(myDrums.last_pat == pat){
    		last_pattern.setChecked(true);
    	}
    	else{
    		last_pattern.setChecked(false);
    	}
    	pat_display.setText("" + pat);
    }
    
    /**
     * Stops both modes before closing, so the loop ends along with the screen.
     */
    public void close(View view){
    	playing_track=false;
    	playing_pat=false;
    	finish();
    }
    
    /**
     * Builds a track from the patterns through myDrums.gen_track and closes. When Track_Time[0] is
     * above 1 it first asks for confirmation: yes sets dialog_yes and calls this method again, and
     * that second call clears the flag before going on. Answering no leaves dialog_yes false, so
     * the next press asks again.
     */
    public void select(View view){
    	playing_track=false;
    	playing_pat=false;
    	if(myDrums.Track_Time[0] > 1){
    		if(!myDrums.dialog_yes){
    			try {
        			dialog_box("Overwrite track?", 1, mySequencer.class.getMethod("select", View.class));
        		} catch (NoSuchMethodException e) {
        			e.printStackTrace();
        		}
        		return;
    		}
            else{
                myDrums.dialog_yes = false;
            }
    	}
    	myDrums.gen_track();
    	finish();
    }
    
    /**
     * The view tag holds pad*100+step as text; tag 312 gives pad 3, step 12.
     */
    public void set(View view){
    	int pos = Integer.decode(view.getTag().toString());
    	int y = pos % 100;
    	int x = pos / 100;
    	
    	if(myDrums.set_vibrate){
    		myDrums.vibra.vibrate(myDrums.vtime);
    	}
    	
    	// Cycles the cell off → soft → loud → off, updating the image and cache together so a
    	// later redraw finds nothing to change.
    	if(myDrums.sequence[x][pat*16+y] == 0){
    		myDrums.sequence[x][pat*16+y] = 1;
    		btn[x][y].setImageResource(R.drawable.btnl);
    		btn_buffer[x][y] = 1;
    	}
    	else if(myDrums.sequence[x][pat*16+y] == 1){
    		myDrums.sequence[x][pat*16+y] = 2;
    		btn[x][y].setImageResource(R.drawable.btnh);
    		btn_buffer[x][y] = 2;
    	}
    	else if(myDrums.sequence[x][pat*16+y] == 2){
    		myDrums.sequence[x][pat*16+y] = 0;
    		btn[x][y].setImageResource(R.drawable.btn);
    		btn_buffer[x][y] = 0;
    	}
    	
    	// Only a cell just turned on makes a sound; turning one off returns at the else below.
    	if(myDrums.sequence[x][pat*16+y] == 1){
    		// Panning splits the pad volume. Above 100 the left side is scaled by (200-p)/100, and
    		// below 100 the right side by p/100, while the other side stays at full. With volume
    		// 0.8 and p 150, a soft hit gives left 0.8*0.5*0.5 = 0.2 and right 0.8*1*0.5 = 0.4.
    		myDrums.VolumeL_[x] = myDrums.pad_volume[x] * (myDrums.pad_panning[x] > 100 ? (200-myDrums.pad_panning[x])/100f : 1) * 0.5f;
    		myDrums.VolumeR_[x] = myDrums.pad_volume[x] * (myDrums.pad_panning[x] < 100 ? myDrums.pad_panning[x]/100f : 1) * 0.5f;
    	}
    	else if(myDrums.sequence[x][pat*16+y] == 2){
    		myDrums.VolumeL_[x] = myDrums.pad_volume[x] * (myDrums.pad_panning[x] > 100 ? (200-myDrums.pad_panning[x])/100f : 1);
    		myDrums.VolumeR_[x] = myDrums.pad_volume[x] * (myDrums.pad_panning[x] < 100 ? myDrums.pad_panning[x]/100f : 1);
    	}
    	else{return;}
    	
    	// The playback loop fills VolumeL_/VolumeR_ and VolumeL/VolumeR the same way, so both
    	// pairs end up holding this pad's latest hit levels.
    	myDrums.VolumeL[x] = myDrums.VolumeL_[x];
    	myDrums.VolumeR[x] = myDrums.VolumeR_[x];
    
    	// pad_effect2 picks how the hit sounds. 0 plays once. 1 also posts play_delay_ and
    	// play_delay__ after 83 and 181 ms, while 2 posts them after pad_delay and twice
    	// pad_delay. 3 layers two plays at 0.6 volume, the second with a note value 0.25% higher.
    	// 4 sends one play to the left only and one to the right only at 0.9, the right one 2%
    	// higher. Other values play nothing.
    	switch(myDrums.pad_effect2[x]){
    		case 0: myDrums.Stream[x] = myDrums.playSound( x, myDrums.Note[x], myDrums.VolumeL[x], myDrums.VolumeR[x]); break;
    		case 1: myDrums.Stream[x] = myDrums.playSound( x, myDrums.Note[x], myDrums.VolumeL[x], myDrums.VolumeR[x]); myDrums.dHandler.postDelayed(new myDrums.play_delay_(x, myDrums.Note[x], myDrums.VolumeL[x], myDrums.VolumeR[x]), 83); myDrums.dHandler.postDelayed(new myDrums.play_delay__(x, myDrums.Note[x], myDrums.VolumeL[x], myDrums.VolumeR[x]), 181); break;
    		case 2: myDrums.Stream[x] = myDrums.playSound( x, myDrums.Note[x], myDrums.VolumeL[x], myDrums.VolumeR[x]); myDrums.dHandler.postDelayed(new myDrums.play_delay_(x, myDrums.Note[x], myDrums.VolumeL[x], myDrums.VolumeR[x]), myDrums.pad_delay[x]); myDrums.dHandler.postDelayed(new myDrums.play_delay__(x, myDrums.Note[x], myDrums.VolumeL[x], myDrums.VolumeR[x]), myDrums.pad_delay[x] * 2); break;
    		case 3: myDrums.Stream[x] = myDrums.playSound( x, myDrums.Note[x], myDrums.VolumeL[x] * 0.6f, myDrums.VolumeR[x] * 0.6f); myDrums.Stream1[x] = myDrums.playSound( x, myDrums.Note[x] + myDrums.Note[x] * 0.0025f, myDrums.VolumeL[x] * 0.6f, myDrums.VolumeR[x] * 0.6f); break;
    		case 4: myDrums.Stream[x] = myDrums.playSound( x, myDrums.Note[x], myDrums.VolumeL[x] * 0.9f, 0); myDrums.Stream1[x] = myDrums.playSound( x, myDrums.Note[x] + myDrums.Note[x] * 0.02f, 0, myDrums.VolumeR[x] * 0.9f); break;
    	}
    
        // Sends a note-on: status 0x90 with the send channel in the low bits, then the pad's MIDI
        // note and a velocity.
        if(myDrums.set_midi){
    		myDrums.midi_note[0] = (byte) (0x90 | myDrums.send_channel);
    		myDrums.midi_note[1] = myDrums.MIDI[x];
    		if(myDrums.sequence[x][pat*16+y] == 1){
    			// Soft velocity is half of loud: volume 1.0 gives 127 loud, and (byte)63.5 = 63
    			// soft.
    			myDrums.midi_note[2] = (byte) (127 * myDrums.pad_volume[x] * 0.5f);
    		}
    		else{
    			myDrums.midi_note[2] = (byte) (127 * myDrums.pad_volume[x]);
    		}
    		myDrums.packet.setData(myDrums.midi_note);
    		try {
    			myDrums.socket.send(myDrums.packet);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		
    		// Schedules the note-off one step later, so a tapped note lasts as long as a played
    		// one; at 120 bpm that is 125 ms.
    		mHandlerMIDI.postDelayed(new mUpdateMIDI(x), delay);
    	}
    }

    /**
     * Sends a note-off for one pad: status 0x80 with the send channel, the pad's MIDI note and
     * velocity 0. It checks set_midi again when it runs, so nothing is sent if MIDI was turned off
     * in the meantime. Being static, it holds only the pad index and no reference to the activity.
     */
    private static class mUpdateMIDI implements Runnable{
		private int key;
		mUpdateMIDI(int key) {
			this.key = key;
		}
		
		public void run(){
			if(myDrums.set_midi){
        		myDrums.midi_note[0] = (byte) (0x80 | myDrums.send_channel);
        		myDrums.midi_note[1] = myDrums.MIDI[key];
        		myDrums.midi_note[2] = 0;
        		myDrums.packet.setData(myDrums.midi_note);
        		try {
        			myDrums.socket.send(myDrums.packet);
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
		}
    }
    
    /**
     * Tempo is capped at 250, and the step delay is recomputed here. The running loop reads delay
     * at every wait, so the new tempo applies from the next step.
     */
    public void bpm_up(View view) {
    	myDrums.bpm++;
    	if(myDrums.bpm > 250){myDrums.bpm = 250;}
    	bpm_display.setText("" + myDrums.bpm);
		delay = (long) (15000/(float)myDrums.bpm);
    }
    
    /**
     * Tempo has a floor of 30, which gives the longest step, 15000/30 = 500 ms.
     */
    public void bpm_down(View view) {
    	myDrums.bpm--;
    	if(myDrums.bpm < 30){myDrums.bpm = 30;}
    	bpm_display.setText("" + myDrums.bpm);
    	delay = (long) (15000/(float)myDrums.bpm);
    }
    
    /**
     * Stops at 99. During track playback the loop may change pat as well, and its redraw then
     * follows.
     */
    public void pat_up(View view) {
    	if(pat < 99){pat++;}
    	redraw();
    }
    
    public void pat_down(View view) {
    	if(pat > 1){pat--;}
    	redraw();
    }
    
    /**
     * Starts a loop only when nothing is playing; otherwise it just switches the running loop to
     * track mode from its next step. Storing the new task before starting it lets an older loop
     * that is still waiting out a step see task != itself and end.
     */
    public void play_all(View view) {
    	if(!playing_track && !playing_pat){
    	   playing_track=true;
    	   playing_pat=false;
    	   task = new play_track_task();
    	   task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    	else{
    		playing_track=true;
    		playing_pat=false;
    	}
    }
    
    /**
     * Works like play_all but loops the shown pattern. Switching from track mode keeps the loop's
     * current step and pattern.
     */
    public void play_pat(View view) {
    	if(!playing_track && !playing_pat){
    	   playing_track=false;
           playing_pat=true;
    	   task = new play_track_task();
    	   task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    	else{
    		playing_track=false;
    		playing_pat=true;
    	}
    }
    
    /**
     * The first press stops playback and darkens the LEDs but keeps pat and pos_, so playing again
     * continues from the next step. A press while already stopped rewinds to step 1 of pattern 1
     * and redraws.
     */
    public void stop_all(View view) {
    	if(playing_track || playing_pat){
        	   playing_track=false;
        	   playing_pat=false;
        	   
        	   for(int a=1; a<17; a++){
            		led[a].setImageResource(R.drawable.led);
            	}

        	}
        	else{
        	   pat=1;
        	   pos_=1;
        	   for(int a=1; a<17; a++){
            		led[a].setImageResource(R.drawable.led);
            	}
        	   redraw();
        	}
    }
    
    /**
     * Runs playback on a background thread at maximum priority. Each step sends note-off for the
     * pads sounded on the previous step, plays every pad set at the current step, posts the LED
     * update and then advances the step. In track mode it also advances the pattern after step 16.
     * Only one instance plays at a time: play_all and play_pat start one only when both flags
     * are false, and one still waiting out a step after a stop ends once a newer one has started.
     */
    private class play_track_task extends AsyncTask<String, Void, Void> {
    	/**
    	 * Time the current step began. The wait measures delay from here, so time spent sending
    	 * sounds counts toward the step.
    	 */
    	long start;
    	/**
    	 * Pads sounded on the previous step, each waiting for a MIDI note-off at the start of the
    	 * next step.
    	 */
    	boolean[] pressed = new boolean[9];
    	
    	protected void onPreExecute(){
    	}
    	protected Void doInBackground(String... params){
    		// Raised so other threads are less likely to hold up the step timing.
    		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    		
    		// Ends when both flags are false, or when a newer task has replaced this one.
    		while((playing_pat || playing_track) && task == this){
           		start = System.currentTimeMillis();
               	
               	for(int a=1; a<9; a++){
               		// The note-off for the previous step goes out before any new note-on, so a pad
               		// hit on two steps in a row gets off and then on.
               		if(pressed[a]){
               			if(myDrums.set_midi){
                    		myDrums.midi_note[0] = (byte) (0x80 | myDrums.send_channel);
                    		myDrums.midi_note[1] = myDrums.MIDI[a];
                    		myDrums.midi_note[2] = 0;
                    		myDrums.packet.setData(myDrums.midi_note);
                    		try {
                    			myDrums.socket.send(myDrums.packet);
                    		} catch (IOException e) {
                    			e.printStackTrace();
                    		}
                    	}
               			pressed[a] = false;
               		}
               		// Same panning and soft-half arithmetic as set.
               		if(myDrums.sequence[a][pat*16+pos_] == 1){
               			myDrums.VolumeL_[a] = myDrums.pad_volume[a] * (myDrums.pad_panning[a] > 100 ? (200-myDrums.pad_panning[a])/100f : 1) * 0.5f;
               			myDrums.VolumeR_[a] = myDrums.pad_volume[a] * (myDrums.pad_panning[a] < 100 ? myDrums.pad_panning[a]/100f : 1) * 0.5f;
                   	}
               		else if(myDrums.sequence[a][pat*16+pos_] == 2){
               			myDrums.VolumeL_[a] = myDrums.pad_volume[a] * (myDrums.pad_panning[a] > 100 ? (200-myDrums.pad_panning[a])/100f : 1);
                   		myDrums.VolumeR_[a] = myDrums.pad_volume[a] * (myDrums.pad_panning[a] < 100 ? myDrums.pad_panning[a]/100f : 1);
                   	}
               		if(myDrums.sequence[a][pat*16+pos_] != 0){
               			myDrums.VolumeL[a] = myDrums.VolumeL_[a];
                   		myDrums.VolumeR[a] = myDrums.VolumeR_[a];
                   		// An error while playing one pad is printed and the loop moves on to the
                   		// next pad, so one failed sound does not end playback.
                   		try {
                   			switch(myDrums.pad_effect2[a]){
                   			  case 0: myDrums.Stream[a] = myDrums.playSound( a, myDrums.Note[a], myDrums.VolumeL[a], myDrums.VolumeR[a]); break;
                   			  case 1: myDrums.Stream[a] = myDrums.playSound( a, myDrums.Note[a], myDrums.VolumeL[a], myDrums.VolumeR[a]); myDrums.dHandler.postDelayed(new myDrums.play_delay_(a, myDrums.Note[a], myDrums.VolumeL[a], myDrums.VolumeR[a]), 83); myDrums.dHandler.postDelayed(new myDrums.play_delay__(a, myDrums.Note[a], myDrums.VolumeL[a], myDrums.VolumeR[a]), 181); break;
                   			  case 2: myDrums.Stream[a] = myDrums.playSound( a, myDrums.Note[a], myDrums.VolumeL[a], myDrums.VolumeR[a]); myDrums.dHandler.postDelayed(new myDrums.play_delay_(a, myDrums.Note[a], myDrums.VolumeL[a], myDrums.VolumeR[a]), myDrums.pad_delay[a]); myDrums.dHandler.postDelayed(new myDrums.play_delay__(a, myDrums.Note[a], myDrums.VolumeL[a], myDrums.VolumeR[a]), myDrums.pad_delay[a] * 2); break;
                   			  case 3: myDrums.Stream[a] = myDrums.playSound( a, myDrums.Note[a], myDrums.VolumeL[a] * 0.6f, myDrums.VolumeR[a] * 0.6f); myDrums.Stream1[a] = myDrums.playSound( a, myDrums.Note[a] + myDrums.Note[a] * 0.0025f, myDrums.VolumeL[a] * 0.6f, myDrums.VolumeR[a] * 0.6f); break;
                   			  case 4: myDrums.Stream[a] = myDrums.playSound( a, myDrums.Note[a], myDrums.VolumeL[a] * 0.9f, 0); myDrums.Stream1[a] = myDrums.playSound( a, myDrums.Note[a] + myDrums.Note[a] * 0.02f, 0, myDrums.VolumeR[a] * 0.9f); break;
                   		    }
                   		} catch (Exception e) {
                   		    e.printStackTrace();
                   		}
                   		// Marked even with MIDI off; the flag is simply cleared on the next step.
                   		pressed[a] = true;
                   		
                   		if(myDrums.set_midi){
                    		myDrums.midi_note[0] = (byte) (0x90 | myDrums.send_channel);
                    		myDrums.midi_note[1] = myDrums.MIDI[a];
                    		if(myDrums.sequence[a][pat*16+pos_] == 1){
                    			myDrums.midi_note[2] = (byte) (127 * myDrums.pad_volume[a] * 0.5f);
                    		}
                    		else{
                    			myDrums.midi_note[2] = (byte) (127 * myDrums.pad_volume[a]);
                    		}
                    		myDrums.packet.setData(myDrums.midi_note);
                    		try {
                    			myDrums.socket.send(myDrums.packet);
                    		} catch (IOException e) {
                    			e.printStackTrace();
                    		}
                    	}
               		}
               	}
               	pos__ = pos_;
               	mHandler.post(mUpdate);
               	
               	// In track mode the pattern advances after step 16, before pos_ wraps, so the next
               	// step played is step 1 of the new pattern. It wraps to 1 after 99 or after
               	// last_pat: with last_pat 4, pattern 4 is followed by pattern 1. With last_pat 0
               	// the test only matches pattern 1, which it already is.
               	if(playing_track && pos_ >= 16){
               		if(pat < 99){pat+=1;}
               		else{pat=1;}
               		if(pat == myDrums.last_pat + 1){pat=1;}
               		// Redraws the grid for the new pattern on the UI thread.
               		mHandler_.post(mUpdate_);
               	}
                	
               	if(pos_ < 16){pos_+=1;}
               	else{pos_=1;}
               	
               	// Checked again after the step so that a stop pressed during it ends the loop
               	// without waiting out the delay.
               	if(!playing_track && !playing_pat){
                	break;
                }
               	
               	// busy-wait until the next step is due
               	while(System.currentTimeMillis() < start + delay);
    		}
    		
    		return null;
    	}
    	protected void onPostExecute(Void result){
    	}
    }
    
    /**
     * Runs on the UI thread after each step and lights the LED for pos__, darkening the others. If
     * playback has stopped by the time it runs, it darkens every LED instead.
     */
    final Runnable mUpdate = new Runnable() {
        public void run(){
        	if(playing_track || playing_pat){
        		int counter=0;
        	    for(int a=1; a<9; a++){
        	    	if((myDrums.sequence[a][pat*16+pos__]) > 0){
        	    		counter+=1;
        	    	}
        	    }
        	    
        	    // The LED shows how many pads the step uses: none gives led_on, one gives led_med,
        	    // and two or more give led_sound.
        	    if(counter == 0){
        	        led[pos__].setImageResource(R.drawable.led_on);
        	    }
        	    else if(counter == 1){
        	    	led[pos__].setImageResource(R.drawable.led_med);
        	    }
        	    else{
        	    	led[pos__].setImageResource(R.drawable.led_sound);
        	    }
        	    
        	    led_on[pos__] = 1;
        	    // Darkens every other LED that has ever been lit, so only the current step stays
        	    // lit.
        	    for(int a=1; a<17; a++){
        	    	if(led_on[a] == 1 && a != pos__){
        	    		led[a].setImageResource(R.drawable.led);
        	    	}
        	    }
        	}
        	else{
        		for(int a=1; a<17; a++){
            		led[a].setImageResource(R.drawable.led);
            	}
        	}
        }
    };
    
    /**
     * Posted by the loop after a pattern change so redraw touches the views on the UI thread.
     */
    final Runnable mUpdate_ = new Runnable() {
        public void run(){
        	redraw();
        }
    };
    
    /**
     * Uses the same confirm-and-call-again flow as select. It then zeroes indexes 1..1600 for all
     * 8 pads, which covers patterns 1 to 99 (17..1600), clears the end pattern and redraws. It
     * takes no View, so the layout cannot call it directly; the menu's clear-all item does.
     */
    public void clear_all(){
    	if(!myDrums.dialog_yes){
			try {
    			dialog_box("Are you sure?", 1, mySequencer.class.getMethod("clear_all"));
    		} catch (NoSuchMethodException e) {
    			e.printStackTrace();
    		}
    		return;
		}
        else{
            myDrums.dialog_yes = false;
        }
    	for(int a=1; a<(16 * 100) + 1; a++){
 		   for(int b=1; b<9; b++){
 			   myDrums.sequence[b][a] = 0;
 		   }
 	    }
    	myDrums.last_pat = 0;
    	redraw();
    	myDrums.Show_Toast(getApplicationContext(), "Cleared", Toast.LENGTH_SHORT);	
    }
    
    /**
     * Toggles the shown pattern as the end of the track. Pressing on the current end clears it to
     * 0 (none), and any other pattern replaces the old end.
     */
    public void last_pat(View view){
    	if(myDrums.last_pat == pat){
    		last_pattern.setChecked(false);
    		myDrums.last_pat = 0;
    	}
    	else{
    		last_pattern.setChecked(true);
    		myDrums.last_pat = pat;
    	}
    }
    
    /**
     * Opens the pattern menu. Each item closes the dialog and then acts: copy, paste, clear and
     * remove work on the shown pattern, insert adds an empty pattern before it, and clear-all asks
     * first. The dismiss listener hides the system buttons again once the dialog closes.
     */
    public void menu(View view){
    	final Dialog m_dialog = new Dialog(this, R.style.myDialog){
			public void onStart(){
				super.onStart();
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.dialog_menu);
				myDrums.hide_buttons(getWindow());
    	    }
    	};
    	m_dialog.setOnDismissListener(new OnDismissListener(){
    		public void onDismiss(DialogInterface arg0){
    			myDrums.hide_buttons(getWindow());
    		}
    	});
    	m_dialog.show();
    	final TextView v = (TextView)m_dialog.findViewById(R.id.dialog_menu_text);
    	try {
    		Typeface tf = Typeface.createFromAsset(getAssets(), "lcd.ttf");
    		v.setTypeface(tf);
    		v.setShadowLayer(3 * myDrums.dpitopx, 0, 0, 0x9977FFFF);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	m_dialog.findViewById(R.id.dialog_menu_close).setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				m_dialog.dismiss();
			}
		});
    	
    	// Copies only the shown pattern's 16 steps for 8 pads. Paste writes them into whatever
    	// pattern is shown at that time, so copy, change pattern, paste duplicates a pattern.
    	m_dialog.findViewById(R.id.dialog_menu_copy).setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				m_dialog.dismiss();
				for(int a=1; a<17; a++){
		     		for(int b=1; b<9; b++){
		     			copy_buffer[b][a] = myDrums.sequence[b][pat*16+a];
		     		}
		     	}
				myDrums.Show_Toast(getApplicationContext(), "Copied", Toast.LENGTH_SHORT);
			}
		});
    	
    	m_dialog.findViewById(R.id.dialog_menu_paste).setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				m_dialog.dismiss();
				for(int a=1; a<17; a++){
		     		for(int b=1; b<9; b++){
		     			myDrums.sequence[b][pat*16+a] = copy_buffer[b][a];
		     		}
		     	}
				redraw();
				myDrums.Show_Toast(getApplicationContext(), "Pasted", Toast.LENGTH_SHORT);
			}
		});
    	
    	m_dialog.findViewById(R.id.dialog_menu_clear).setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				m_dialog.dismiss();
				for(int a=1; a<17; a++){
		     		for(int b=1; b<9; b++){
		     			 myDrums.sequence[b][pat*16+a] = 0;
		     		}
		     	}
				redraw();
				myDrums.Show_Toast(getApplicationContext(), "Cleared", Toast.LENGTH_SHORT);
			}
		});
    	
    	// Shifts patterns pat+1..99 down by one, working upward so each source is read before it
    	// is overwritten, then empties pattern 99.
    	m_dialog.findViewById(R.id.dialog_menu_remove).setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				m_dialog.dismiss();
				for(int a=pat; a<99; a++){
					for(int b=1; b<17; b++){
						for(int c=1; c<9; c++){
						    myDrums.sequence[c][a*16+b] = myDrums.sequence[c][(a+1)*16+b];
						}
					}
				}
				
				for(int b=1; b<17; b++){
					for(int c=1; c<9; c++){
					    myDrums.sequence[c][99*16+b] = 0;
					}
				}
				
				// An end pattern after the removed one moves with its content, so last_pat 5
				// becomes 4 when pattern 3 is removed. If the removed pattern was the end,
				// last_pat stays and now marks the pattern that followed it.
				if(myDrums.last_pat != 0){
					if(myDrums.last_pat > pat){
						myDrums.last_pat-=1;
					}
					if(myDrums.last_pat < 1){myDrums.last_pat = 1;}
				}
				
				redraw();
				myDrums.Show_Toast(getApplicationContext(), "Removed", Toast.LENGTH_SHORT);
			}
		});
    	
    	// Shifts patterns pat..98 up by one, working downward so nothing is overwritten before it
    	// is copied; pattern 99's old content is lost. Pattern pat is then emptied.
    	m_dialog.findViewById(R.id.dialog_menu_insert).setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				m_dialog.dismiss();
				for(int a=98; a >= pat; a--){
					for(int b=1; b<17; b++){
						for(int c=1; c<9; c++){
							myDrums.sequence[c][(a+1)*16+b] = myDrums.sequence[c][a*16+b];
						}
					}
				}
				
				for(int b=1; b<17; b++){
					for(int c=1; c<9; c++){
					    myDrums.sequence[c][pat*16+b] = 0;
					}
				}
				
				// An end pattern at or after the insert point moves up with its content, capped at
				// 99, so last_pat 99 stays 99.
				if(myDrums.last_pat != 0){
					if(myDrums.last_pat >= pat){
						myDrums.last_pat+=1;
					}
				}
				
				if(myDrums.last_pat > 99){myDrums.last_pat = 99;}
				redraw();
				myDrums.Show_Toast(getApplicationContext(), "Inserted", Toast.LENGTH_SHORT);
			}
		});
    	
    	m_dialog.findViewById(R.id.dialog_menu_clall).setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				m_dialog.dismiss();
				clear_all();
			}
		});
    }
    
    /**
     * Shows a message with a no button and, when yes is non-zero, a yes button. Yes sets
     * dialog_yes and calls the given method again. Only methods named select or clear_all are
     * dispatched, select with the message view as its View argument; for any other name, yes only
     * sets the flag and closes.
     */
    public void dialog_box(CharSequence message, final int yes, final Method method){
    	final Dialog m_dialog = new Dialog(this, R.style.myDialog){
			public void onStart(){
				super.onStart();
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.dialog_box);
				myDrums.hide_buttons(getWindow());
    	    }
    	};
    	m_dialog.setOnDismissListener(new OnDismissListener(){
    		public void onDismiss(DialogInterface arg0){
    			myDrums.hide_buttons(getWindow());
    		}
    	});
    	m_dialog.show();
    	final TextView v = (TextView)m_dialog.findViewById(R.id.dialog_box_text);
    	Button b = (Button)m_dialog.findViewById(R.id.dialog_box_yes);
    	if(yes == 0){
    		b.setVisibility(View.GONE);
    	}
    	v.setText(message);
    	try {
    		Typeface tf = Typeface.createFromAsset(getAssets(), "lcd.ttf");
    		v.setTypeface(tf);
    		v.setShadowLayer(3 * myDrums.dpitopx, 0, 0, 0x9977FFFF);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	m_dialog.findViewById(R.id.dialog_box_no).setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				m_dialog.dismiss();
			}
		});
    	
    	m_dialog.findViewById(R.id.dialog_box_yes).setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				myDrums.dialog_yes = true;
				if(method.getName().equals("select")){
					try {
						method.invoke(mySequencer.this, v);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(method.getName().equals("clear_all")){
					try {
						method.invoke(mySequencer.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				m_dialog.dismiss();
			}
		});
    }
    
    /**
     * Shows a text field filled with start_value, with the cursor at its end. number_text picks
     * the keyboard: 0 digits, 1 signed, 2 decimal, 3 signed decimal, 4 plain text without
     * suggestions; other values keep the layout's input type. On yes or Enter the text is stored
     * in myDrums.dialog_text and the method is called again if it is named enter_p or enter_b.
     */
    public void input_box(CharSequence message, int number_text, CharSequence start_value, final Method method){
    	final Dialog m_dialog = new Dialog(this, R.style.myDialog){
			public void onStart(){
				super.onStart();
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.dialog_input);
				myDrums.hide_buttons(getWindow());
    	    }
    	};
    	m_dialog.setOnDismissListener(new OnDismissListener(){
    		public void onDismiss(DialogInterface arg0){
    			myDrums.hide_buttons(getWindow());
    		}
    	});
    	m_dialog.show();
    	final TextView v = (TextView)m_dialog.findViewById(R.id.dialog_input_text);
    	final EditText e = (EditText)m_dialog.findViewById(R.id.dialog_input_input);
		if(number_text == 0){e.setInputType(InputType.TYPE_CLASS_NUMBER);}
     	if(number_text == 1){e.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);}
     	if(number_text == 2){e.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);}
     	if(number_text == 3){e.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);}
     	if(number_text == 4){e.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);}
    	v.setText(message);
    	e.setText(start_value);
    	e.setHint(message);
    	e.setSelection(e.getText().length());
    	final Typeface tf = Typeface.createFromAsset(getAssets(), "lcd.ttf");
    	try {
    		v.setTypeface(tf);
    		v.setShadowLayer(3 * myDrums.dpitopx, 0, 0, 0x9977FFFF);
    	} catch (Exception e1) {
    		e1.printStackTrace();
    	}
    	try {
    		e.setTypeface(tf);
    		e.setShadowLayer(3 * myDrums.dpitopx, 0, 0, 0x9977FFFF);
    	} catch (Exception e1) {
    		e1.printStackTrace();
    	}
    	
    	e.setOnEditorActionListener(new OnEditorActionListener() {
        	 public boolean onEditorAction(TextView v2, int actionId, KeyEvent event) {
                 // event is null when the action comes from an IME action rather than a key, so
                 // only an Enter key event commits here. Returning false lets the default handling
                 // go on.
                 if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                	 myDrums.dialog_text = e.getText().toString();
                     if(method.getName().equals("enter_p")){
                    	 try {
 						    method.invoke(mySequencer.this, v);
 					     } catch (Exception e1) {
 						    e1.printStackTrace();
 					     }
                     }
                     
                     if(method.getName().equals("enter_b")){
                    	 try {
  						    method.invoke(mySequencer.this, v);
  					     } catch (Exception e1) {
  						    e1.printStackTrace();
  					     }
                     }
                     m_dialog.dismiss();
                 }
                 return false;
             }
         });
    	
    	
    	m_dialog.findViewById(R.id.dialog_input_no).setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				m_dialog.dismiss();
			}
		});
    	
    	m_dialog.findViewById(R.id.dialog_input_yes).setOnClickListener(new OnClickListener(){
			public void onClick(View view){
				myDrums.dialog_text = e.getText().toString();
				
				if(method.getName().equals("enter_p")){
               	    try {
						method.invoke(mySequencer.this, v);
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
				
				if(method.getName().equals("enter_b")){
                	 try {
 						    method.invoke(mySequencer.this, v);
 					 } catch (Exception e1) {
 						    e1.printStackTrace();
 					 }
                 }
				m_dialog.dismiss();
			}
		});
    }
    
    /**
     * Works in two phases. With dialog_text empty it opens the input box filled with the current
     * tempo and returns; the box stores the typed text and calls this method again. Submitting an
     * empty field just opens the box again.
     */
    public void enter_b(View view){
    	if(myDrums.dialog_text.isEmpty()){
    		try {
    			input_box("Enter BPM", 0, "" + myDrums.bpm, mySequencer.class.getMethod("enter_b", View.class));
    		} catch (NoSuchMethodException e) {
    			e.printStackTrace();
    		}
    		return;
    	}
    	
    	int value;
    	try {
    		// Integer.decode also accepts hex and octal forms: "0x64" gives 100 and "0100" gives
    		// 64. Any text it cannot parse sets 120.
    		value = Integer.decode(myDrums.dialog_text);
    	} catch (NumberFormatException e) {
    		value = 120;
    	}
		
		// Clamped to the same 30..250 range as the arrows: 500 becomes 250, and 10 becomes 30.
		if(value > 250){value = 250;}
		if(value < 30){value = 30;}
		myDrums.bpm = value;
		delay = (long)(15000 / (float)myDrums.bpm);
		bpm_display.setText("" + myDrums.bpm);			    	
		// Cleared so the next press opens the box again instead of reusing this value.
		myDrums.dialog_text = "";
    }
    
    /**
     * Uses the same two-phase input flow as enter_b, filled with the shown pattern number, and
     * then jumps to the pattern entered.
     */
    public void enter_p(View view){
    	if(myDrums.dialog_text.isEmpty()){
    		try {
    			input_box("Enter Pattern", 0, "" + pat, mySequencer.class.getMethod("enter_p", View.class));
    		} catch (NoSuchMethodException e) {
    			e.printStackTrace();
    		}
    		return;
    	}
    	
    	int value;
    	try {
    		// Unparsable text goes to pattern 1. "0" and negative values clamp up to 1, and
    		// anything over 99 clamps down to 99.
    		value = Integer.decode(myDrums.dialog_text);
    	} catch (NumberFormatException e) {
    		value = 1;
    	}
		
		if(value > 99){value = 99;}
		if(value < 1){value = 1;}
		pat = value;
		
		pat_display.setText("" + pat);
		redraw();
    	myDrums.dialog_text = "";
    }
}
