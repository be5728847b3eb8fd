/*
 * Checks that TriggerBuffer finds the frame shift where a stored reference matches a block, and
 * gives zero when disabled.
 */
package com.xyz.scope;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TriggerBufferTest {

    @Test
    public void findTriggerFindsTheShiftAndGivesZeroWhenOff() {
        TriggerBuffer trigger = new TriggerBuffer();
        trigger.setSource(new AudioRecorder());
        trigger.setSize(512);

        // interleaved stereo block whose frames rise steadily; the reference starts at frame 77
        float[] block = new float[1024];
        // Integer division gives both slots of frame f the value f, so the copy from index 154
        // puts frame 77 at the reference's start.
        for (int i = 0; i < block.length; i++) block[i] = i / 2;
        System.arraycopy(block, 77 * 2, trigger.reference, 0, 512);

        trigger.setEnabled(true);
        assertEquals(77, trigger.findTrigger(block));
        trigger.setEnabled(false);
        assertEquals(0, trigger.findTrigger(block));
    }
}
