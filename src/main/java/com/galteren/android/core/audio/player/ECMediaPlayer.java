/*
 * Plays a slice of an audio clip between start and stop times in milliseconds. start creates a
 * player and seeks to the start position. The seek-complete callback then begins playback and arms
 * a one-shot timer for the stop point. Natural end, the timer and stop all reach the internal
 * completion listener, which notifies the caller and releases the player once, as tracked by the
 * released flag. An instance serves one playback, because its timer task can be scheduled only
 * once.
 */
package com.galteren.android.core.audio.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ECMediaPlayer {
	
	private static MediaPlayer mediaPlayerCheck;
	
	private MediaPlayer mediaPlayer;
	private OnCompletionListener inputComplete = null;
	private OnErrorListener inputError = null;
	
	/**
	 * Set once the player has been released or could not be created, so that stop and completion
	 * skip calling into a dead player.
	 */
	private boolean released = false;
	
	// Internal timer used to stop the audio at the location specified when start was called
	Timer stopTimer = new Timer();
	
    /**
     * Runs on the Timer thread and stops with completion, so the caller's listener fires as if the
     * clip had ended naturally.
     */
    TimerTask stopTask = new TimerTask()
    {
    	@Override
    	public void run() 
    	{
    		stop(true);
    	}
    };
	
	/*
	 * Internal callback on the media player class handling completion of the play. This calls the callback
	 * provided to start and releases the player.
	 */
	private final OnCompletionListener complete = new OnCompletionListener()
	{	
		@Override
		public void onCompletion(MediaPlayer mp) 
		{
			// Cancelling keeps the timer from stopping a player that has already finished.
			stopTask.cancel();
			
			if (inputComplete != null)
			{
				inputComplete.onCompletion(mp);
			}
			
			if(!released)
			{
				mp.release();
				released = true;
			}
		}
	};
	
	private final OnErrorListener error = new OnErrorListener() 
	{
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) 
		{
			if (inputError != null)
			{
				inputError.onError(mp, what, extra);
			}
			
			mp.release();
			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion listener.
			return true;
		}
	};
	
	/*
	 * Start the audio passed in as uri playing. Calls completion when done if specified.
	 * @start	Time in MS to start the audio at
	 * @stop	Time in MS to stop the audio at
	 */
	public void start(Context context, String uri, OnCompletionListener completion, final int start, final int stop)
	{
		inputComplete = completion;
		
		// Delay from the start of playback to the stop point: for example, start 2000 and stop
		// 5000 give a 3000 ms timer.
		final int sleepTime = stop - start;
		
		mediaPlayer = MediaPlayer.create(context.getApplicationContext(), Uri.parse(uri));
		
		if(mediaPlayer == null)
		{
			released = true;
			return;
		}
		
		mediaPlayer.setOnCompletionListener(complete);
		
		mediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() 
		{
			@Override
			public void onSeekComplete(MediaPlayer mp) 
			{
				mp.start();
				
				// A stop of Integer.MAX_VALUE means play to the end with no timer. Nulling the
				// timer after scheduling keeps a second seek from scheduling the same task again,
				// which Timer rejects.
				if(stop < Integer.MAX_VALUE && stopTimer!= null)
				{
					stopTimer.schedule(stopTask, sleepTime);
					stopTimer = null;
				}
			}
		});
		
		// Playback begins only in the seek-complete callback, so the clip never starts before
		// reaching the start position.
		mediaPlayer.seekTo(start);
	}
	
    public void start(Context context,String mp3uri,String mp3net,OnCompletionListener completion, OnErrorListener errorListener, final int start, final int stop)
    {
        inputComplete = completion;
        inputError = errorListener;
        
        final int sleepTime = stop - start;
        
        mediaPlayer = MediaPlayer.create(context.getApplicationContext(), Uri.parse(mp3uri));
        if(mediaPlayer == null)
        {
            // Cached audio unavailable, fall back to the network source
            mediaPlayer = new MediaPlayer();
            
            try
            {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(mp3net);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);             
                // prepare runs synchronously, so for a network source this call blocks until the
                // stream is ready or fails.
                mediaPlayer.prepare();  
                
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } 
        }
        
        mediaPlayer.setOnCompletionListener(complete);
        mediaPlayer.setOnErrorListener(error);
        
        mediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() 
        {
            @Override
            public void onSeekComplete(MediaPlayer mp) 
            {
                mp.start();
                                
                if(stop < Integer.MAX_VALUE && stopTimer!= null)
                {
                    stopTimer.schedule(stopTask, sleepTime);
                    stopTimer = null;
                }
            }
        });
        try
        {
            // seekTo throws IllegalStateException when the fallback player never reached the
            // prepared state, so the player is released instead of played.
            mediaPlayer.seekTo(start);
        }
        catch(IllegalStateException e)
        {
            mediaPlayer.release();
        }
    }
	
	/*
	 * Stops the currently playing audio immediately and releases the audio resources
	 */
	public void stop() 
	{
		stop(false);
	}
	
	private void stop(boolean sendCompletion) 
	{
		stopTask.cancel();
	   	
		if(!released)
		{
			try
			{
				mediaPlayer.stop();
			}catch( IllegalStateException ilex)
			{
				ilex.printStackTrace();
			}
			
			try
			{
				mediaPlayer.release();
			}catch( IllegalStateException ilex)
			{
				ilex.printStackTrace();
			}finally
			{
				released = true;
			}
			
		}
				
		// Going through the internal listener cancels the task and notifies the caller; because
		// released is already true, the player is not released twice.
		if (sendCompletion)
		{
			complete.onCompletion(mediaPlayer);
		} 
		
		// Clearing the listener keeps any later completion event from reaching the caller again.
		inputComplete = null;
	}
	
    /**
     * Returns true only if a fresh player can set the data source and prepare synchronously. Any
     * exception gives false, and the player is released either way.
     */
    public static boolean isMediaValid(Context ctx,String uri)
    {
        boolean bps = true;
        try
        {
            mediaPlayerCheck = new MediaPlayer();
            mediaPlayerCheck.setDataSource(ctx,Uri.parse(uri));
            mediaPlayerCheck.prepare();
        }
        catch (Exception e) 
        {
            bps = false;
        }
        finally
        {
            mediaPlayerCheck.reset();
            mediaPlayerCheck.release();
            mediaPlayerCheck = null;
        }
        return bps;
    }
}
