/*
 * Draws the scope: a time grid, the latest aligned waveform from TriggerBuffer, a zoom bar and
 * fading overlays, redrawing continuously because onDraw ends by calling invalidate. The
 * constructor builds the recorder and trigger workers and wires touch handling; start and stop run
 * both workers. Touch listeners change zoom, held and zooming, which drawing reads each frame.
 * While held is true the last snapshot stays on screen.
 */
package com.xyz.scope;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.View;

public class ScopeView extends View {

    Paint wavePaint = new Paint();
    Paint gridPaint = new Paint();
    Paint textPaint = new Paint();
    Paint tickPaint = new Paint();
    Paint overlayPaint = new Paint();
    Paint labelPaint = new Paint();
    Paint holdPaint = new Paint();
    /**
     * Vertical gain for the trace; the touch listener keeps it between 0.05 and 5.
     */
    public float zoom = 1;

    public boolean stacked;

    /**
     * Zoom 5 fills the full height with the zoom bar, since its height is height / verticalScale *
     * zoom.
     */
    float verticalScale = 5;
    float panX = 0;

    public AudioRecorder recorder;
    public TriggerBuffer trigger;

    boolean zooming = false;
    int rightMargin = 15;
    int bottomMargin = 0;
    boolean held = false;

    /**
     * Times of the last zoom activity and the last hold change; overlays fade during the 750 ms
     * after each.
     */
    long zoomTime = 0, holdTime = 0;
    boolean wasHeld = false;

    Paint overlayTextPaint = new Paint();
    float[] samples;

    boolean running = false;
    /**
     * 33/40 = 0.825: touches left of this share of the width toggle hold, touches right of it
     * zoom.
     */
    float splitRatio = 33f / 40;
    float baseScale = 1;

    /**
     * Room for 1024 segments of four coordinates; drawWaveform writes slots 1 to n-1.
     */
    float[] lineBuffer = new float[4096];
    int frameCountdown = 0;

    public ScopeView(Context context, AttributeSet attrs)  {
        super(context, attrs);

        float w = dpToPx(1);

        gridPaint.setARGB(255, 32, 32, 32);
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(w);

        textPaint.setARGB(255, 64, 64, 64);
        textPaint.setTextSize(20);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(w);

        wavePaint.setARGB(255, 255, 255, 255);
        wavePaint.setAntiAlias(true);
        wavePaint.setStrokeWidth(w);
        wavePaint.setStrokeWidth(dpToPx(2));

        tickPaint.setARGB(255, 128, 128, 128);
        tickPaint.setAntiAlias(true);
        tickPaint.setStrokeWidth(w);

        overlayPaint.setARGB(64, 255, 255, 255);
        overlayPaint.setTextAlign(Paint.Align.CENTER);
        overlayPaint.setStrokeWidth(w);

        labelPaint.setARGB(200, 255, 255, 255);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setStrokeWidth(w);
        labelPaint.setTextSize(dpToPx(28));

        holdPaint.setARGB(192, 255, 255, 255);
        holdPaint.setTextSize(dpToPx(24));

        // The recorder gets 1024 interleaved values (512 frames) per block and the trigger a
        // 512-value window (256 frames); the trigger gets its source before either worker starts.
        recorder = new AudioRecorder();

        trigger = new TriggerBuffer();
        trigger.setSource(recorder);
        recorder.allocate(1024);
        trigger.setSize(512);

        // One listener serves as both gesture and double-tap listener, and the touch listener
        // passes every event on to the detector.
        final ScopeGestureListener g = new ScopeGestureListener(this);
        GestureDetector gd = new GestureDetector(context, g);
        gd.setOnDoubleTapListener(g);
        setOnTouchListener(new ScopeTouchListener(this,gd));

    }

    float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Recorder starts before trigger; running lets onDraw show the no-source label, and invalidate
     * starts the self-repeating redraw.
     */
    public void start() {
        recorder.start();
        trigger.start();
        frameCountdown=400;
        held=false;
        running = true;
        invalidate();
    }

    void drawGrid(Canvas canvas) {

        int sy = getHeight() - bottomMargin;
        int sx = getWidth() - rightMargin;
        // One over the window length in seconds: 512 values, stride 2 and 44100 Hz give 255 /
        // 44100 s, about 5.78 ms, so scale is about 172.9.
        float scale = 1.0f / (1.0f / recorder.getMonoSampleRate() * (trigger.getSize() / recorder.getStride() - 1));
        // Pixel gap between neighbouring grid lines, used to size the labels; it stays the same
        // for any averaging, because the rate in scale drops by the same factor.
        float s = 0.001f*recorder.getAveraging()/2 * sx * scale;

        textPaint.setTextSize(0.25f * s);
        float ox = 0.04f*s, oy=0.08f * s;
        for (int i = 0; i < 100; i++) {

            // Seconds for line i: with averaging 1 a line every 0.5 ms, every second one labelled,
            // e.g. i = 2 gives 0.001 s, "1ms".
            float ms = i / 1000f*recorder.getAveraging()/2;

            float x = sx * ms * scale;

            if (x > sx)
                break;

            if (i % 2==0) {
                canvas.drawText(((int)(ms*1000))+"ms", x+ox, sy-oy, textPaint);
                canvas.drawLine(x, 0, x, sy, textPaint);
            }
            else {
                canvas.drawLine(x, 0, x, sy, gridPaint);
            }
        }


        canvas.drawLine(sx - 1, 0, sx - 1, sy, textPaint);

        int ch = recorder.getStride();
        for (int i = 0; i < ch; i++) {

            // The lane centre is blended 80/20 with the view centre: sy 800 and two channels give
            // lanes at 200 and 600, drawn at 240 and 560.
            float y = stacked ? ((sy/ch*i + sy/ch/2)*8.f+sy/2*2)/10.f : sy/2;
            canvas.drawLine(0, y, sx, y, tickPaint);
        }

        canvas.drawLine(0, 0, sx, 0, tickPaint);
        canvas.drawLine(0, sy - 1, sx, sy - 1, tickPaint);
    }


    void drawWaveform(Canvas canvas, float[] samples, int channels) {

        int sy = getHeight() - bottomMargin;
        int sx = getWidth() - rightMargin;

        float amp = zoom;
        // maps a 16-bit sample to the unit range
        float scale = 1 / 32768f;

        if (stacked) {

            for (int i = 0; i < channels; i++) {

                // Same formula as the grid ticks, so each trace is centred on its tick line.
                float mid = (sy / channels * i + sy / channels / 2)*8.f+sy/2*2;
                mid/=10.f;
                int n = samples.length / channels;

                for (int j = 1; j < n; j++) {
                    lineBuffer[j * 4 + 0] = (j - 1) * sx / (n - 1);
                    // Each lane gets 1/channels of the height: sample 16384, sy 800, two channels
                    // and zoom 1 give 200 px above the middle.
                    lineBuffer[j * 4 + 1] = mid - sy * samples[(j - 1) * channels + i] * scale / channels * amp;
                    lineBuffer[j * 4 + 2] = (j) * sx / (n - 1);
                    lineBuffer[j * 4 + 3] = mid - sy * samples[j * channels + i] * scale / channels * amp;
                }

                canvas.drawLines(lineBuffer, wavePaint);
            }

        } else {

            float mid = sy / 2;
            int n = samples.length / channels;

            for (int j = 1; j < n; j++) {
                lineBuffer[j * 4 + 0] = (j - 1) * sx / (n - 1);
                // Only channel 0 is drawn here; the 2 and /2 cancel, so sample 16384 with sy 800
                // reaches 400 px above the middle.
                lineBuffer[j * 4 + 1] = mid - sy * samples[(j - 1) * channels] * 2 * scale / 2 * amp;
                lineBuffer[j * 4 + 2] = (j) * sx / (n - 1);
                lineBuffer[j * 4 + 3] = mid - sy * samples[j * channels] * 2 * scale / 2 * amp;
            }

            canvas.drawLines(lineBuffer, wavePaint);
        }
    }
    /**
     * recorder.stop waits for its thread to close the AudioRecord; clearing running hides the
     * no-source label.
     */
    public void stop() {

        running = false;
        recorder.stop();
        trigger.stop();
    }

    void drawOverlays(Canvas canvas) {

        long t = System.currentTimeMillis();

        if (zooming) zoomTime = t;

        if (zoomTime + 750 > t) {
            // The fade weight is inv to the fourth power: 375 ms after the last zoom, inv 0.5
            // gives 0.0625 and alphas 1, 3 and 12.
            float inv = (zoomTime + 750 - t) / 750f;

            float a = inv * inv;
            a=a*a;
            overlayTextPaint.setARGB((int)(a * 24), 255, 255, 255);
            canvas.drawRect(getWidth() * splitRatio, 0, getWidth(), getHeight(), overlayTextPaint);


            overlayTextPaint.setARGB((int)(a * 48), 255, 255, 255);
            canvas.drawRect(getWidth() * splitRatio, getHeight() - getHeight() / verticalScale * zoom, getWidth(), getHeight(), overlayTextPaint);

            overlayTextPaint.setTextSize(dpToPx(28));
            overlayTextPaint.setTextAlign(Paint.Align.CENTER);
            overlayTextPaint.setARGB((int)(a * 192), 255, 255, 255);
            canvas.drawText("" + Math.round(zoom * 100) + "%",
                    getWidth() / 2, overlayTextPaint.getTextSize() * 1.20f, overlayTextPaint);

        }

        // A change of held restarts the 750 ms flash over the left hold region.
        if (held != wasHeld) {
            holdTime = t;
            wasHeld = held;
        }

        if (holdTime + 750 > t) {

            float inv = (holdTime + 750 - t) / 750f;
            float a = inv * inv;
            a=a*a;
            overlayTextPaint.setARGB((int)(a * 128), 255, 255, 255);
            canvas.drawRect(0, 0, getWidth()*splitRatio, getHeight(), overlayTextPaint);
        }


    }

    @Override
    protected void onDraw (Canvas canvas) {
        canvas.drawRGB(0, 0, 0);

        int sy = getHeight() - bottomMargin;
        int sx = getWidth() - rightMargin;

        if (trigger != null) {

            // While held, the samples field keeps the previous frame's snapshot.
            if (!held)
                samples = trigger.snapshot();

            drawGrid(canvas);
            drawWaveform(canvas, samples, recorder.getStride());
        }

        if (zooming)
            frameCountdown=300;

        // The zoom bar sits in the right margin, starting 3 px past the grid.
        canvas.drawRect(sx + 3, sy - sy / verticalScale * zoom, getWidth(), sy, overlayPaint);

        if (running && !recorder.isOpen()) {
            String nosrc = getResources().getString(R.string.nosource);
            // Text width grows linearly with size, so measuring at size 10 gives a size filling
            // 85% of sx: 200 px wide at 10 with sx 1000 gives 42.5.
            labelPaint.setTextSize(10);
            float ts = labelPaint.measureText(nosrc);
            labelPaint.setTextSize(sx * 0.85f / ts * 10);
            // ascent is negative, so adding a third of it lifts the baseline to centre the text.
            canvas.drawText(nosrc, sx / 2, sy / 2 + labelPaint.ascent() / 3, labelPaint);

        }


        if (held) {
            canvas.drawText(getResources().getString(R.string.hold), holdPaint.getTextSize()*0.4f, holdPaint.getTextSize() * 1.2f, holdPaint);
        }


        drawOverlays(canvas);
        // Requests the next frame at once, so drawing never stops while the view is shown.
        invalidate();
    }
}
