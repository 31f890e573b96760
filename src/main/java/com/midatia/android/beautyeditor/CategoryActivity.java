/*
 * Runs a start screen with several entry points. The selfie tile opens the SelfiCamera activity,
 * the creations icon opens S_MyCreationActivity, the back button leaves, and the beauty tile
 * starts an image pick. A picked image flows through onActivityResult, which shows a progress
 * dialog, then to onImagesChosen or onError, then to verifyImagePath, which opens FaceTuneEditor
 * with the image path or reports an unsupported file. Every branch of that flow dismisses the
 * dialog. The object in mInterstitialAd is set up in onCreate, cleared on a failed load or on back
 * press, and triggered after the camera or creations screen is opened.
 */
package com.midatia.android.beautyeditor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appcorner.beautyplus.R;
import com.appcorner.beautyplus.activities.S_MyCreationActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.l_2;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.midatia.android.beautylib.AppUtils;
import com.midatia.android.selficam.SelfiCamera;
import com.midatia.android.utils.ScanFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("WrongConstant")
public class CategoryActivity extends AppCompatActivity implements View.OnClickListener, ImagePickerCallback {
    /**
     * Static, so it holds the params object of the most recently created instance's container,
     * shared by all instances.
     */
    static ViewGroup.LayoutParams layoutParams;
    /**
     * Static so that a new message from any instance cancels the one still showing.
     */
    private static Toast toast;
    ProgressDialog dialog;
    /**
     * Debounce flag for the two tiles: set on a tap and cleared by a runnable posted 1000 ms
     * later.
     */
    private boolean IsClicked = false;
    private Context context;
    /**
     * Screen height in pixels, read in onCreate before displayNativeAd uses it.
     */
    private int height;
    private l_2 mInterstitialAd;
    private LinearLayout nativeAdContainer;
    private LayoutInflater inflater;
    private ImagePicker imagePicker;
    private ScanFile scanFile;
    private boolean isMakeUpCLicked = false;

    /**
     * If no progress dialog has been shown yet, dialog is null and the resulting exception is
     * swallowed, so callers can dismiss unconditionally.
     */
    private void dismissDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Uses the system display density and truncates toward zero, so 50 dp at density 2.75 gives
     * 137.5, stored as 137.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private void initAdmobInterstitial(Context context) {
        this.mInterstitialAd = new l_2(context);
        this.mInterstitialAd.f(context.getResources().getString(R.string.admob_interstitial));
        this.mInterstitialAd.c(new e_2.a_2().d());
        // The listener calls c(...) again with a freshly built argument after each close, so the
        // object is prepared again for the next use.
        this.mInterstitialAd.d(new c_2() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                CategoryActivity.this.mInterstitialAd.c(new e_2.a_2().d());
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Nulling the field makes showAdmobIntrestitial skip it for the rest of this
                // activity's life.
                CategoryActivity.this.mInterstitialAd = null;
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("dsityadmobintr", "onAdLeftApplication: ");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * The camera activity is started first and the object is triggered right after; System.gc() is
     * only a request to the runtime.
     */
    private void launchSelfiCam() {
        this.startActivity(new Intent(this.context, SelfiCamera.class));
        this.showAdmobIntrestitial();
        System.gc();
    }

    private void showAdmobIntrestitial() {
        // Skips when the field was cleared by a failed load or by onBackPressed; otherwise i() is
        // called only when b() returns true.
        if (this.mInterstitialAd != null && this.mInterstitialAd.b()) {
            this.mInterstitialAd.i();
        }
    }

    private void showDialog() {
        // Non-cancelable with no outside-touch dismissal, so it stays until dismissDialog is
        // called from the picker flow.
        this.dialog = new ProgressDialog(this.context);
        this.dialog.setTitle("Downloading file");
        this.dialog.setMessage("please wait.");
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setIndeterminate(false);
        this.dialog.setCancelable(false);
        this.dialog.show();
    }

    /**
     * Precondition: the list must be non-empty, since the first shown entry is read
     * unconditionally; the gift click handler checks this. The list passed in is shuffled in
     * place, so the caller's order changes.
     */
    private void showMoreAppDialog(final ArrayList<d1.a_2> splashAppList) {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        // Window features have to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ad);
        Button dismissButton = dialog.findViewById(R.id.dialog_dismiss);
        Button downloadButton = dialog.findViewById(R.id.dialog_download);
        TextView adText = dialog.findViewById(R.id.dialog_ad_text);
        TextView adTitle = dialog.findViewById(R.id.dialog_ad_title);
        ImageView adIcon = dialog.findViewById(R.id.dialog_ad_icon);
        Collections.shuffle(splashAppList);
        ArrayList<d1.a_2> shownApps = new ArrayList<>();
        // take up to six apps from the shuffled list
        for (int i = 0; i < 6; ++i) {
            try {
                shownApps.add(splashAppList.get(i));
                continue;
            } catch (Exception e) {
            }
            break;
        }
        adTitle.setText(shownApps.get(0).b());
        Glide.with(this.context).load(shownApps.get(0).a()).apply(RequestOptions.placeholderOf(R.mipmap.ic_launcher)).into(adIcon);
        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.shake);
        // The text keeps shaking while the dialog is open.
        animation.setRepeatCount(Animation.INFINITE);
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // After the shuffle, index 0 of the original list is the same entry whose title
                // and icon are displayed.
                intent.setData(Uri.parse(splashAppList.get(0).c()));
                CategoryActivity.this.startActivity(intent);
                dialog.dismiss();
            }
        });
        adText.startAnimation(animation);
        dismissButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Uses the application context, so the toast does not hold a reference to this activity.
     */
    private void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    private boolean verifyImageHeightAndWidth(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With bounds-only decoding, BitmapFactory fills in outWidth and outHeight without
        // allocating pixel memory.
        options.inJustDecodeBounds = true;
        try (FileInputStream inputStream = new FileInputStream(path)) {
            BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed open leaves both sizes at 0 and an undecodable file sets them to -1: both count
        // as unsupported.
        if (options.outWidth > 0 && options.outHeight > 0) {
            return true;
        }
        return false;
    }

    /**
     * Three outcomes: null path, readable image, or unreadable image. Only the readable case
     * delays, and there the dialog is dismissed after the editor is started.
     */
    private void verifyImagePath(final String path) {
        if (path == null) {
            this.dismissDialog();
            this.showToast("Image format not supported..");
        } else if (this.verifyImageHeightAndWidth(path)) {
            // The 100 ms delay lets the progress dialog show before the editor activity starts.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(CategoryActivity.this.context, FaceTuneEditor.class);
                    intent.putExtra("imagePath", path);
                    CategoryActivity.this.startActivity(intent);
                    System.gc();
                    CategoryActivity.this.dismissDialog();
                }
            }, 100L);
        } else {
            this.dismissDialog();
            Toast.makeText(this, "Unsupported file.", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("WrongConstant")
    public void displayNativeAd() {
        this.nativeAdContainer = this.findViewById(R.id.native_ad_container);
        layoutParams = this.nativeAdContainer.getLayoutParams();
        int n = CategoryActivity.dpToPx(50);
        // Mutates the existing params object in place. At density 2.0 on a 1920 px screen, n is
        // 100 and the height is 100 + 640 + 50 + 15 = 805 px; the division by 3 is integer
        // division.
        layoutParams.height = n + this.height / 3 + n / 2 + 15;
        this.inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The progress dialog shown here is dismissed later by verifyImagePath, onError or
        // onImagesChosen.
        if (resultCode == RESULT_OK) {
            this.showDialog();
            if (requestCode == 3111) {
                // The picker is rebuilt with this activity as its callback if the field is null,
                // so submit always has a callback to report to.
                if (this.imagePicker == null) {
                    this.imagePicker = new ImagePicker(this);
                    this.imagePicker.setImagePickerCallback(this);
                }
                this.imagePicker.submit(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first; the cleanup below still runs in this call.
        super.onBackPressed();
        try {
            this.mInterstitialAd = null;
        } catch (Exception e) {
        }
        try {
            // Any leftover folder at AppUtils.BICHOOSER_FOLDER is deleted recursively through
            // ScanFile; failures are only printed.
            File file = new File(AppUtils.BICHOOSER_FOLDER);
            if (file.exists()) {
                this.scanFile.deleteBichooserRecursiveFile(file);
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public void onClick(View view) {
        // Labeled blocks route the clicks: leaving launchSelfie launches the selfie camera, leaving
        // pickImage opens the image picker, and leaving handled ends the method. Both tiles ignore
        // taps while IsClicked is true, and each tap clears the flag again after 1000 ms.
        handled : {
            pickImage : {
                launchSelfie : {
                    switch (view.getId()) {
                        case R.id.beautyTile: {
                            this.isMakeUpCLicked = false;
                            if (!this.IsClicked) break pickImage;
                            break handled;
                        }
                        case R.id.selfieTile: {
                            this.isMakeUpCLicked = false;
                            // This plain break exits just the switch and reaches the return below,
                            // so a blocked selfie tap does nothing.
                            if (this.IsClicked) break;
                            break launchSelfie;
                        }
                        case R.id.iv_creation: {
                            this.startActivity(new Intent(this, S_MyCreationActivity.class));
                            this.showAdmobIntrestitial();
                            break handled;
                        }
                        case R.id.back: {
                            this.onBackPressed();
                            break handled;
                        }
                    }
                    // Reached for a blocked selfie tap or for an id not listed in the switch.
                    return;
                }
                this.IsClicked = true;
                view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        CategoryActivity.this.IsClicked = false;
                    }
                }, 1000L);
                this.launchSelfiCam();
                break handled;
            }
            this.IsClicked = true;
            view.postDelayed(new Runnable() {

                @Override
                public void run() {
                    CategoryActivity.this.IsClicked = false;
                }
            }, 1000L);
            // Uses the picker configured in onCreate. Its result comes back through
            // onActivityResult, where the matching request code submits it to the picker.
            this.imagePicker.pickImage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // full screen
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_category);
        // Receives this directly, so it does not depend on the context field, which is assigned on
        // the next line.
        this.initAdmobInterstitial(this);
        this.context = this;
        this.scanFile = new ScanFile(this);
        this.findViewById(R.id.selfieTile).setOnClickListener(this);
        this.findViewById(R.id.beautyTile).setOnClickListener(this);
        this.findViewById(R.id.iv_creation).setOnClickListener(this);
        this.findViewById(R.id.back).setOnClickListener(this);
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        this.height = displayMetrics.heightPixels;
        // Must run after height is read above, because the container height is derived from it.
        this.displayNativeAd();
        this.imagePicker = new ImagePicker(this);
        // Metadata and thumbnail generation are turned off; only the original path is used
        // downstream.
        this.imagePicker.shouldGenerateMetadata(false);
        this.imagePicker.shouldGenerateThumbnails(false);
        this.imagePicker.setImagePickerCallback(this);
        ImageView imageView = this.findViewById(R.id.gift);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The non-empty check guards showMoreAppDialog, which reads the first entry of
                // b1.a_2.f without checking.
                if (b1.a_2.f.size() > 0) {
                    CategoryActivity.this.showMoreAppDialog(b1.a_2.f);
                } else {
                    Toast.makeText(CategoryActivity.this, "Something Went Wrong...Try After Some Time", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onError(String message) {
        // Closes the progress dialog opened in onActivityResult before showing the picker's
        // message.
        this.dismissDialog();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        try {
            // Only the first chosen image is used. An empty list or any exception thrown in
            // verifyImagePath lands in the catch, which dismisses the dialog and shows a long
            // toast.
            this.verifyImagePath(list.get(0).getOriginalPath());
            return;
        } catch (Exception e) {
            this.dismissDialog();
            Toast.makeText(this, "image format not supported", Toast.LENGTH_LONG).show();
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
