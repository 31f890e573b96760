/*
 * Drives SelfiCamera under Robolectric with Camera shadowed by JpegCamera, so a capture hands the
 * bytes in photo straight to the activity's JPEG callback. setUp makes a fresh photo, registers a
 * back camera as id 0 and a front one as id 1, and only then builds the activity. One test follows
 * a capture into the Preview intent and on to Preview's shown image. The other checks the gallery
 * button.
 */
package com.midatia.android.selficam;

import static android.graphics.Color.BLUE;
import static android.graphics.Color.GREEN;
import static android.graphics.Color.RED;
import static android.graphics.Color.WHITE;
import static android.os.Looper.getMainLooper;
import static com.midatia.android.Pictures.jpeg;
import static com.midatia.android.Pictures.rgb;
import static com.midatia.android.Pictures.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.widget.Button;

import com.appcorner.beautyplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelfiCameraTest.JpegCamera.class)
public class SelfiCameraTest {
    /**
     * Static because Robolectric creates the shadow itself and the test can reach it only through
     * shared state; setUp refills it before each test.
     */
    static byte[] photo;

    /** A camera whose capture hands real JPEG bytes. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Ignores the shutter and raw callbacks and calls the JPEG one on the same stack, so
            // the activity has the bytes before performClick returns.
            jpeg.onPictureTaken(photo, null);
        }
    }

    private SelfiCamera camera;

    @Before
    public void setUp() {
        photo = jpeg(RED, GREEN, BLUE, WHITE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        camera = Robolectric.buildActivity(SelfiCamera.class).setup().get();
    }

    @Test
    public void captureHandsThePhotoAndTheChosenStateToPreview() throws IOException {
        // The extras checked below show what these clicks leave behind: cameraId 0 after one
        // switch, flag 1 after square, and filterPos 2 after two effect clicks, whose label is
        // Sepia.
        for (int id : new int[]{R.id.btn_switch, R.id.btn_square, R.id.btn_effect, R.id.btn_effect}) {
            camera.findViewById(id).performClick();
        }
        assertEquals("Sepia", ((Button) camera.findViewById(R.id.btn_effect)).getText().toString());
        camera.orientationListener.onOrientationChanged(100);
        camera.findViewById(R.id.btn_capture).performClick();

        // The shadow only records the intent, so Preview is built by hand from it below.
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(Preview.class.getName(), intent.getComponent().getClassName());
        File capture = new File(intent.getStringExtra("file_cap"));
        assertEquals(camera.getFilesDir(), capture.getParentFile());
        assertArrayEquals(photo, Files.readAllBytes(capture.toPath()));
        assertEquals(0, intent.getIntExtra("cameraId", -1));
        assertEquals(1, intent.getIntExtra("flag", -1));
        assertEquals(2, intent.getIntExtra("filterPos", -1));
        assertEquals(100, intent.getIntExtra("rotation", -1));

        // Runs each AsyncTask inline, set before Preview is built so its work finishes at once;
        // idling the main looper then delivers the results posted back to it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Preview preview = Robolectric.buildActivity(Preview.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        // Turned by 180 and cropped square, unmirrored: white, blue over green, red; in sepia.
        Bitmap shown = shown(preview.cap_image);
        assertEquals(160, shown.getWidth());
        assertEquals(160, shown.getHeight());
        int[] white = rgb(shown, 40, 40);
        // Sepia keeps white bright but warm: red above 240, then red over green over blue.
        assertTrue(white[0] > 240 && white[0] > white[1] && white[1] > white[2]);
        // Green at (40,120) beats red at (120,120), which beats blue at (120,40), per the layout
        // above; another turn or a mirror puts other colours at these points and breaks the order.
        assertTrue(rgb(shown, 40, 120)[0] > rgb(shown, 120, 120)[0]);
        assertTrue(rgb(shown, 120, 120)[0] > rgb(shown, 120, 40)[0]);
    }

    @Test
    public void galleryOpensPreviewWithoutACapture() {
        camera.findViewById(R.id.btn_gallery).performClick();

        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(Preview.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.hasExtra("file_cap"));
    }
}
