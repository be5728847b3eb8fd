/*
 * The start: runs ScopeActivity in Robolectric as a phone runs it, with the microphone stand-in
 * fed from -Dwav=FILE, lets it capture for a second, then draws its window and writes it as a PNG
 * to -Dpng=FILE. Not named like a test, so `mvn test` passes it by; the README has the command.
 */
package com.xyz.scope;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class ScopeLauncher {

    @Test
    public void run() throws Exception {
        WavMicrophone.install(System.getProperty("wav"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        ActivityController<ScopeActivity> controller = Robolectric.buildActivity(ScopeActivity.class).setup();
        Thread.sleep(1000);

        View root = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "scope.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controller.pause().stop().destroy();
    }
}
