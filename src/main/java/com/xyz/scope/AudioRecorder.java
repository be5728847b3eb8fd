/*
 * Captures audio from the device input on a worker thread and publishes each block as a float
 * array for other threads to read. open picks the first AudioRecord setup that initializes; each
 * step then starts recording if it is stopped, fills one block through downmix and readBlock,
 * copies it into samples under that array's lock and increments blockCount. Readers poll
 * getBlockCount to spot a new block and call getSamples for a copy. Mono input is expanded so the
 * data keeps the stride of 2 that getStride reports.
 */
package com.xyz.scope;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Worker that captures 16-bit PCM, always presents it as interleaved stereo (stride 2), and
 * optionally averages groups of `averaging` values to stretch the timebase.
 */
public class AudioRecorder extends SampleWorker {

    /**
     * rawBuffer holds one block as read, monoBuffer the averaged result, samples the copy shared
     * with readers, and output the copy that getSamples returns.
     */
    short[] rawBuffer;
    short[] monoBuffer;
    float[] samples;
    float[] output;

    AudioRecord record;
    int sampleRate=44100;
    /**
     * Number of raw values averaged into one, set from the timebase control; 1 leaves the data
     * unchanged.
     */
    int averaging = 1;

    int blockCount =1;

    static AudioRecord createRecord() {


        AudioRecord record=null;

        // Each rate is tried first as stereo and then as mono, so 44100 Hz stereo is the first
        // choice and 22050 Hz mono the last; null means no setup worked.
        int[] sampleRates = new int[] {
            44100,
            48000,
            22050
        };

        for (int rate : sampleRates) {

            int[] channelMasks=new int[]{
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.CHANNEL_IN_MONO
            };

            for (int mask : channelMasks) {
                try {
                    record = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                            rate, mask, AudioFormat.ENCODING_PCM_16BIT,
                            AudioRecord.getMinBufferSize(rate, mask, AudioFormat.ENCODING_PCM_16BIT));

                    if (record.getState() == AudioRecord.STATE_INITIALIZED) return record;
                    // A record that did not initialize is released before the next combination is
                    // tried.
                    record.release();
                } catch (Exception ex) {
                    record = null;
                }
            }
        }

        return null;
    }

    void setAveraging(int factor) {
        synchronized (this) {
            averaging=factor;
        }
    }
    boolean isOpen() {
        return record!=null;
    }

    @Override
    void open() {
        record=createRecord();
            if (record!=null) {
                sampleRate = record.getSampleRate();
            }
    }

    /**
     * Must run before the worker starts, because step and getSamples use these arrays; ScopeView
     * passes 1024.
     */
    public void allocate(int n) {
        rawBuffer = new short[n];
        monoBuffer = new short[n];
        samples = new float[n];
        output = new float[n];
    }

    @Override
    void close() {

        if (record!=null) {
            record.stop();
            record.release();
            record=null;
        }
    }

    @Override
    void step() {

        // Without a source the 1 ms sleep keeps the worker loop from spinning at full speed.
        if (record==null) {
            try {
                Thread.sleep(1);
            }
            catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            return;
        }

        // Recording starts lazily on the worker thread the first time step runs after open.
        if (record.getRecordingState()==AudioRecord.RECORDSTATE_STOPPED) {
            Log.i("Recorder", "startRecording");
            record.startRecording();
        }

        // If starting failed, the step returns without counting a block, so the trigger worker
        // sees nothing new.
        if (record.getRecordingState()==AudioRecord.RECORDSTATE_STOPPED) {
            Log.e("Recorder", "RECORDSTATE_STOPPED");
            return;
        }

        downmix();

        synchronized (samples) {

            for (int i = 0; i < monoBuffer.length; i++) {
                samples[i] = monoBuffer[i];
            }
        }

        // The counter is the signal TriggerBuffer polls to tell that samples holds a new block.
        blockCount++;
    }

    int getAveraging() {
        return averaging;
    }

    int getBlockCount() {
        return blockCount;
    }


    public int getStride() { return 2;}

    /**
     * The same output array is refilled on each call, so a caller's earlier result changes on the
     * next call.
     */
    public float[] getSamples() {

        synchronized (samples) {
            for (int i = 0; i < samples.length; i++) {
                output[i] = samples[i];
            }
        }

        return output;
    }

    public int getMonoSampleRate()
    {
        // Effective rate after downmixing; e.g. 44100 Hz with averaging 2 gives 22050 Hz.
        return sampleRate / averaging;
    }
    // fills rawBuffer as interleaved stereo (stride 2), duplicating mono input
    void readBlock() {

        int off = 0;

        if (record.getChannelCount()==2) {
            while (off < rawBuffer.length) {
                    int n = record.read(rawBuffer, off, rawBuffer.length - off);
                    if (n < 0) return;
                    off += n;
            }
        }
        else {
            // Mono fills only the first half, one value per frame; the loop below spreads it over
            // both channel slots.
            while (off < rawBuffer.length/2) {
                int n = record.read(rawBuffer, off, rawBuffer.length/2 - off);
                if (n < 0) return;
                off += n;
            }
            // Walking backwards keeps each source index i/2 unread-over until it has been copied:
            // mono [a, b] in a 4-slot buffer becomes [a, a, b, b].
            for (int i=rawBuffer.length-1; i>=0;i--)
            {
                rawBuffer[i]=rawBuffer[i/2];
            }
        }
    }

    /**
     * Reads `averaging` blocks and averages each run of `averaging` consecutive raw values into one
     * value, so monoBuffer covers that many times as much time; with averaging 1 it is a plain copy.
     */
    void downmix() {

        // With 1024 raw values and averaging 2, len is 512: the first pass fills
        // monoBuffer[0..511] from one block and the second fills [512..1023] from the next, each
        // value the mean of two neighbours.
        int ch=averaging;
        int len=rawBuffer.length/averaging;

        for (int c=0;c<ch;c++) {

            readBlock();

            for (int i = 0; i < len; i++) {

                // Summing into an int keeps the total of several shorts from overflowing; the
                // division then truncates toward zero.
                int y = 0;

                for (int j = 0; j < ch; j++) {
                    short x = rawBuffer[i * ch + j];
                    y += x;
                }

                y /= ch;
                monoBuffer[ len*c + i] = (short)y;

            }
        }
    }

}
