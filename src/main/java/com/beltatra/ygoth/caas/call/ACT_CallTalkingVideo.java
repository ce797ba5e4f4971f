/*
 * Runs the screen for a video call that is in progress, taking the SDK's foreground call session.
 * It places the remote and local video views in one frame and keeps the camera and render rotation
 * in step with how the device is held. It also counts call seconds and reacts to the SDK's local
 * broadcasts about call status, video streams, camera and network quality. If no foreground call
 * exists, onCreate finishes at once. Otherwise it builds views, rotation, video views, receivers
 * and the timer in that order, and onDestroy tears them down. Speaker and mute toggles are
 * reported as JSON through the static Cordova callback, and every exit path sets a result carrying
 * "VIDEO_EXIT" and the elapsed seconds.
 */
package com.beltatra.ygoth.caas.call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.CallSession;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.beltatra.ygoth.R;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class ACT_CallTalkingVideo extends Activity {

	private ImageView imgSpeaker, imgMute, imgRemoveVideo, imgSwitchCamera,
			imgEnd;
	private Button btnMute, btnSpeaker, btnCameraSwitch;
	/**
	 * Seeded from the "isMute" extra and flipped by onClick_Mute; it is not read back from the
	 * SDK.
	 */
	private boolean isMute = false;
	private TextView txtPeerNumber, txtCallDuration, txtCallState,
			txtNetworkQuality;
	/**
	 * Seeded from the "speakerState" extra, then recomputed from AudioManager on every speaker
	 * click.
	 */
	boolean speakerState = false;
	private CallSession callSession;
	private String name;
	private Timer timer;
	private EditText mEditAudioRecordSource;

	private SurfaceView localVideoView;
	private SurfaceView remoteVideoView;
	private ViewGroup videoFrame;

	/**
	 * Elapsed call seconds; the timer thread increments it and the UI thread displays it and puts
	 * it into every result intent.
	 */
	private int callTime = 0;

	/**
	 * Degrees the sensor angle must move before rotation is re-evaluated; also the half-width of
	 * each 90-degree band in orientationChanged.
	 */
	private static final int ORIENTATION_SENSITIVITY = 45;
	/**
	 * Static, so it is shared by every instance and must be assigned before a speaker or mute
	 * click, because returnResult sends through it.
	 */
	public static CallbackContext callBackContext;
	private boolean isHideViews = false;
	/**
	 * Created on the thread that builds the activity, so timer ticks posted through it update
	 * views on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Set by onStop; once true it stays true, so every later onStart re-adds the views that onStop
	 * removed.
	 */
	private boolean hasStoped = false;
	/**
	 * Last sensor angle acted on, in degrees; it starts at 270.
	 */
	private int lastOrientation = 270;
	/**
	 * Surface rotation index (0 to 3) last pushed to the camera; it starts at 0 because
	 * setCameraRotate does not update it.
	 */
	private int lastDisplayRotation = 0;
	private OrientationEventListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CallApi.setPauseMode(1);
		setContentView(R.layout.call_talking_video);
		// A null session means the call ended before this screen came up.
		callSession = CallApi.getForegroudCallSession();
		if (null == callSession) {
			LogApi.d("V2OIP",
					"ACT_CallTalkingVideo onCreate: no call is talking any more.");
			finish();
		} else {
			// ORIENTATION_UNKNOWN (-1, reported when the device lies flat) is filtered out, so
			// orientationChanged only sees angles 0 to 359.
			listener = new OrientationEventListener(
					this, SensorManager.SENSOR_DELAY_NORMAL) {

				@Override
				public void onOrientationChanged(int orientation) {
					if (orientation != ORIENTATION_UNKNOWN) {
						orientationChanged(orientation);
					}
				}
			};

			// Without orientation detection, the camera keeps the rotation that setCameraRotate
			// computes from the display at start-up.
			if (listener.canDetectOrientation()) {
				listener.enable();
			} else {
				LogApi.e("V2OIP", "OrientationEventListener enable failed!!");
			}

			// Order matters: initViews finds videoFrame, which createVideoView adds to, and
			// receivers are registered only after the video views exist because their handlers
			// touch those views.
			initViews();
			setCameraRotate();
			createVideoView();
			callSession.showVideoWindow();
			registerReceivers();
			startCallTimeTask();
		}
	}

	/**
	 * A reading is used only if it differs from lastOrientation by at least 45 both directly and
	 * after subtracting 360. For example, last 10 and new 350 gives 340 and then 20, so that
	 * reading is ignored.
	 */
	private void orientationChanged(int orientation) {

		int displayRotation = 0;

		if ((Math.abs(orientation - lastOrientation) >= ORIENTATION_SENSITIVITY)
				&& (Math.abs((orientation - lastOrientation - 360)) >= ORIENTATION_SENSITIVITY)) {
			// Updated even when the band stays the same, so the next 45-degree test measures from
			// this reading.
			lastOrientation = orientation;

			// 处理0与360划界线的震荡情况,此时为Natural
			if ((orientation >= ORIENTATION_SENSITIVITY)
					&& 360 - orientation >= ORIENTATION_SENSITIVITY) {

				// Bands are inclusive: 100 gives 1 because it is 10 from 90, and 135 also gives 1
				// since the 90 test runs first. Angles below 45 or above 315 skip this block and
				// keep displayRotation 0.
				if (Math.abs(orientation - 90) <= ORIENTATION_SENSITIVITY) {
					// Reverse Landscape
					displayRotation = 1;
				} else if (Math.abs(orientation - 180) <= ORIENTATION_SENSITIVITY) {
					// Reverse Portrait
					displayRotation = 2;
				} else if (Math.abs(orientation - 270) <= ORIENTATION_SENSITIVITY) {
					// Landscape
					displayRotation = 3;
				} else {
					// should not come here
					LogApi.e(
							"V2OIP",
							"orientationChanged get wrong orientation:"
									+ orientation
									+ ", getCameraOrientation with default displayRotation 0");
					lastDisplayRotation = 0;
				}
			}

			// The SDK is called only when the band changes. For example, moving from band 0 to an
			// angle of 100 calls setCameraRotate with getCameraOrientation(1), which also sets the
			// render rotation.
			if (lastDisplayRotation != displayRotation) {

				lastDisplayRotation = displayRotation;
				CallApi.setCameraRotate(getCameraOrientation(lastDisplayRotation));
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// 视频视图在onStop时被移除，返回前台时重新添加到界面上
		if ((null != localVideoView || null != remoteVideoView)
				&& 255 != callSession.getSessionId()) {
			if (hasStoped) {
				callSession.showVideoWindow();
				// Remote is added first and the local view is raised afterwards, so the small
				// local preview draws over the full-width remote video.
				videoFrame.addView(remoteVideoView, getRemoteViewMetrics());
				videoFrame.addView(localVideoView, getLocalViewMetrics());

				videoFrame.bringChildToFront(localVideoView);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		if ((null != localVideoView || null != remoteVideoView)
				&& 255 != callSession.getSessionId()) {
			// The views are only detached here, not deleted through the SDK, so onStart can
			// reattach the same objects.
			callSession.hideVideoWindow();
			videoFrame.removeAllViews();
			hasStoped = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Receivers are removed before the views are deleted, so no late broadcast touches a view
		// being released.
		unRegisterReceivers();
		stopCallTimeTask();
		destroyVideoView();
		// No listener exists when onCreate found no call.
		if (null != listener) {
			listener.disable();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is swallowed; the screen closes only through the end or remove-video
		// actions, call broadcasts, or onActivityResult.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Description: [初始化UI控件]
	 */
	private void initViews() {
		// This callTime is only a seed; startCallTimeTask overwrites it from the session start
		// time.
		callTime = getIntent().getIntExtra("callTime", 0);
		imgSpeaker = (ImageView) findViewById(R.id.iv_loudspeaker_on);
		speakerState = getIntent().getBooleanExtra("speakerState", false);

		// With the speaker already on, the loudspeaker_off image is shown; the same pairing is
		// used in onClick_Speaker.
		if (speakerState) {
			imgSpeaker.setImageResource(R.drawable.loudspeaker_off);
		} else {
			imgSpeaker.setImageResource(R.drawable.loudspeaker_on);
		}
		imgSpeaker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClick_Speaker(v);

			}
		});

		imgMute = (ImageView) findViewById(R.id.iv_unabletalk_on);
		isMute = getIntent().getBooleanExtra("isMute", false);
		if (isMute) {
			imgMute.setImageResource(R.drawable.mute_off);
		} else {
			imgMute.setImageResource(R.drawable.mute_on);
		}
		imgMute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClick_Mute(v);

			}
		});

		imgRemoveVideo = (ImageView) findViewById(R.id.iv_videoff);
		imgRemoveVideo.setImageResource(R.drawable.voice_on);
		imgRemoveVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClick_RemoveVideo(v);

			}
		});

		imgSwitchCamera = (ImageView) findViewById(R.id.iv_switch_on);
		imgSwitchCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClick_CameraSwitch(v);

			}
		});

		imgEnd = (ImageView) findViewById(R.id.iv_ringoff);
		imgEnd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClick_End(v);

			}
		});

		name = getIntent().getStringExtra("NAME");
		txtPeerNumber = (TextView) findViewById(R.id.tv_name);
		txtCallDuration = (TextView) findViewById(R.id.tv_time);
		txtNetworkQuality = (TextView) findViewById(R.id.call_txt_qos_talking_video);
		videoFrame = (ViewGroup) findViewById(R.id.call_video_frame);

		videoFrame.setBackgroundColor(Color.GRAY);
		videoFrame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClick_HideViews(v);
			}
		});

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.isSpeakerphoneOn();
		txtPeerNumber.setText(name);

		// With fewer than two cameras the switch button stays disabled.
		if (CallApi.getCameraCount() < 2) {
			imgSwitchCamera.setEnabled(false);
		}
	}

	/**
	 * Sets the initial camera rotation from the window's current rotation, before the orientation
	 * sensor reports anything.
	 */
	private void setCameraRotate() {

		Display display = getWindowManager().getDefaultDisplay();
		int displayRotation = display.getRotation();
		int cameraRotate = getCameraOrientation(displayRotation);
		CallApi.setCameraRotate(cameraRotate);
	}

	/**
	 * Turns a Surface rotation index into the camera rotation the SDK expects. It also sets the
	 * video render rotation as a side effect. ROTATION_90 and ROTATION_270 map to 270 and 90
	 * degrees.
	 */
	private int getCameraOrientation(int displayRotation) {

		boolean isFrontCamera = false;
		// With a single camera it is treated as rear-facing; otherwise camera 0 counts as the
		// front one.
		if (CallApi.getCameraCount() < 2) {
			isFrontCamera = false;
			LogApi.d("V2OIP", "getCameraOrientation getCameraCount "
					+ CallApi.getCameraCount());
		} else {
			isFrontCamera = (0 == CallApi.getCamera());
		}

		int result = 0;
		int cameraOrientation = 0;
		int degrees = 0;
		cameraOrientation = CallApi.getCameraRotate();

		switch (displayRotation) {

		case Surface.ROTATION_0: {
			degrees = 0;
			break;
		}
		case Surface.ROTATION_90: {
			degrees = 270;
			break;
		}
		case Surface.ROTATION_180:{
			degrees = 180;
			break;
		}
		case Surface.ROTATION_270:{
			degrees = 90;
			break;
		}
		default: {
			// should not come here
			LogApi.e("V2OIP", "getCameraOrientation wrong displayRotation "
					+ displayRotation);
			degrees = 0;
			break;
		}
		}

		CallApi.setVideoRenderRotate(degrees);

		// For example, a camera orientation of 270 at ROTATION_90 (270 degrees) gives
		// (270+270)%360 = 180 for the front camera and (270-270+360)%360 = 0 for the rear one.
		// Adding 360 keeps the rear result non-negative.
		if (isFrontCamera) {
			result = (cameraOrientation + degrees) % 360;
		} else {
			result = (cameraOrientation - degrees + 360) % 360;
		}

		return result;
	}

	/**
	 * Creates each view only when it is null, so a repeated call adds no duplicates. Both start
	 * hidden until the stream-arrived or camera-started broadcasts show them.
	 */
	private void createVideoView() {

		if (null == remoteVideoView) {
			remoteVideoView = CallApi
					.createRemoteVideoView(getApplicationContext());
			videoFrame.addView(remoteVideoView, getRemoteViewMetrics());
			remoteVideoView.setVisibility(View.GONE);
		}

		if (null == localVideoView) {
			localVideoView = CallApi
					.createLocalVideoView(getApplicationContext());
			// The local view starts with the remote layout; the stream-arrived receiver and
			// onStart give it the small top-right layout.
			videoFrame.addView(localVideoView, getRemoteViewMetrics());
			localVideoView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each view is hidden, detached, released through the SDK and nulled, so createVideoView would
	 * build fresh ones.
	 */
	private void destroyVideoView() {

		if (null != localVideoView) {
			localVideoView.setVisibility(View.GONE);
			videoFrame.removeView(localVideoView);
			CallApi.deleteLocalVideoView(localVideoView);
			localVideoView = null;
		}

		if (null != remoteVideoView) {
			remoteVideoView.setVisibility(View.GONE);
			videoFrame.removeView(remoteVideoView);
			CallApi.deleteRemoteVideoView(remoteVideoView);
			remoteVideoView = null;
		}
	}

	/**
	 * Full width, height from content, centred vertically in the RelativeLayout frame.
	 */
	private RelativeLayout.LayoutParams getRemoteViewMetrics() {

		int[] metrics = new int[2];
		getDisplayMetrics(ACT_CallTalkingVideo.this, metrics);

		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.CENTER_VERTICAL);
		return rp;
	}

	private RelativeLayout.LayoutParams getLocalViewMetrics() {

		// Fixed 280 by 340 pixels at the top-right corner, not scaled to screen density.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(280,
				340);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		return lp;
	}

	/**
	 * Writes the longer screen side into metrics[0] and the shorter into metrics[1] whatever the
	 * current orientation, so a 1080x1920 display gives [1920, 1080].
	 */
	private void getDisplayMetrics(Context context, int[] metrics) {

		if (metrics == null) {
			metrics = new int[2];
		}
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		int screenWidth = windowManager.getDefaultDisplay().getWidth();

		if (screenHeight > screenWidth) {
			int temp = screenWidth;
			screenWidth = screenHeight;
			screenHeight = temp;
		}

		metrics[0] = screenWidth;
		metrics[1] = screenHeight;
	}


	/**
	 * Description: [停止计时器]
	 */
	private void stopCallTimeTask() {
		// Nulling the timer makes a second call do nothing.
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Description: [启动计时器]
	 */
	private void startCallTimeTask() {
		timer = new Timer();
		// Elapsed seconds are taken from the session start time in milliseconds, so reopening the
		// screen continues from the real start; a call that began 65,400 ms ago starts at 65 and
		// shows 66 on the first tick.
		callTime = (int) ((System.currentTimeMillis() - callSession
				.getOccurDate()) / 1000);
		// The first tick comes after 1000 ms and then every 1000 ms on the Timer's own thread, so
		// the view update is posted to the UI handler.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				callTime++;

				handler.post(new Runnable() {

					@Override
					public void run() {
						txtCallDuration.setText(SysApi.PhoneUtils
								.getCallDurationTime(callTime));
					}
				});
			}

		}, 1000, 1000);
	}

	/**
	 * Description: [register broad cast receiver]
	 */
	private void registerReceivers() {
		// Uses the application context's LocalBroadcastManager, the same instance
		// unRegisterReceivers removes them from. Only in-process broadcasts with these six actions
		// reach the receivers.
		LocalBroadcastManager.getInstance(this.getApplicationContext())
				.registerReceiver(callStatusChangedReceiver,
						new IntentFilter("com.huawei.rcs.call.STATUS_CHANGED"));
		LocalBroadcastManager
				.getInstance(this.getApplicationContext())
				.registerReceiver(remoteVideoStreamArrivedReceiver,
						new IntentFilter(
								"com.huawei.rcs.call.VIDEO_STREAM_ARRIVED"));
		LocalBroadcastManager.getInstance(this.getApplicationContext())
				.registerReceiver(callTypeChangedReceiver,
						new IntentFilter("com.huawei.rcs.call.TYPE_CHANGED"));
		LocalBroadcastManager.getInstance(this.getApplicationContext())
				.registerReceiver(cameraSwitchedReceiver,
						new IntentFilter("com.huawei.rcs.call.CAMERA_SWITCHED"));
		LocalBroadcastManager.getInstance(this.getApplicationContext())
				.registerReceiver(cameraStartedReceiver,
						new IntentFilter("com.huawei.rcs.call.CAMERA_STARTED"));
		LocalBroadcastManager.getInstance(this.getApplicationContext())
				.registerReceiver(callQosReportReceiver,
						new IntentFilter("com.huawei.rcs.call.QOS_REPORT"));
	}

	/**
	 * Description: [unregister broad cast receiver]
	 */
	private void unRegisterReceivers() {
		LocalBroadcastManager.getInstance(this.getApplicationContext())
				.unregisterReceiver(callStatusChangedReceiver);
		LocalBroadcastManager.getInstance(this.getApplicationContext())
				.unregisterReceiver(remoteVideoStreamArrivedReceiver);
		LocalBroadcastManager.getInstance(this.getApplicationContext())
				.unregisterReceiver(callTypeChangedReceiver);
		LocalBroadcastManager.getInstance(this.getApplicationContext())
				.unregisterReceiver(cameraSwitchedReceiver);
		LocalBroadcastManager.getInstance(this.getApplicationContext())
				.unregisterReceiver(cameraStartedReceiver);
		LocalBroadcastManager.getInstance(this.getApplicationContext())
				.unregisterReceiver(callQosReportReceiver);
	}

	/**
	 * Tapping the video frame toggles all overlay texts and buttons together, leaving only the
	 * video visible.
	 */
	private void onClick_HideViews(View v) {

		if (true == isHideViews) {
			txtPeerNumber.setVisibility(View.VISIBLE);
			txtCallDuration.setVisibility(View.VISIBLE);
			txtNetworkQuality.setVisibility(View.VISIBLE);
			imgSpeaker.setVisibility(View.VISIBLE);
			imgMute.setVisibility(View.VISIBLE);
			imgRemoveVideo.setVisibility(View.VISIBLE);
			imgSwitchCamera.setVisibility(View.VISIBLE);
			imgEnd.setVisibility(View.VISIBLE);

			isHideViews = false;
		} else {
			txtPeerNumber.setVisibility(View.GONE);
			txtCallDuration.setVisibility(View.GONE);
			txtNetworkQuality.setVisibility(View.GONE);
			imgSpeaker.setVisibility(View.GONE);
			imgMute.setVisibility(View.GONE);
			imgRemoveVideo.setVisibility(View.GONE);
			imgSwitchCamera.setVisibility(View.GONE);
			imgEnd.setVisibility(View.GONE);
			isHideViews = true;
		}
	}

	/**
	 * Description: [扬声器按钮事件]
	 * @param v
	 */
	public void onClick_Speaker(View v) {

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The new state is the inverse of what AudioManager reports, not of the field, so the
		// toggle follows the real audio route.
		speakerState = !audioManager.isSpeakerphoneOn();

		if (speakerState) {
			imgSpeaker.setImageResource(R.drawable.loudspeaker_off);
			// The result is sent before the route is changed; turning the speaker on reports
			// "speakerOff", matching the drawable it shows.
			returnResult("speakerOff", -1, -1, "", 0);
		} else {
			imgSpeaker.setImageResource(R.drawable.loudspeaker_on);
			returnResult("speakerOn", -1, -1, "", 0);
		}
		audioManager.setSpeakerphoneOn(speakerState);
	}

	/**
	 * Description: [静音按钮事件]
	 * @param v
	 */
	public void onClick_Mute(View v) {
		// Turning mute on calls the SDK's mute and reports "muteOff"; turning it off reports
		// "muteOn".
		isMute = !isMute;

		if (isMute) {
			imgMute.setImageResource(R.drawable.mute_off);
			this.callSession.mute();
			returnResult("muteOff", -1, -1, "", 0);
		} else {
			imgMute.setImageResource(R.drawable.mute_on);
			this.callSession.unMute();
			returnResult("muteOn", -1, -1, "", 0);
		}
	}

	/**
	 * Description: [删除视频按钮事件]
	 * @param v
	 */
	public void onClick_RemoveVideo(View v) {
		Intent mIntent = new Intent();
		mIntent.putExtra("totalTime", callTime);
		mIntent.putExtra("event", "VIDEO_EXIT");

		// The result is set but the screen is not finished here; it closes when a type change to 0
		// or a status of 0 arrives for this session.
		ACT_CallTalkingVideo.this.setResult(RESULT_OK, mIntent);

		callSession.removeVideo();

	}

	/**
	 * Description: [挂断电话按钮事件]
	 * @param v
	 */
	public void onClick_End(View v) {

		Intent mIntent = new Intent();
		mIntent.putExtra("totalTime", callTime);
		mIntent.putExtra("event", "VIDEO_EXIT");

		ACT_CallTalkingVideo.this.setResult(RESULT_OK, mIntent);
		// Finishing is left to callStatusChangedReceiver, which sets the same result again with
		// the then-current callTime.
		callSession.terminate();
	}

	/**
	 * Description: [切换摄像头按钮事件]
	 * @param v
	 */
	public void onClick_CameraSwitch(View v) {
		if (CallApi.getCameraCount() >= 2) {
			CallApi.switchCamera();
			// The preview is hidden during the switch and shown again by cameraSwitchedReceiver.
			localVideoView.setVisibility(View.GONE);
			LogApi.d("V2OIP", "onClick_CameraSwitch displayRotation"
					+ lastDisplayRotation);

			// Recomputed because front and rear cameras use different formulas in
			// getCameraOrientation; lastDisplayRotation keeps the current band.
			int cameraRotate = getCameraOrientation(lastDisplayRotation);
			CallApi.setCameraRotate(cameraRotate);
		}
	}

	private BroadcastReceiver callStatusChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			CallSession session = (CallSession) intent
					.getSerializableExtra("call_session");
			// Each receiver compares the broadcast's session with this screen's session and
			// ignores broadcasts for any other call.
			if (callSession.equals(session)) {
				// The default is 0, so a broadcast without "new_status" is handled as a
				// disconnect.
				int newStatus = intent.getIntExtra("new_status", 0);
				switch (newStatus) {
				case 0: {
					// call disconnected
					Intent mIntent = new Intent();
					mIntent.putExtra("totalTime", callTime);
					mIntent.putExtra("event", "VIDEO_EXIT");

					ACT_CallTalkingVideo.this.setResult(RESULT_OK, mIntent);
					finish();
					break;
				}
				default: {
					break;
				}
				}
			}
		}
	};

	/**
	 * Description: [远端视频流到达时显示远端视图]
	 */
	private BroadcastReceiver remoteVideoStreamArrivedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			CallSession session = (CallSession) intent
					.getSerializableExtra("call_session");
			if (callSession.equals(session)) {
				// Both layouts are reapplied and the local view is raised, so the small preview
				// stays above the remote video. While stopped the views are out of the frame, and
				// onStart adds them back with these layouts.
				remoteVideoView.setVisibility(View.VISIBLE);
				// updateViewLayout throws IllegalArgumentException for a view that is not a child
				// of the frame, which is the case between onStop and onStart.
				if (videoFrame == remoteVideoView.getParent()) {
					videoFrame.updateViewLayout(remoteVideoView,
							getRemoteViewMetrics());
					videoFrame.updateViewLayout(localVideoView,
							getLocalViewMetrics());

					videoFrame.bringChildToFront(localVideoView);
				}
			}
		}
	};

	/**
	 * Description: [呼叫变为语音呼叫时，结束当前界面]
	 */
	private BroadcastReceiver callTypeChangedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			CallSession session = (CallSession) intent
					.getSerializableExtra("call_session");
			if (callSession.equals(session)) {
				// The default of -1 keeps a broadcast without "new_type" from closing the screen;
				// this path finishes without setting a result.
				int newType = intent.getIntExtra("new_type", -1);

				// 0: voice call
				if (newType == 0) {
					finish();
				}
			}
		}
	};

	private BroadcastReceiver cameraStartedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogApi.d("V2OIP", "receive cameraStarted broadcast");
			CallSession session = (CallSession) intent
					.getSerializableExtra("call_session");
			if (callSession.equals(session)) {
				// Rotation is recomputed once the camera runs, then the preview is shown and
				// raised above the remote view.
				int cameraRotate = getCameraOrientation(lastDisplayRotation);
				CallApi.setCameraRotate(cameraRotate);
				localVideoView.setVisibility(View.VISIBLE);
				videoFrame.bringChildToFront(localVideoView);
			}
		}
	};

	private BroadcastReceiver cameraSwitchedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogApi.d("V2OIP", "receive cameraSwitched broadcast");
			CallSession session = (CallSession) intent
					.getSerializableExtra("call_session");
			if (callSession.equals(session)) {
				localVideoView.setVisibility(View.VISIBLE);
				// Re-enables the switch button after a completed switch.
				imgSwitchCamera.setEnabled(true);
			}
		}
	};

	/* START 用于显示通话过程中的网络质量 */
	private BroadcastReceiver callQosReportReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			CallSession session = (CallSession) intent
					.getSerializableExtra("call_session");
			if (callSession.equals(session)) {
				// A missing "call_qos" extra reads as 1; values other than 0, 1 and 2 leave the
				// previous text unchanged.
				int quality = intent.getIntExtra("call_qos", 1);
				switch (quality) {
				case 0:
					// 0 shows "network very good", 1 "network stable" and 2 "network unstable".
					txtNetworkQuality.setText("网络很好");
					break;
				case 1:
					txtNetworkQuality.setText("网络稳定");
					break;
				case 2:
					txtNetworkQuality.setText("网络不稳定");
					break;
				}
			}
		}
	};

	/* END 用于显示通话过程中的网络质量 */


	/**
	 * Description: [返回结果值]
	 * @param eventName
	 * @param newStatus
	 * @param oldStatus
	 * @param reason
	 * @param totalTime
	 */
	public void returnResult(String eventName, int newStatus, int oldStatus,
			String reason, int totalTime) {
		// Sends one JSON object with eventName, newStatus, oldStatus, totalTime and reason. For
		// example, a mute click yields
		// {"eventName":"muteOff","newStatus":-1,"oldStatus":-1,"totalTime":0,"reason":""}.
		PluginResult pluginResult = null;
		try {
			JSONObject json = new JSONObject();
			json.put("eventName", eventName);
			json.put("newStatus", newStatus);
			json.put("oldStatus", oldStatus);
			json.put("totalTime", totalTime);
			json.put("reason", reason);
			pluginResult = new PluginResult(PluginResult.Status.OK, json);
			// Keeping the callback lets the same JavaScript callback receive later speaker and
			// mute events.
			pluginResult.setKeepCallback(true);
			callBackContext.sendPluginResult(pluginResult);

		} catch (JSONException e) {
			// On a JSON failure the callback gets an ERROR result with -1, without keepCallback.
			pluginResult = new PluginResult(PluginResult.Status.ERROR, -1);
			callBackContext.sendPluginResult(pluginResult);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from a child activity ends this screen with "VIDEO_EXIT" and the current
		// seconds, whatever the request or result code.
		Intent intent = new Intent();
		intent.putExtra("event", "VIDEO_EXIT");
		intent.putExtra("totalTime", callTime);
		ACT_CallTalkingVideo.this.setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
