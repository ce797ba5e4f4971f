package com.beltatra.ygoth.caas.call;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.call.CallSession;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.beltatra.ygoth.R;
import com.beltatra.ygoth.caas.SimpleDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for an audio call in progress. Its result always carries "totalTime" in seconds, and on
 * the exit paths also an "event" of AUDIO_EXIT or VIDEO_EXIT.
 */
public class ACT_CallTalking extends Activity{
	// Parameter Key And Value
	public static String PARAM_SESSION_ID = "PARAM_SESSION_ID";
	public static String PARAM_IS_CALLER = "PARAM_IS_CALLER";

	// UIs
	private Button btnMute;
	private Button btnSpeaker;
	private Button btnVShare;
	private Button btnAcceptVShare;
	private Button btnHold;
	
	private TextView txtPeerNumber;
	private TextView txtCallState;
	private TextView txtCallDuration;
	private TextView txtNetworkQuality;

	private EditText mEditAudioRecordSource;

	// duration record timer and value
	private Timer timer;
	private int callTime;
	private Handler handler;
	
	private String name;
	private boolean isMute;
	private boolean speakerState;
	
	private Bitmap 		bitmap;
	private ImageView 	imgAvatar;
	private ImageView	imgMute;
	private ImageView	imgSpeaker;
	private ImageView	imgAddVideo;
	private ImageView	imgEnd;
	
	private CallSession callSession;
	private CallSession videoShareCallsession = null;
	private boolean isVideoShareCaller = false;
	
	private SimpleDialog dialog; 
	
	private AlertDialog alertDialog;

	public ACT_CallTalking()
	{
		isMute = false;
		speakerState = false;

		// Created on the thread that builds the activity, the main thread, so runnables posted
		// from the timer thread can touch views.
		handler = new Handler();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.call_talking);

		// Get Call Session
		callSession = CallApi.getForegroudCallSession();
		
		// Read the mute and speaker states passed in
		isMute	 = getIntent().getBooleanExtra("isMute", false);		
		speakerState = getIntent().getBooleanExtra("speakerState", false);
		
		// Check the call session, if no session, end talking activity
		if (callSession == null)
		{
			// Receivers and the timer are not started on this path, so callTime is still 0 in the
			// result.
			LogApi.d("V2OIP", "ACT_CallTalking onCreate: no call is talking any more.");
			Intent mIntent = new Intent();
			mIntent.putExtra("totalTime", callTime);
			mIntent.putExtra("event", "VIDEO_EXIT");
			setResult(RESULT_OK, mIntent);
			LogApi.d("RESULT_OK", "VIDEO_EXIT");
			finish();
		}
		else // Init talking activity
		{

			// Initialize views
			initViews();

			// Register action receivers
			registerReceivers();

			// Start call timer
			startCallTimeTask();
		}	
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Also runs when onCreate finished early, before any receiver was registered.
		unRegisterReceivers();
		if(alertDialog != null)
		{
			alertDialog.dismiss();
			alertDialog = null;
		}
		// Cancelling the timer here stops ticks that would post text updates to a destroyed view.
		stopCallTimeTask();
	}
	
	/**
	 * Initialize view
	 */
	private void initViews(){
		final String avatar = getIntent().getStringExtra("AVATAR");
		name = getIntent().getStringExtra("NAME");
		
		//------------------------------------------------
		imgAvatar = (ImageView) findViewById(R.id.iv_avatar);
		new LoadImage().execute(avatar);
		
		//------------------------------------------------
		imgSpeaker = (ImageView) findViewById(R.id.iv_loudspeaker_on);
		
		// The icon shows the opposite of the state: speaker on shows loudspeaker_off.
		// onClick_Speaker follows the same rule, so keep the two in step.
		if (speakerState)
			imgSpeaker.setImageResource(R.drawable.loudspeaker_off);
		else
			imgSpeaker.setImageResource(R.drawable.loudspeaker_on);
		imgSpeaker.setOnClickListener(new View.OnClickListener() 
		{  
			@Override  
			public void onClick(View v) {  
				onClick_Speaker(v);
			}  
		});
		
		//------------------------------------------------
		imgMute = (ImageView) findViewById(R.id.iv_unabletalk_on);
		// Same inverted mapping as the speaker: muted shows mute_off. onClick_Mute matches it.
		if (isMute)
			imgMute.setImageResource(R.drawable.mute_off);
		else
			imgMute.setImageResource(R.drawable.mute_on);
		imgMute.setOnClickListener(new View.OnClickListener() 
		{  
			@Override  
			public void onClick(View v) {  
				onClick_Mute(v);
			}  
		});
		
		//------------------------------------------------
		imgAddVideo = (ImageView) findViewById(R.id.iv_videoff);
		imgAddVideo.setOnClickListener(new View.OnClickListener() 
		{  
			@Override  
			public void onClick(View v) {  
				onClick_AddVideo(v);
			}  
		});
		
		//------------------------------------------------
		imgEnd = (ImageView) findViewById(R.id.iv_ringoff);
		imgEnd.setOnClickListener(new View.OnClickListener() 
		{  
			@Override  
			public void onClick(View v) {  
				onClick_End(v);
			}  
		});
		
		//------------------------------------------------
		// Peer name Text view
		txtPeerNumber = (TextView) findViewById(R.id.tv_name);
		txtPeerNumber.setText(name);
		
		// Remember call Timing Text view
		txtCallDuration = (TextView) findViewById(R.id.tv_time);
		// Network Quality Text view
		txtNetworkQuality = (TextView) findViewById(R.id.call_txt_qos_talking);
		txtCallState = (TextView) findViewById(R.id.tv_call_state);

		// Video share and hold buttons, which call their onClick_ handlers from the layout
		btnVShare = (Button) findViewById(R.id.btn_vshare);
		btnAcceptVShare = (Button) findViewById(R.id.btn_accept_vshare);
		btnHold = (Button) findViewById(R.id.btn_hold);

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.isSpeakerphoneOn();
	}

	/**
	 * Stop the time tick
	 */
	private void stopCallTimeTask()
	{
		// The null check lets this run twice, or before the timer was ever started.
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Start the call time tick
	 */
	private void startCallTimeTask()
	{
		timer = new Timer();

		// Calculate the start call time
		callTime = (int) ((System.currentTimeMillis() - callSession.getOccurDate()) / 1000);

		// The Timer calls run on its own thread, first after 1000 ms and then every 1000 ms.
		// callTime is changed there but read on the main thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run()
			{
				// Time tick add 1 second
				callTime = callTime + 1;

				// Update the Text View, call it in the main thread of UI
				handler.post(new Runnable() {
					@Override
					public void run() {
						txtCallDuration.setText(SysApi.PhoneUtils.getCallDurationTime(callTime));
					}
				});
	            
			}
			
		}, 1000, 1000);
	}

	/**
	 * Listen the relate Actions
	 */
	private void registerReceivers()
	{
		// The action on the new call invitation
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(callInvitationReciever,
				new IntentFilter("com.huawei.rcs.call.INVITATION"));

		// The action on the call state changed
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(callStatusChangedReceiver,
				new IntentFilter("com.huawei.rcs.call.STATUS_CHANGED"));

		// The action on the call video adding invitation's arrival
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(callTypeChangeInvitationReceiver, new IntentFilter("com.huawei.rcs.call.TYPE_CHANGE_INVITATION"));

		// The action on the call type's changing
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(callTypeChangedReceiver, new IntentFilter("com.huawei.rcs.call.TYPE_CHANGED"));
		
		
		// The action on the call video adding invitation's rejection
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(callTypeChangeRejectedReceiver, new IntentFilter("com.huawei.rcs.call.TYPE_CHANGE_REJECTED"));

		// The action on the call quality report
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(callQosReportReceiver, new IntentFilter("com.huawei.rcs.call.QOS_REPORT"));
		

	}

	/**
	 * Cancel call action listener
	 */
	private void unRegisterReceivers()
	{
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(callInvitationReciever);
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(callStatusChangedReceiver);
		
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(callTypeChangeInvitationReceiver);
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(callTypeChangedReceiver);
		
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(callTypeChangeRejectedReceiver);
		
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(callQosReportReceiver);
	}
	
	/**
	 * The listener on the new call arrived
	 */
	private BroadcastReceiver callInvitationReciever = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			CallSession invitation = (CallSession) intent.getSerializableExtra("call_session");

			// Type 2 is a video share session; only that becomes the video share session
			if (invitation != null && 2 == invitation.getType())
			{
				videoShareCallsession = invitation;
				btnVShare.setVisibility(View.GONE);
				btnAcceptVShare.setVisibility(View.VISIBLE);

				isVideoShareCaller = false;

				Toast.makeText(ACT_CallTalking.this, "A Video Share Invitation Incoming", Toast.LENGTH_LONG).show();
			}
		}
	};
    
    /**
	 * Listen the call state change action.
	 */
    private BroadcastReceiver callStatusChangedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			CallSession callSession = (CallSession) intent.getSerializableExtra("call_session");
			
			// The video share session is matched first, by identity (==). The main call is matched
			// below with equals, through the field, because the local variable shadows it.
			if (callSession == videoShareCallsession) {
				// Get the New Call State
				int newStatus = intent.getIntExtra("new_status", 0);
				switch (newStatus) {
				// Terminated
				case 0:
					// Only the side that sent the video share invitation gets this toast.
					if (isVideoShareCaller)
					{
						Toast.makeText(getApplicationContext(), "Video Share Seesion is terminated", Toast.LENGTH_LONG).show();
					}

					btnAcceptVShare.setVisibility(View.GONE);
					btnVShare.setVisibility(View.VISIBLE);

					break;
				
				// Alerting
				case 3:
					Toast.makeText(getApplicationContext(), "Video Share Seesion is Alerting", Toast.LENGTH_LONG).show();

					break;
				
				// Accepted: open the video sharing activity
				case 4:
					// Request code 0 is also used for the video call screen. onActivityResult does
					// not tell the two apart.
					Intent newIntent = new Intent(ACT_CallTalking.this, ACT_CallVideoSharing.class);
					newIntent.putExtra(PARAM_SESSION_ID, callSession.getSessionId());
					newIntent.putExtra(PARAM_IS_CALLER, isVideoShareCaller);
					ACT_CallTalking.this.startActivityForResult(newIntent, 0);
					
					break;

				default:
					break;
				}
			}
			else if (ACT_CallTalking.this.callSession.equals(callSession))
			{
				// Terminate the activity if the call was terminated
				int newStatus = intent.getIntExtra("new_status", 0);
				switch (newStatus) {
				case 0:
					Intent mIntent = new Intent();
					mIntent.putExtra("totalTime", callTime);
					mIntent.putExtra("event", "AUDIO_EXIT");
					ACT_CallTalking.this.setResult(RESULT_OK, mIntent);
					
					finish();
					
					break;
				default:
					break;
				}
			}
		}
	};
    
    /**
	 * Listen the video invitation action
	 */
	private BroadcastReceiver callTypeChangeInvitationReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			CallSession callSession = (CallSession) intent.getSerializableExtra("call_session");
			
			// If the call session is this session, deal with the change
			if (ACT_CallTalking.this.callSession.equals(callSession))
			{
				// The dialog field is replaced on each invitation. Each listener dismisses the
				// dialog it belongs to.
				final SimpleDialog invitationDialog = new SimpleDialog(ACT_CallTalking.this);
				dialog = invitationDialog;
				dialog.setAllowListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ACT_CallTalking.this.callSession.acceptAddVideo();
						invitationDialog.dismiss();
					}
				});
				
				dialog.setRefuseListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ACT_CallTalking.this.callSession.rejectAddVideo();
						invitationDialog.dismiss();
					}
				});
				
				dialog.show();
			}
		}
	};

	/**
	 * Listen the call type change notification action
	 */
	private BroadcastReceiver callTypeChangedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			CallSession callSession = (CallSession) intent.getSerializableExtra("call_session");
			
			// If the call is this session, switch to the video talking activity
			if (ACT_CallTalking.this.callSession.equals(callSession))
			{
				// Get the result call type, if it is video start the video talking Intent
				int newCallType = intent.getIntExtra("new_type", -1);
				
				switch (newCallType) {
				// Video call
				case 1:
					Intent newIntent = new Intent(ACT_CallTalking.this, ACT_CallTalkingVideo.class);
					// NAME, isMute and speakerState go under the same keys this screen reads,
					// so the name and states carry over.
					newIntent.putExtra("NAME", name);
					newIntent.putExtra("isMute", isMute);		
					newIntent.putExtra("speakerState", speakerState);
					ACT_CallTalking.this.startActivityForResult(newIntent, 0);
					break;

				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Listen the video invitation refuse notification action
	 */
	private BroadcastReceiver callTypeChangeRejectedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			CallSession callSession = (CallSession) intent.getSerializableExtra("call_session");
			
			// If the call session is this session, deal with the change
			if (ACT_CallTalking.this.callSession.equals(callSession))
			{
				Toast.makeText(getApplicationContext(), "\u5bf9\u65b9\u62d2\u7edd\u4e86", Toast.LENGTH_LONG).show();
			}
		}
	};

    /**
	 * The listener on the call quality report arrived
	 */
    private BroadcastReceiver callQosReportReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			CallSession callSession = (CallSession) intent.getSerializableExtra("call_session");
			if (ACT_CallTalking.this.callSession.equals(callSession))
			{
				// A missing "call_qos" defaults to 1, which shows the same text as case 1. Values
				// outside 0 to 2 leave the text unchanged.
				int callQos = intent.getIntExtra("call_qos", 1);
				switch (callQos)
				{
				
				case 0:
					txtNetworkQuality.setText("\u7f51\u7edc\u5f88\u597d");
					break;
				case 1:
					txtNetworkQuality.setText("\u7f51\u7edc\u7a33\u5b9a");
					break;
				
				case 2:
					txtNetworkQuality.setText("\u7f51\u7edc\u4e0d\u7a33\u5b9a");
					break;
				default:
					break;
				}
			}
		}
	};
	
    /**
	 * Video share listeners
	 * 
	 * @param v
	 */
	public void onClick_VideoShare(View v)
	{
		// Set before the session is created, so the status receiver can tell the sender from the
		// receiver.
		isVideoShareCaller = true;
		videoShareCallsession = CallApi.initiateVideoShare(callSession.getPeer().getNumber());
		Toast.makeText(getApplicationContext(), "Send the video share invitation,waiting for peer accept...", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * On accept video share
	 * 
	 * @param v
	 */
	public void onClick_acceptVideoShare(View v)
	{
		if (videoShareCallsession != null)
		{
			videoShareCallsession.acceptVideoShare();
		}
	}
	
	/**
	 * On terminate video share
	 * 
	 * @param v
	 */
	public void onClick_TermVideoShare(View v)
	{
		if (videoShareCallsession != null)
		{
			videoShareCallsession.termVideoShare();
		}

		Toast.makeText(this, "You rejected the video sharing request", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Start record async local sound file while talking
	 * 
	 * @param v
	 */
	public void onClick_AudioRecStart(View v)
	{
		int result=-1;
		if(callSession!=null)
		{
			if(mEditAudioRecordSource.getText().toString().equalsIgnoreCase("0")
			 ||mEditAudioRecordSource.getText().toString().equalsIgnoreCase("1")
			 ||mEditAudioRecordSource.getText().toString().equalsIgnoreCase("2")
			 ||mEditAudioRecordSource.getText().toString().equalsIgnoreCase("3"))
			{
				String RfileName=new String();
				
				Time t=new Time();
				t.setToNow();
				File file=new File("/mnt/sdcard/RCSAudioRec/");
				if(!file.exists())
	   			 file.mkdir();
				// Time.month counts from 0, hence the +1. The fields are not zero-padded: hour 9,
				// minute 7, second 3 give "973".
				RfileName="/mnt/sdcard/RCSAudioRec/"+t.year+(t.month+1)+t.monthDay+"_"+t.hour+t.minute+t.second+"_R.wav";
				
				if(result==0)
				{
					Toast.makeText(getApplicationContext(), "audio record starts success."+"Saved in "+RfileName, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "audio record starts failed.", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(getApplicationContext(), "audio record param is not legal.", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), "callsession is null & audio record starts failed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Pause the talking sound record
	 * 
	 * @param v
	 */
	public void onClick_AudioRecPause(View v)
	{
		int result=-1;
		if(callSession!=null)
		{
			if(result==0)
			{
				Toast.makeText(getApplicationContext(), "audio record paused success.", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "audio record paused failed.", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), "callsession is null & audio record paused failed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Resume the talking sound record
	 * 
	 * @param v
	 */
	public void onClick_AudioRecResume(View v)
	{
		int result=-1;
		if(callSession!=null)
		{
			if(result==0)
			{
				Toast.makeText(getApplicationContext(), "audio record resumed success.", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "audio record resumed failed.", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), "callsession is null & audio record resumed failed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Stop the talking sound record
	 * 
	 * @param v
	 */
	public void onClick_AudioRecStop(View v)
	{
		int result=-1;
		if(callSession!=null)
		{
			if(result==0)
			{
				Toast.makeText(getApplicationContext(), "audio record stoped success.", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "audio record stoped failed.", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(), "callsession is null & audio record stoped failed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Set checked change the speaker and headset
	 * 
	 * @param v
	 */
	public void onClick_Speaker(View v)
	{
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The new state comes from AudioManager, not from speakerState, so a change made outside
		// this screen is honoured.
		boolean setUsingSpeaker = !audioManager.isSpeakerphoneOn();
		speakerState = setUsingSpeaker;
		
		if (speakerState)
			imgSpeaker.setImageResource(R.drawable.loudspeaker_off);
		else
			imgSpeaker.setImageResource(R.drawable.loudspeaker_on);
		
		audioManager.setSpeakerphoneOn(setUsingSpeaker);
	}
	
	/**
	 * Set checked to mute or un mute the call talking
	 * 
	 * @param v
	 */
	public void onClick_Mute(View v)
	{
		// The flag is flipped before the icon and session are updated, so both follow the new
		// state.
		isMute = !isMute;
		if(isMute)
			{
				imgMute.setImageResource(R.drawable.mute_off);
				callSession.mute();
			}
			else
			{
				imgMute.setImageResource(R.drawable.mute_on);
				callSession.unMute();
			}
	}
	
	/**
	 * Add video to this call talking
	 * 
	 * @param v
	 */
	public void onClick_AddVideo(View v)
	{
		// If the session cannot add video, the tap does nothing and gives no feedback.
		if (callSession.isAbleToAddVideo())
		{
			callSession.addVideo();
		}
	}
	
	/**
	 * Set checked to terminate the call talking
	 * 
	 * @param v
	 */
	public void onClick_End(View v)
	{
		// This does not finish the screen. The status receiver does that on status 0 and replaces
		// this result with one that adds "event".
		Intent mIntent = new Intent();
		mIntent.putExtra("totalTime", callTime);
		setResult(RESULT_OK, mIntent);
		
		callSession.terminate();
	}

	/**
	 * Hold or unhold the call talking
	 * 
	 * @param v
	 */
	public void onClick_Hold(View v)
	{
		// Hold is checked first, so unhold is tried only when the session cannot be held.
		if (callSession.isAbleToHold())
		{
			callSession.hold();
			txtCallState.setText("Calling hold");
			btnHold.setText("Unhold");
		}
		else if (callSession.isAbleToUnhold())
		{
			callSession.unHold();
			txtCallState.setText("Calling");
			btnHold.setText("Hold");
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Whatever child screen returns, and with any request or result code, the result becomes
    	// VIDEO_EXIT with the current callTime.
    	Intent intent = new Intent();
		intent.putExtra("event", "VIDEO_EXIT");
		intent.putExtra("totalTime", callTime);
		setResult(RESULT_OK, intent);
    }

	/**
	 * Loads the avatar from the URL in the "AVATAR" extra. Any failure, including a missing or
	 * malformed URL, ends with the default avatar.
	 */
	private class LoadImage extends AsyncTask<String, String, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... args) {
			// The stream is closed once the bitmap is decoded.
			try (InputStream avatarStream = (InputStream) new URL(args[0]).getContent()) {
				// The bitmap field is written on the background thread. On an exception it keeps
				// its earlier value, which is null on the first load.
				bitmap = BitmapFactory.decodeStream(avatarStream);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap image) {
			if(image != null){
				imgAvatar.setImageBitmap(image);
			}else{
				imgAvatar.setImageResource(R.drawable.default_avatar);
			}
		}
	}
	
}
