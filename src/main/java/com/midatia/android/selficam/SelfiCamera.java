/*
 * Runs the selfie camera screen with the deprecated android.hardware.Camera API. onResume opens
 * the camera and onPause releases it. The preview starts once the camera is open and the surface
 * exists, whichever comes last. The buttons change camera, square-frame and effect state kept in
 * fields. A capture writes the JPEG bytes to the files dir and starts Preview with that path and
 * the state as extras.
 */
package com.midatia.android.selficam;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.appcorner.beautyplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The selfie camera: a preview with capture, camera switch, square frame, effect and gallery
 * buttons. A capture is written to the files dir and handed to Preview with the camera's state.
 */
@SuppressWarnings("deprecation")
public class SelfiCamera extends AppCompatActivity implements View.OnClickListener, SurfaceHolder.Callback {
    /**
     * Null while closed or after opening failed, and every use checks for null.
     */
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Set by the surface callbacks; startPreview needs it because setPreviewDisplay needs a
     * created surface.
     */
    private boolean surfaceReady = false;
    private Button effectButton;
    OrientationEventListener orientationListener;
    /** Starts on camera 1, the front one, where there are two. */
    int cameraId = Camera.getNumberOfCameras() > 1 ? 1 : 0;
    /**
     * Holds 0 or 1, is toggled by the square button and goes to Preview as "flag".
     */
    int flag = 0;
    /**
     * The last known device orientation in degrees, 0 to 359.
     */
    int rotation = 0;
    /**
     * Index into GPUImageFilterTools.EFFECT_NAMES, cycled by the effect button.
     */
    int filterPos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfi_camera);
        holder = ((SurfaceView) findViewById(R.id.camera_surface)).getHolder();
        holder.addCallback(this);
        effectButton = findViewById(R.id.btn_effect);
        for (int id : new int[]{R.id.btn_capture, R.id.btn_switch, R.id.btn_square, R.id.btn_effect, R.id.btn_gallery}) {
            findViewById(id).setOnClickListener(this);
        }
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Unknown readings, as when the device lies flat, keep the previous value.
                if (orientation != ORIENTATION_UNKNOWN) {
                    rotation = orientation;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener runs only while the activity is resumed, the same span the camera is open.
        orientationListener.enable();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationListener.disable();
        releaseCamera();
    }

    private void openCamera() {
        try {
            // Camera.open throws a RuntimeException when the camera is busy or absent. camera then
            // stays null, and the capture button does nothing.
            camera = Camera.open(cameraId);
            // The display turn is fixed at 90 degrees; the device's own turn at capture reaches
            // Preview through rotation instead.
            camera.setDisplayOrientation(90);
            startPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
            camera = null;
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview stops before release, and setting null afterwards keeps a second call
            // from releasing again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        // Called both after opening and from surfaceCreated, so whichever of the two comes second
        // starts the preview.
        if (camera != null && surfaceReady) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_capture:
                if (camera != null) {
                    // The third argument receives the JPEG bytes. The Camera API stops the preview
                    // on capture, and leaving for Preview pauses this activity, which releases the
                    // camera until onResume opens it again.
                    camera.takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            openPreview(data);
                        }
                    });
                }
                break;
            case R.id.btn_switch:
                // Only one camera may be open, so the current one is released first. 1 - cameraId
                // swaps 0 and 1; with a single camera it stays 0.
                releaseCamera();
                cameraId = Camera.getNumberOfCameras() > 1 ? 1 - cameraId : 0;
                openCamera();
                break;
            case R.id.btn_square:
                // 1 - flag swaps 0 and 1.
                flag = 1 - flag;
                break;
            case R.id.btn_effect:
                // With three effects, the modulo cycles 0, 1, 2, 0.
                filterPos = (filterPos + 1) % GPUImageFilterTools.EFFECT_NAMES.length;
                effectButton.setText(GPUImageFilterTools.EFFECT_NAMES[filterPos]);
                break;
            case R.id.btn_gallery:
                // Preview gets no extras here; PreviewTest shows it then asks the system picker
                // for a photo.
                startActivity(new Intent(this, Preview.class));
                break;
        }
    }

    private void openPreview(byte[] data) {
        // The millisecond time keeps captures from overwriting each other.
        File file = new File(getFilesDir(), "capture_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            // When the write fails, Preview is not started.
            return;
        }
        Intent intent = new Intent(this, Preview.class);
        // These keys are the ones PreviewTest sends to Preview as well.
        intent.putExtra("file_cap", file.getPath());
        intent.putExtra("flag", flag);
        intent.putExtra("rotation", rotation);
        intent.putExtra("cameraId", cameraId);
        intent.putExtra("filterPos", filterPos);
        startActivity(intent);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The camera stays open; only the preview stops until surfaceCreated starts it again.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
