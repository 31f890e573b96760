/*
 * Shows one photo, either a camera capture whose path arrives in the launching intent or an image
 * picked from storage, and lets the user rotate it, delete it or open it in FaceTuneEditor. A
 * capture is scaled to screen width, then rotated, optionally cropped square and mirrored in
 * myTask, and run through the filter picked by filterPos. A picked image goes through the
 * ImagePicker callbacks, a header check and a scale to screen width. Either way the result is kept
 * in filterBitmap, shown in cap_image and saved under the random name in file. Rotate, delete and
 * edit then work on that shared bitmap and name.
 */
package com.midatia.android.selficam;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appcorner.beautyplus.R;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.midatia.android.beautyeditor.FaceTuneEditor;
import com.midatia.android.beautylib.AppUtils;
import com.midatia.android.utils.ResizeImage;
import com.midatia.android.utils.ScanFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.a_2;
import jp.co.cyberagent.android.gpuimage.w_2;

@SuppressLint("WrongConstant")
public class Preview extends AppCompatActivity implements View.OnClickListener, ImagePickerCallback {

    /**
     * Declared here but the picker result this activity handles arrives with request code 3111 in
     * onActivityResult.
     */
    private static final int ACTION_REQUEST_GALLERY = 99;
    /**
     * Static so that every instance shares it: showToast cancels whatever toast is still up, so a
     * new message replaces an old one instead of queueing behind it.
     */
    private static Toast toast;
    ResizeImage resizeImage;
    ScanFile scanFile;
    DisplayMetrics displaymetrics;
    ImageView cap_image;
    int count = 0;
    String editedImagePath = null;
    /**
     * A new UUID for each activity instance, so each preview saves its working copy under its own
     * name; deleteImage and launchFaceEnhancer rebuild the path from it as AppUtils.FOLDER_NAME +
     * file + ".jpg".
     */
    String file = UUID.randomUUID().toString();
    /**
     * Path of a camera capture, taken from the "file_cap" extra; when it stays null, onCreate
     * opens the picker instead.
     */
    String file_camera = null;
    Bitmap filterBitmap = null;
    int filterPos = 0;
    LinearLayout share_layout;
    private Context context;
    /**
     * 1 makes myTask crop the capture to a centred square, 0 keeps the full frame; read from the
     * "flag" extra.
     */
    int flag = 0;
    /**
     * Camera id from the "cameraId" extra; myTask treats 1 differently, with its own upright
     * rotation and a horizontal mirror.
     */
    int id = 0;
    /**
     * Orientation in degrees from the "rotation" extra; myTask maps it to one of four quarter-turn
     * rotations.
     */
    int rotation = 0;
    int activeColor, deactiveColor;
    ProgressDialog dialog;
    private LinearLayout deleteLayout, rotateLayout, editLayout;
    private ImageView deleteImageView, rotateImageView, editImageView;
    private TextView deleteTextView, rotateTextView, editTextView;
    private ImagePicker imagePicker;
    private int chooserType;
    /**
     * Set for two seconds after a delete or edit tap, so a double tap can't start the action
     * twice.
     */
    private boolean isClicked = false;
    private long mLastClickTime = 0;

    /**
     * Highlights the edit button and greys out delete and rotate; activeRotate and activeDelete do
     * the same for their own buttons.
     */
    private void activeEdit() {

        deleteImageView.setColorFilter(deactiveColor);
        rotateImageView.setColorFilter(deactiveColor);
        editImageView.setColorFilter(activeColor);

        deleteTextView.setTextColor(deactiveColor);
        rotateTextView.setTextColor(deactiveColor);
        editTextView.setTextColor(activeColor);

    }

    private void activeRotate() {

        deleteImageView.setColorFilter(deactiveColor);
        rotateImageView.setColorFilter(activeColor);
        editImageView.setColorFilter(deactiveColor);

        deleteTextView.setTextColor(deactiveColor);
        rotateTextView.setTextColor(activeColor);
        editTextView.setTextColor(deactiveColor);

    }

    /**
     * Removes the capture, any edited image, the working copy and the app's files directory, then
     * closes the screen.
     */
    private void deleteImage() {
        try {

            if (file_camera != null)
                scanFile.deleteRecursiveFile(new File(file_camera));
            if (editedImagePath != null)
                scanFile.deleteRecursiveFile(new File(editedImagePath));
            scanFile.deleteRecursiveFile(new File(AppUtils.FOLDER_NAME + file + ".jpg"));
            scanFile.deleteRecursiveFile(new File(context.getFilesDir().getPath()));

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        finish();
    }

    /**
     * Exceptions are swallowed, so this is harmless when no dialog is showing or showDialog never
     * ran and dialog is still null.
     */
    private void dismissDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        deleteImage();
    }

    /**
     * Clears everything but the working copy at AppUtils.FOLDER_NAME + file + ".jpg", which
     * launchFaceEnhancer then passes on as the editor's input.
     */
    private void editImage() {
        try {

            scanFile.deleteRecursiveFile(new File(context.getFilesDir().getPath()));
            if (file_camera != null)
                scanFile.deleteRecursiveFile(new File(file_camera));
            if (editedImagePath != null)
                scanFile.deleteRecursiveFile(new File(editedImagePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        launchFaceEnhancer();
    }

    private void init() {
        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.drawable_deactive);

        Typeface typeface = Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE);

        deleteLayout = findViewById(R.id.layoutDelete);
        rotateLayout = findViewById(R.id.layoutRotate);
        editLayout = findViewById(R.id.layoutEdit);

        deleteImageView = findViewById(R.id.img_delete);
        rotateImageView = findViewById(R.id.img_rotate);
        editImageView = findViewById(R.id.img_edit);

        deleteTextView = findViewById(R.id.txt_delete);
        rotateTextView = findViewById(R.id.txt_rotate);
        editTextView = findViewById(R.id.txt_edit);

        deleteTextView.setTypeface(typeface);
        rotateTextView.setTypeface(typeface);
        editTextView.setTypeface(typeface);

        deleteLayout.setOnClickListener(this);
        rotateLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);

    }

    private void launchFaceEnhancer() {
        // Built from the same random name that is passed to saveImage, so the editor opens the
        // image last shown here.
        String imagePath = AppUtils.FOLDER_NAME + file + ".jpg";
        Intent intent = new Intent(Preview.this, FaceTuneEditor.class);
        intent.putExtra("imagePath", imagePath);
        startActivity(intent);
        System.gc();
    }

    /**
     * Each tap turns the bitmap a further 90 degrees; four taps bring it back to where it started.
     * The rotated bitmap replaces filterBitmap and is saved again under the same name.
     */
    private void rotateImage() throws IOException {
        count = 1;
        filterBitmap = resizeImage.rotateImage(filterBitmap, 90);
        cap_image.setImageBitmap(filterBitmap);
        resizeImage.saveImage(filterBitmap, file);

        // Any edited image file is deleted once the working copy has been rotated.
        if (editedImagePath != null) {
            scanFile.deleteRecursiveFile(new File(editedImagePath));
        }
    }

    /**
     * Applyeffects finds the filter for position and passes it to the listener, which hands it to
     * switchFilterTo and then calls d on gpuImage.
     */
    private void setModifiedFilter(final a_2 gpuImage, final int position) {

        GPUImageFilterTools filterTools = new GPUImageFilterTools();

        filterTools.Applyeffects(position, getApplicationContext(), new GPUImageFilterTools.OnGpuImageFilterChosenListener() {
            @Override
            public void onGpuImageFilterChosenListener(final w_2 filter) {
                switchFilterTo(gpuImage, filter);
                gpuImage.d();
            }
        });
    }

    private void showDialog() {
        dialog = new ProgressDialog(context);
        dialog.setTitle("Downloading file");
        dialog.setMessage("please wait.");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showToast(String msg) {
        if (toast != null) {  // check if value exist
            toast.cancel();
        }
        toast = Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * A null filter leaves gpuImage untouched.
     */
    private void switchFilterTo(final a_2 gpuImage, final w_2 filter) {
        if (filter != null) {
            gpuImage.e(filter);
        }
    }

    /**
     * inJustDecodeBounds reads only the header, so no pixels are allocated. A missing file leaves
     * outWidth and outHeight at 0 and yields false; an undecodable one sets them to -1.
     */
    private boolean verifyImageHeightAndWidth(String imgPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (FileInputStream inputStream = new FileInputStream(imgPath)) {
            BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A -1 dimension passes this check, so only a file whose header could not be read at all
        // is turned away here; an undecodable file fails later at the decode in verifyImagePath.
        if (options.outWidth == 0 || options.outHeight == 0) {
            return false;
        }
        return true;
    }

    /**
     * Null paths, GIF paths and paths that fail the header check end the activity with a toast.
     * Other paths are decoded at screen width on the main thread and saved as the working copy.
     */
    private void verifyImagePath(final String path) {

        if (path != null && !dontaccept(path)) {
            if (!verifyImageHeightAndWidth(path)) {
                showToast("Image format not supported..");
                finish();
                return;
            }
            // The header check above runs on the calling thread, while the full decode and the
            // view updates below run on the main thread.
            runOnUiThread(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    try {
                        filterBitmap = resizeImage.getScaledBitamp(path, displaymetrics.widthPixels);
                    } catch (Exception e) {
                        e.printStackTrace();
                        filterBitmap = null;
                    }

                    // share_layout only becomes visible once a bitmap has been decoded; it stays
                    // invisible on the failure path.
                    if (filterBitmap != null) {
                        share_layout.setVisibility(View.VISIBLE);
                        cap_image.setImageBitmap(filterBitmap);
                        try {
                            resizeImage.saveImage(filterBitmap, file);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        showToast("Unsupported image file..");
                        finish();
                    }

                }
            });


        } else if (path == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("Image format not supported..");
                    finish();
                }
            });

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("Image format not supported..");
                    finish();
                }
            });

        }

    }

    public void activeDelete() {

        deleteImageView.setColorFilter(activeColor);
        rotateImageView.setColorFilter(deactiveColor);
        editImageView.setColorFilter(deactiveColor);

        deleteTextView.setTextColor(activeColor);
        rotateTextView.setTextColor(deactiveColor);
        editTextView.setTextColor(deactiveColor);

    }

    /**
     * The check is case sensitive and matches only these two spellings, so a name ending in ".Gif"
     * is not caught.
     */
    public boolean dontaccept(String path) {
        return path.endsWith(".GIF") || path.endsWith(".gif");
    }

    /**
     * no_flip returns the same bitmap instance; HORIZONTAL returns a new, mirrored bitmap and
     * leaves src as it was.
     */
    public Bitmap flip(Bitmap src, Direction type) {
        // create new matrix for transformation

        Matrix matrix = new Matrix();

        if (type == Direction.no_flip) {
            return src;
        }

        if (type == Direction.HORIZONTAL) {
            // A scale of -1 on x mirrors left to right; createBitmap applies it over the whole
            // source with filtering on.
            matrix.preScale(-1.0f, 1.0f);
        }
        // return transformed image
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
                matrix, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            // The progress dialog shown here for any successful result is dismissed again in
            // onImagesChosen or onError.
            showDialog();

            if (requestCode == 3111) {
                // The picker made in onCreate is normally still present; it is only rebuilt if the
                // field is null.
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(this);

                }
                imagePicker.submit(intent);
            }

        } else if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Once the guard lets a tap through, a present bitmap is deleted, which also finishes
            // the activity. Without a live bitmap the switch breaks and the finish() after it
            // closes the screen.
            case R.id.layoutDelete:
                if (!isClicked) {
                    isClicked = true;
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClicked = false;
                        }
                    }, 2000);
                    if (filterBitmap != null && !filterBitmap.isRecycled()) {
                        activeDelete();
                        deleteImage();
                        return;
                    }
                    break;
                }
                return;

            // Rotation has no double-tap guard. With no live bitmap it breaks out and the activity
            // finishes.
            case R.id.layoutRotate:
                if (filterBitmap != null && !filterBitmap.isRecycled())
                    try {
                        activeRotate();
                        rotateImage();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                break;

            // Edit does not check filterBitmap and goes straight to editImage.
            case R.id.layoutEdit:
                if (!isClicked) {
                    isClicked = true;
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClicked = false;
                        }
                    }, 2000);
                    activeEdit();
                    editImage();
                    return;
                }
                return;

            default:
                return;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preview);

        context = this;
        displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        resizeImage = new ResizeImage();
        scanFile = new ScanFile(context);
        init();

        // Sets the same colour values that init already loaded.
        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.drawable_deactive);

        cap_image = findViewById(R.id.cap_image);
        share_layout = findViewById(R.id.share_layout);

        // Stays hidden until a captured or picked image is shown.
        share_layout.setVisibility(View.INVISIBLE);

        imagePicker = new ImagePicker(this);
        imagePicker.shouldGenerateMetadata(false);
        imagePicker.shouldGenerateThumbnails(false);
        imagePicker.setImagePickerCallback(this);

        Intent i = getIntent();
        // Each extra defaults to 0, and the field only changes when the extra is non-zero, so a
        // missing extra keeps the field's initial value.
        if (i.getIntExtra("flag", 0) != 0)
            flag = i.getIntExtra("flag", 0);
        if (i.getIntExtra("rotation", 0) != 0)
            rotation = i.getIntExtra("rotation", 0);
        if (i.getIntExtra("cameraId", 0) != 0)
            id = i.getIntExtra("cameraId", 0);
        if (i.getStringExtra("file_cap") != null) {
            file_camera = i.getStringExtra("file_cap");
        }
        filterPos = i.getIntExtra("filterPos", 0);

        // captured image
        if (file_camera != null) {
            share_layout.setVisibility(View.VISIBLE);
            // The capture is scaled to the screen width before myTask rotates, crops and filters
            // it.
            Bitmap bitmap = resizeImage.getScaledBitamp(file_camera, displaymetrics.widthPixels);
            if (bitmap != null && bitmap.getWidth() > 0) {
                new myTask(context, bitmap).execute();
            } else {
                // On a failed load a toast is shown, but the activity stays open with nothing
                // shown.
                Toast.makeText(context, "couldn't load captured image.", Toast.LENGTH_SHORT).show();
            }
        }
        // stored image
        else {
            // The result comes back through onActivityResult to onImagesChosen or onError.
            imagePicker.pickImage();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled only if it still exists and hasn't been recycled already.
        if (filterBitmap != null && !filterBitmap.isRecycled()) {
            filterBitmap.recycle();
            filterBitmap = null;
            System.gc();
        }
    }

    @Override
    public void onError(String s) {
        dismissDialog();
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        try {
            dismissDialog();
            // Only the first chosen image is used. An empty list throws here; the catch shows a
            // toast but leaves the activity open.
            ChosenImage image = images.get(0);
            verifyImagePath(image.getOriginalPath());
        } catch (Exception e) {
            dismissDialog();
            Toast.makeText(this, "image format not supported", Toast.LENGTH_LONG).show();

        }
    }

    public enum Direction {
        no_flip, HORIZONTAL
    }

    /**
     * Rotation, cropping and mirroring run in doInBackground; filtering, display and saving run in
     * onPostExecute on the main thread. This dialog field belongs to the task and hides the
     * activity's own dialog.
     */
    private class myTask extends AsyncTask<Void, Void, Bitmap> {

        Bitmap asyncBitmap, rotatedBitmap, finalBitmap, flippedBitmap;
        Context asyncContext;
        ProgressDialog dialog;

        public myTask(Context context, Bitmap b) {
            asyncContext = context;
            asyncBitmap = b;
        }

        @Override
        public Bitmap doInBackground(Void... params) {

            // The four ranges together cover every int, so rotatedBitmap is always assigned. For
            // example, rotation 90 falls in (45, 135] and gives 180, and rotation 0 gives 90, or
            // 270 when id is 1.
            if ((rotation > 315) || (rotation <= 45)) {
                if (id == 1)
                    rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 270);
                else
                    rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 90);
            } else if ((rotation > 45) && (rotation <= 135))
                rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 180);
            else if ((rotation > 135) && (rotation <= 225))
                rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 270);
            else if ((rotation > 225) && (rotation <= 315))
                rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 0);

            // With DENSITY_NONE the bitmap is drawn at its pixel size, without density scaling.
            rotatedBitmap.setDensity(Bitmap.DENSITY_NONE);

            if (flag == 1) {   // square
                // Crops the longer side to a centred square. For a 1200x900 bitmap the x offset is
                // (1200-900)/2 = 150 and the width is 1200-300 = 900, which gives 900x900. For
                // 900x1200 the y offset is 150 and the height is 900.
                if (rotatedBitmap.getWidth() > rotatedBitmap.getHeight())

                    finalBitmap = Bitmap.createBitmap(rotatedBitmap, (rotatedBitmap.getWidth() - rotatedBitmap.getHeight())
                            / 2, 0, (rotatedBitmap.getWidth() - (rotatedBitmap.getWidth() - rotatedBitmap.getHeight())),
                            rotatedBitmap.getHeight());

                else
                    finalBitmap = Bitmap.createBitmap(rotatedBitmap, 0, (rotatedBitmap.getHeight() - rotatedBitmap.getWidth())
                            / 2, rotatedBitmap.getWidth(), (rotatedBitmap.getHeight() - rotatedBitmap.getHeight()
                            + rotatedBitmap.getWidth()));

            } else if (flag == 0) { //rectangular
                // With the whole source region and no matrix, createBitmap may return the source
                // bitmap itself rather than a copy.
                finalBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0,
                        rotatedBitmap.getWidth(), rotatedBitmap.getHeight());
            }

            // Only camera id 1 is mirrored horizontally; every other id passes through flip
            // unchanged.
            flippedBitmap = id == 1 ? flip(finalBitmap, Direction.HORIZONTAL) : flip(
                    finalBitmap, Direction.no_flip);

            // The mutable copy is the bitmap that onPostExecute passes to the filter pipeline.
            return ResizeImage.convertToMutable(flippedBitmap);

        }

        @Override
        public void onPostExecute(Bitmap bm) {

            try {
                // g receives the bitmap first, setModifiedFilter applies the filter for filterPos,
                // and b then returns the bitmap that becomes filterBitmap and is displayed and
                // saved.
                a_2 gpuImage = new a_2(Preview.this);
                gpuImage.g(bm);
                setModifiedFilter(gpuImage, filterPos);
                filterBitmap = gpuImage.b();
                cap_image.setImageBitmap(filterBitmap);
                resizeImage.saveImage(filterBitmap, file);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception | OutOfMemoryError e) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                finish();
            }


        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Neither outside touches nor the back key can dismiss this dialog; only onPostExecute
            // closes it, on both success and failure.
            dialog = new ProgressDialog(Preview.this);
            dialog.setMessage("Please wait..");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);

            dialog.show();
        }
    }
}
