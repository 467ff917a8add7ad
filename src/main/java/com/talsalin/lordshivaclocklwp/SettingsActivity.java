/*
 * Settings screen for the clock live wallpaper: it loads stored preferences into checkboxes, a
 * size seek bar and preview images, and writes each change straight back through
 * CommonPreferences. Choosing your own background runs a chain of steps: a storage permission
 * request with code 200, then onPermissionsGranted, a gallery pick with request 1, a crop activity
 * with request 2, and finally displayPhotoActivity, which stores the cropped image Uri and turns
 * the custom-background flag on. The style rows open separate selection activities, and onResume
 * reloads the previews so changes made there show on return. The imageUri field carries the
 * cropped result from onActivityResult into displayPhotoActivity.
 */
package com.talsalin.lordshivaclocklwp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talsalin.lordshivaclocklwp.util.CheckableRelativeLayout;
import com.talsalin.lordshivaclocklwp.util.CommonPreferences;
import com.talsalin.lordshivaclocklwp.util.CommonUtils;

import java.io.File;

import stand.image.lib.cropimage.CropImageActivity;
import stand.image.lib.imagetasklib.bitmaputils.BitmapParser;
import stand.image.lib.imagetasklib.bitmaputils.Toaster;
import stand.image.lib.imagetasklib.bitmaputils.UriToUrl;

/**
 * Extends RuntimePermissionsActivity, whose requestAppPermissions answers through
 * onPermissionsGranted or onPermissionsDenied with the request code it was given.
 */
public class SettingsActivity extends RuntimePermissionsActivity implements View.OnClickListener {
	
	Button btnBack;
	
	SeekBar seekBar;
	ImageView imgShowSecond,imgSecondAnimation;
	
	CheckableRelativeLayout layoutMyBG,layoutClockStyle,layoutDigitStyle,layoutHandsStyle,layoutBackground,
	layoutSize, layoutShowSecond, layoutSecondAnimation;
	/**
	 * Holds this activity. It is set in onCreate and again in onResume, and onClick uses it as the
	 * source for the selection Intents.
	 */
	private Context context;
	
	/**
	 * Both helpers are created in setContent, which runs from onCreate, so they already exist by
	 * the time onResume and onClick use them.
	 */
	CommonPreferences commonPreferences;
	CommonUtils commonUtils;
	
	ImageView imgMyBG,imgBG, imgClock, imgDigit, imgHands;
	//Gallery
	public Uri imageUri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView; requesting one
		// after content is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_settings);
		context = this;
		// Must follow setContentView, because setContent looks up views that exist only once the
		// layout is inflated.
		setContent();
	}
	
	private void setContent() {
		commonPreferences = new CommonPreferences(context);
		commonUtils = new CommonUtils(context);
		
		// Sets the settings flag to true every time this screen is built.
		commonPreferences.setSettingsPref(true);
		
		btnBack = findViewById(R.id.btnBack);
		layoutMyBG = findViewById(R.id.layoutMybg);
		layoutClockStyle = findViewById(R.id.layoutClockStyle);
		layoutDigitStyle = findViewById(R.id.layoutDigitStyle);
		layoutHandsStyle = findViewById(R.id.layoutHandsStyle);
		layoutBackground = findViewById(R.id.layoutBackground);
		layoutSize = findViewById(R.id.layoutSize);
		layoutShowSecond = findViewById(R.id.layoutShowSecond);
		layoutSecondAnimation = findViewById(R.id.layoutSecondAnimation);
		
		layoutShowSecond.setOnClickListener(this);
		layoutSecondAnimation.setOnClickListener(this);
		
		btnBack.setOnClickListener(this);
		
		layoutMyBG.setOnClickListener(this);
		layoutClockStyle.setOnClickListener(this);
		layoutDigitStyle.setOnClickListener(this);
		layoutHandsStyle.setOnClickListener(this);
		layoutBackground.setOnClickListener(this);
		layoutSize.setOnClickListener(this);
		
		// One typeface from CommonUtils is applied to every label below.
		Typeface tp = commonUtils.getTypeface();
		
		TextView txt4ActionBarTitle = this.findViewById(R.id.txtActionBarTitle);
		txt4ActionBarTitle.setTypeface(tp);
		TextView txt4My = this.findViewById(R.id.txtMybg);
		txt4My.setTypeface(tp);
		TextView txt4My1 = this.findViewById(R.id.txtMybg1);
		txt4My1.setTypeface(tp);
		TextView txt4Clock= this.findViewById(R.id.txtClockStyle);
		txt4Clock.setTypeface(tp);
		TextView txt4Clock1= this.findViewById(R.id.txtClockStyle1);
		txt4Clock1.setTypeface(tp);
		TextView txt4Digit = this.findViewById(R.id.txtDigitStyle);
		txt4Digit.setTypeface(tp);
		TextView txt4Digit1 = this.findViewById(R.id.txtDigitStyle1);
		txt4Digit1.setTypeface(tp);
		TextView txt4Hands = this.findViewById(R.id.txtHandsStyle);
		txt4Hands.setTypeface(tp);
		TextView txt4Hands1 = this.findViewById(R.id.txtHandsStyle1);
		txt4Hands1.setTypeface(tp);
		TextView txt4Back = this.findViewById(R.id.txtBackground);
		txt4Back.setTypeface(tp);
		TextView txt4Back1 = this.findViewById(R.id.txtBackground1);
		txt4Back1.setTypeface(tp);
		TextView txt4Size = this.findViewById(R.id.txtSize);
		txt4Size.setTypeface(tp);
		TextView txt4Size1 = this.findViewById(R.id.txtSize1);
		txt4Size1.setTypeface(tp);
		TextView txt4Small = this.findViewById(R.id.txtSmall);
		txt4Small.setTypeface(tp);
		TextView txt4Large = this.findViewById(R.id.txtLarge);
		txt4Large.setTypeface(tp);
		
		TextView txt4ShowSecond = this.findViewById(R.id.txtShowSecond);
		txt4ShowSecond.setTypeface(tp);
		TextView txt4ShowSecond1 = this.findViewById(R.id.txtShowSecond1);
		txt4ShowSecond1.setTypeface(tp);
		TextView txt4Anim = this.findViewById(R.id.txtSecondAnimation);
		txt4Anim.setTypeface(tp);
		TextView txt4Anim1 = this.findViewById(R.id.txtSecondAnimation1);
		txt4Anim1.setTypeface(tp);
	
		
		//Clock size seekbar (max progress is 60)
		seekBar = findViewById(R.id.seekBar1);
		// Progress is set while the default maximum of 100 still applies, and setMax(60) then
		// clamps it; for example, a stored 80 shows as 60. The listener is attached afterwards, so
		// this initial load does not write the preference back.
		seekBar.setProgress(commonPreferences.getClockSizePref());        
		seekBar.setMax(60);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Saves on every change, including each step while dragging. Because fromUser is
				// ignored, changes made from code are saved too.
				commonPreferences.setClockSizePref(progress);
			}
		});
		
		imgShowSecond = findViewById(R.id.imgShowSecond);
		imgSecondAnimation = findViewById(R.id.imgSecondAnimation);		
		
		// Each checkbox icon mirrors its boolean preference here, and onClick flips the preference
		// and the icon together.
		if(commonPreferences.getShowSecondPref()){
			imgShowSecond.setImageResource(R.mipmap.checkbox_checked);
		}else{
			imgShowSecond.setImageResource(R.mipmap.checkbox_unchecked);
		}if(commonPreferences.getSecondAnimationPref()){
			imgSecondAnimation.setImageResource(R.mipmap.checkbox_checked);
		}else{
			imgSecondAnimation.setImageResource(R.mipmap.checkbox_unchecked);
		}
		
	
		imgMyBG = findViewById(R.id.imgMybg);
		// Both background views get the same bitmap; the branch below leaves exactly one of them
		// visible, imgMyBG when getBGPref is true.
		imgMyBG.setImageBitmap(commonUtils.getMyBG());
		imgBG = findViewById(R.id.imgbackground);
		imgBG.setImageBitmap(commonUtils.getMyBG());
		if (commonPreferences.getBGPref()){
			imgMyBG.setVisibility(View.VISIBLE);
			imgBG.setVisibility(View.INVISIBLE);
		}else{
			imgMyBG.setVisibility(View.INVISIBLE);
			imgBG.setVisibility(View.VISIBLE);
		}
		
		imgClock = findViewById(R.id.imgClock);
		imgDigit = findViewById(R.id.imgDigit);
		imgHands = findViewById(R.id.imgHands);
		// Index 0 goes to the clock face view, 1 to the digits and 2 to the hands, so getClock
		// must return at least three bitmaps.
		imgClock.setImageBitmap(commonUtils.getClock().get(0));
		imgDigit.setImageBitmap(commonUtils.getClock().get(1));
		imgHands.setImageBitmap(commonUtils.getClock().get(2));

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		context = this;

		// Repeats the background and clock preview loading from setContent, so choices made in the
		// selection activities or the crop flow appear on return. On first start, these images are
		// therefore set twice.
		imgMyBG = findViewById(R.id.imgMybg);
		imgMyBG.setImageBitmap(commonUtils.getMyBG());
		imgBG = findViewById(R.id.imgbackground);
		imgBG.setImageBitmap(commonUtils.getMyBG());

		if (commonPreferences.getBGPref()){
			imgMyBG.setVisibility(View.VISIBLE);
			imgBG.setVisibility(View.INVISIBLE);
		}else{
			imgMyBG.setVisibility(View.INVISIBLE);
			imgBG.setVisibility(View.VISIBLE);
		}

		imgClock = findViewById(R.id.imgClock);
		imgDigit = findViewById(R.id.imgDigit);
		imgHands = findViewById(R.id.imgHands);
		imgClock.setImageBitmap(commonUtils.getClock().get(0));
		imgDigit.setImageBitmap(commonUtils.getClock().get(1));
		imgHands.setImageBitmap(commonUtils.getClock().get(2));
	}
	
	private void startGalleryCheck(){
		// Request code 200 brings the answer back to onPermissionsGranted, which opens the gallery.
		requestAppPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
	}

	private void startGallery(){
		try{
			// The pick result returns as request 1 in onActivityResult. The catch covers a failed
			// launch, such as when no app can handle the pick.
			Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
		}catch (Exception e) {
			e.printStackTrace();
			Toaster.make(getApplicationContext(), R.string.error_went_wrong);
		}
	}
	
	/** for start custom crop image activity */
	public void startCropImage(Uri uri) {

		File fileGlobal;
		if (Environment.getExternalStorageState().contains(Environment.MEDIA_MOUNTED)) {
			fileGlobal = new File(Environment.getExternalStorageDirectory() + Constant.appFolderNameHidden);
		} else {
			fileGlobal = new File(Environment.getExternalStorageDirectory() + Constant.appFolderNameHidden);
		}
		// Stays true when the folder already exists. If mkdirs fails, the crop is not started and
		// no message is shown.
		boolean success = true;
		if (!fileGlobal.exists()) {
			success = fileGlobal.mkdirs();
		}

		if (success) {
			try {
				Intent cropIntent = new Intent(this, CropImageActivity.class);
				cropIntent.setData(uri);
				// Tells the crop activity to write its output to the fixed cropped-image path; the
				// result comes back as request 2.
				cropIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Constant.CROPPED_IMAGE_FILEPATH)));
				
				startActivityForResult(cropIntent,2);

			} catch (Exception e) {
				Toaster.make(getApplicationContext(), R.string.error_img_not_found);
			}
		}
	}
	
	public void displayPhotoActivity(int RESULT_CODE){		
		// imageUri must be non-null here. A null value throws before the try block, and
		// onActivityResult case 2 catches that NullPointerException.
		commonPreferences.setBGPref(true);		
		commonPreferences.setMybgPref(imageUri.toString());		
		// Shows the stored background first, then setImage replaces it with the freshly parsed
		// bitmap if parsing succeeds.
		imgMyBG.setImageBitmap(commonUtils.getMyBG());
		try {

			Bitmap myBitmap = new BitmapParser().getImageBitmapParserSameAct(RESULT_CODE, imageUri, SettingsActivity.this);
			setImage(myBitmap);

		
		}catch(Exception e){
			Toaster.make(getApplicationContext(), R.string.error_img_not_found);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		// Request 0 works with the imageUri field: on success it goes to cropping, and on any
		// other result that Uri is deleted through UriToUrl.
		case 0: 
			if(resultCode == RESULT_OK){
				try {
					startCropImage(imageUri);
				} catch (Exception e) {
					Toaster.make(getApplicationContext(), R.string.error_img_not_found);
				}
			}else{
				UriToUrl.deleteUri(getApplicationContext(), imageUri);
			}
			break;
		case 1:
			if (resultCode == RESULT_OK){
				try{
				// This local shadows the field, so the field is only assigned from the crop result
				// in case 2.
				Uri imageUri = data.getData();
				startCropImage(imageUri);
				}catch(Exception e){
					Toaster.make(getApplicationContext(), R.string.error_img_not_found);	
				}
			}
			break;
		case 2:
			// resultCode is not checked here. When the crop returns no data or no extras, the
			// resulting NullPointerException is caught, and the stored background stays unchanged.
			try {
				imageUri = data.getExtras().getParcelable(MediaStore.EXTRA_OUTPUT);
				displayPhotoActivity(2);

			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode) {
		// Only the storage request from startGalleryCheck is handled; other codes are ignored.
		if (200 == requestCode) {
			startGallery();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			finish();
			break;
		case R.id.layoutMybg:
			startGalleryCheck();
			break;
		case R.id.layoutSecondAnimation:
			// Toggles by reading the current value, saving its opposite and switching the icon to
			// match. The show-second case below follows the same pattern.
			if (commonPreferences.getSecondAnimationPref()) {
				commonPreferences.setSecondAnimationPref(false);
				imgSecondAnimation.setImageResource(R.mipmap.checkbox_unchecked);
			} else {
				commonPreferences.setSecondAnimationPref(true);
				imgSecondAnimation.setImageResource(R.mipmap.checkbox_checked);
			}
			break;
		case R.id.layoutShowSecond:
			if (commonPreferences.getShowSecondPref()) {
				commonPreferences.setShowSecondPref(false);
				imgShowSecond.setImageResource(R.mipmap.checkbox_unchecked);
			} else {
				commonPreferences.setShowSecondPref(true);
				imgShowSecond.setImageResource(R.mipmap.checkbox_checked);
			}
			break;
		// These rows open their selection screens without expecting a result; onResume refreshes
		// the previews afterwards.
		case R.id.layoutClockStyle:startActivity(new Intent(context,ClockSelectionActivity.class));
			break;
		case R.id.layoutDigitStyle:startActivity(new Intent(context,DigitSelectionActivity.class));
			break;
		case R.id.layoutHandsStyle:startActivity(new Intent(context,HandsSelectionActivity.class));
			break;
		case R.id.layoutBackground:startActivity(new Intent(context,BackgroundSelectionActivity.class));
			break;
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode) {

	}

	/**
	 * Updates only the preview view; the preferences are written separately in
	 * displayPhotoActivity.
	 */
	public void setImage(Bitmap bitmap) {
		imgMyBG.setImageBitmap(bitmap);
	}
}
