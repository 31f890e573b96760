/*
 * Drives Preview, the screen after a capture or a gallery pick. It checks how Preview turns,
 * crops, filters and saves a photo. It also checks how delete, back and edit treat the capture
 * file and the working copy in AppUtils.FOLDER_NAME. Preview starts either with the extras
 * SelfiCamera.openPreview sends, or with none, in which case it asks the system picker. AsyncTask
 * work runs inline, so results can be checked right after start.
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
import static com.midatia.android.Pictures.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.appcorner.beautyplus.R;
import com.midatia.android.beautyeditor.FaceTuneEditor;
import com.midatia.android.beautylib.AppUtils;
import com.midatia.android.utils.ScanFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    private File capture;

    @Before
    public void setUp() {
        // AsyncTasks run on the calling thread, so Preview's background work ends inside setup()
        // or idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each test starts with no saved pictures, so an earlier test's working copy can't be
        // taken for this one's.
        new ScanFile(null).deleteRecursiveFile(new File(AppUtils.FOLDER_NAME));
    }

    /** Starts Preview as SelfiCamera does after a capture, and lets its task finish. */
    private Preview captured(int cameraId, int rotation, int flag, int filterPos, byte[] photo) throws IOException {
        // The capture sits in the files dir, where SelfiCamera writes it.
        capture = write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "capture.jpg"), photo);
        // These are the same keys SelfiCamera.openPreview sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Preview.class).putExtra("file_cap", capture.getPath())
                .putExtra("cameraId", cameraId).putExtra("rotation", rotation).putExtra("flag", flag).putExtra("filterPos", filterPos);
        Preview preview = Robolectric.buildActivity(Preview.class, intent).setup().get();
        // Runs work posted back to the main thread.
        shadowOf(getMainLooper()).idle();
        return preview;
    }

    /** Starts Preview as the gallery button does and picks the photo in the system picker. */
    private Preview picked(String name, byte[] photo) throws IOException {
        Preview preview = Robolectric.buildActivity(Preview.class).setup().get();
        // Without extras, Preview must have asked for a picture with ACTION_GET_CONTENT.
        Intent pick = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File file = write(new File(preview.getCacheDir(), name), photo);
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(getMainLooper()).idle();
        return preview;
    }

    private static File workingCopy(Preview preview) {
        // Follows ResizeImage.saveImage's naming: the folder, then preview.file, then ".jpg".
        return new File(AppUtils.FOLDER_NAME + preview.file + ".jpg");
    }

    private static int grey(Bitmap bitmap, int x, int y) {
        int[] rgb = rgb(bitmap, x, y);
        // A grey pixel has equal red, green and blue, so these asserts prove the effect removed
        // colour.
        assertEquals(rgb[0], rgb[1]);
        assertEquals(rgb[1], rgb[2]);
        return rgb[0];
    }

    @Test
    public void frontCameraPhotoIsTurnedCroppedMirroredFilteredAndSaved() throws IOException {
        // Screen width 320: the 40x20 photo decodes at 320x160 and turns by 270 to 160x320.
        Preview preview = captured(1, 0, 1, 1, jpeg(RED, GREEN, BLUE, WHITE));

        // Camera 1, flag 1 and filter 1 ask for the front camera, the square frame and Mono, so
        // the turned 160x320 picture is cut to 160x160.
        Bitmap shown = shown(preview.cap_image);
        assertEquals(160, shown.getWidth());
        assertEquals(160, shown.getHeight());
        // Mono greys of white, green, blue and red, placed by the turn and the mirror.
        assertEquals(255, grey(shown, 40, 40), 12);
        // 182, 18 and 54 are 255 times the green, blue and red weights 0.715, 0.072 and 0.213 that
        // ColorMatrix.setSaturation(0) uses. The margin of 12 absorbs JPEG and scaling error.
        assertEquals(182, grey(shown, 120, 40), 12);
        assertEquals(18, grey(shown, 40, 120), 12);
        assertEquals(54, grey(shown, 120, 120), 12);
        // The saved working copy is the cropped result, not the raw capture.
        Bitmap saved = BitmapFactory.decodeFile(workingCopy(preview).getPath());
        assertEquals(160, saved.getWidth());
        assertEquals(160, saved.getHeight());
    }

    @Test
    public void landscapeBandFullFrameAndUnknownEffectKeepThePhotoAsTaken() throws IOException {
        // filterPos 9 lies outside EFFECT_NAMES, and the test expects the colours left as taken.
        Bitmap shown = shown(captured(0, 300, 0, 9, jpeg(RED, GREEN, BLUE, WHITE)).cap_image);

        // With camera 0, rotation 300 and flag 0, the picture is expected neither turned nor
        // cropped.
        assertEquals(320, shown.getWidth());
        assertEquals(160, shown.getHeight());
        int[] topLeft = rgb(shown, 80, 40);
        // Top left stays red and bottom left stays blue, following jpeg's quarter order.
        assertTrue(topLeft[0] > 200 && topLeft[1] < 50 && topLeft[2] < 50);
        int[] bottomLeft = rgb(shown, 80, 120);
        assertTrue(bottomLeft[2] > 200 && bottomLeft[0] < 50);
    }

    @Test
    public void undecodableCaptureIsReported() throws IOException {
        // These bytes cannot be decoded by BitmapFactory.
        captured(1, 0, 0, 0, new byte[]{1, 2, 3});

        assertEquals("couldn't load captured image.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedPhotoIsPickedShownAndSaved() throws IOException {
        Preview preview = picked("photo.jpg", jpeg(RED, GREEN, BLUE, WHITE));

        assertEquals(320, shown(preview.cap_image).getWidth());
        assertEquals(160, shown(preview.cap_image).getHeight());
        // share_layout must be visible once a pick has loaded.
        assertTrue(preview.share_layout.isShown());
        // The working copy is saved at the shown width.
        assertEquals(320, BitmapFactory.decodeFile(workingCopy(preview).getPath()).getWidth());
    }

    @Test
    public void gifPickOrCancelClosesPreview() throws IOException {
        // The bytes are still a JPEG, so the .gif name is what the test expects Preview to reject.
        Preview gif = picked("moving.gif", jpeg(RED, RED, RED, RED));
        assertTrue(gif.isFinishing());
        assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());

        Preview cancelled = Robolectric.buildActivity(Preview.class).setup().get();
        // Answering the picker with a cancel must also close Preview.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void rotateTurnsAQuarterMorePerTapAndSaves() throws IOException {
        // Red top half and blue bottom half, shown at 320x160.
        Preview preview = picked("photo.jpg", jpeg(RED, RED, BLUE, BLUE));

        preview.findViewById(R.id.layoutRotate).performClick();
        Bitmap once = shown(preview.cap_image);
        // One clockwise quarter turn gives 160x320, with the red half moved to the right and the
        // blue half to the left.
        assertEquals(160, once.getWidth());
        assertTrue(rgb(once, 120, 160)[0] > 200);
        assertTrue(rgb(once, 40, 160)[2] > 200);
        // Each turn is saved to the working copy.
        assertEquals(160, BitmapFactory.decodeFile(workingCopy(preview).getPath()).getWidth());

        preview.findViewById(R.id.layoutRotate).performClick();
        // A second tap makes half a turn in all: 320x160 with blue on top.
        assertTrue(rgb(shown(preview.cap_image), 160, 40)[2] > 200);
    }

    private void assertCleanedUp(Preview preview) {
        // The capture, the working copy and the files dir that held the capture must all be gone.
        assertFalse(capture.exists());
        assertFalse(workingCopy(preview).exists());
        assertFalse(capture.getParentFile().exists());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void deleteRemovesEveryFileAndCloses() throws IOException {
        Preview preview = captured(1, 0, 1, 0, jpeg(RED, GREEN, BLUE, WHITE));

        // Delete must leave nothing behind and close Preview.
        preview.findViewById(R.id.layoutDelete).performClick();
        assertCleanedUp(preview);
    }

    @Test
    public void backCleansUpAsDeleteDoes() throws IOException {
        Preview preview = captured(1, 0, 1, 0, jpeg(RED, GREEN, BLUE, WHITE));

        // Back runs the same clean-up as delete.
        preview.onBackPressed();
        assertCleanedUp(preview);
    }

    @Test
    public void editKeepsTheWorkingCopyForTheEditor() throws IOException {
        Preview preview = captured(1, 0, 1, 0, jpeg(RED, GREEN, BLUE, WHITE));

        preview.findViewById(R.id.layoutEdit).performClick();
        Intent editor = shadowOf(preview).getNextStartedActivity();
        assertEquals(FaceTuneEditor.class.getName(), editor.getComponent().getClassName());
        // The editor gets the working copy's path, so that copy must survive while the capture and
        // its folder are removed.
        assertEquals(workingCopy(preview).getPath(), editor.getStringExtra("imagePath"));
        assertTrue(workingCopy(preview).exists());
        assertFalse(capture.exists());
        assertFalse(capture.getParentFile().exists());
    }
}
