/*
 * Stand-in for the phone's microphone, a device: hands the samples of a 16-bit PCM WAV file to the
 * app's AudioRecord reads through Robolectric's ShadowAudioRecord, paced in real time at the
 * file's rate and looping; with no file it hears silence. Under Robolectric the app's AudioRecord
 * opens mono, so the first channel of each frame is fed.
 */
package com.xyz.scope;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.robolectric.shadows.ShadowAudioRecord;

class WavMicrophone implements ShadowAudioRecord.AudioRecordSource {

    final short[] data;
    final int rate;
    int position;
    long fed;
    long startNanos;

    WavMicrophone(short[] data, int rate) {
        this.data = data;
        this.rate = rate;
    }

    /** Puts the samples of the file at path, or silence where path is null, on the microphone. */
    static void install(String path) throws IOException {
        ShadowAudioRecord.setSource(path == null ? new WavMicrophone(new short[1], 44100) : read(path));
    }

    static WavMicrophone read(String path) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN);
        int channels = 1, rate = 44100;
        b.position(12);
        while (b.remaining() >= 8) {
            int id = b.getInt(), size = b.getInt(), at = b.position();
            if (id == 0x20746d66) {          // "fmt "
                channels = b.getShort(at + 2);
                rate = b.getInt(at + 4);
                if (b.getShort(at + 14) != 16) throw new IOException(path + " is not 16-bit PCM");
            } else if (id == 0x61746164) {   // "data"
                short[] data = new short[Math.min(size, b.remaining()) / 2 / channels];
                for (int i = 0; i < data.length; i++) data[i] = b.getShort(at + i * 2 * channels);
                return new WavMicrophone(data, rate);
            }
            b.position(Math.min(b.limit(), at + size + (size & 1)));
        }
        throw new IOException(path + " has no data chunk");
    }

    @Override
    public synchronized int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
        if (fed == 0) startNanos = System.nanoTime();
        fed += size;
        long wait = startNanos + fed * 1000000000L / rate - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1000000, (int) (wait % 1000000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        for (int i = 0; i < size; i++) {
            buffer[offset + i] = data[position];
            position = (position + 1) % data.length;
        }
        return size;
    }
}
