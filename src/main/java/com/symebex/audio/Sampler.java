/*
 * Wraps an Android AudioRecord and pushes each captured interval to registered receivers as bytes,
 * shorts or floats. The constructor sizes the buffer and sets up periodic position notifications;
 * start calls prepare to allocate the work arrays and begins recording, and each notification
 * reads one interval of short samples and fans it out through sendToAllLists. State moves from
 * INITIALIZING to READY, RECORDING and STOPPED, with ERROR on failure; after stop, reset must
 * return the recorder to INITIALIZING before start can succeed again.
 */
package com.symebex.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

import com.symebex.interfaces.ReceiverOfBytes;
import com.symebex.interfaces.ReceiverOfFloats;
import com.symebex.interfaces.ReceiverOfShorts;
import com.symebex.utils.CircularBuffer;
import com.symebex.utils.UtilsConversions;

import java.util.ArrayList;

public class Sampler {
	
	public static enum State {
		INITIALIZING, READY, RECORDING, ERROR, STOPPED
	};

    private final boolean USE_TEST_AUDIO = false;   // to use the audio file stored in assets, instead of the audio from microphone
	private CircularBuffer testAudio;


	
	private final String LOG_ID = "Sampler";
	
	private AudioRecord audioRecorder = null;
	
	private int audioSource;
	private int sampleRate;
	private int channelConfig;
	private int audioFormat;
	
	private short nChannels;
	private short nBitsPerSample;
	private int nSamplesPerInterval;
	private int timerInterval;
	private int bufferSize;
	private byte[] bufferByte;
    private float[] bufferFloat;
    private short[] bufferShort;
	
	private State state;
	
	private ArrayList<ReceiverOfBytes> sendListByte;
    private ArrayList<ReceiverOfShorts> sendListShort;
    private ArrayList<ReceiverOfFloats> sendListFloat;

	public Sampler(int as, int sr, int cc, int af, int ti) {
		
		audioSource = as;
		sampleRate = sr;
		channelConfig = cc;
		audioFormat = af;
		timerInterval = ti;
		
        try {

            if (audioFormat == AudioFormat.ENCODING_PCM_16BIT) nBitsPerSample = 16;
            else nBitsPerSample = 8;

            if (channelConfig == AudioFormat.CHANNEL_IN_MONO) nChannels = 1;
            else nChannels = 2;

            // Example: 44100 Hz and a 20 ms interval give 882 frames; for 16-bit mono the next
            // line gives 882*8*1*16/8 = 14112 bytes.
            nSamplesPerInterval = sampleRate * timerInterval / 1000;

            bufferSize = nSamplesPerInterval * 8 * nChannels * nBitsPerSample / 8;

            // If the platform minimum is larger, the interval is recomputed from it, e.g. a
            // minimum of 20000 bytes with 16-bit mono gives 20000/4 = 5000 frames per
            // notification.
            if (bufferSize < AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)) {
                bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
                nSamplesPerInterval = bufferSize / (nBitsPerSample * 2 * nChannels / 8);
                Log.w(LOG_ID, "Increasing buffer size to " + Integer.toString(bufferSize));
            }

            audioRecorder = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
			
			if (audioRecorder.getState() != AudioRecord.STATE_INITIALIZED)
				throw new Exception("AudioRecord initialization failed");
			
			// Once recording runs, the listener is called every nSamplesPerInterval frames, and
			// its callbacks do all the reading.
			audioRecorder.setRecordPositionUpdateListener(updateListener);
			audioRecorder.setPositionNotificationPeriod(nSamplesPerInterval);
			state = State.INITIALIZING;

			sendListByte = new ArrayList<>();
			sendListShort = new ArrayList<>();
			sendListFloat = new ArrayList<>();
			
			Log.d(LOG_ID, "sampler's state=" + state);
			
		} catch (Exception e) {
            if (e.getMessage() != null) Log.e(LOG_ID, e.getMessage());
            else Log.e(LOG_ID, "Unknown error occured while initializing recording");
            // On any failure the receiver lists stay null, so sendSamplesTo cannot be used on this
            // instance.
            state = State.ERROR;
		}
		
	}

	private AudioRecord.OnRecordPositionUpdateListener updateListener = new AudioRecord.OnRecordPositionUpdateListener() {

        @Override
        public void onMarkerReached(AudioRecord recorder) {  }

        @Override
        public void onPeriodicNotification(AudioRecord recorder) {

            // A notification can still arrive after stop; it is ignored so that no read is made on
            // a stopped recorder.
            if (State.STOPPED==state) Log.d(LOG_ID,"recorder stopped");
            else {
                // The same bufferShort array is refilled on every notification and passed to
                // receivers, so a receiver that keeps it sees it overwritten.
                audioRecorder.read(bufferShort, 0, bufferShort.length);
                sendToAllLists();
            }

        }

		
	};
	
	private void prepare() {
		try {
			// Only INITIALIZING is accepted, so calling start again after stop without reset ends
			// in ERROR and releases the recorder.
			if (state == State.INITIALIZING) {
				if ((audioRecorder.getState() == AudioRecord.STATE_INITIALIZED)
						){
					state = State.READY;
					// Example: 882 frames of 16-bit mono give 1764 bytes, 882 shorts and 882
					// floats.
					bufferByte = new byte[nSamplesPerInterval * nBitsPerSample/8 * nChannels];
                    bufferShort = new short[bufferByte.length/2];
                    bufferFloat = new float[bufferByte.length/2];
                }
				else {
					state = State.ERROR;
					Log.e(LOG_ID, "prepare() method called on uninitialized recorder");
				}
			}
			else {
				state = State.ERROR;
				Log.e(LOG_ID, "prepare() method called on illegal state");
				release();
			}
		} catch(Exception e) {
			if(e.getMessage() != null) {
				Log.e(LOG_ID, e.getMessage());
			}
			else {
				state = State.ERROR;
				Log.e(LOG_ID, "Unknown error occured in prepare()");
			}
		}
		Log.d(LOG_ID, "sampler's state=" + state);
	}

	public void start() {
		
		prepare();
		
		if (state == State.READY) {
				audioRecorder.startRecording();
				audioRecorder.read(bufferByte, 0, bufferByte.length);
				state = State.RECORDING;
		} else {
			Log.e(LOG_ID, "start() called on illegal state");
			state = State.ERROR;
		}
		Log.d(LOG_ID, "sampler's state=" + state);
	}

	/**
	 * Stops the recording, and sets the state to STOPPED.
	 */
	public void stop() {
		if (state == State.RECORDING) {
			audioRecorder.stop();
			stopAllSendLists();
			state = State.STOPPED;
		}
		Log.d(LOG_ID, "sampler's state=" + state);
	}

	/**
	 * Leaves state unchanged, so a later reset still sees a non-ERROR state and rebuilds the
	 * recorder.
	 */
	public void release() {
		
		if (state == State.RECORDING)
			stop();
		
		if (audioRecorder != null)
			audioRecorder.release();
	}

	public void reset() {
		try {
			// A recorder in ERROR is not rebuilt; otherwise it is recreated with the settings
			// saved by the constructor and returns to INITIALIZING.
			if (state != State.ERROR) {
				release();
				audioRecorder = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
				
				if (audioRecorder.getState() != AudioRecord.STATE_INITIALIZED)
					throw new Exception("AudioRecord initialization failed");
				
				audioRecorder.setRecordPositionUpdateListener(updateListener);
				audioRecorder.setPositionNotificationPeriod(nSamplesPerInterval);
				state = State.INITIALIZING;
			}
		} catch(Exception e) {
			Log.e(LOG_ID, e.getMessage());
			state = State.ERROR;
		}
	}

	private void sendToAllLists() {

        // Each conversion runs only when that kind of receiver exists; byte and float receivers
        // get converted arrays, short receivers the raw buffer.
        if (sendListByte.size()>0) {
            bufferByte = UtilsConversions.shorts2bytes(bufferShort);
            for (ReceiverOfBytes recipient : sendListByte) {
                recipient.receives(bufferByte);
            }
        }

		if (sendListShort.size()>0) {
            for (ReceiverOfShorts recipient : sendListShort) {
                recipient.receives(bufferShort);
            }
        }

        if (sendListFloat.size()>0) {
            bufferFloat = UtilsConversions.shorts2floats(bufferShort);
            for (ReceiverOfFloats recipient : sendListFloat) {  // convert shorts to floats here in order to be compatible with array lists
                recipient.receives(bufferFloat);
            }
        }

    }
	
	/**
	 * Called from stop so that each receiver's stop runs, which for the pipeline stages also stops
	 * every stage after them.
	 */
	private void stopAllSendLists() {

		if (sendListByte!=null) {
            bufferByte = UtilsConversions.shorts2bytes(bufferShort);
            for (ReceiverOfBytes recipient : sendListByte) {
                recipient.stop();
            }
        }

		if (sendListShort!=null) {
            for (ReceiverOfShorts recipient : sendListShort) {
                recipient.stop();
            }
        }

        if (sendListFloat!=null) {
            bufferFloat = UtilsConversions.shorts2floats(bufferShort);
            for (ReceiverOfFloats recipient : sendListFloat) {  // convert shorts to floats here in order to be compatible with array lists
                recipient.stop();
            }
        }

	}
	
	/**
	 * Receivers are appended and called in list order; adding one twice makes it receive each
	 * interval twice.
	 */
	public void sendSamplesTo(ReceiverOfBytes wavRecorder) {
		sendListByte.add(wavRecorder);
	}

    public void sendSamplesTo(ReceiverOfShorts rec) { sendListShort.add(rec); }

    public void sendSamplesTo(ReceiverOfFloats rec) { sendListFloat.add(rec); }


}
