/*
 * Drives the home screen, CategoryActivity, under Robolectric. It covers the tiles and what they
 * start, the Beauty tile's picker round trip and its error toasts, the gift dialog and the
 * ad-failure path. Each test builds a fresh activity in setUp. tap and pick simulate clicks and
 * picker answers, then read what the activity started. tearDown clears b1.a_2.f, which the gift
 * test adds to.
 */
package com.midatia.android.beautyeditor;

import static android.graphics.Color.BLUE;
import static android.graphics.Color.GREEN;
import static android.graphics.Color.RED;
import static android.graphics.Color.WHITE;
import static android.os.Looper.getMainLooper;
import static com.midatia.android.Pictures.jpeg;
import static com.midatia.android.Pictures.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.appcorner.beautyplus.R;
import com.appcorner.beautyplus.activities.S_MyCreationActivity;
import com.midatia.android.beautylib.AppUtils;
import com.midatia.android.selficam.SelfiCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
    private CategoryActivity home;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so its views and click
        // listeners exist.
        home = Robolectric.buildActivity(CategoryActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // b1.a_2.f is reached through the class and outlives each activity, so entries would
        // otherwise carry into the next test.
        b1.a_2.f.clear();
    }

    private Intent tap(int id) {
        home.findViewById(id).performClick();
        // Returns null when the click started no activity, which is how an ignored tap shows up.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Taps the Beauty tile and answers the system picker with the file, or with a cancel. */
    private void pick(File file) {
        home.findViewById(R.id.beautyTile).performClick();
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(home).receiveResult(picker, file == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                file == null ? null : new Intent().setData(Uri.fromFile(file)));
        // Idling one second of looper time lets work the activity posted after the result run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    @Config(qualifiers = "w540dp-h960dp-xhdpi")
    public void startsFullScreenWithTilesAndTheAdContainerSized() {
        // The full-screen flag must be set in the window's attributes.
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        for (int id : new int[]{R.id.selfieTile, R.id.beautyTile, R.id.iv_creation, R.id.back, R.id.gift}) {
            assertTrue(home.findViewById(id).isShown());
        }
        // Density 2 and 1920 px: 100 + 640 + 50 + 15.
        assertEquals(805, home.findViewById(R.id.native_ad_container).getLayoutParams().height);
    }

    @Test
    public void selfieTileOpensTheCameraOnceASecond() {
        assertEquals(SelfiCamera.class.getName(), tap(R.id.selfieTile).getComponent().getClassName());
        // A second tap at the same looper time starts nothing.
        assertNull(tap(R.id.selfieTile));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of looper time later, a tap starts the camera again.
        assertNotNull(tap(R.id.selfieTile));
    }

    @Test
    public void beautyTileCopiesThePickAndOpensItInTheEditor() throws IOException {
        // The picked photo sits in the cache dir, so a copy in the chooser folder can be told
        // apart from it.
        File photo = write(new File(home.getCacheDir(), "photo.jpg"), jpeg(RED, GREEN, BLUE, WHITE));
        pick(photo);

        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(FaceTuneEditor.class.getName(), editor.getComponent().getClassName());
        File copy = new File(editor.getStringExtra("imagePath"));
        // getParent drops the trailing "/" that BICHOOSER_FOLDER ends with, hence the appended
        // one.
        assertEquals(AppUtils.BICHOOSER_FOLDER, copy.getParent() + "/");
        // The copy must match the original byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath()));
        // Any dialog the pick showed must be closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void beautyTileReportsEachUnusablePick() throws IOException {
        // These bytes are not an image.
        pick(write(new File(home.getCacheDir(), "broken.jpg"), new byte[]{1, 2, 3}));
        assertEquals("Unsupported file.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // This file was never written.
        pick(new File(home.getCacheDir(), "missing.jpg"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("missing.jpg"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Calls the callback directly with an empty list, without going through the picker.
        home.onImagesChosen(Collections.emptyList());
        assertEquals("image format not supported", ShadowToast.getTextOfLatestToast());

        // Counts are taken before a cancel, so the test can prove it adds no toast and no dialog.
        int toasts = ShadowToast.shownToastCount();
        int dialogs = ShadowDialog.getShownDialogs().size();
        pick(null);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void myCreationTileOpensTheCreations() {
        assertEquals(S_MyCreationActivity.class.getName(), tap(R.id.iv_creation).getComponent().getClassName());
    }

    @Test
    public void backTileClosesHomeAndDeletesTheChooserFolder() throws IOException {
        // A file is written first so the folder exists before the back tap.
        write(new File(AppUtils.BICHOOSER_FOLDER, "copy.jpg"), new byte[]{1});

        home.findViewById(R.id.back).performClick();
        assertTrue(home.isFinishing());
        // Only the folder's absence is checked, which also covers the file inside it.
        assertFalse(new File(AppUtils.BICHOOSER_FOLDER).exists());
    }

    @Test
    public void giftWithoutAppsSaysSo() {
        home.findViewById(R.id.gift).performClick();
        // With b1.a_2.f left empty by tearDown, the gift tap toasts instead of opening a dialog.
        assertEquals("Something Went Wrong...Try After Some Time", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void giftShowsAnAppWhoseDownloadOpensItsLink() throws IOException, InterruptedException {
        // The icon is a real JPEG file, so the image loader has something to decode.
        String icon = write(new File(home.getCacheDir(), "icon.jpg"), jpeg(RED, RED, RED, RED)).getPath();
        // Each title matches its link, so either entry may be shown; the link is later checked
        // against whichever title appears.
        b1.a_2.f.add(new d1.a_2(icon, "First", "market://details?id=first"));
        b1.a_2.f.add(new d1.a_2(icon, "Second", "market://details?id=second"));

        home.findViewById(R.id.gift).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dismiss button alone must close the dialog.
        dialog.findViewById(R.id.dialog_dismiss).performClick();
        assertFalse(dialog.isShowing());

        home.findViewById(R.id.gift).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ImageView iconView = dialog.findViewById(R.id.dialog_ad_icon);
        Drawable placeholder = iconView.getDrawable();
        // The icon view starts with a placeholder bitmap, checked by a single pixel.
        assertEquals(0xFFD81B60, ((BitmapDrawable) placeholder).getBitmap().getPixel(24, 24));
        // Glide decodes on its own threads, so real time has to pass as well as looper time.
        for (int i = 0; i < 200 && iconView.getDrawable() == placeholder; i++) {
            // Up to 200 rounds of 50 ms, about 10 s of real time, before the next assert fails.
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The loaded icon must have replaced the placeholder.
        assertNotSame(placeholder, iconView.getDrawable());
        String title = ((TextView) dialog.findViewById(R.id.dialog_ad_title)).getText().toString();
        dialog.findViewById(R.id.dialog_download).performClick();
        Intent download = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // Lower-casing the title, "First" to "first", rebuilds its link, which ties the download
        // to the app shown.
        assertEquals("market://details?id=" + title.toLowerCase(), download.getDataString());
        // Download also closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failedAdLoadLeavesTheTilesWorkingWithoutAnAd() {
        // Runs pending main-thread work so the ad load's result arrives.
        shadowOf(getMainLooper()).idle();
        // Looks for the failure line under the tag "dsityadmobintr", with the code the failed load
        // logged.
        assertTrue(ShadowLog.getLogsForTag("dsityadmobintr").stream().anyMatch(log -> log.msg.equals("onAdFailedToLoad: 3")));

        // After the failure, the tiles must still start their activities.
        assertNotNull(tap(R.id.selfieTile));
        assertNotNull(tap(R.id.iv_creation));
    }
}
