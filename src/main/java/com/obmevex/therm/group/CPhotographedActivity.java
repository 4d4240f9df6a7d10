/*
 * A camera screen that reads a body temperature from a connected thermometer and, when the reading
 * is in range, takes a photo with the reading drawn on it and saves it as a JPEG. A tap on the
 * test button makes this activity the thermometer delegate and requests a reading.
 * getDeviceTemValue then calls storePhoto, and takePicture's callback decodes and rotates the
 * frame. ImageStoreThread stamps, scales and writes the image, and then posts message 0 to the
 * Handler, which restores the buttons and restarts preview. The camera, bitmap and waterMark
 * fields are shared between the UI thread and the store thread. The surface callback opens the
 * camera when the surface exists and releases it when the surface goes away.
 */
package com.obmevex.therm.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevex.base.FileManager;
import com.obmevex.base.TemperatureRecordManager;
import com.obmevex.bean.CImageAttributeDTO;
import com.obmevex.sound.PineInterface;
import com.obmevex.sound.PineManager;
import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;
import com.obmevex.therm.application.CThermometerApplication;
import com.obmevex.util.CBitmapUtilManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("NewApi")
public class CPhotographedActivity extends CBaseActivity implements View.OnClickListener, PineInterface{
	private LinearLayout m_backLl = null;
	private Button m_backBtn = null;
	private TextView m_titleTv = null;
	private LinearLayout m_saveLl = null;
	private LinearLayout m_searchLl = null;
	private Button m_searchBtn = null;
	private Button m_testBtn = null;
	private Button m_changeBtn = null;
	private AbsoluteLayout m_showAbl = null;
	private ImageView m_temperatureBgImgV = null;
	private ImageView m_temperatureDecadeImgV = null;
	private ImageView m_temperatureSingleDigitImgV = null;
	private ImageView m_temperatureDecimalImgV = null;
	private ImageView m_temperatureUnitImgV = null;
	
	
	/**
	 * Ratio of the box background bitmap's height to 96, set in addViewAbL; box sizes and offsets
	 * are written in 96-high units and multiplied by it, so a 192-pixel-high background gives 2.0
	 * and the 252-unit width becomes 504.
	 */
	private float scalt = 0;
	private float scale = 0;
	private float test = 36;
	/**
	 * Last reading in Celsius; imageAddWaterMark reads it later, on the store thread, to choose
	 * the text colour.
	 */
	private float current_temprature = 0;
	/**
	 * Chooses the exit animation in onPause: 1 picks the left push and is then reset to 0,
	 * anything else picks the right push.
	 */
	private int entry_type = 0;
	
	
	/**
	 * Carries the stamp text and position from storePhoto to ImageStoreThread; one instance is
	 * reused for every capture.
	 */
	private class WaterMark{
		public String text;
		public int x;
		public int y;
	}
	
	/**
	 * Stamp anchor in display pixels, set in onCreate to the horizontal centre and 500 above the
	 * bottom, e.g. (540, 1420) on a 1080x1920 display.
	 */
	int mark_x;
	int mark_y;
	
	SurfaceView surfaceView;
	Camera camera;
	/**
	 * Set only once begainPreView has started preview; onDestroy and surfaceDestroyed release the
	 * camera only while it is true.
	 */
	boolean isPreView;
	WaterMark waterMark = new WaterMark();
	int userID;
	
	Handler hander = null;
	/**
	 * Holds the decoded capture between TakePictureCallBack and ImageStoreThread; the Handler
	 * clears it after the image is stored.
	 */
	Bitmap bitmap = null;
	SurfaceHolder m_holder = null;
	Camera.Parameters parameters;
	
	/**
	 * Camera ids passed to Camera.open; the change button toggles cameraType between them.
	 */
	final int FORWARD_CAMERA = 1;
	final int BACK_CAMERA = 0;
	int cameraType = BACK_CAMERA;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow();
		
		DisplayMetrics dm = new DisplayMetrics();
		Display display =  getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		
		this.setContentView(R.layout.layout_photographed);
		this.findView();
		this.setListener();
		m_holder = surfaceView.getHolder();
		// Sizes the preview surface to the full display in pixels.
		m_holder.setFixedSize(dm.widthPixels, dm.heightPixels);
		// Push buffers are what camera preview needed on old platforms; newer ones set this type
		// themselves and ignore the call.
		m_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The camera stays null until surfaceCreated runs begainPreView through this callback.
		m_holder.addCallback(new SurfaceCallback());
		
		mark_x = display.getWidth() / 2;
	    mark_y = display.getHeight() - 500;

		// Created on the UI thread, so handleMessage can touch views; ImageStoreThread sends what
		// 0 with arg1 1 on success and 0 on failure.
		hander = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					m_titleTv.setVisibility(View.VISIBLE);
					m_saveLl.setVisibility(View.GONE);
					m_searchLl.setEnabled(true);
					// arg1 0 means the image could not be stored.
					if (msg.arg1 == 0)
						Toast.makeText(CPhotographedActivity.this, R.string.add_select_save_fail, Toast.LENGTH_SHORT).show();
					// Preview stops after takePicture, so it is restarted here once the image is
					// stored, unless the surface went and released the camera meanwhile; bitmap is
					// cleared so the next capture starts fresh.
					if (camera != null)
						camera.startPreview();
					bitmap = null;
					break;
				default:
					break;
			}
			};
		};
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Detaches the thermometer delegate before leaving, so the next reading has to be
		// requested again from the test button.
		PineManager.sharedPineManager().unSetDelegate();
		if (entry_type == 1){
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			entry_type = 0;
		}else{
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling hander makes a still-running ImageStoreThread skip its message, because it
		// checks for null before sending.
		hander = null;
		waterMark = null;
		bitmap = null;
		if (camera != null && isPreView){
			camera.stopPreview();
			camera.release();
			camera = null;
			isPreView = false;
		}
	}
	
	private void findView() {
		m_backLl = (LinearLayout) findViewById(R.id.photographed_ll_back);
		m_backBtn = (Button) findViewById(R.id.photographed_btn_back);
		m_titleTv = (TextView) findViewById(R.id.photographed_tv_title);
		m_saveLl = (LinearLayout) findViewById(R.id.photographed_ll_save);
		m_searchLl = (LinearLayout) findViewById(R.id.photographed_ll_search);
		m_searchBtn = (Button) findViewById(R.id.photographed_btn_search);
		surfaceView = (SurfaceView) findViewById(R.id.photographed_surfaceview);
		m_testBtn = (Button)findViewById(R.id.photographed_btn_test);
		m_showAbl = (AbsoluteLayout) findViewById(R.id.photographed_abl_show);
		m_changeBtn = (Button)findViewById(R.id.photographed_btn_change);
		addViewAbL(m_showAbl);
	}
	
	private void setListener() {
		m_backLl.setOnClickListener(this);
		m_backBtn.setOnClickListener(this);
		m_titleTv.setOnClickListener(this);
		m_searchLl.setOnClickListener(this);
		m_searchBtn.setOnClickListener(this);
		m_testBtn.setOnClickListener(this);
		m_changeBtn.setOnClickListener(this);
	}

	
	/**
	 * Builds the reading box: a 252x96-unit background, then four images at x = 8, 65, 130 and 205
	 * units and y = 16, each scaled by scalt. Every image starts with the img_test_number drawable
	 * until setTemperatureHint swaps them for the real digits.
	 */
	private void addViewAbL(AbsoluteLayout absoluteLayout) {
		Bitmap  bmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_photographed_box_bg);
		int height = bmp.getHeight();
		// Integer height divided by a double, so the fraction is kept: a height of 144 gives 1.5.
		scalt = (float) (height / 96.0);
		
		m_temperatureBgImgV = new ImageView(this);
		m_temperatureBgImgV.setImageResource(R.drawable.img_photographed_box_bg);
		
		m_temperatureDecadeImgV = new ImageView(this);
		m_temperatureDecadeImgV.setImageResource(R.drawable.img_test_number);
		
		m_temperatureSingleDigitImgV = new ImageView(this);
		m_temperatureSingleDigitImgV.setImageResource(R.drawable.img_test_number);
		
		m_temperatureDecimalImgV = new ImageView(this);
		m_temperatureDecimalImgV.setImageResource(R.drawable.img_test_number);
		
		m_temperatureUnitImgV = new ImageView(this);
		m_temperatureUnitImgV.setImageResource(R.drawable.img_test_number);


		AbsoluteLayout.LayoutParams temperatureLP = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
		temperatureLP.height = CBitmapUtilManager.pxToDip(this, 96 * scalt, scalt);
		temperatureLP.width = CBitmapUtilManager.pxToDip(this, 252 * scalt, scalt);
		m_temperatureBgImgV.setLayoutParams(temperatureLP);
		absoluteLayout.addView(m_temperatureBgImgV);
		
		CImageAttributeDTO attributeDTO = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_test_number, scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureDecadeImgV, 
				attributeDTO, CBitmapUtilManager.pxToDip(this, 8 * scalt, scalt), 
				CBitmapUtilManager.pxToDip(this, 16 * scalt, scalt));
		
		CImageAttributeDTO attributeDTO2 = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_test_number, scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureSingleDigitImgV, 
				attributeDTO2, CBitmapUtilManager.pxToDip(this, 65 * scalt, scalt), 
				CBitmapUtilManager.pxToDip(this, 16 * scalt, scalt));
		
		CImageAttributeDTO attributeDTO3 = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_test_number, scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureDecimalImgV, 
				attributeDTO3, CBitmapUtilManager.pxToDip(this, 130 * scalt, scalt), 
				CBitmapUtilManager.pxToDip(this, 16 * scalt, scalt));
		
		CImageAttributeDTO attributeDTO4 = CBitmapUtilManager.getBitmapAtt(this, R.drawable.img_test_number, scalt);
		CBitmapUtilManager.setBitmapAbsultuLocation(absoluteLayout, m_temperatureUnitImgV, 
				attributeDTO4, CBitmapUtilManager.pxToDip(this, 205 * scalt, scalt), 
				CBitmapUtilManager.pxToDip(this, 16 * scalt, scalt));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photographed_ll_back:
		case R.id.photographed_btn_back:
			finish();
			break;
		case R.id.photographed_ll_search:
		case R.id.photographed_btn_search:
			Intent intent = new Intent(this,CLookPhotoActivity.class);
			startActivity(intent);
			break;
		case R.id.photographed_btn_change:
			if (cameraType == FORWARD_CAMERA)
				cameraType = BACK_CAMERA;
			else
				cameraType = FORWARD_CAMERA;
			
			// The current camera is released first so the device is free for the other id.
			if (camera != null ){
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			
			// This path sets no parameters and leaves isPreView as it was; it only rotates the
			// preview and restarts it on the same holder.
			camera = Camera.open(cameraType);
			camera.setDisplayOrientation(90);
			try {
				camera.setPreviewDisplay(m_holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			camera.startPreview();
			break;
		case R.id.photographed_btn_test:
			CThermometerApplication application = (CThermometerApplication)getApplicationContext();
			String deviceCode = application.getpreferenceData();
			// A capture needs both a stored device code and a connected device; otherwise only a
			// toast is shown and the UI stays as it was.
			if (deviceCode==null||deviceCode.equals("")) {
				Toast.makeText(this, getString(R.string.common_code_tem), Toast.LENGTH_SHORT).show();
			}else {
				if (!PineManager.sharedPineManager().isDeviceConnect()) {
					Toast.makeText(this, R.string.common_device_no, Toast.LENGTH_SHORT).show();
				}else {
					// Switches the screen to its saving state; message 0 from the store thread, or
					// an out-of-range reading in getDeviceTemValue, switches it back.
					m_titleTv.setVisibility(View.GONE);
					m_saveLl.setVisibility(View.VISIBLE);
					m_searchLl.setEnabled(false);
					PineManager.sharedPineManager().setDelegate(this);
					PineManager.sharedPineManager().getTempByType(PineInterface.PINE_TEMP_TYPE.PINE_TEMP_TYPE_PEOPLE);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("NewApi")
	void begainPreView(){
		camera = Camera.open(cameraType);
		
		camera.setDisplayOrientation(90);
		WindowManager wm = (WindowManager)CPhotographedActivity.this.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay();
		
		Camera.Parameters parameters = camera.getParameters();
		Log.v("temp", "rate is:" + parameters.getPreviewFrameRate());
		parameters.setPictureFormat(ImageFormat.JPEG);
		parameters.setJpegQuality(50);
		camera.setParameters(parameters);
		try {
			camera.setPreviewDisplay(surfaceView.getHolder());
			camera.startPreview();
			isPreView = true;
		} catch (IOException e) {
			camera.release();
			camera = null;
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs after the first successful autofocus: it sets JPEG, flash off and continuous-picture
	 * focus on the stored parameters, applies rotation through setDispaly, restarts preview and
	 * cancels autofocus.
	 */
	private void initCamera(){
		parameters = camera.getParameters();
		parameters.setPictureFormat(ImageFormat.JPEG);
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		
		setDispaly(parameters,camera);
		camera.startPreview();
		camera.cancelAutoFocus();
	}
	
	private void setDispaly(Camera.Parameters parameters, Camera camera) {
		// FROYO is API 8; from there on the preview is rotated through reflection, while older
		// versions only set the picture rotation in the parameters.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO)
			setDisplayOrientation(camera, 90);
		else
			parameters.setRotation(90);
	}

	/**
	 * Looks up setDisplayOrientation by reflection; any exception is logged and the rotation is
	 * skipped.
	 */
	private void setDisplayOrientation(Camera camera, int degree){
		try {
			Method downPolymorphic;
			downPolymorphic = camera.getClass().getMethod("setDisplayOrientation",	new Class[] { int.class });
			if (downPolymorphic != null)
				downPolymorphic.invoke(camera, new Object[] { degree });
		} catch (Exception e) {
			Log.e("Came_e", "图像出错");
		}
	}
	
	/**
	 * Scales evenly with filtering; the store thread passes 0.4, which turns 1280x720 into
	 * 512x288.
	 */
	Bitmap scaleImage(Bitmap bitmap,float scale){
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(),bitmap.getHeight(), matrix, true);
	}
	
	/**
	 * Decodes in two passes: the first reads only the bounds, which feed calculateInSampleSize
	 * with a 1280x720 target. The second decodes at RGB_565 to halve memory. The frame is turned
	 * 90 degrees for the back camera and 270 for the front; createBitmap shifts the turned bounds
	 * back to the origin, so the pivot does not change the result.
	 */
	Bitmap rotateImage(byte [] data){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		opts.inSampleSize = calculateInSampleSize(opts, 1280, 720);
		opts.inJustDecodeBounds = false;
		
		bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		if (cameraType == BACK_CAMERA){
			matrix.setRotate(90f,120f,130f);
		}else if(cameraType == FORWARD_CAMERA){
			matrix.setRotate(270f,120f,130f);
		}
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		bitmap = null;
		return rotated;
	}
	
	/**
	 * Returns 1 when the image already fits, otherwise the smaller of the rounded height and width
	 * ratios. A 3264x2448 frame gives round(2448/720)=3 and round(3264/1280)=3, so 3; a 1920x1080
	 * frame gives round(1.5)=2 for both, so 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
	        int reqWidth, int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    return inSampleSize;
	}
	
	/**
	 * Recycles any leftover capture, decodes and rotates the new JPEG bytes into bitmap, then
	 * hands off to ImageStoreThread so the stamping and file write run off this callback.
	 */
	private class TakePictureCallBack implements Camera.PictureCallback{
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			if (camera != null && bitmap != null){
				bitmap.recycle();
				bitmap = null;
			}
			bitmap = rotateImage(data);
			new ImageStoreThread().start();
		}
	}
	
	/**
	 * Records the stamp before the picture is taken, because the store thread reads waterMark only
	 * after the capture completes; if the camera is null, it is opened first.
	 */
	void storePhoto(String waterText,int x,int y){
		waterMark.text = waterText;
		waterMark.x = x;
		waterMark.y = y;
		
		if (camera == null)
			begainPreView();
		camera.takePicture(null, null, new TakePictureCallBack());
	}
	
	/**
	 * Runs the slow part of a capture in the background: stamp, scale to 40 percent, then write
	 * under the file manager's small-image path.
	 */
	private class ImageStoreThread extends Thread{
		@Override
		public void run() {
			Log.v("temp.", "Running new thread for store Image");
			String filename;
			DateFormat df = new DateFormat();
			// The name has one-second resolution on a 24-hour clock (kk), so two captures in the
			// same second get the same name and the later file overwrites the earlier one.
			filename = df.format("yyyyMMdd_kkmmss",Calendar.getInstance(Locale.CHINA)) + ".jpg";
			Bitmap marked = imageAddWaterMark(bitmap,waterMark.text,waterMark.x,waterMark.y);
			Bitmap scaled = scaleImage(marked,0.4f);
			boolean stored = storeImageToSmallImagesPath(filename,scaled);
				
			Message msg = new Message();
			msg.obj = 0;
			msg.what = 0;
			// The Handler shows the failure toast only when arg1 is 0.
			msg.arg1 = stored ? 1 : 0;
			if (hander != null)
			hander.sendMessage(msg);
		}
	}
	
	/** Returns false when the image could not be written. */
	boolean storeImageToSmallImagesPath(String strFileName,Bitmap bitmap){
		// Writes the bitmap as JPEG at quality 100 to smallImagePath plus the given name; on a
		// missing path or an I/O error, it logs and returns false.
		FileOutputStream fileout;
		try {
			fileout = new FileOutputStream(FileManager.sharedFileManager().smallImagePath + "/" + strFileName);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileout);

			fileout.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	Bitmap imageAddWaterMark(Bitmap bmp,String text,int x,int y){
		// Draws onto a new ARGB_8888 copy, because the rotated bitmap from createBitmap with a
		// matrix is immutable and a Canvas needs a mutable target.
		Bitmap newb = Bitmap.createBitmap(bmp.getWidth(),bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas( newb );
		cv.drawBitmap(bmp, 0f, 0f, null);
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.DEV_KERN_TEXT_FLAG);
		textPaint.setTextSize(80f);
		Typeface font = Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD);
		textPaint.setTypeface(font);
		textPaint.setColor(getResources().getColor(R.color.blue));
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// Text starts as 80-pixel bold in the blue colour resource; the record manager may then
		// change the paint colour based on current_temprature.
		TemperatureRecordManager.sharedTemperatureRecordManager().personTemperatureColorChange(textPaint, current_temprature);
		
		// The offset depends on display density: exactly 2.0 shifts by (-100, -400), 3.0 or more
		// by (-300, -1000), and anything else leaves it unshifted. An anchor of (540, 1420) at
		// density 3 is drawn at (240, 420) in the captured image's own pixels.
		final float scale = getResources().getDisplayMetrics().density;
		if (scale == 2.0){
			cv.drawText(text, x - 100, y - 400, textPaint);
		}else if (scale >= 3.0){
			cv.drawText(text, x - 300, y - 1000, textPaint);
		}else {
			cv.drawText(text, x, y, textPaint);
		}
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		
		return newb;
	}
	
	/**
	 * 使用SurfaceHolder的回调判断当前SurfaceView的状态并作出相应的处理
	 */
	private class SurfaceCallback implements SurfaceHolder.Callback {
		/**
		 * SurfaceView被第一次创建的时候执行
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			Log.v("phone", "begain phone");
			begainPreView();
		}

		/**
		 * SurfaceView发生变化的时候执行
		 */
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// Preview parameters are applied only after autofocus reports success; a failed focus
			// leaves the parameters from begainPreView in place.
			camera.autoFocus(new Camera.AutoFocusCallback() {
				public void onAutoFocus(boolean success, Camera camera) {
					if (success)
					{
						initCamera();// 实现相机的参数初始化
						camera.cancelAutoFocus();
					}
				}
			});
		}

		/**
		 * SurfaceView被销毁的时候执行
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.v("phone", "end phone");
			// Releases the camera only when preview was started, then clears the fields so
			// begainPreView or storePhoto reopens it.
			if (camera != null && isPreView) {
				camera.stopPreview();
				camera.release();
				camera = null;
				isPreView = false;
			}
		}
	}

	
	@Override
	public void getDeviceTemValue(PINE_TEMP_TYPE tempType, float value, TEM_RESULT result) {
		PineManager.sharedPineManager().getBodyTemShow();
		PineManager.sharedPineManager().unSetDelegate();
		current_temprature = PineManager.sharedPineManager().getBodyTem();
		if (current_temprature > 35 && current_temprature<42.1){
			SharedPreferences preferences = getSharedPreferences("temMode", Context.MODE_PRIVATE);
			int mode = preferences.getInt("mode", 0);
			if (mode == 0) {
				// In Celsius mode, the float is appended as it prints, so 36.5 becomes the text
				// 36.5℃.
				storePhoto(current_temprature + "℃",mark_x,mark_y);
			}else {
				// Only the saved text is converted; current_temprature stays in Celsius, because
				// setTemperatureHint converts it for the digits itself. Example: 36.5 becomes
				// 32 + 36.5 * 9 / 5 = 97.7.
				DecimalFormat decimal = new DecimalFormat("0.0");
				storePhoto(decimal.format(32 + current_temprature * 9 / 5.0f) +"℉",mark_x,mark_y);
			}
			setTemperatureHint(current_temprature);
		}else if (current_temprature <= 35) {
			m_titleTv.setVisibility(View.VISIBLE);
			m_saveLl.setVisibility(View.GONE);
			m_searchLl.setEnabled(true);
			Toast.makeText(this, R.string.tem_low, Toast.LENGTH_SHORT).show();
		}else if(current_temprature >= 42.1){
			m_titleTv.setVisibility(View.VISIBLE);
			m_saveLl.setVisibility(View.GONE);
			m_searchLl.setEnabled(true);
			Toast.makeText(this, R.string.tem_high, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void getDeviceID(String deviceID) {
		
	}

	@Override
	public void getLowVoltageNotice() {
		
	}
	
	/**
	 * setFloatToInt splits the reading into three digit values, which go to the tens, ones and
	 * decimal images in that order; the unit image is set separately.
	 */
	private void setTemperatureHint(float value){
		int [] tempNumber = CBitmapUtilManager.setFloatToInt(this, value);
		CBitmapUtilManager.setNumBitmapShow(0, m_temperatureDecadeImgV, tempNumber[0]);
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureSingleDigitImgV, tempNumber[1]);
		CBitmapUtilManager.setNumBitmapShow(1, m_temperatureDecimalImgV, tempNumber[2]);
		CBitmapUtilManager.setUnitBitmapShow(this, m_temperatureUnitImgV);
	}
}
