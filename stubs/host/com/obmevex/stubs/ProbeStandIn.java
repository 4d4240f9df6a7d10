/*
 * Stand-in for the thermometer probe (a device) that plugs into the audio jack. It is not the
 * probe: it turns readings into the audio samples that the probe sends and that CService decodes,
 * and is handed to Robolectric's ShadowAudioRecord as the microphone input.
 *
 * A frame: 8 lead-in zero slots, then the bytes BB 05 00, room, body, object (big-endian 16-bit
 * tenths of a degree C; bit 15 of room set = battery good), each byte 10 slots (high nibble LSB
 * first, an unused slot, low nibble LSB first, an unused slot). A 0 slot is one long run of
 * samples, a 1 slot two short runs, of alternating level; a flip after the last slot, then
 * silence. One frame every 100 ms (2205 samples at 22050 Hz), delivered at the real rate.
 */
package com.obmevex.stubs;

import org.robolectric.shadows.ShadowAudioRecord;

public class ProbeStandIn implements ShadowAudioRecord.AudioRecordSource {
	public static final int SAMPLE_RATE = 22050;
	static final int FRAME_SAMPLES = 2205;
	static final int LONG_RUN = 10;
	static final int SHORT_RUN = 4;
	static final short LEVEL = 8000;

	private volatile short[] m_frame = new short[FRAME_SAMPLES];
	private volatile boolean m_plugged = true;
	private long m_position = 0;

	public ProbeStandIn(float room, float body, float object, boolean batteryGood) {
		setReadings(room, body, object, batteryGood);
	}

	/** The probe now measures these values (in degrees C). */
	public void setReadings(float room, float body, float object, boolean batteryGood) {
		int roomValue = Math.round(room * 10) | (batteryGood ? 0x8000 : 0);
		int bodyValue = Math.round(body * 10);
		int objectValue = Math.round(object * 10);
		m_frame = encode(new int[] { 0xBB, 0x05, 0x00, roomValue >> 8, roomValue & 0xFF,
				bodyValue >> 8, bodyValue & 0xFF, objectValue >> 8, objectValue & 0xFF });
	}

	/** Unplugged, the jack gives silence. */
	public void setPlugged(boolean plugged) {
		m_plugged = plugged;
	}

	static short[] encode(int[] bytes) {
		short[] frame = new short[FRAME_SAMPLES];
		int[] pos = { 0 };
		short[] level = { LEVEL };
		for (int i = 0; i < 8; i++) {
			slot(frame, pos, level, 0);
		}
		for (int b : bytes) {
			int[] slots = { b >> 4 & 1, b >> 5 & 1, b >> 6 & 1, b >> 7 & 1, 0, b & 1, b >> 1 & 1, b >> 2 & 1,
					b >> 3 & 1, 0 };
			for (int s : slots) {
				slot(frame, pos, level, s);
			}
		}
		run(frame, pos, level, SHORT_RUN); // the flip that ends the last slot; silence follows
		return frame;
	}

	private static void slot(short[] frame, int[] pos, short[] level, int bit) {
		if (bit == 0) {
			run(frame, pos, level, LONG_RUN);
		} else {
			run(frame, pos, level, SHORT_RUN);
			run(frame, pos, level, SHORT_RUN);
		}
	}

	private static void run(short[] frame, int[] pos, short[] level, int length) {
		for (int i = 0; i < length; i++) {
			frame[pos[0]++] = level[0];
		}
		level[0] = (short) -level[0];
	}

	@Override
	public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
		short[] frame = m_frame;
		for (int i = 0; i < sizeInShorts; i++) {
			short value = frame[(int) (m_position++ % FRAME_SAMPLES)];
			audioData[offsetInShorts + i] = m_plugged ? value : 0;
		}
		if (isBlocking) {
			try {
				Thread.sleep(sizeInShorts * 1000L / SAMPLE_RATE);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Always returns the whole request, even when not blocking, unlike Android's AudioRecord,
		// whose non-blocking read returns only the samples already captured. A non-blocking call
		// here only skips the real-rate sleep.
		return sizeInShorts;
	}
}
