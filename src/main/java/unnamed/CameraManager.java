/*
 * Keeps one shared scanning camera, created by init and returned by get, which gives null until
 * init has run. openDriver attaches the camera to a surface, and startPreview and stopPreview
 * bracket the live image. Each requestPreviewFrame sends at most one frame to a handler.
 * getFramingRect caches the on-screen scan square, and buildPreviewFrame maps it into frame
 * coordinates for decoding.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 扫码用的摄像头：打开/关闭、预览、取一帧预览画面交给解码线程，以及取景框的位置。
 * 没有摄像头时 openDriver 抛出 IOException，扫码界面便不开始解码。
 */
public final class CameraManager {

    /**
     * Bounds in pixels for the side of the framing square, applied before the side is fitted to
     * the screen.
     */
    private static final int MIN_FRAME_SIDE = 240;
    private static final int MAX_FRAME_SIDE = 720;

    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Point previewSize;
    private Rect framingRect;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;

    /**
     * The one-shot callback forwards the frame to the handler saved by requestPreviewFrame, then
     * clears that handler, so each request yields at most one message.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler handler = previewHandler;
            previewHandler = null;
            if (handler != null && previewSize != null) {
                handler.obtainMessage(previewMessage, previewSize.x, previewSize.y, data).sendToTarget();
            }
        }
    };

    private CameraManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        if (Camera.getNumberOfCameras() == 0) {
            throw new IOException("no camera");
        }
        Camera opened = Camera.open();
        if (opened == null) {
            throw new IOException("camera not available");
        }
        // If setup fails, the camera is released before the exception is rethrown, so the device
        // is not left locked and camera stays null.
        try {
            opened.setPreviewDisplay(holder);
            Camera.Size size = opened.getParameters().getPreviewSize();
            previewSize = new Point(size.width, size.height);
            // 竖屏显示，解码时画面同样旋转 90 度
            opened.setDisplayOrientation(90);
        } catch (IOException e) {
            opened.release();
            throw e;
        } catch (RuntimeException e) {
            opened.release();
            throw e;
        }
        // Assigned only after setup succeeds, so a non-null camera is always attached to a
        // surface.
        camera = opened;
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Removes any pending one-shot callback so that no frame is delivered after the
            // preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /**
     * 下一帧预览画面作为 message（arg1 宽，arg2 高，obj 数据）发给 handler。
     */
    public void requestPreviewFrame(Handler handler, int message) {
        // Does nothing until startPreview has run, so a request made too early is dropped rather
        // than queued.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * 屏幕上取景框的位置：居中的正方形，边长为屏幕宽度的 3/4。
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Worked example: a 1080x1920 screen gives 810, cut to 720, then left 180 and top 600.
            // A 240-pixel-wide screen gives 180, which is raised to 240.
            int side = metrics.widthPixels * 3 / 4;
            side = Math.max(MIN_FRAME_SIDE, Math.min(MAX_FRAME_SIDE, side));
            side = Math.min(side, Math.min(metrics.widthPixels, metrics.heightPixels));
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * 旋转后的预览帧（width x height）中取景框对应的部分。
     */
    public PlanarYUVLuminanceSource buildPreviewFrame(byte[] data, int width, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Rect frame = getFramingRect();
        // Scales screen coordinates into the frame proportionally: on a 1080-wide screen with a
        // 480-wide frame, left 180 becomes 180 * 480 / 1080 = 80.
        int left = frame.left * width / metrics.widthPixels;
        int top = frame.top * height / metrics.heightPixels;
        // right and bottom are capped at the frame size so the crop never reaches past the data.
        int right = Math.min(width, frame.right * width / metrics.widthPixels);
        int bottom = Math.min(height, frame.bottom * height / metrics.heightPixels);
        // The last argument false means the crop is not mirrored horizontally.
        return new PlanarYUVLuminanceSource(data, width, height, left, top,
                right - left, bottom - top, false);
    }
}
