/*
 * Shows the live video stream full screen and lays a toolbar over it for recording, snapshots, the
 * album, settings, a 3D split view, fill mode and the map. onCreate calls playInit, which hands
 * the SDK the display rectangle and a fresh PlayInfo and opens a serial channel. The first
 * onResume inflates the controls and starts the bit-rate poll, and each resume starts GPS updates.
 * Recording, snapshots and the bit-rate line share the SDK's PlayInfo.userID. When the album
 * dialog sends a STOP_VIDEO message, the activity finishes and onStop opens VideoPlayActivity.
 * onDestroy stops the SDK work and the polling.
 */
package com.peldaro.rxdrone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.fh.lib.SDLActivity;
import com.fh.util.ActivtyUtil;
import com.fh.util.Common;
import com.fh.util.MsgCallback;
import com.fh.util.MyApplication;
import com.fh.util.ShootSoundTask;
import com.peldaro.dialog.RxAlbumDialog;
import com.peldaro.dialog.RxSettingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements MsgCallback so the album dialog can send messages back; onCallback passes them to the
 * UI handler.
 */
public class PreviewActivity extends SDLActivity implements MsgCallback {

	/**
	 * True while a local recording runs; the record button's toggle and onDestroy both read it.
	 */
	private boolean isRecOn = false;
	/**
	 * Seconds shown by recTimeThread; set back to 0 when recording stops, so the next recording
	 * counts from zero.
	 */
	private int secondCount = 0;
	/**
	 * Flipped by the 3D button; the back key also sets it back to false.
	 */
	private boolean is3D = false;
	private SharedPreferences sp = null;
	/**
	 * Passed to FHSDK.setShowRect and flipped by the full-screen button.
	 */
	private boolean isFill = false;
	private int mTransMode = 1;
	/**
	 * Set by a STOP_VIDEO message and read in onStop to open playback; each resume clears it.
	 */
	private boolean isJump2Play = false;
	private LayoutInflater inflater;
	private Button btn3D;
	private LinearLayout toolbar;
	private ImageView btnFullScreen;
	private RelativeLayout rl_rec_time;
	private ImageView btnLocateRec;
	private TextView tvRecTime;
	private ImageView record_flag;
	private TextView tvBitRate;
	/**
	 * Current blink phase of the record flag.
	 */
	private boolean isFlagShow;
	/**
	 * Null until viewInit inflates the layout; onResume uses it to build the controls only once.
	 */
	private View view;

	/**
	 * Last GPS fix; both stay 0.0 until the first location arrives.
	 */
	private double lat, lng;

	/**
	 * Channel from FHSDK.startSerial; it is passed to MapActivity and closed in onDestroy.
	 */
	private int serialHandle;

	public static long PBStartTime = 0, PBStopTime = 0;
	private long mExitTime;

	private Handler hBitRate;

	private Handler hRecTime;
	private Handler hRecFlag;

	public Define myDefine;
	public Define.VideoEncode encodeVideo;

	private final static String TAG = "PreviewActivityTAG";
	private final static String REC_PATH = Common.REC_PATH;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate because a window feature must be set before any content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// Runs before the toolbar exists, so setVideoShowRect only sets the SDK rectangle here.
		playInit();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetched again on every resume; viewInit needs it on the first one.
		inflater = (LayoutInflater) getContext().getSystemService(
				Activity.LAYOUT_INFLATER_SERVICE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Keeps the display awake while the preview is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The layout, its handlers and the bit-rate poll are made once: a resume after another
		// screen (the map) keeps them. hBitRate must be created before viewInit, which posts the
		// first bit-rate poll to it.
		if (view == null) {
			hBitRate = new Handler();
			viewInit();
			hRecTime = new Handler();
			hRecFlag = new Handler();
		}
		isJump2Play = false;
		// The phone's location, shown on the bit-rate line, while the preview shows.
		try {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
		} catch (SecurityException e) {
			// A SecurityException means location permission is missing; the preview goes on and
			// lat and lng keep their last values.
			Log.w(TAG, "no location: " + e);
		}
		// A new handler on each resume, created on the main thread, so messages from onCallback
		// are handled there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Common.STOP_VIDEO: {
					Bundle bundle = msg.getData();
					// Both values go to static PlayInfo fields before finish, so they still hold
					// the chosen file when onStop opens VideoPlayActivity.
					PlayInfo.playType = 3;
					PlayInfo.pbRecFilePath = bundle.getString("RecFilePath");
					Log.e("xxyy", "path = " + PlayInfo.pbRecFilePath);
					isJump2Play = true;
					finish();
					break;
				}
				default:
					break;
				}
			}
		};

	}

	/**
	 * Opens the "dialogSite" preferences and commits an edit that has no changes, so nothing
	 * stored changes; reducingSite below does the same.
	 */
	private void recordingSite() {
		if (sp == null) {
			sp = getSharedPreferences("dialogSite", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.commit();
	}

	private void reducingSite() {
		if (sp == null) {
			sp = getSharedPreferences("dialogSite", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.commit();
	}

	/**
	 * Reads "transMode" from the "transInfo" preferences, 0 when the key is absent, and keeps it
	 * in mTransMode.
	 */
	public int getTransMode() {
		SharedPreferences sp = getSharedPreferences("transInfo",
				Context.MODE_PRIVATE);
		if (sp != null) {
			mTransMode = sp.getInt("transMode", 0);
		}
		return mTransMode;
	}

	/**
	 * The serial callback throws away incoming data and returns 0; the handle it returns is kept
	 * for the map and for onDestroy.
	 */
	public void playInit() {
		setVideoShowRect(isFill);

		FHSDK.setPlayInfo(new PlayInfo());

		Define.SerialDataCallBackInterface serialCallback = new Define.SerialDataCallBackInterface() {
			@Override
			public int SerialDataCallBack(int serialHandle, byte[] buffer,
					int bufferLen) {
				return 0;
			}
		};
		serialHandle = FHSDK.startSerial(PlayInfo.userID, 1, 0, serialCallback);
	}

	public void viewInit() {
		// Added to the superclass's mLayout, so the controls share the SDL screen layout.
		view = inflater.inflate(R.layout.activity_video, null);
		mLayout.addView(view);

		myDefine = new Define();
		// VideoEncode is an inner class, so it needs a Define instance; the bit-rate poll fills
		// it.
		encodeVideo = myDefine.new VideoEncode();
		toolbar = (LinearLayout) findViewById(R.id.video_toolbar);

		btnLocateRec = (ImageView) findViewById(R.id.btn_record);
		ImageView btnLocateShot = (ImageView) findViewById(R.id.btnLocateShot);
		ImageView btnSet = (ImageView) findViewById(R.id.btn_setting);
		ImageView btnPhoto = (ImageView) findViewById(R.id.btn_ablum);
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btn3D = (Button) findViewById(R.id.btn3D);
		btnFullScreen = (ImageView) findViewById(R.id.btnFullScreen);
		rl_rec_time = (RelativeLayout) findViewById(R.id.rl_rec_time);
		tvRecTime = (TextView) findViewById(R.id.tvRecTime);
		record_flag = (ImageView) findViewById(R.id.record_flag);
		tvBitRate = (TextView) findViewById(R.id.tvBitRate);

		// The bit-rate text stays blank and the recording timer stays hidden until the first poll
		// or recording.
		tvBitRate.setText("");
		rl_rec_time.setVisibility(View.INVISIBLE);

		btn3D.setOnClickListener(btn3DListener);
		btnLocateRec.setOnClickListener(btnLocateRecSetListener);
		btnLocateShot.setOnClickListener(btnLocateShotSetListener);
		btnPhoto.setOnClickListener(btnPhotoListener);
		btnSet.setOnClickListener(btnSetSetListener);
		btnFullScreen.setOnClickListener(btnFullScreenListener);
		btnBack.setOnClickListener(btnBackListener);
		findViewById(R.id.btn_map).setOnClickListener(btnMapListener);

		// First poll after 5 s; bitRateThread then posts itself again every 3 s.
		hBitRate.postDelayed(bitRateThread, 5000);

	}

	/**
	 * Gives the SDK a rectangle from (0,0) to the display size, e.g. 1920×1080. Controls hidden by
	 * 3D mode are shown again, but only once viewInit has set toolbar, because playInit calls this
	 * earlier.
	 */
	public void setVideoShowRect(boolean isFill) {
		Rect rect = new Rect();
		rect.left = 0;
		rect.right = getWindowManager().getDefaultDisplay().getWidth();
		rect.top = 0;
		rect.bottom = getWindowManager().getDefaultDisplay().getHeight();

		FHSDK.setShowRect(rect, isFill);
		if (toolbar != null) {
			toolbar.setVisibility(View.VISIBLE);
			btn3D.setVisibility(View.VISIBLE);
			btnFullScreen.setVisibility(View.VISIBLE);
			tvBitRate.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends the full display rectangle to the SDK's 3D mode and hides the toolbar, the 3D button,
	 * the fill button and the bit-rate text. The 3D button cannot be reached again, so the back
	 * key is the way out.
	 */
	public void setVideoShowRect3D() {
		Rect rect = new Rect();
		rect.left = 0;
		rect.right = getWindowManager().getDefaultDisplay().getWidth();
		rect.top = 0;
		rect.bottom = getWindowManager().getDefaultDisplay().getHeight();
		FHSDK.setShowRect3D(rect);

		toolbar.setVisibility(View.GONE);
		btn3D.setVisibility(View.GONE);
		btnFullScreen.setVisibility(View.GONE);
		tvBitRate.setVisibility(View.GONE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The display size changes on rotation, so the rectangle is recomputed with the current
		// fill setting.
		setVideoShowRect(isFill);
	}

	public static String getSettingPath() {
		return (REC_PATH);
	}

	public String getCurSysDate() {
		// A local timestamp to the second, used as the file-name suffix for recordings and
		// snapshots.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return sDateFormat.format(new java.util.Date());
	}

	/**
	 * Shows the count and then increments it, so the first tick shows 0 and the third shows 2; it
	 * posts itself again every second until it is removed.
	 */
	Runnable recTimeThread = new Runnable() {
		@Override
		public void run() {
			String hms = Common.intToTime(secondCount++);
			tvRecTime.setText(hms);
			hRecTime.postDelayed(recTimeThread, 1000);
		}
	};

	/**
	 * Clears the flag and sets time_stamp on alternate 300 ms ticks, so one on/off blink takes 600
	 * ms.
	 */
	Runnable recFlagThread = new Runnable() {
		@Override
		public void run() {
			if (isFlagShow) {
				record_flag.setBackgroundResource(0);
			} else {
				record_flag.setBackgroundResource(R.mipmap.time_stamp);
			}
			isFlagShow = !isFlagShow;
			hRecFlag.postDelayed(recFlagThread, 300);
		}
	};

	private View.OnClickListener btnSetSetListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RxSettingDialog dialog = new RxSettingDialog(PreviewActivity.this);
			dialog.show();
		}
	};

	private Button.OnClickListener btn3DListener = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
			is3D = !is3D;
			if (is3D) {
				setVideoShowRect3D();
			} else {
				setVideoShowRect(isFill);
			}
		}
	};

	private View.OnClickListener btnBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PreviewActivity.this.finish();
		}
	};

	private View.OnClickListener btnMapListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PreviewActivity.this, MapActivity.class);
			// Lets the map screen use the channel this activity opened.
			intent.putExtra("serialHandle", serialHandle);
			startActivity(intent);
		}
	};

	private View.OnClickListener btnLocateRecSetListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isRecOn) {
				FHSDK.stopLocalRecord();
				isRecOn = false;
				rl_rec_time.setVisibility(View.INVISIBLE);
				// Both runnables are removed so the timer and the blink stop; the flag keeps
				// whichever phase it was in.
				hRecTime.removeCallbacks(recTimeThread);
				hRecFlag.removeCallbacks(recFlagThread);
				btnLocateRec.setImageResource(R.mipmap.recording_btn);
				secondCount = 0;
			} else {
				// Recording only starts when external storage is mounted.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File sd = Environment.getExternalStorageDirectory();
					// The folder is the external storage root plus REC_PATH, created if missing;
					// the file is REC_<timestamp>.H264.
					String path = sd.getPath() + getSettingPath();
					String fileName = "REC_" + getCurSysDate();
					File file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
					}
					// The UI switches to recording only if the SDK accepts the file; the timer and
					// blink start at once through post.
					if (FHSDK.startLocalRecord(path + "/" + fileName + ".H264")) {
						isRecOn = true;
						rl_rec_time.setVisibility(View.VISIBLE);
						btnLocateRec.setImageResource(R.mipmap.record_btn_press);
						hRecTime.post(recTimeThread);
						hRecFlag.post(recFlagThread);
					} else {
						ActivtyUtil.openToast(PreviewActivity.this,"record failed");
					}
				} else {
					ActivtyUtil.openToast(PreviewActivity.this,"have no SD card, record failed");
				}
			}
		}
	};

	private View.OnClickListener btnLocateShotSetListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File sd = Environment.getExternalStorageDirectory();
				String path = sd.getPath() + getSettingPath();
				String fileName = "JPG_" + getCurSysDate();
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
				path = path + "/" + fileName + ".jpg";
				// On success a shutter sound plays and the toast shows the file name; the third
				// argument to shot is passed as true.
				if (FHSDK.shot(PlayInfo.userID, path, true)) {
					new ShootSoundTask(PreviewActivity.this).execute();
					ActivtyUtil.openToast(PreviewActivity.this,fileName + ".jpg");
				} else {
					ActivtyUtil.openToast(PreviewActivity.this,"shot failed");
				}
			} else {
				ActivtyUtil.openToast(PreviewActivity.this,"have no SD card, shot failed");
			}
		}
	};

	private View.OnClickListener btnPhotoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			RxAlbumDialog dialog = new RxAlbumDialog(PreviewActivity.this);
			// Makes this activity the callback, so choosing a recording in the dialog can send
			// STOP_VIDEO through onCallback.
			dialog.setOpenType(1);
			dialog.setMsgCallback(PreviewActivity.this);
			dialog.show();
		}
	};

	private View.OnClickListener btnFullScreenListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isFill = !isFill;
			if (isFill) {
				btnFullScreen
						.setBackgroundResource(R.mipmap.no_full_screen_logo);
			} else {
				btnFullScreen
						.setBackgroundResource(R.mipmap.full_screen_logo);
			}
			setVideoShowRect(isFill);
		}
	};

	Runnable bitRateThread = new Runnable() {
		@Override
		public void run() {
			// A result of 0 means encodeVideo was filled; res and PlayInfo.transMode are then used
			// as indexes into the Common name arrays.
			int result = FHSDK.getEncodeVideoConfig(PlayInfo.userID, 3,encodeVideo);
			if (result == 0) {
				tvBitRate.setText("BitRate:" + encodeVideo.maxBitRate
						+ ",FRate:" + encodeVideo.maxFRate + ",res:"
						+ Common.strRes[encodeVideo.res] + ",TransMode:"
						+ Common.transMode[PlayInfo.transMode] + ",Lat: " + lat
						+ " Lng: " + lng);
			} else {
				tvBitRate.setText("Get BitRate Fail.Code:" + result);
			}
			// Posts itself again whatever the result, so polling goes on until onDestroy removes
			// it.
			hBitRate.postDelayed(bitRateThread, 3000);
		}
	};

	LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			// Only a non-null fix replaces the stored coordinates; requests ask for at most one
			// update per second, with no minimum distance.
			if (location != null) {
				lat = location.getLatitude();
				lng = location.getLongitude();
				Log.d(TAG, "Location changed : Lat: " + lat + " Lng: " + lng);
			}
		}
	};

	protected void onPause() {
		super.onPause();
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
	}

	protected void onStop() {
		Log.i(TAG, "onStop()");
		super.onStop();
		// Playback opens only after a STOP_VIDEO message, when finish has already been called, so
		// the preview does not stay on the stack.
		if (isJump2Play) {
			Intent intent = new Intent(this, VideoPlayActivity.class);
			startActivity(intent);
			Log.i(TAG, "onStop() jump to VideoPlayActivity");
		}
	}

	/**
	 * Stops a running recording, playback, the serial channel and the bit-rate, record time and
	 * record flag polling before the superclass tears down.
	 */
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		if (isRecOn) {
			FHSDK.stopLocalRecord();
		}
		FHSDK.quitVideoPlay();
		FHSDK.stopSerial(serialHandle);
		hBitRate.removeCallbacks(bitRateThread);
		hRecTime.removeCallbacks(recTimeThread);
		hRecFlag.removeCallbacks(recFlagThread);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The 3D button is GONE only in 3D mode, so back there restores the 2D view instead of
		// going to the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode && btn3D.getVisibility() == View.GONE) {
			setVideoShowRect(isFill);
			is3D = false;
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCallback(Message msg) {
		// The dialog's message goes to the handler made in onResume, which is where STOP_VIDEO is
		// handled.
		handler.sendMessage(msg);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

}
