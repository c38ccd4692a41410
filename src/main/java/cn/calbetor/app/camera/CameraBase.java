/*
 * Runs a camera capture screen on the Camera API: a SurfaceView given through userInit shows the
 * preview, and subclasses fill in the base_on hooks for parameters, captured data and back
 * handling. Lifecycle and surface callbacks only flip flags on a CreateCameraState and a
 * DestroyCameraState. Opening and releasing happen in subCreateCamera and subDestroyCamera, which
 * update those same flags when they succeed and post UI work as tasks run on the UI thread. A shot
 * goes from userTake through the auto-focus module to onPictureTaken, which delivers the bytes and
 * restarts the preview. Errors go to onCatchException, which releases the camera.
 */
package cn.calbetor.app.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.calbetor.app.McBaseActivity;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class CameraBase extends McBaseActivity implements
		Camera.AutoFocusCallback, Camera.PictureCallback, SurfaceHolder.Callback {

	FocusCallback callback;
	Handler handler;

	// 执行服务
	private ExecutorService exec = Executors.newFixedThreadPool(1);

	private long exitTime = 0L;

	// 相机状态
	private CreateCameraState muCreateCamera;
	DestroyCameraState muDestroyCamera;

	// 相机执行对象
	CreateCameraModule moduleCreateCamera;
	DestroyCameraModule moduleDestroyCamera;

	// 对焦拍摄执行模块
	private AutoFocusModule moduleAutoFocus;
	PictureTakenModule modulePictureTaken;

	// 预览执行模块
	private StartPreviewModule moduleStartPreview;

	// 照相机
	public Camera mCamera;

	// 相机参数
	private CameraParam csParam;

	// 预览控件
	private SurfaceView mSurfaceView;

	/**
	 * 创建相机流程线程
	 */
	final void subCreateCamera() {
		// retval becomes 1 only after the preview is started; if Camera.open returns null because
		// there is no back-facing camera, it stays 0, so no flag changes and no task is posted,
		// with no exception either.
		int retval = 0;
		try {
			if (mCamera == null) {
				mCamera = Camera.open();
			}
			if (mCamera != null) {
				base_onSetParam(csParam);
				mCamera.setPreviewDisplay(mSurfaceView.getHolder());
				safeStartPreview();
				retval = 1;
			}
		} catch (IOException e) {
			onCatchException(e);
		} catch (Exception e) {
			onCatchException(e);
		}

		// Marks creation as done and the camera as open, the same two flags that subDestroyCamera
		// later reverses.
		if (retval != 0) {
			muCreateCamera.setCreatable(false);
			muDestroyCamera.setCameraOpen(true);
			this.runOnUiThread(new OpenCameraTask(this));
		}

	}

	/**
	 * 摧毁相机线程
	 */
	final void subDestroyCamera() {
		int retval = 0;
		try {
			if (mCamera != null) {
				safeStopPreview();
				mCamera.release();
				mCamera = null;
			}
			// Set even when no camera was held, so the flags are reset on every call that does not
			// throw.
			retval = 1;
		} catch (Exception e) {
			onCatchException(e);
		}

		if (retval != 0) {
			muDestroyCamera.setCameraOpen(false);
			muCreateCamera.setCreatable(true);
			// CloseCameraTask is posted only while the activity is not resumed, that is after
			// onPause; a release in the foreground just leaves the state ready for creation again.
			if (!muCreateCamera.isResumed()) {
				this.runOnUiThread(new CloseCameraTask(this));
			}
		}
	}

	/**
	 * 用户返回
	 */
	private void subUserBack() {
		// The flags change before base_onBack runs, so any cleanup the subclass does sees the
		// camera already marked for release.
		muCreateCamera.setEnabled(false);
		muDestroyCamera.setDestroyRequested(true);
		base_onBack();
	}

	// 用户返回，在这个函数里清理你的对象
	protected abstract void base_onBack();

	// 创建拍摄界面
	protected abstract void base_onCreate();

	// 对焦后拍摄完毕
	protected abstract void base_onPictureTaken(byte[] data);

	// 设置相机参数
	protected abstract void base_onSetParam(CameraParam param);

	// 相机对焦调用返回
	protected abstract void base_onAutoFocus();

	// 相机对焦时调用
	protected abstract int base_onAutoFocusQuery(boolean isOpen);

	// 对焦按钮使用的声音
	CameraSound camSound;

	/**
	 * 相机对焦
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// A failed focus is not reported; the registered FocusCallback hears only about successes.
		if (success) // 对焦成功
		{
			if (callback != null)
				callback.focuseSuccess();
		}
	}

	/**
	 * 捕获用户点击物理返回键的事件
	 */
	@Override
	public void onBackPressed() {
		subUserBack();
	}

	/**
	 * Static, so it holds the hash of the most recently created CameraBase activity, shared by all
	 * instances.
	 */
	private static long hcode;

	/**
	 * 异常捕获
	 * 
	 * @param e
	 */
	protected void onCatchException(Exception e) {
		// Disables creation and releases the camera; an error from release is ignored so the
		// reference is still cleared.
		muCreateCamera.setEnabled(false);
		if (mCamera != null) {
			safeStopPreview();
			try {
				mCamera.release();
			} catch (Exception e1) {
			}
			mCamera = null;
		}

		// Only the latest instance shows the error: if activity A is created and then B, hcode
		// holds B's hash, and an exception in A releases A's camera without posting
		// CameraErrorTask.
		if (hcode == hashCode()) {
			runOnUiThread(new CameraErrorTask(this));
		}
	}

	/**
	 * 功能概述:一些控件以及数据的初始化
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Recorded before super.onCreate so this instance is the one onCatchException reports for.
		hcode = hashCode();
		super.onCreate(savedInstanceState);
		handler = new Handler();
		muCreateCamera = new CreateCameraState(this);
		muDestroyCamera = new DestroyCameraState(this);
		moduleCreateCamera = new CreateCameraModule(this);
		moduleDestroyCamera = new DestroyCameraModule(this);
		moduleAutoFocus = new AutoFocusModule(this);
		modulePictureTaken = new PictureTakenModule(this);
		moduleStartPreview = new StartPreviewModule(this);
		csParam = new CameraParam(this);
		camSound = new CameraSound(this);
	}

	public void onFocus(Point point, final Camera.AutoFocusCallback focusCallback) {
		if (this.mCamera != null) {
			Camera.Parameters parameters = this.mCamera.getParameters();
			// Switches to single-shot "auto" mode for this one focus.
			parameters.setFocusMode("auto");

			try {
				this.mCamera.setParameters(parameters);
				this.mCamera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						if (focusCallback != null)
							focusCallback.onAutoFocus(success, camera);
						// Continuous focus is restored after each single focus, whether it
						// succeeded or not.
						restoreContinuousFocus(camera);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// If setting parameters or starting focus throws, the mode is still put back.
				restoreContinuousFocus(this.mCamera);
			}
		}

	}

	// 支持连续对焦时切回连续对焦模式
	private void restoreContinuousFocus(Camera camera) {
		Camera.Parameters continuousParameters = camera.getParameters();
		// On cameras without continuous-picture support the mode stays "auto".
		if (continuousParameters.getSupportedFocusModes().contains(
				"continuous-picture")) {
			continuousParameters.setFocusMode("continuous-picture");
			camera.setParameters(continuousParameters);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning false reports the hardware camera key as unhandled and keeps it away from the
		// base class's key handling.
		case KeyEvent.KEYCODE_CAMERA:
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
		
	}

	/**
	 * 功能概述:Activity失去焦点被暂停时调用,
	 */
	@Override
	protected void onPause() {
		// Pausing marks the activity as not resumed and asks for release; onResume sets resumed
		// again but does not clear the release request.
		muCreateCamera.setResumed(false);
		muDestroyCamera.setDestroyRequested(true);
		super.onPause();
	}

	/**
	 * 对焦后拍照结束
	 */
	@Override
	public final void onPictureTaken(byte[] data, Camera camera) {
		// If a release was requested while the shot was in flight, the data is dropped, but
		// readyToTake is still set back so userTake is not left blocked.
		if (muDestroyCamera.isDestroyRequested()) {
			muDestroyCamera.setReadyToTake(true);
		} else {
			base_onPictureTaken(data);
			// The Camera API stops the preview after a picture, so it is restarted before the next
			// shot is allowed.
			moduleStartPreview.startPreview();
			muDestroyCamera.setReadyToTake(true);
		}
	}

	@Override
	protected void onResume() {
		muCreateCamera.setResumed(true);
		super.onResume();
	}

	// 安全启动预览
	void safeStartPreview() {
		// Start errors are swallowed so callers such as subCreateCamera go on to set their flags.
		if (mCamera != null)
			try {
				mCamera.startPreview();
			} catch (Exception e) {

			}
	}

	// 安全停止预览
	void safeStopPreview() {
		// Stop errors are ignored so the release in subDestroyCamera and onCatchException still
		// follows.
		if (mCamera != null)
			try {
				mCamera.stopPreview();
			} catch (Exception e) {

			}
	}

	// 设置对焦回调函数
	public void seFocusSuccessCallback(FocusCallback callback) {
		this.callback = callback;
	}

	/**
	 * 相机摄像
	 */
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// A surface change before the camera exists is ignored.
		if (mCamera == null)
			return;
		mCamera.autoFocus(this);
		mCamera.cancelAutoFocus();
	}

	/**
	 * 相机控件被创建调用相机创建
	 */
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// Only records that the surface exists; opening the camera is driven from the state
		// objects.
		muCreateCamera.setSurfaceReady(true);
	}

	/**
	 * 相机控件被摧毁
	 */
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		muCreateCamera.setSurfaceReady(false);
		// A lost surface also requests release, since the preview has nowhere to draw.
		muDestroyCamera.setDestroyRequested(true);
	}

	// 从基类调用(外部类),执行用户返回操作
	protected final void userBack() {
		subUserBack();
	}

	// 从基类调用(外部类),改变相机参数
	protected final void userChangeFocus(String mode) {
		// Only stores the mode on the focus module; the camera parameters are not touched here.
		moduleAutoFocus.focusMode = mode;
	}

	/**
	 * Java代码调用(外部类),初始化相机,设置相机surfaceview
	 * 
	 * @param surfaceview_camera
	 */
	protected final void userInit(SurfaceView surfaceview_camera) {

		// Must run before the surface callbacks, since subCreateCamera attaches the preview to
		// this view's holder.
		mSurfaceView = surfaceview_camera;
		mSurfaceView.getHolder().addCallback(this);
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * 按钮拍照
	 */
	protected final void userTake() {

		// Bitwise AND of two 0/1 values, so a shot starts only if the camera is open and ready:
		// open 1 and ready 0 gives 0 while a previous picture is still pending.
		int testState = (muDestroyCamera.isCameraOpen() ? 1 : 0)
				& (muDestroyCamera.isReadyToTake() ? 1 : 0);
		if (testState != 0) {
			camSound.play();
			// Cleared before focusing so further presses are ignored until onPictureTaken sets it
			// back.
			muDestroyCamera.setReadyToTake(false);
			moduleAutoFocus.focusAndTake();
		}
	}
}
