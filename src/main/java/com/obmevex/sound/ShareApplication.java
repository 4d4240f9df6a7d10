/*
 * Application subclass holding public counters, two 300-slot channel arrays, and a three-slot
 * command buffer with its send flag.
 */
package com.obmevex.sound;

import android.app.Application;

public class ShareApplication extends Application
{
	public int status = 0;
	public int rev_sig_count;
	public int snd_sig_count;
	public int []rev_channel_value = new int[300];
	public int []snd_channel_value = new int[300];
	public int play_begin_status = 0;
	
	public int [] tx_data = new int[3];
	public boolean if_snd_cmd = false;
	
}
