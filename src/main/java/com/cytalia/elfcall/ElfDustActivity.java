/*
 * Shows how much dust the calls have earned, read from "DustCount" in the "ElfCall" preferences,
 * and plays a sparkle sound once on entry. The reset button writes 0 and redraws the label. The
 * player is released in onStop.
 */
package com.cytalia.elfcall;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class ElfDustActivity extends Activity {	
	private MediaPlayer player;
	
	private Uri playUri;
	 
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor sharedPrefEditor;
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_elf_dust);
		
		sharedPref = getSharedPreferences("ElfCall", Context.MODE_PRIVATE);
		// A single editor is kept for the activity's life and reused by every reset.
		sharedPrefEditor=sharedPref.edit();
		
		setDustCount();
	    
	    ImageView ImageViewDust = (ImageView) findViewById(R.id.imageViewDust);
    	Glide.with(this).load(R.drawable.dust).into(ImageViewDust);
    	
    	// The raw resource is addressed as an android.resource URI built from the package name and
    	// the resource id, the same form MainActivity uses for clips.
    	playUri=Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sparkle);
    	mSoundStart();
	}
	
	private void setDustCount(){
		// A missing key reads as 0, so zero is shown before any call has finished.
		int count = sharedPref.getInt("DustCount", 0);
	    TextView textViewDustCount=(TextView)findViewById(R.id.textViewDustCount);
	    textViewDustCount.setText( count + "개");
	}
	
	public void onButtonResetClicked(View v){
		sharedPrefEditor.putInt("DustCount", 0);
		sharedPrefEditor.commit();
		// Redraws from the preferences, which commit has already updated synchronously, so the
		// label shows 0.
		setDustCount();
	}
	
	@Override
    protected void onStop() {
    	mSoundRelease();
    	super.onStop();
    }
	
	   
	private void mSoundStart(){
		try {
			player = new MediaPlayer();
			player.setDataSource(this, playUri);
		    player.prepare();
		    player.start();	    
		} catch(Exception e) {
		    e.printStackTrace();
		}	
	}
	
	private void mSoundRelease(){
		if (player != null) {
	        try{
	        	player.release();
	    	} catch(Exception e) {
	    		e.printStackTrace();
	    	}   		
		}
	}
}
