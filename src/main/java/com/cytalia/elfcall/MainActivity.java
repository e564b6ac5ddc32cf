/*
 * Home screen with ten clip buttons and a button for the dust counter, framed by interstitial ads.
 * Each clip button stores an android.resource URI in playUri, and CallViewStart passes it as the
 * string extra "uri" to CallActivity under request code 1001. On launch and on Back a blocking
 * spinner is shown and an interstitial is requested. The ad listener shows the ad once it loads
 * and hides the spinner when the ad opens or fails. After the ad closes or fails, the listener
 * finishes the activity if bFinish is set. Two select buttons toggle which of two button groups is
 * visible.
 */
package com.cytalia.elfcall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity {
	/**
	 * Last chosen clip. Only the clip handlers set it, and they always do so before calling
	 * CallViewStart.
	 */
	Uri playUri;
	
	/**
	 * Holds only the most recent spinner, because ProgressDialogShow replaces it on each call.
	 * ProgressDialogHide dismisses just that one.
	 */
	private ProgressDialog dialog;
	
	private InterstitialAd mInterstitialAd;
	
	/**
	 * Set by Back. It tells the ad listener to close the activity after the exit ad, instead of
	 * returning to the menu as it does after the launch ad.
	 */
	boolean bFinish = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        imageInit();  
    	
        // This spinner is not cancelable. onAdOpened hides it, or onAdFailedToLoad when no ad comes.
        ProgressDialogShow("로딩중입니다..");
    	mInterstitialAdInit();
        requestNewInterstitial();
    }
    
    private void imageInit(){
    	ImageView ImageView1 = (ImageView) findViewById(R.id.imageViewMain);
    	Glide.with(this).load(R.drawable.main).into(ImageView1);
    	
    	ImageView ImageViewDustIc = (ImageView) findViewById(R.id.imageViewDustIc);
    	Glide.with(this).load(R.drawable.ic_dust).into(ImageViewDustIc);
    	
    	ImageButton ImageButtonSelect01 = (ImageButton) findViewById(R.id.imageButtonSelect01);
    	Glide.with(this).load(R.drawable.select_button_1).into(ImageButtonSelect01);
    	
    	ImageButton ImageButtonSelect02 = (ImageButton) findViewById(R.id.imageButtonSelect02);
    	Glide.with(this).load(R.drawable.select_button_2).into(ImageButtonSelect02);
    }
    
    public void onButton1Clicked(View v){
    	playUri=Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.elf01);
		CallViewStart();
    }
    
    public void onButton2Clicked(View v) throws Exception{
    	playUri=Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.elf02);
    	CallViewStart();
    }
    
    public void onButton3Clicked(View v) throws Exception{   	
    	playUri=Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.elf03);
    	CallViewStart();
    }
    
    public void onButton4Clicked(View v) throws Exception{  	
    	playUri=Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.elf04);
    	CallViewStart();
    }
    
    public void onButton5Clicked(View v) throws Exception{   	
    	playUri=Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.elf05);
    	CallViewStart();
    }
    
    public void onButton6Clicked(View v) throws Exception{    	
    	playUri=Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.elf06);
    	CallViewStart();
    }
    
    public void onButton7Clicked(View v) throws Exception{
    	playUri=Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.elf07);
    	CallViewStart();
    }
    
    public void onButton8Clicked(View v) throws Exception{
    	playUri=Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.elf08);
    	CallViewStart();
    }
    
    public void onButton9Clicked(View v) throws Exception{ 	
    	playUri=Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.elf09);
    	CallViewStart();
    }
    
    public void onButton10Clicked(View v) throws Exception{    	
    	playUri=Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.elf10);
    	CallViewStart();
    }
    
    public void onButton11Clicked(View v) throws Exception{ 	
    	// Unlike the clip buttons, this one opens the dust screen without waiting for a result.
    	ElfDustStart();
    }
    
    /**
     * The URI travels as a string. CallActivity relays it unchanged to CallingActivity.
     */
    private void CallViewStart(){
    	Intent i = new Intent(getApplicationContext(), CallActivity.class);
    	i.putExtra("uri", playUri.toString());
		startActivityForResult(i, 1001);
    
    }
    
    private void ElfDustStart(){
    	Intent i = new Intent(getApplicationContext(), ElfDustActivity.class);
		startActivity(i);
    }
    
    
    /**
     * super is not called, so Back does not close the activity directly. The fresh ad is shown on
     * load, and closing it, or its failing to load, finishes the activity because bFinish is set.
     */
    public void onBackPressed() {
    	requestNewInterstitial();
    	bFinish = true;
    	ProgressDialogShow("종료중입니다..");
	}
    
    private void mInterstitialAdInit(){
    	// Must run before requestNewInterstitial, which loads into this object. onCreate keeps
    	// that order.
    	mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id2));
        mInterstitialAd.setAdListener(new AdListener() {
        	@Override
    	    public void onAdLoaded() {
    	        super.onAdLoaded();
    	        displayInterstitial();
    	    }
        	
        	@Override
    	    public void onAdFailedToLoad(int errorCode) {
    	        super.onAdFailedToLoad(errorCode);
    	        ProgressDialogHide();
    	        if(bFinish){
    	        	finish();
    	        }
    	    }
        	
        	@Override
    	    public void onAdOpened() {
    	        super.onAdOpened();
    	        ProgressDialogHide();
    	    }
        	
    	    @Override
    	    public void onAdClosed() {
    	        super.onAdClosed();
    	        if(bFinish){
    	        	finish();
    	        }
    	    }
        });
    }
    
    private void requestNewInterstitial() {
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mInterstitialAd.loadAd(adRequest);
	}
    
    private void displayInterstitial() {
	  // show is called only when the ad reports itself loaded.
	  if (mInterstitialAd.isLoaded()) {
	    mInterstitialAd.show();
	  }
    }
    
    private void ProgressDialogShow(String str){
		// The dialog is not cancelable, so it stays up until the ad listener dismisses it.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.setMessage(str);
		dialog.show();
	}
	
	private void ProgressDialogHide(){
		dialog.dismiss();
	}
	
	
	/**
	 * Select01 shows group 01 and hides group 02 with GONE, so the hidden group takes no layout
	 * space. Select02 does the reverse.
	 */
	public void onButtonSelect01Clicked(View v){
		LinearLayout linearLayout01=(LinearLayout)findViewById(R.id.linearLayout01);
		LinearLayout linearLayout02=(LinearLayout)findViewById(R.id.linearLayout02);
		linearLayout01.setVisibility(View.VISIBLE);
		linearLayout02.setVisibility(View.GONE);
	}
	
	public void onButtonSelect02Clicked(View v){
		LinearLayout linearLayout01=(LinearLayout)findViewById(R.id.linearLayout01);
		LinearLayout linearLayout02=(LinearLayout)findViewById(R.id.linearLayout02);
		linearLayout01.setVisibility(View.GONE);
		linearLayout02.setVisibility(View.VISIBLE);
	}

}
