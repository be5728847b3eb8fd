/*
 * Checks AudioRecorder against a fake microphone of eight rising samples at 44100 Hz, with buffers
 * sized for eight values.
 */
package com.xyz.scope;

import static org.junit.Assert.assertArrayEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    AudioRecorder recorder = new AudioRecorder();

    @Before
    public void open() {
        ShadowAudioRecord.setSource(new WavMicrophone(new short[] {2, 4, 6, 8, 10, 12, 14, 16}, 44100));
        recorder.allocate(8);
        recorder.open();
    }

    @After
    public void close() {
        recorder.close();
    }

    @Test
    public void readBlockDuplicatesMonoInputIntoBothSlots() {
        recorder.readBlock();
        // The eight slots hold only the first four samples, each written twice.
        assertArrayEquals(new short[] {2, 2, 4, 4, 6, 6, 8, 8}, recorder.rawBuffer);
    }

    @Test
    public void downmixAveragesRunsOfValuesOverAsManyBlocks() {
        recorder.setAveraging(4);
        recorder.downmix();
        // Each expected value is the mean of two neighbouring samples, for example (2+4)/2=3 and
        // (14+16)/2=15, and the four means fill the buffer twice.
        assertArrayEquals(new short[] {3, 7, 11, 15, 3, 7, 11, 15}, recorder.monoBuffer);
    }
}
