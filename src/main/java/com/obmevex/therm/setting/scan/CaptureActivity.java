/*
 * Opens the back camera while the screen is in the foreground, shows its preview on a SurfaceView,
 * and tries to read a QR code from every preview frame; the first success closes the camera and
 * finishes with the text. The camera and the surface become ready in either order, so openCamera
 * and surfaceCreated each start the preview only when the other part is already there, tracked by
 * m_hasSurface and a non-null m_camera.
 */
package com.obmevex.therm.setting.scan;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obmevex.therm.CBaseActivity;
import com.obmevex.therm.R;

import java.io.IOException;

/**
 * 扫描二维码
 * Started by CSettingActivity with request code 100. Decodes a QR code from the camera preview
 * and returns its text in the "result" extra with RESULT_OK; back returns RESULT_CANCELED.
 */
public class CaptureActivity extends CBaseActivity implements View.OnClickListener, SurfaceHolder.Callback, Camera.PreviewCallback {
	
	//返回
	private LinearLayout m_backLl = null;
	private Button m_backBtn = null;
	//预览
	private SurfaceView m_previewSv = null;
	
	//相机
	private Camera m_camera = null;
	/**
	 * True between surfaceCreated and surfaceDestroyed; the preview can only be attached to the
	 * surface inside that window.
	 */
	private boolean m_hasSurface = false;
	private QRCodeReader m_reader = new QRCodeReader();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_capture);
		findView();
		setListener();
		SurfaceHolder holder = m_previewSv.getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(this);
	}
	
	// The camera is held only while the screen is in the foreground. Frames arrive once the
	// surface exists and the preview is started on it.
	@Override
	protected void onResume() {
		
		super.onResume();
		openCamera();
	}
	
	@Override
	protected void onPause() {
		
		// The camera is released before the activity pauses so another app can open it; onResume
		// opens it again.
		closeCamera();
		super.onPause();
	}
	
	private void findView(){
		
		this.m_backLl = (LinearLayout)findViewById(R.id.capture_ll_back);
		this.m_backBtn = (Button)findViewById(R.id.capture_btn_back);
		this.m_previewSv = (SurfaceView)findViewById(R.id.preview_view);
	}
	
	private void setListener(){
		
		this.m_backLl.setOnClickListener(this);
		this.m_backBtn.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		
		switch (v.getId()) {
		
			//返回
			case R.id.capture_ll_back:
			case R.id.capture_btn_back:
			{
				setResult(RESULT_CANCELED);
				this.finish();
			}
			break;
			
			default:
			break;
		}
	}
	
	private void openCamera(){
		
		// Camera.open gives null on a device without a back camera, and throws when the camera is
		// in use elsewhere; the screen then stays without preview until back is pressed.
		try {
			m_camera = Camera.open();
		} catch (RuntimeException e) {
			m_camera = null;
			e.printStackTrace();
		}
		if(m_camera == null){
			
			return;
		}
		// Turns only the on-screen preview; the bytes handed to onPreviewFrame keep the sensor's
		// orientation, and decode reads them as they come.
		m_camera.setDisplayOrientation(90);
		m_camera.setPreviewCallback(this);
		if(m_hasSurface){
			
			startPreview();
		}
	}
	
	private void startPreview(){
		
		try {
			m_camera.setPreviewDisplay(m_previewSv.getHolder());
			m_camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void closeCamera(){
		
		if(m_camera != null){
			
			// Callback cleared first so no frame is delivered to a camera that is being released.
			m_camera.setPreviewCallback(null);
			m_camera.stopPreview();
			m_camera.release();
			m_camera = null;
		}
	}
	
	/**
	 * Preview frames come in on the main thread, which opened the camera. Each NV21 frame is
	 * decoded here; the first QR code found ends the screen with its text.
	 */
	public void onPreviewFrame(byte[] data, Camera camera) {
		
		if(m_camera == null || data == null){
			
			return;
		}
		// Size read per frame from the camera, not assumed, so the luminance plane is cut to the
		// real preview size.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if(text == null){
			
			return;
		}
		// Closing before finish stops further frames, so a second decoded frame cannot set the
		// result again.
		closeCamera();
		Intent intent = new Intent();
		intent.putExtra("result", text);
		setResult(RESULT_OK, intent);
		this.finish();
	}
	
	/**
	 * The luminance plane of NV21 is its first width*height bytes. Returns null when the frame
	 * holds no readable QR code.
	 */
	private String decode(byte[] data, int width, int height){
		
		// A frame shorter than its luminance plane, e.g. under 640*480 = 307200 bytes for a
		// 640x480 preview, is skipped rather than read past its end.
		if(data.length < width * height){
			
			return null;
		}
		// The crop is the whole frame, from 0,0 at full width and height, with no horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			return m_reader.decode(bitmap).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Runs on success and failure alike, so the next frame starts from a fresh reader.
			m_reader.reset();
		}
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		
		m_hasSurface = true;
		if(m_camera != null){
			
			startPreview();
		}
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		m_hasSurface = false;
		if(m_camera != null){
			
			m_camera.stopPreview();
		}
	}
}
