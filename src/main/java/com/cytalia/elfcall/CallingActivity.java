/*
 * Plays the chosen clip once as the call audio. When the clip finishes on its own, it adds one to
 * the stored "DustCount" and closes. The clip address comes in the "calluri" extra and is parsed
 * into playUri before mSoundStart builds and starts a fresh player. Both natural completion and
 * the hang-up button go through CallingViewFinish, which releases the player, returns RESULT_OK
 * with "ret" set to "exit", and finishes. Only completion earns dust.
 */
package com.cytalia.elfcall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class CallingActivity extends Activity {	
	private MediaPlayer player;
	
	private Uri playUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calling);
		
		imageInit();
		
		Intent intent=getIntent();
        if(intent!=null){
        	String str=intent.getStringExtra("calluri");
        	playUri=Uri.parse(str);
        	
        	Log.d("calling_view", str);
        }		
		
		// Frees any earlier player before a new one is made. On a fresh instance player is still
		// null, so this does nothing.
		mSoundRelease();
		mSoundStart();
	}

    private void imageInit(){
    	ImageView ImageView3 = (ImageView) findViewById(R.id.imageViewCalling);
        ImageButton ImageButton3= (ImageButton) findViewById(R.id.imageButton3);
        
        Glide.with(this).load(R.drawable.calling).into(ImageView3);
        Glide.with(this).load(R.drawable.calling_exit).fitCenter().into(ImageButton3);
    }
    
    public void OnImageButton3Clicked(View view){
    	CallingViewFinish();
    }
    
    /**
     * Releases the player before finishing so the clip stops at once, then hands CallActivity a
     * result that makes it close too.
     */
    private void CallingViewFinish(){
    	mSoundRelease();
    	Intent i = new Intent();
    	i.putExtra("ret", "exit");
    	setResult(Activity.RESULT_OK, i);
    	finish();
    }
    
    /**
     * Reads, increments and writes the counter in the "ElfCall" preferences that ElfDustActivity
     * displays. A missing key reads as 0, so the first finished call stores 1. commit writes
     * synchronously.
     */
    private void takeElfDust(){
    	SharedPreferences sharedPref = getSharedPreferences("ElfCall", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPrefEditor=sharedPref.edit();

		int count = sharedPref.getInt("DustCount", 0);
		count++;
		sharedPrefEditor.putInt("DustCount", count);
		sharedPrefEditor.commit();
		
    }
    
    @Override
    protected void onDestroy() {
    	// A screen destroyed mid-call, as on rotation, must not leave its clip playing.
    	mSoundRelease();
    	super.onDestroy();
    }
    
    /**
     * Back is ignored, so a call ends only by the button or when the clip completes.
     */
    public void onBackPressed() {
		
	}
    
    
    
    private void mSoundStart(){
		try {
			player = new MediaPlayer();
			player.setDataSource(this, playUri);
		    player.prepare();
		    player.setLooping(false);
		    // A clip that plays to its end counts as a finished call. The dust is added first,
		    // then the screen closes.
		    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				public void onCompletion(MediaPlayer arg0) {
					takeElfDust();
					CallingViewFinish();					
				}});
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
