package com.syvitra.qr;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * QR code scanner. The camera opens once the preview surface exists; each requested preview frame
 * is decoded on the decode thread, which answers the main-thread handler with DECODE_SUCCEEDED
 * (the text) or DECODE_FAILED (the next frame is requested). A code beeps and returns RESULT_OK
 * with the text under RESULT. The manual-entry button returns result code 2, the back icon
 * cancels.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    public static final String RESULT = "com.zxing.captureactivity.result";
    /** Result code of the manual-entry button: the caller opens its input screen. */
    public static final int RESULT_MANUAL = 2;
    private static final String TAG = "CaptureActivity";

    private SurfaceView preview;
    private Camera camera;
    private boolean hasSurface;
    /** True from the camera start until a code is found or the camera closes. */
    private boolean scanning;

    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /** Used only on the decode thread. */
    private final MultiFormatReader reader = new MultiFormatReader();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.DECODE_SUCCEEDED:
                    if (scanning) {
                        scanning = false;
                        handleDecode((String) msg.obj);
                    }
                    break;
                case Constants.DECODE_FAILED:
                    if (scanning) {
                        requestFrame();
                    }
                    break;
            }
        }
    };

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (!scanning || decodeHandler == null) {
                return;
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            decodeHandler.obtainMessage(Constants.DECODE, size.width, size.height, data).sendToTarget();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);

        preview = (SurfaceView) findViewById(R.id.capture_preview);
        ((TextView) findViewById(R.id.title_sm)).setText("二维码扫描");
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_shoping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_MANUAL);
                finish();
            }
        });

        // The scan line sweeps down the frame and back up.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(3000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        findViewById(R.id.capture_scan_line).startAnimation(animation);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = preview.getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        if (!hasSurface) {
            preview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview keeps the camera's size; nothing to redo when the surface changes.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            Log.e(TAG, "camera open failed", e);
            if (camera != null) {
                camera.release();
                camera = null;
            }
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Constants.DECODE:
                        decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                        break;
                    case Constants.QUIT:
                        getLooper().quit();
                        break;
                }
            }
        };

        scanning = true;
        camera.startPreview();
        requestFrame();
    }

    private void requestFrame() {
        camera.setOneShotPreviewCallback(previewCallback);
    }

    /**
     * Runs on the decode thread: looks for a QR code anywhere in the frame's luminance plane.
     */
    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            rawResult = reader.decodeWithState(bitmap);
        } catch (ReaderException e) {
            // No readable code in this frame: answered with DECODE_FAILED below.
        } finally {
            reader.reset();
        }
        if (rawResult != null) {
            handler.obtainMessage(Constants.DECODE_SUCCEEDED, rawResult.getText()).sendToTarget();
        } else {
            handler.sendEmptyMessage(Constants.DECODE_FAILED);
        }
    }

    private void closeCamera() {
        scanning = false;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (decodeHandler != null) {
            decodeHandler.sendEmptyMessage(Constants.QUIT);
            try {
                decodeThread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            decodeHandler = null;
            decodeThread = null;
        }
        handler.removeMessages(Constants.DECODE_SUCCEEDED);
        handler.removeMessages(Constants.DECODE_FAILED);
    }

    private void handleDecode(String text) {
        playBeep();
        Intent intent = new Intent();
        intent.putExtra(RESULT, text);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void playBeep() {
        try {
            MediaPlayer player = MediaPlayer.create(getApplicationContext(), R.raw.beep);
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.start();
            }
        } catch (Exception e) {
            Log.w(TAG, "beep failed", e);
        }
    }
}
