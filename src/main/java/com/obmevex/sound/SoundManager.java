/*
 * Builds a streaming stereo 16-bit 44100 Hz AudioTrack in init; until init succeeds the track
 * stays null, and work does nothing.
 */
package com.obmevex.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.util.Log;

public class SoundManager 
{
	int minBufferSize=0;  
	int sampledCount=0;  
	int sampleRate=44100; //采样率  
	
	private AudioTrack aAudioTrack01 = null;
	private AudioRecord m_in_rec = null;
	private AudioManager mAudioManager = null;
	
	public void init() 
	{
		minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);  
        // If the platform rejects this format, init returns with no track built.
        if (minBufferSize == AudioTrack.ERROR_BAD_VALUE || minBufferSize == AudioTrack.ERROR) 
        	return;
      
        Log.d("dbg","#############################AudioTrack BufSize " + String.valueOf(minBufferSize));
        
        // The queried minimum only gates and logs; the real buffer is 44100 bytes, which at 4
        // bytes per stereo frame holds 11025 frames, about a quarter second.
        minBufferSize = sampleRate;        
        try
        {
        	aAudioTrack01 = new AudioTrack(
        								AudioManager.STREAM_MUSIC,
        								44100,
        								AudioFormat.CHANNEL_OUT_STEREO,
        								AudioFormat.ENCODING_PCM_16BIT,
        								minBufferSize,
        								AudioTrack.MODE_STREAM);
        }
        catch(IllegalArgumentException iae)
        {
        	// On rejected arguments the track stays null.
        	iae.printStackTrace();
        }

	}
	
	
    public void work()
    {
    	
    }
}
