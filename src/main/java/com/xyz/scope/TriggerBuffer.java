/*
 * Worker that aligns each new recorder block with the window shown last, so a repeating signal
 * stays still. step waits for a new block count, finds the frame offset whose window best matches
 * reference, and copies size values from there into latest under its lock. reference then becomes
 * latest, so each match aims at the previous frame. snapshot hands the drawing thread a copy.
 */
package com.xyz.scope;

public class TriggerBuffer extends SampleWorker {

    float[] reference;
    float[] latest;
    float[] output;
    int size;

    AudioRecorder source;
    boolean enabled;
    float carry;

    /**
     * Sum of squared differences over every fourth value; offset counts frames, so with stride 2 a
     * 512 window gives 128 terms from channel 0.
     */
    float windowError(float[] buffer, int offset) {

        float e = 0;
        int ch = source.getStride();

        for (int i = 0; i < size; i += 4) {

            float d = reference[i] - buffer[offset * ch + i];
            e += d * d;
        }

        return e;
    }

    public int getSize() {
        return size;
    }

    /**
     * 1024 values with stride 2 give 512 frames, a 256-frame window and maxIndex 256; coarse
     * search tries 0, 32, …, 224, and a coarse winner of 96 is refined over 64 to 191.
     */
    int findTrigger(float[] samples) {

        if (!enabled)
            return 0;

        int ch = source.getStride();
        int edge = samples.length / ch;
        int window = size / ch;
        int maxIndex = edge - window;

        int coarseStep = 32;

        int coarseIndex = searchBest(samples, 0, maxIndex, coarseStep);
        int start = Math.max(0, coarseIndex - coarseStep);
        int end = Math.min(coarseIndex + coarseStep * 3, maxIndex + 1);

        int refineStep = 1;

        return searchBest(samples, start, end, refineStep);
    }

    /**
     * Only a strictly smaller error replaces the winner, so ties keep the earliest offset; an
     * empty range returns 0.
     */
    int searchBest(float[] samples, int start, int end, int step) {

        int index = 0;
        float winning = Float.MAX_VALUE;

        for (int i = start; i < end; i += step) {
            float e = windowError(samples, i);
            if (e < winning) {
                winning = e;
                index = i;
            }
        }

        return index;
    }


    /**
     * Must run before start, since step and snapshot use these arrays.
     */
    public void setSize(int size) {
        this.size = size;
        reference = new float[this.size];
        latest = new float[this.size];
        output = new float[this.size];
    }

    public void setSource(AudioRecorder src) {
        this.source = src;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    void open() {

    }

    @Override
    void close() {

    }

    int lastCount=0;

    @Override
    void step() {

        if (source==null)
            return;

        // No new block yet: sleeping 1 ms keeps the loop from spinning.
        if (source.getBlockCount()==lastCount) {
            try {
                Thread.sleep(1);
            }
            catch (InterruptedException e) {}
            return;
        }

        lastCount=source.getBlockCount();

        int ch = source.getStride();
        float[] samples = source.getSamples();
        int triggerIndex = findTrigger(samples);

        int lift = (int)carry;
        carry-=lift;

        triggerIndex += lift;

        synchronized (latest) {

            for (int i = 0; i < size; i++) {

                // Offsets before the start read the first value; past the end the copy stops,
                // leaving the rest of latest from the previous block.
                int k=triggerIndex * ch + i;

                if (k < 0) {
                    k = 0;
                } else if (k >= samples.length) {
                    break;
                }

                latest[i] = samples[k];
            }
        }

        // Only this thread writes reference, so the copy needs no lock.
        for (int i = 0; i < size; i++) {
            reference[i] = latest[i];
        }
    }

    /**
     * The same output array is returned each call and refilled on the next one.
     */
    float[] snapshot() {

        synchronized (latest) {
            for (int i = 0; i < size; i++) {
                output[i] = latest[i];
            }
        }

        return output;
    }
}
