/*
 * Shows a camera preview on a SurfaceView and records it, with sound, into a video file.
 * Construction opens the default camera and registers the view as its own SurfaceHolder callback.
 * surfaceCreated attaches the preview to the surface, reopening the camera if it was released, and
 * surfaceDestroyed releases it again. startRecording fetches an output file from MediaFileHelper,
 * unlocks the camera and hands it to a MediaRecorder; stopRecording stops that recorder and locks
 * the camera back. The camera and recorder fields are shared by all these paths, which is why
 * camera switching is refused while recording.
 */
package com.bravavik.netkey.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.bravavik.netkey.R;
import com.bravavik.netkey.utils.CustomToast;
import com.bravavik.netkey.utils.MediaFileHelper;
import com.bravavik.netkey.utils.SimpleException;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 媒体记录Surface
 * <br> 专门用于记录 音视频 相机等设备的Surface
 */

@SuppressWarnings("unused")
public class MediaRecorderSurface extends SurfaceView implements
		Camera.AutoFocusCallback, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, SurfaceHolder.Callback {

	/**
	 * Set by startRecording once the recorder runs and cleared by stopRecording; while it is true,
	 * switchCamera does nothing.
	 */
	private boolean recording;
	/**
	 * Non-null only between a successful startRecorder and the next stopRecorder, which checks it
	 * to know whether anything is left to stop.
	 */
	private MediaRecorder recorder;
	/**
	 * releaseCamera sets this to null when it releases this instance; startRecording and
	 * switchCamera check for null before using it.
	 */
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private boolean flagUnused;
	private File outputFile;// 记录的文件
// 切换到后置摄像头后置为1
private int cameraSwitchFlag = 0;

public Camera getCamera() {
	return camera;
}

public MediaRecorderSurface(Context context) {
	super(context);
	initCamera();
}

public MediaRecorderSurface(Context context, AttributeSet attrs) {
	super(context, attrs);
	initCamera();
}

public MediaRecorderSurface(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	initCamera();
}

/** initCamera 初始化 **/
private void initCamera() {
	surfaceHolder = getHolder();
	surfaceHolder.addCallback(this);
	// Keeps the display awake while this view is shown, so it does not sleep during a recording.
	setKeepScreenOn(true);

	try {
		camera = openCamera();
		// If openCamera returned null, this call throws, and the catch below shows the failure
		// toast.
		camera.setDisplayOrientation(90);
	} catch (Exception e) {
		CustomToast.makeTextFromResource(getContext(), R.string.camera_init_failed, CustomToast.Duration.SHORT).show();
		e.printStackTrace();
		// releaseCamera ignores null, so nothing happens here when no camera was opened.
		releaseCamera(camera);
	}
	logMessage("init camcara");
}

/** releaseCamera 释放camera **/
public void releaseCamera(Camera camera) {
	if (camera != null) {
		// Clearing the preview callback first stops frame deliveries before the device is
		// released.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		// The field no longer names the released camera; surfaceCreated opens a new one.
		if (camera == this.camera)
			this.camera = null;
	}
}

/**
 * startRecording 开始记录
 * 
 * <pre>
 * 1.autofocus(this) 自动对焦
 * 2.start recording
 * </pre>
 */
public void startRecording() {
	if (camera != null) {
		// autoFocus returns at once and reports through onAutoFocus; recording does not wait for
		// focus.
		camera.autoFocus(this);
		try {
			outputFile = MediaFileHelper.getOutputMediaFile();
			startRecorder(outputFile);
			// Set only once the recorder has started. On any caught failure it stays false, and
			// both the recorder and the camera are torn down, leaving camera null until
			// surfaceCreated opens a new one.
			recording = true;
		} catch (IllegalStateException e) {
			stopRecorder(camera);
			releaseCamera(camera);
			e.printStackTrace();
		} catch (IOException e) {
			stopRecorder(camera);
			releaseCamera(camera);
			e.printStackTrace();
		} catch (SimpleException e) {
			stopRecorder(camera);
			releaseCamera(camera);
			e.printStackTrace();
		}
	} else {
		logMessage("start:no camcara");
	}
}

/** stopRecording 停止记录 **/
public void stopRecording() {
	// A call made while not recording does nothing.
	if (recording) {
		stopRecorder(camera);
		recording = false;
	}

}

/** switchCamera 切换摄像头**/
public void switchCamera(int id) {
	// Ignored during recording, because the recorder is holding the unlocked camera.
	if (recording == false) {
		if (camera != null) {
			selectCamera(id);
		} else {
			logMessage("no camera");
		}
	}
}

/**
 * 禁用闪光灯
 */
public void disableFlash() {
	// 3 % 3 is 0 in applyFlashMode, so this sets the flash to off, the same as resetFlash.
	applyFlashMode(3);
}

/**
 * 重置闪光灯状态
 */
public void resetFlash() {
	applyFlashMode(0);
}

/** startRecorder 开始收录机 ,根据文件路径 **/
private void startRecorder(File file) throws IllegalStateException, IOException {
	logMessage("startRecorder:" + file.getCanonicalPath());
	// The camera has to be unlocked before MediaRecorder.setCamera so the recorder can drive it;
	// stopRecorder locks it again.
	camera.unlock();
	// media recorder recording 记录器
	recorder = new MediaRecorder();
	// ->通过给recorder set camera
	recorder.setCamera(camera);
	// ->设置音频源
	recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
	// ->设置视频源
	recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

	// ->通过版本来设置相应
	int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
	logMessage("sdkVersion=" + sdkVersion);
	// Build.VERSION.SDK holds the API level as a string. Below API 9, the format and encoders are
	// set one by one. From 9 on, setProfile fills in the format, encoders, size and bit rates from
	// the low-quality profile, the frame rate is then overridden to 12, and setOrientationHint(90)
	// marks the file as rotated to match the portrait preview.
	if (sdkVersion < Build.VERSION_CODES.GINGERBREAD) {
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// 输出格式为MPEG_4
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
	} else if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
		recorder.setOrientationHint(90);
		// 使用低质量的CamcorderProfile配置录制参数
		recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
		recorder.setVideoFrameRate(12);
	}

	// Sources, format or profile, preview and output file all have to be set before prepare, and
	// prepare has to come before start; otherwise MediaRecorder throws IllegalStateException,
	// which startRecording catches.
	recorder.setPreviewDisplay(surfaceHolder.getSurface());// 设置预览显示

	// -->设置输出文件
	recorder.setOutputFile(file.getCanonicalPath());
	// 准备
	recorder.prepare();
	// 媒体记录事件
	recorder.setOnInfoListener(this);
	// 媒体错误事件监
	recorder.setOnErrorListener(this);

	recorder.start();
	// 使用previewcallback接口监听预览数据
	camera.setPreviewCallback(new RecorderPreviewCallback(this));
}

/***
 * 设置闪光灯状态：对3取余后 0关闭 1打开 2自动
 */
public void applyFlashMode(int mode) {
	// Reads camera without a null check, so an open camera is a precondition.
	Camera.Parameters param = camera.getParameters();
	// For non-negative input the remainder is 0 to 2: 4 gives 1 (on) and 5 gives 2 (auto). A
	// negative mode such as -1 stays -1, matches no case, and the parameters are written back
	// unchanged.
	mode = mode % 3;

	switch (mode) {
	case 0:
		param.setFlashMode("off");
		break;
	case 1:
		param.setFlashMode("on");
		break;
	case 2:
		param.setFlashMode("auto");
		break;
	case 3:
		param.setFlashMode("torch");
		break;
	}
	camera.setParameters(param);
	// Preview is restarted after the new parameters are applied.
	camera.startPreview();
}

/** stopRecorder 停止视频记录 **/
private void stopRecorder(Camera camera) {
	logMessage("stopRecorder");
	// Without an active recorder nothing happens, so a second call after a stop does nothing.
	if (recorder != null) {
		// stop throws a RuntimeException when no valid data was recorded, e.g. right after start;
		// the recorder is released and the camera locked all the same.
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// The field is cleared after release, so later calls see no recorder.
		recorder.release();
		recorder = null;
		if (camera != null) {
			camera.setPreviewCallback(null);
			// lock takes camera control back from the recorder for this process.
			camera.lock();
		}
	}
}

/** surfaceChanged SurfaceHolder **/
@Override
public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	logMessage("surfaceChanged");
}

/** 创建视图 根据视图holder **/
@Override
public void surfaceCreated(SurfaceHolder holder) {
	logMessage("surfaceCreated");
	try {
		// Preview can only start once the surface exists, which is why it starts here and not in
		// the constructor. A camera released with an earlier surface is opened again.
		if (camera == null) {
			camera = openCamera();
			camera.setDisplayOrientation(90);
		}
		camera.setPreviewDisplay(holder);
		camera.startPreview();
	} catch (Exception e) {
		// Releasing on failure also nulls the field, so the next surfaceCreated tries to open a
		// camera again.
		releaseCamera(camera);
		e.printStackTrace();
	}
}

/** 摧毁surface最后的surfaceholder.callback **/
@Override
public void surfaceDestroyed(SurfaceHolder holder) {
	logMessage("surfaceDestroyed");
	// Releasing nulls the camera field, so surfaceCreated opens a fresh camera when the surface
	// comes back.
	releaseCamera(camera);

}

/** onError 事件 错误 **/
@Override
public void onError(MediaRecorder mr, int what, int extra) {
}

/** onInfo 事件 **/
@Override
public void onInfo(MediaRecorder mr, int what, int extra) {
}

/** onAutoFocus 自动聚焦方法 **/
@Override
public void onAutoFocus(boolean success, Camera camera) {
	logMessage("onAutoFocus");
}

public void logMessage(String content) {
	// Every message goes to logcat at info level under the tag "TAG".
	Log.i("TAG", content);
}

// 打印支持的尺寸并配置相机参数
public void configureCamera(Camera camera) {
	Camera.Parameters params = camera.getParameters();
	List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
	Camera.Size widthSize, heightSize;
	int previewWidth = 0;
	int previewHeight = 0;
	// 逐对比较相邻的预览尺寸，取较小者
	for (int i = 0; i < previewSizes.size() - 1; i++) {
		// Each pass restarts from entry i and keeps the smaller of it and entry i+1, so the final
		// values come from the last two entries only. For example, widths 1920, 1280, 640 give
		// 1280 after the first pass and 640 after the second; with fewer than two entries the loop
		// does not run and both values stay 0.
		widthSize = previewSizes.get(i);
		previewWidth = widthSize.width;
		heightSize = previewSizes.get(i);
		previewHeight = heightSize.height;
		logMessage("previewWidth=" + previewWidth + ",previewHeight=" + previewHeight);

		widthSize = previewSizes.get(i + 1);
		int nextWidth = widthSize.width;
		heightSize = previewSizes.get(i + 1);
		int nextHeight = heightSize.height;

		logMessage("nextWidth=" + nextWidth + ",nextHeight=" + nextHeight);
		// Width and height are compared separately, so the result can combine the width of one
		// size with the height of another.
		previewWidth = previewWidth > nextWidth ? nextWidth : previewWidth;
		previewHeight = previewHeight > nextHeight ? nextHeight : previewHeight;
	}
	// get picturesize
	List<Camera.Size> supportedPictureSizes = params.getSupportedPictureSizes();
	Camera.Size pictureWidthSize, pictureHeightSize;
	int supportedPictureWidth = 0;
	int supportedPictureHeight = 0;
	// Same pairwise pass as above, over the supported picture sizes.
	for (int i = 0; i < supportedPictureSizes.size() - 1; i++) {
		pictureWidthSize = supportedPictureSizes.get(i);
		supportedPictureWidth = pictureWidthSize.width;
		pictureHeightSize = supportedPictureSizes.get(i);
		supportedPictureHeight = pictureHeightSize.height;
		logMessage("supportedPictureWidth=" + supportedPictureWidth + ",supportedPictureHeight=" + supportedPictureHeight);
		pictureWidthSize = supportedPictureSizes.get(i + 1);
		int nextWidth = pictureWidthSize.width;
		pictureHeightSize = supportedPictureSizes.get(i + 1);
		int nextHeight = pictureHeightSize.height;
		logMessage("nextWidth=" + nextWidth + ",nextHeight=" + nextHeight);
		supportedPictureWidth = supportedPictureWidth > nextWidth ? nextWidth : supportedPictureWidth;
		supportedPictureHeight = supportedPictureHeight > nextHeight ? nextHeight : supportedPictureHeight;
	}
	logMessage("____previewWidth=" + previewWidth + ",previewHeight=" + previewHeight);
	logMessage("___supportedPictureWidth=" + supportedPictureWidth + ",supportedPictureHeight=" + supportedPictureHeight);
	// The computed sizes are only logged; the values actually applied are a 90-degree rotation for
	// captured pictures and torch flash mode.
	params.setRotation(90);
	params.setFlashMode("torch");
	camera.setParameters(params);
}

/**
 * 打开默认摄像头，摄像头不可用时返回null
 * 
 * @return
 */
@SuppressLint("NewApi")
private Camera openCamera()
{
	Camera openCamera = null;
	// Returns null when MediaFileHelper reports no camera available; Camera.open() with no id
	// opens the first back-facing camera.
	if (openCamera == null && MediaFileHelper.isCameraAvailable(getContext()) == true)
		openCamera = Camera.open();
	return openCamera;
}

/** selectCamera 选择摄像头,支持的起始版本为9<br> **/
@SuppressLint("NewApi")
private void selectCamera(int cameraFacing) // 0后置 1前置
{
	Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	int cameraCount = Camera.getNumberOfCameras();
	// cameraFacing is checked against the camera count: with one camera, 1 passes and goes on to
	// the scan, while 2 only shows the count in a toast.
	if (cameraFacing > cameraCount) {
		Toast.makeText(getContext(), "您只有" + cameraCount + "摄像机", Toast.LENGTH_SHORT).show();
	} else {
		// Cameras are scanned in id order; the first one with the requested facing is opened and
		// the loop stops, whether or not opening succeeded.
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraFacing == 1) {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) // 前置
				{
					try {
						// The current camera is released, which also nulls the field, before the
						// other one opens; if openCameraById throws IOException, camera stays
						// null.
						releaseCamera(camera);
						camera = openCameraById(i, surfaceHolder, 90);
						// 如果当前摄像头是正确摄像头 则跳出循环
						break;
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
				} else
				{
					logMessage("前置");
				}
			} else {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) // 后置
				{
					try {
						releaseCamera(camera);
						camera = openCameraById(i, surfaceHolder, 90);
						// Only the back-facing branch sets this flag, and only after the open has
						// succeeded.
						cameraSwitchFlag = 1;
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				} else {
					logMessage("后置");
				}
			}
		}
	}
}

public File getOutputFile() {
	return outputFile;
}

/** 根据不同的id适应不同版本的open(int) 方法 **/
@SuppressLint("NewApi")
private Camera openCameraById(int id, SurfaceHolder surfaceHolder, int displayOrientation) throws IOException {
	// Camera.open(id) takes an index from 0 to getNumberOfCameras()-1, the same ids selectCamera
	// scans.
	Camera camera = Camera.open(id);
	try {
		// 设置显示
		camera.setPreviewDisplay(surfaceHolder);
	} catch (IOException e) {
		// The camera opened here is not kept, so it is released before the failure goes on.
		camera.release();
		throw e;
	}
	// 开始预览
	camera.startPreview();
	camera.setDisplayOrientation(displayOrientation);
	return camera;
}
}
