/*
 * Shows a ringing screen that loops the device's default ringtone until the user answers or
 * declines. The clip address arrives in the "uri" extra. Answering forwards it as "calluri" to
 * CallingActivity under request code 1002, and any result from that screen closes this one as
 * well. The ringtone player is released in onStop, so it stops whenever the screen leaves view.
 */
package com.cytalia.elfcall;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class CallActivity extends Activity {
	/**
	 * Clip address from the launching intent, kept only to pass on when the user answers.
	 */
	private String uri;
	private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        
        imageInit();
        
        Intent intent=getIntent();
        if(intent!=null){
        	uri=intent.getStringExtra("uri");   
        }	
        
        mSoundStart();
    }
    
    private void imageInit(){
    	ImageView ImageView1 = (ImageView) findViewById(R.id.imageViewCall);
        ImageButton ImageButton1= (ImageButton) findViewById(R.id.imageButton1);
        ImageButton ImageButton2= (ImageButton) findViewById(R.id.imageButton2);
        Glide.with(this).load(R.drawable.call).into(ImageView1);
        Glide.with(this).load(R.drawable.call_call).fitCenter().into(ImageButton1);
        Glide.with(this).load(R.drawable.call_exit).fitCenter().into(ImageButton2);
    }
    
    
    public void OnImageButton1Clicked(View view){
    	Intent i = new Intent(getApplicationContext(), CallingActivity.class);
    	i.putExtra("calluri", uri);
		startActivityForResult(i, 1002);
    }
    
    /**
     * Whatever the request or result code, a return from CallingActivity ends this screen, so the
     * ringing screen does not come back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	finish();
    }
    
    public void OnImageButton2Clicked(View view){
    	finish();
    }
    
    @Override
    protected void onStop() {
    	mSoundRelease();
    	super.onStop();
    }
    
    /**
     * An empty body with no super call ignores Back, so the call must be answered or declined with
     * the buttons.
     */
    public void onBackPressed() {
		
	}
    
    	
	private void mSoundStart(){
		try {
			player = new MediaPlayer();
			// This rings with the system default ringtone, not the chosen clip. prepare is
			// synchronous, so start can follow at once, and any failure is only logged.
			player.setDataSource(this, Settings.System.DEFAULT_RINGTONE_URI);
		    player.prepare();
		    player.setLooping(true);		    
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
