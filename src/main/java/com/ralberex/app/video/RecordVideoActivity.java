/*
 * Runs a full-screen camera screen that either takes a still photo or records a video, with a
 * front/back camera switch and a torch toggle. onCreate opens the camera, and the surface
 * callbacks plus onResume configure parameters and start the preview on the SurfaceView. In photo
 * mode a JPEG callback hands the bytes to a background task that rotates, saves and then opens the
 * crop screen. In video mode a MediaRecorder shares the unlocked camera and a Chronometer, and
 * stopping hands the saved file to the next screen. An accelerometer listener keeps sensorDegrees
 * current, and both photo rotation and the recording orientation hint read it.
 */
package com.ralberex.app.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.ImageView;

import com.ralberex.BaseActivity;
import com.ralberex.RalberexConstants;
import com.ralberex.R;
import com.ralberex.app.alarm.CreatAlarmContentActivity;
import com.ralberex.custom.camera.crop.CropImage;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.camera.CameraActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Acts as its own click, surface, and accelerometer listener, so every callback below reads and
 * writes the same camera, recorder, and flag fields on the main thread, except doInBackground in
 * the save task.
 */
public class RecordVideoActivity extends BaseActivity implements OnClickListener, SurfaceHolder.Callback,
        SensorEventListener, RalberexConstants {

    private ImageView changeCamera;
    private ImageView videoSelect;
    private ImageView cameraSelect;
    private ImageView capture;
    private ImageView flashToggle;
    private SurfaceView mCameraPreview;
    private Camera mCamera;
    private MediaRecorder mRecorder;

    private SurfaceHolder mSurfaceHolder;
    private boolean isVideoRecording = false;
    /**
     * Holds the id passed to Camera.open; toggleCamera and setupCamera compare it directly with
     * the CameraInfo facing constants, so the back/front branches depend on that numbering.
     */
    private int mCameraId = -1;
    private Chronometer mChronometer;
    private WakeLock wakeLock = null;
    private File recordFilePah;
    private boolean isFlashOn = false;
    private SensorManager sensorManager = null;
    /**
     * Last coarse device rotation from the accelerometer (0, 90, 180 or 270); -1 means no reading
     * has arrived yet, and the photo and video paths then fall back to the camera's mounted
     * orientation.
     */
    private int sensorDegrees = -1;
    /**
     * Profile filled by setupCamera and later read by startRecording for the recorder settings and
     * file extension, so setupCamera must have run at least once before recording starts.
     */
    private CamcorderProfile cpHigh = null;
    private String sourceType = "";
    protected File pictureFile;
    /**
     * Holds elapsed recording seconds despite the name, as the tick listener divides milliseconds
     * by 1000.
     */
    protected long minutes = 0;
    protected boolean isFlashSupport = false;
    private SurfaceHolder mHolder;
    /**
     * True for photo mode, false for video mode; it decides what the capture button does.
     */
    private boolean isCamera = true;
    /**
     * Multiplier on screen width and height that bounds which preview sizes getOptimalSize
     * accepts.
     */
    private double PREVIEW_SIZE_FACTOR = 3;
    /**
     * While true, onPause calls stopRecording; it is cleared once control passes to the preview,
     * caller or crop screen, so leaving for those screens does not finish this activity, and
     * onResume sets it again.
     */
    private boolean isNotPreview = true;
    private int mDisplayOrientation;

    /**
     * Ends recording automatically once a full minute has passed: for example at 60 s elapsed, 60
     * / 60 == 1 triggers stopRecording, whereas 59 s gives 0.
     */
    protected OnChronometerTickListener chronoMeterTickListener = new OnChronometerTickListener() {

        @Override
        public void onChronometerTick(Chronometer chronometer) {
            minutes = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
            LogUtils.infoMsg("minutes " + minutes);
            if (((int) (minutes) / 60) == 1) {
                stopRecording();
            }
        }
    };

    /**
     * Id of the analytics page event; it is closed in onPause and onResume and replaced in
     * onResume.
     */
    String mEventId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only takes effect before content is set, so this call has to
        // precede setContentView.
        changeFullScreen();
        setContentView(R.layout.activity_camera_video);
        init();
    }


    /**
     * Order matters: views must exist before initObjects, because createCamera can call
     * frontOrBackCamera, which hides the change-camera button, and listeners are attached only
     * after the chronometer is found in initObjects.
     */
    public void init() {
        acquireWakeLock();
        getBundle();
        initViews();
        initObjects();
        initListeners();
    }

    private void getBundle() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            if(bundle.containsKey("type")) {
                // sourceType stays empty when no "type" extra is given, which routes later results
                // to the preview and plain crop paths.
                sourceType = bundle.getString("type");
            }
        }
    }

    public void changeFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void acquireWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A full wake lock that also wakes the device keeps the screen on for the whole activity;
        // it is released only in onDestroy.
        wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
        wakeLock.acquire();
    }

    public void initListeners() {
        capture.setOnClickListener(this);
        changeCamera.setOnClickListener(this);
        cameraSelect.setOnClickListener(this);
        videoSelect.setOnClickListener(this);

        flashToggle.setOnClickListener(this);

        mChronometer.setOnChronometerTickListener(chronoMeterTickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each teardown step is inside one try, so an exception from an earlier step skips the
        // wake lock release and sensor unregistration after it.
        try {
            releaseCamera();
            mCamera = null;
            mSurfaceHolder = null;
            mHolder = null;
            if (wakeLock != null) {
                wakeLock.release();
            }
            closeFlurryEvent("Camera_Preview_Screen");
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches between torch and off on the open camera and mirrors the state in the button's
     * selected flag; a camera that rejects the mode is only logged, but isFlashOn and the button
     * have already flipped.
     */
    private void toggleFlash() {
        try {
            if (!isFlashOn) {
                flashToggle.setSelected(true);
                isFlashOn = true;
                Parameters parameters = mCamera.getParameters();
                parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameters);

            } else {

                flashToggle.setSelected(false);
                isFlashOn = false;
                Parameters parameters = mCamera.getParameters();
                parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void initViews() {
        mCameraPreview = (SurfaceView) findViewById(R.id.CameraView);
        changeCamera = (ImageView) findViewById(R.id.change_camera);
        capture = (ImageView) findViewById(R.id.capture_video);
        cameraSelect = (ImageView) findViewById(R.id.camera_select);
        videoSelect = (ImageView) findViewById(R.id.video_select);
        setSelectionToViews(isCamera);
        flashToggle = (ImageView) findViewById(R.id.flash);
    }

    /**
     * The active mode's icon is drawn opaque and disabled while the other is dimmed to 0.2 alpha
     * and left clickable, and the capture icon changes to match.
     */
    protected void setSelectionToViews(boolean isCamera) {
        if (isCamera) {
            cameraSelect.setAlpha(1.0f);
            videoSelect.setAlpha(0.2f);
            cameraSelect.setEnabled(false);
            videoSelect.setEnabled(true);
            capture.setImageResource(R.drawable.selector_cam_shoot);
        } else {
            cameraSelect.setAlpha(0.2f);
            videoSelect.setAlpha(1.0f);
            cameraSelect.setEnabled(true);
            videoSelect.setEnabled(false);
            capture.setImageResource(R.drawable.selector_video_shoot);
        }
    }

    

    /**
     * Turns the torch off only if this activity turned it on; resetCamForToggle calls it before
     * releasing the camera so the flag does not claim the torch is lit on the newly opened camera.
     */
    public void toggleOff() {
        if (isFlashOn) {

            flashToggle.setSelected(false);
            isFlashOn = false;
            Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);

        }

    }


    /**
     * Adding the surface callback here means surfaceCreated later starts the preview; the camera
     * is opened immediately afterwards, so it is normally ready by then.
     */
    protected void initObjects() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mChronometer = (Chronometer) findViewById(R.id.cm_VideoCapture);
        mRecorder = new MediaRecorder();
        mHolder = mCameraPreview.getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Flash support is read from the package manager, not from the opened camera, and only
        // controls whether the flash button is shown.
        isFlashSupport = (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH));
        createCamera();
        isFlashAvailable();
    }

    /**
     * Opens a camera only when none is held: with two cameras the back-facing one is chosen, with
     * one camera frontOrBackCamera decides, and any other count leaves mCamera null.
     */
    public void createCamera() {
        if (mCamera == null) {
            int numberOfCamera = Camera.getNumberOfCameras();
            if (numberOfCamera == 2) {
                mCameraId = findBackCamera();
                mCamera = Camera.open(mCameraId);
            } else if (numberOfCamera == 1) {
                mCameraId = frontOrBackCamera();
                mCamera = Camera.open(mCameraId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.change_camera:
            toggleCamera();
            break;
        case R.id.flash:
            toggleFlash();
            break;
        case R.id.camera_select:
            isCamera = true;
            setSelectionToViews(isCamera);
            break;
        case R.id.video_select:
            isCamera = false;
            setSelectionToViews(isCamera);
            break;
        // In photo mode the button stays disabled until the save task finishes; in video mode the
        // same button alternately starts and stops recording.
        case R.id.capture_video:
            if (isCamera) {
                capture.setSelected(true);
                capture.setEnabled(false);
                takePicture();
            } else {
                capture.setEnabled(true);
                if (isVideoRecording) {
                    capture.setSelected(false);
                    stopRecording();

                } else {
                    capture.setSelected(true);
                    startRecording();
                }
            }
            break;

        default:
            break;
        }

    }

    /**
     * Flips the id between the two facing constants and reopens the camera; nothing happens when
     * no camera is open.
     */
    private void toggleCamera() {
        if (mCamera != null) {
            if (mCameraId == CameraInfo.CAMERA_FACING_BACK) {
                mCameraId = CameraInfo.CAMERA_FACING_FRONT;
            } else {
                mCameraId = CameraInfo.CAMERA_FACING_BACK;
            }
            resetCamForToggle();
        }
    }

    /**
     * The old camera is stopped and released before the other is opened, since Camera.open fails
     * while the first camera is still held; errors while reopening are only logged and leave
     * mCamera null or half set up.
     */
    private void resetCamForToggle() {
        toggleOff();
        mCamera.stopPreview();
        // release the current camera before opening the other one
        mCamera.release();
        mCamera = null;

        try {
            mCamera = Camera.open(mCameraId);
            // Orientation and parameters must be applied to the new instance, as nothing carries
            // over from the released camera.
            determineDisplayOrientation();

            mCamera.setPreviewDisplay(mSurfaceHolder);
            setupCamera();
            mCamera.startPreview();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When not recording, this acts as "leave the screen": it releases the camera and finishes,
     * which is what onPause and the back key rely on. When recording, it only stops if more than
     * one second has elapsed at the last tick, so a stop request in the first moments is ignored.
     */
    private void stopRecording() {
        if (isVideoRecording) {
            if (minutes > 1) {
                capture.setEnabled(false);
                stopRecordingUI();
                mChronometer.stop();
                mChronometer.clearComposingText();
                isVideoRecording = false;
                try {
                    if (mRecorder != null) {
                        mRecorder.stop();
                        mRecorder.release();
                        mRecorder = null;
                    }
                    // After a successful stop the file goes either to the alarm-content screen,
                    // which replaces this activity, or to the video preview with request code 202,
                    // whose result comes back through onActivityResult.
                    if (recordFilePah != null) {
                        mCamera.stopPreview();
                        // Cleared so that the onPause caused by opening the next screen does not
                        // call stopRecording and finish this activity.
                        isNotPreview = false;

                        LogUtils.infoMsg("filename stoprecoding" + recordFilePah.getAbsolutePath());
                        if (sourceType.equalsIgnoreCase("CreateRalberex")) {
                            Intent photoPickerIntent = new Intent(RecordVideoActivity.this , CreatAlarmContentActivity.class);
                            photoPickerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            photoPickerIntent.putExtra("imagePath", recordFilePah.getAbsolutePath());
                            photoPickerIntent.putExtra("type", "video");
                            startActivity(photoPickerIntent);
                            finish();
                        } else {
                            Intent previewIntent = new Intent(RecordVideoActivity.this, VideoPreviewActivity.class);
                            // Within this branch sourceType never matches "CreateRalberex", so the
                            // preview always receives showCaption true here.
                            if (sourceType.equalsIgnoreCase("CreateRalberex")) {
                                previewIntent.putExtra("showCaption", false);
                            } else {
                                previewIntent.putExtra("showCaption", true);
                            }

                            previewIntent.putExtra("selectedMode", 200);
                            previewIntent.putExtra("videoPath", recordFilePah.getAbsolutePath());
                            startActivityForResult(previewIntent, 202);
                            overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out);
                        }
                    }

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            stopCamera();
            finish();
        }
    }

    /**
     * Stops the preview before releasing; releaseCamera below only releases, and both null the
     * field so later code can test for an open camera.
     */
    private void stopCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public void startRecordUI() {

        changeCamera.setVisibility(View.GONE);
        flashToggle.setVisibility(View.GONE);
        capture.setSelected(true);
        mChronometer.setVisibility(View.VISIBLE);
        mChronometer.setTextColor(getResources().getColor(R.color.red));

    }

    public void stopRecordingUI() {
        changeCamera.setVisibility(View.VISIBLE);

        capture.setSelected(false);
        mChronometer.setVisibility(View.GONE);
        mChronometer.setTextColor(getResources().getColor(R.color.white));
        isFlashAvailable();

    }

    public void isFlashAvailable() {

        if (isFlashSupport) {
            flashToggle.setVisibility(View.VISIBLE);
        } else {
            flashToggle.setVisibility(View.GONE);
        }

    }

    /**
     * Sets recording state, locks the screen orientation to the current one so the activity is not
     * recreated mid-recording, then wires the recorder to the camera, picks an output file and
     * starts. A failure in prepare or start rolls the state back through resetRecordingState.
     */
    private void startRecording() {
        startRecordUI();
        cameraSelect.setEnabled(false);
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.start();
        determineDisplayOrientation();
        RecordVideoActivity.this.setRequestedOrientation(
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
        }
        isVideoRecording = true;
        if (mCamera == null) {
            createCamera();
        }

        // MediaRecorder.setCamera needs the camera unlocked from this process; lock first makes
        // sure the unlock applies to a camera this activity holds.
        mCamera.lock();
        mCamera.unlock();
        mRecorder.setCamera(mCamera);

        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

            // Uses the profile from the last setupCamera; setProfile has to come after the sources
            // are set and before setOutputFile and prepare.
            mRecorder.setProfile(cpHigh);
            mRecorder.setPreviewDisplay(mHolder.getSurface());
            if (!RALBEREX_DIRCTORY.exists()) {
                RALBEREX_DIRCTORY.mkdir();
            }

            // The extension follows the profile's container format: ".3gp" for THREE_GPP and
            // ".mp4" for MPEG_4 or anything else, with the current millisecond time making each
            // name distinct.
            if (cpHigh.fileFormat == MediaRecorder.OutputFormat.THREE_GPP) {
                try {
                    recordFilePah = new File(RALBEREX_DIRCTORY, "ralberex_video" + System.currentTimeMillis() + ".3gp");
                    recordFilePah.createNewFile();
                    mRecorder.setOutputFile(recordFilePah.getAbsolutePath());

                    LogUtils.infoMsg("filename 1" + recordFilePah.getAbsolutePath());
                } catch (Exception e) {

                    LogUtils.infoMsg("Couldn't create file");
                    e.printStackTrace();
                    // finish only schedules closing the activity, so execution continues to
                    // prepare without an output file, which then fails and is handled by the
                    // catches below.
                    finish();
                }

            } else if (cpHigh.fileFormat == MediaRecorder.OutputFormat.MPEG_4) {
                try {
                    recordFilePah = new File(RALBEREX_DIRCTORY, "ralberex_video" + (System.currentTimeMillis()) + ".mp4");
                    recordFilePah.createNewFile();
                    mRecorder.setOutputFile(recordFilePah.getAbsolutePath());
                    LogUtils.infoMsg("filename 2" + recordFilePah.getAbsolutePath());
                } catch (IOException e) {
                    LogUtils.infoMsg("Couldn't create file");
                    e.printStackTrace();
                    finish();
                }

            } else {
                try {
                    recordFilePah = new File(RALBEREX_DIRCTORY, "ralberex_video" + (System.currentTimeMillis()) + ".mp4");
                    recordFilePah.createNewFile();
                    mRecorder.setOutputFile(recordFilePah.getAbsolutePath());
                    LogUtils.infoMsg("filename 3" + recordFilePah.getAbsolutePath());
                } catch (IOException e) {
                    LogUtils.infoMsg("Couldn't create file");
                    e.printStackTrace();
                    finish();
                }

            }

            // The orientation hint decides how players rotate the file: the back camera uses the
            // accelerometer rotation once a reading exists, while the front camera, or a back
            // camera before any reading, uses the camera's mounted orientation.
            final CameraInfo cameraInfo = new CameraInfo();
            Camera.getCameraInfo(mCameraId, cameraInfo);
            if (sensorDegrees != -1 && mCameraId == CameraInfo.CAMERA_FACING_BACK) {
                if (sensorDegrees != -1) {
                    mRecorder.setOrientationHint(sensorDegrees);
                } else {
                    mRecorder.setOrientationHint(cameraInfo.orientation);
                }
            } else {

                mRecorder.setOrientationHint(cameraInfo.orientation);
                LogUtils.infoMsg("mDisplayOrientation   123 " + sensorDegrees);
            }

            mRecorder.prepare();
            mRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            resetRecordingState();
        } catch (IOException e) {
            e.printStackTrace();
            resetRecordingState();
        }

    }

    /**
     * Undoes a failed start: clears the flag and chronometer, restores the UI, discards the
     * recorder so startRecording creates a fresh one, and relocks the camera so preview calls work
     * again.
     */
    private void resetRecordingState() {
        isVideoRecording = false;
        mChronometer.stop();
        stopRecordingUI();
        cameraSelect.setEnabled(true);
        if (mRecorder != null) {
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
        }
        if (mCamera != null) {
            mCamera.lock();
        }
    }

    /**
     * Returns the index of the first back-facing camera; if none is found, the previous mCameraId
     * (initially -1) comes back unchanged.
     */
    private int findBackCamera() {
        // Search for the back facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                mCameraId = i;
                break;
            }
        }
        return mCameraId;
    }

    /**
     * Used only when the device has one camera, so the switch button is hidden first.
     */
    private int frontOrBackCamera() {
        changeCamera.setVisibility(View.GONE);
        CameraInfo info = new CameraInfo();
        if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
            mCameraId = CameraInfo.CAMERA_FACING_BACK;
        } else {
            mCameraId = CameraInfo.CAMERA_FACING_FRONT;
        }
        return mCameraId;

    }

    /**
     * Works out how far to rotate the preview from the camera's mounted angle and the current
     * display rotation. Example: a back camera mounted at 90 with the display at ROTATION_0 gives
     * (90 - 0 + 360) % 360 = 90; a front camera at 270 with the display at ROTATION_90 gives (270
     * + 90) % 360 = 0, then (360 - 0) % 360 = 0.
     */
    private void determineDisplayOrientation() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, cameraInfo);
        int degrees=0;
        // Clockwise rotation needed to align the window display to the natural position
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mDisplayOrientation = (cameraInfo.orientation + degrees) % 360;
            // compensate the mirror
            mDisplayOrientation = (360 - mDisplayOrientation) % 360;
            // Front cameras are mirrored, so the sum is subtracted from 360 to turn the opposite
            // way.
            mCamera.setDisplayOrientation(mDisplayOrientation);
        } else {
            mDisplayOrientation = (cameraInfo.orientation - degrees + 360) % 360;
            mCamera.setDisplayOrientation(mDisplayOrientation);
        }

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        LogUtils.infoMsg("mDisplayOrientation ---- " + mDisplayOrientation + " ------is portrait ------- " + isPortrait + " sensor  " + sensorDegrees );
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stored so that later preview restarts after a camera switch can reattach the same
        // surface.
        mSurfaceHolder = holder;
        startCameraPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only reapplies parameters; the preview is not restarted here.
        setupCamera();

    }

    /**
     * Called from surfaceCreated and onResume; parameters and display orientation are applied
     * before startPreview, and a failure to attach the surface is only logged.
     */
    private synchronized void startCameraPreview() {
        setupCamera();
        determineDisplayOrientation();
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);

            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses a recording profile for the current camera and pushes matching preview, frame-rate,
     * picture-size and focus settings. The profile's container and codecs are then forced to
     * MPEG-4, H.264 and AAC, so startRecording normally takes the ".mp4" path.
     */
    void setupCamera() {

        if (mCameraId == CameraInfo.CAMERA_FACING_BACK) {
            if (CamcorderProfile.hasProfile(5)) {
                cpHigh = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_720P);
            } else if (CamcorderProfile.hasProfile(4)) {
                cpHigh = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_480P);
            } else if (CamcorderProfile.hasProfile(4)) {
                cpHigh = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_480P);
            } else {
                cpHigh = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH);
            }
            float density = getApplicationContext().getResources().getDisplayMetrics().density;

            LogUtils.infoMsg("Density is " + density);

            cpHigh.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            cpHigh.videoCodec = MediaRecorder.VideoEncoder.H264;
            cpHigh.audioCodec = MediaRecorder.AudioEncoder.AAC;

            // A missing camera is opened here, since setupCamera can run from surfaceChanged
            // before or after other code has released it.
            Camera.Parameters parameters;
            if (mCamera != null) {

                parameters = mCamera.getParameters();
            } else {
                createCamera();
                parameters = mCamera.getParameters();
            }

            // Focus mode 0 means neither continuous video nor auto focus is offered, and the
            // camera's focus mode is left as it was.
            int focusMode = getSuppourtedFocusedModes(mCamera);
            try {
                if (focusMode == 1) {
                    parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

                } else if (focusMode == 2) {

                    parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
                }
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each setting is pushed in its own try so a value the camera rejects does not stop
            // the others; if the profile's frame size is refused as a preview size, the largest
            // screen-bounded supported size is tried instead.
            try {
                parameters.setPreviewSize(cpHigh.videoFrameWidth, cpHigh.videoFrameHeight);
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    Size size = getOptimalSize(mCamera);
                    parameters.setPreviewSize(size.width, size.height);
                    mCamera.setParameters(parameters);
                } catch (Exception e1) {
                    e1.printStackTrace();

                }
            }
            try {
                parameters.setPreviewFrameRate(cpHigh.videoFrameRate);
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                parameters.setPictureSize(cpHigh.videoFrameWidth, cpHigh.videoFrameHeight);
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mCameraId == CameraInfo.CAMERA_FACING_FRONT) {

            // Screens with density below 1.5 get the low-quality profile for the front camera and
            // all others the high one.
            float density = getApplicationContext().getResources().getDisplayMetrics().density;
            if (density < 1.5) {
                cpHigh = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_LOW);
            } else {
                cpHigh = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH);
            }
            cpHigh.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
            cpHigh.videoCodec = MediaRecorder.VideoEncoder.H264;
            cpHigh.audioCodec = MediaRecorder.AudioEncoder.AAC;

            if (mCamera == null) {
                mCamera = Camera.open(mCameraId);
            }
            Camera.Parameters parameters = mCamera.getParameters();

            // The front camera always takes its preview size from getOptimalSize, never from the
            // profile.
            Size size = getOptimalSize(mCamera);

            parameters.setPreviewSize(size.width, size.height);
            mCamera.setParameters(parameters);
            try {
                parameters.setPreviewFrameRate(cpHigh.videoFrameRate);
                parameters.setPictureSize(cpHigh.videoFrameWidth, cpHigh.videoFrameHeight);

                mCamera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 1 when continuous-video focus is supported, 2 when only auto focus is, and 0
     * otherwise; continuous video wins when both are present.
     */
    private int getSuppourtedFocusedModes(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFocusModes();
        int focusMode = 0;
        if (modes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            LogUtils.infoMsg("focus mode continuous-video");
            focusMode = 1;
        }

        else if (modes.contains(Parameters.FOCUS_MODE_AUTO)) {
            LogUtils.infoMsg("focus mode auto");

            focusMode = 2;
        }
        return focusMode;

    }

    /**
     * Picks the largest-area supported preview size whose width and height are at most three times
     * the screen's. Example: on a 1080 x 1920 screen the limits are 3240 x 5760, so 1920 x 1080
     * beats 1280 x 720. When no size fits, the first supported size is used.
     */
    private Size getOptimalSize(Camera camera) {
        Display display = getWindowManager().getDefaultDisplay();
        Point screenResolution = new Point();
        display.getSize(screenResolution);

        Size optimalSize = null;
        Parameters cameraParameters = camera.getParameters();
        LogUtils.infoMsg(CameraActivity.class.getSimpleName() + "window width: " + screenResolution.x + ", height: "
                + screenResolution.y);
        for (Size currentSize : cameraParameters.getSupportedPreviewSizes()) {
            if (currentSize.width <= screenResolution.x * PREVIEW_SIZE_FACTOR
                    && currentSize.height <= screenResolution.y * PREVIEW_SIZE_FACTOR) {
                if (optimalSize == null) {
                    optimalSize = currentSize;
                } else {
                    int optimalArea = optimalSize.width * optimalSize.height;
                    int currentArea = currentSize.width * currentSize.height;
                    if (currentArea > optimalArea) {
                        optimalSize = currentSize;
                    }
                }
            }
        }

        if (optimalSize == null) {
            optimalSize = cameraParameters.getSupportedPreviewSizes().get(0);
        }
        Log.i(CameraActivity.class.getSimpleName(), "Using PreviewSize: " + optimalSize.width + " x "
                + optimalSize.height);
        return optimalSize;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When not recording, stopRecording releases the camera and finishes, so pausing this
        // screen without recording closes it.
        if (isNotPreview) {
            stopRecording();
        }

        closeEvent(mEventId);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any event still open is closed before a new page event is started, so each resume leaves
        // exactly one open id in mEventId.
        closeEvent(mEventId);
        mEventId = createPageEvent("Camera_Preview_Screen");
        createFlurryScreenEvent("Camera_Preview_Screen");
        isNotPreview = true;
        // Re-enabled because a photo capture leaves the button disabled until its save task ends.
        capture.setEnabled(true);
        startCameraPreview();
        LogUtils.infoMsg("record video activity onresume");
        // The accelerometer listener is registered here and unregistered only in onDestroy.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Maps gravity to a coarse rotation: when the x axis reads between -4 and 4 the device is
     * upright (positive y gives 90) or upside down (negative y gives 270); otherwise, when y is in
     * that band, positive x gives 0 and negative x gives 180. Example: values (0.5, 9.6) set 90.
     * Readings where both axes are outside the band leave the value unchanged.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (this) {
            Sensor mySensor = event.sensor;

            if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                if (event.values[0] < 4 && event.values[0] > -4) {
                    if (event.values[1] > 0 && sensorDegrees != 90) {
                        LogUtils.infoMsg("up");
                        sensorDegrees = 90;
                    } else if (event.values[1] < 0 && sensorDegrees != 270) {
                        LogUtils.infoMsg("upside down");
                        sensorDegrees = 270;
                    }
                } else if (event.values[1] < 4 && event.values[1] > -4) {
                    if (event.values[0] > 0 && sensorDegrees != 0) {
                        LogUtils.infoMsg("left");
                        sensorDegrees = 0;
                    } else if (event.values[0] < 0 && sensorDegrees != 180) {
                        LogUtils.infoMsg("right");
                        sensorDegrees = 180;
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes through stopRecording and is consumed, so while recording during the
        // first second it does nothing; other keys return false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopRecording();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    
    public void takePicture() {
        capture.setBackgroundResource(R.drawable.selector_cam_shoot);
        // Only the JPEG callback is passed, so the photo arrives as compressed bytes in mPicture.
        mCamera.takePicture(null, null, mPicture);
    }

    private PictureCallback mPicture = new PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            
            // The preview is stopped while the photo is decoded and saved; onPostExecute restarts
            // it only if saving failed.
            mCamera.stopPreview();
            BitmapSaveTask asyncTask = new BitmapSaveTask(data);
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };
    
    /**
     * Decodes, rotates and writes the photo off the main thread; the saved file is reported
     * through the outer pictureFile field, not through the returned Bitmap, which is always null.
     */
    protected class BitmapSaveTask extends AsyncTask<String, Void, Bitmap> {

        public byte[] data = null;

        public BitmapSaveTask(byte[] bitmapData) {
            LogUtils.infoMsg("Bitmap Async 1 " + bitmapData);
            data = bitmapData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtils.infoMsg("Bitmap Async 2 ");

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                LogUtils.infoMsg("Bitmap Async 3");
                // Rotation follows the same rule as the video orientation hint: the sensor angle
                // for the back camera once known, otherwise the camera's mounted angle.
                Matrix m = new Matrix();
                final CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
                Camera.getCameraInfo(mCameraId, cameraInfo);
                if (mCameraId == CameraInfo.CAMERA_FACING_BACK) {
                    if (sensorDegrees != -1) {
                        m.postRotate(sensorDegrees);
                    } else {
                        m.postRotate(cameraInfo.orientation);
                    }
                } else {
                    m.postRotate(cameraInfo.orientation);
                }
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inDither = true;
                opt.inPreferredConfig = Config.ARGB_8888;
                // A sample size of 2 decodes at half width and half height, a quarter of the
                // pixels, which reduces the memory needed for the rotated copy.
                opt.inSampleSize = 2;
                Bitmap thePicture = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
                if (thePicture == null) {
                    throw new IOException("Could not decode picture");
                }
                int height = thePicture.getHeight();
                int width = thePicture.getWidth();
                // Creates the rotated copy; for 90 or 270 degrees width and height swap, e.g. a
                // 1632 x 1224 decode becomes 1224 x 1632.
                thePicture = Bitmap.createBitmap(thePicture, 0, 0, width, height, m, true);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                thePicture.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                final byte[] pictureBytes = bos.toByteArray();
                // The name is the current time in whole seconds, e.g. 123456789 ms becomes
                // "123456.jpeg", so two photos within the same second share a name.
                String timeStamp = (Long.parseLong(getCurrentTimeStamp()) / 1000) + ".jpeg";
                pictureFile = new File(RalberexConstants.RALBEREX_DIRCTORY + File.separator + timeStamp);
                LogUtils.infoMsg("file is --------------- " + pictureFile);

                FileOutputStream purge = new FileOutputStream(pictureFile);
                purge.write(pictureBytes);
                purge.close();
                thePicture.recycle();
                LogUtils.infoMsg("Bitmap Async 4");
            } catch (IOException e) {
                pictureFile = null;
                LogUtils.verboseMsg(e.getMessage());
            } catch (OutOfMemoryError e) {
                pictureFile = null;
                LogUtils.verboseMsg(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            LogUtils.infoMsg("Bitmap Async 5");
            if (pictureFile == null) {
                capture.setSelected(false);
                capture.setEnabled(true);
                if (mCamera != null) {
                    mCamera.startPreview();
                }
                return;
            }

            LogUtils.infoMsg("Bitmap Async 6 ---" + pictureFile.getAbsolutePath() );
            // Cleared before starting the crop screen so the resulting onPause does not finish
            // this activity, and the camera is released first.
            isNotPreview = false;
            stopCamera();
            if( sourceType.equalsIgnoreCase("CreateRalberex")) {
                doCrop(pictureFile.getAbsolutePath(), true);
            } else {
                doCrop(pictureFile.getAbsolutePath(), false);
            }
            
            
        }

    }

    /**
     * Starts CropImage for the saved photo with a 500 x 500 square output and a JPEG format; a
     * file in the external cache is created first and passed as the output Uri, and the result
     * comes back under request code 120.
     */
    public void doCrop(String path, boolean isCreateRalberex) {

        Intent intent = new Intent(this, CropImage.class);
        File f = new File(getExternalCacheDir() + File.separator + "temporary_holder.png");
        try {
            f.createNewFile();
        } catch (IOException e) {

            Log.e("io", e.getMessage());
        }

        Uri uri = Uri.fromFile(f);

        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 4);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("crop", "true");
        intent.putExtra("image-path", path);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
        intent.putExtra("create_ralberex", isCreateRalberex);
        intent.putExtra("output", uri);
        startActivityForResult(intent, 120);
        overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out);
    }

    /**
     * Finishes whenever a result carries no data. A result with "selectedOption" other than 1 is
     * passed back to this activity's caller, while 1 keeps this screen open. A result with
     * "isVideo" is always passed back, and data with neither extra changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {

            if (data.hasExtra("selectedOption")) {
                if (data.getIntExtra("selectedOption", -1) != 1) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            } else if (data.hasExtra("isVideo")) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Returns the current time in milliseconds as a decimal string, which the save task parses
     * back to a number.
     */
    public String getCurrentTimeStamp() {
        String currentDateAndTime = "" + System.currentTimeMillis();
        return currentDateAndTime;
    }
}
