// Stand-in for Google CameraView (com.google.android.cameraview.CameraView); the library is not served here.
// A FrameLayout holding a TextureView: start() opens the camera facing the chosen way (android.hardware.Camera)
// and shows its preview there once the texture is ready; stop() releases the camera. With no camera, or
// without the CAMERA permission, start() only logs and the view stays blank.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class CameraView extends FrameLayout {

    private static final String TAG = "CameraView";

    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    private final TextureView textureView;
    private int facing = FACING_BACK;
    private Camera camera;
    private boolean started;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        // XML attributes such as facing, aspect ratio or flash are ignored in this stub, unlike
        // CameraView, which reads them.
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (started && camera == null) {
                    openCamera();
                }
                startPreview();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                releaseCamera();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /** FACING_BACK or FACING_FRONT; a running preview switches to that camera. */
    public void setFacing(int facing) {
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        if (started) {
            releaseCamera();
            openCamera();
            startPreview();
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        openCamera();
        startPreview();
    }

    public void stop() {
        started = false;
        releaseCamera();
    }

    private void openCamera() {
        int wanted = facing == FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int count = Camera.getNumberOfCameras();
        if (count <= 0) {
            Log.w(TAG, "No camera on this device");
            return;
        }
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                id = i;
                break;
            }
        }
        if (id < 0) {
            // No camera faces that way: the first one is used.
            id = 0;
            Camera.getCameraInfo(id, info);
        }
        try {
            camera = Camera.open(id);
            camera.setDisplayOrientation(displayOrientation(info));
        } catch (RuntimeException e) {
            // Camera in use, missing, or CAMERA permission not granted.
            Log.w(TAG, "Cannot open camera " + id + ": " + e.getMessage());
            camera = null;
        }
    }

    /** The rotation that shows the camera image upright on the current display. */
    private int displayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            switch (wm.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
            }
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private void startPreview() {
        if (!started || camera == null || !textureView.isAvailable()) {
            return;
        }
        try {
            camera.setPreviewTexture(textureView.getSurfaceTexture());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Cannot start preview: " + e.getMessage());
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
                // Preview was not running.
            }
            camera.release();
            camera = null;
        }
    }
}
