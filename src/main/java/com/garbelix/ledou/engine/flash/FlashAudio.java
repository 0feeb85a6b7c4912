/*
 * Streams 16-bit stereo PCM at 22050 Hz through an Android AudioTrack that native code fills.
 * start marks the status running and spawns a thread. The thread starts playback and hands the
 * track and the player handle to JniAudioRun. When that call returns and the status is still above
 * stopped, the thread calls stop. stop, pause and resume lock the instance and send a command code
 * to native code before acting on the track. stop releases the track and nulls it, so later calls
 * skip it.
 */
package com.garbelix.ledou.engine.flash;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class FlashAudio {
	/**
	 * Read by the playback thread when it calls JniAudioRun, so it is set before start.
	 */
	private int iPlayerHandle;
 	
	private AudioTrack iTrack;
	private int iStatus;
	private int iVolume;
	private int iMinSize;
	
	/**
	 * Distinct bit values, each sent alone through JniSetAudioCommand.
	 */
	private final static int AUDIO_CMD_STOP = 1;
	private final static int AUDIO_CMD_RESUME = 2;
	private final static int AUDIO_CMD_PAUSE = 4;
	private final static int AUDIO_CMD_RUN = 8;
	
	public final static int SAMPLE_RATE = 22050;
	
	/**
	 * Ordered so the thread's test against STOPPED separates running, paused and resumed from none
	 * and stopped.
	 */
	private final static int AUDIO_STATUS_NONE = 0xff00;
	public final static int AUDIO_STATUS_STOPPED = 0xff01;
	public final static int AUDIO_STATUS_RUNNING = 0xff02;	
	public final static int AUDIO_STATUS_PAUSED = 0xff03;
	public final static int AUDIO_STATUS_RESUME = 0xff04;	
	
	
	public FlashAudio() {
		init();
	}
		
	private void init()
	{		
		// The platform's minimum buffer for this rate and format, used as the stream buffer size
		// below.
		iMinSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_STEREO, 
											   AudioFormat.ENCODING_PCM_16BIT);
				
		iTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
								AudioFormat.ENCODING_PCM_16BIT, iMinSize, AudioTrack.MODE_STREAM);
			
		// Throws an Error, which catch blocks for Exception do not catch.
		if(iTrack.getState() != AudioTrack.STATE_INITIALIZED)
			throw(new Error("error creating AudioTrack"));
		
		iStatus = AUDIO_STATUS_NONE;
		iVolume = 100;
	}
	
	public void setPlayerHandle(int aPlayerHandle) {
		iPlayerHandle = aPlayerHandle;
	}
	
	public void start() {
		Log.d("FlashAudio", "start audio");
		
		iStatus = AUDIO_STATUS_RUNNING;
		
		Thread ts = new Thread(new InnerThread());
		ts.start();
	}
		
	public void onMarkerReached(AudioTrack audiotrack) {
	}
	
	
	/**
	 * The status check releases the track at most once, and the null check keeps later calls away
	 * from a released track.
	 */
	synchronized void stop() {
		if(iTrack!=null) {
			if(iStatus != AUDIO_STATUS_STOPPED) {
				JniSetAudioCommand(AUDIO_CMD_STOP);
			
				iTrack.setPlaybackPositionUpdateListener(null);
				iTrack.stop();
				iTrack.flush();
				iTrack.release();
				iTrack = null;
				iStatus = AUDIO_STATUS_STOPPED;
			}
		}
	}
	
	synchronized void pause() {
		if(iTrack!=null) {
			// Repeated pauses do nothing, and the status is set before native code hears the
			// command.
			if(iTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
				iStatus = AUDIO_STATUS_PAUSED;
				
				JniSetAudioCommand(AUDIO_CMD_PAUSE);
				iTrack.pause();
			}
		}
	}
	
	synchronized void resume() {
		if(iTrack!=null) {
			if(iTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
				iStatus = AUDIO_STATUS_RESUME;
				JniSetAudioCommand(AUDIO_CMD_RESUME);
				iTrack.play();				
			}
		}		
	}
	
	void setVolume(int aVol){
		iVolume = aVol;
		if(iTrack!=null) {
			// aVol is a percentage of the maximum: 50 with a maximum of 1.0 gives 0.5 on both
			// channels.
			float vol = aVol * AudioTrack.getMaxVolume() / 100.0F;
			iTrack.setStereoVolume(vol, vol);
		}
	}
	
	public int getVolume() {
		return iVolume;
	}
	
	public int getStatus() {
		return iStatus;
	}	
	
	private native void JniAudioRun(int aPlayerHandle, AudioTrack aData);
	private native void JniSetAudioCommand(int aCommand);

	class InnerThread implements Runnable{
		public void run() {
			AudioTrack track;
			// Reads and plays the track under the same lock as stop, so stop cannot release it in
			// between.
			synchronized(FlashAudio.this) {
				track = iTrack;
				if(track!=null) {
					track.play();
				}
			}
			if(track!=null) {
				Log.d("FlashAudio", "run audio");
				JniAudioRun(iPlayerHandle, track);
				
				// If stop already ran, the status is STOPPED and it is not run again.
				if(iStatus > AUDIO_STATUS_STOPPED) {
					stop();
				}				
			}
		}
	}
}
