/*
 * Camera screen that decodes QR codes from preview frames and hands on the first result.
 * surfaceCreated opens the camera, and onResume opens it again if the surface already exists;
 * onPause releases it. Each frame is passed to ZXing's QRCodeReader. On success, the frame
 * callback is removed, the text is re-encoded, saved as a scan record and passed to a screen
 * chosen by the Tag extra, and then the activity finishes. The torch toggle and the scan-history
 * button are the other two controls.
 */
package com.sollemex.rtscanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sollemex.rtscanner.DataBase.ScannerRecord;
import com.sollemex.rtscanner.DataBase.ScannerRecordDatabaseManager;
import com.sollemex.rtscanner.view.HScreenViewfinderResultPointCallback;
import com.sollemex.rtscanner.view.HScreenViewfinderView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码扫描画面：相机预览帧按二维码解码，结果存入扫描记录，再按打开时的 Tag 交给下一个画面
 */
public class IScannerMainActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener {

	private Camera camera;
	private Camera.Size previewSize;
	private SurfaceHolder holder;
	/**
	 * hasSurface follows the lifetime of the preview surface. torch tracks the flash mode and is
	 * reset whenever the camera is released.
	 */
	private boolean hasSurface, torch;
	private HScreenViewfinderView viewfinderView;
	private final QRCodeReader reader = new QRCodeReader();
	/**
	 * The result-point callback lets the viewfinder draw the candidate points that ZXing finds
	 * while decoding.
	 */
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	private String loginName, loginPass, tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iscanner_main);
		loginName = getIntent().getStringExtra("loginName");
		loginPass = getIntent().getStringExtra("loginPass");
		tag = getIntent().getStringExtra("Tag");
		viewfinderView = (HScreenViewfinderView) findViewById(R.id.viewfind_view);
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new HScreenViewfinderResultPointCallback(viewfinderView));
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 3.0 以前的相机预览需要
		findViewById(R.id.home_bottom_shopping_bn1).setOnClickListener(this);
		findViewById(R.id.home_bottom_shopping_bn).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		// The preview callback is cleared before release so no frames arrive for a released
		// camera. camera is set to null so openCamera can open it again on resume.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
			torch = false;
		}
		super.onPause();
	}

	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		openCamera();
	}

	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}

	// 打开相机，在预览画面上开始取帧
	private void openCamera() {
		// Prevents a second open when both surfaceCreated and onResume call this method.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// The preview size is kept because every frame is decoded with these dimensions.
			previewSize = camera.getParameters().getPreviewSize();
			viewfinderView.setPreviewSize(previewSize.width, previewSize.height);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e("IScannerMainActivity", "相机打开失败", e);
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			// Without a camera this screen has nothing to do, so it closes after the toast.
			finish();
		}
	}

	// 预览帧（YUV420SP）按二维码解码，没找到就等下一帧
	public void onPreviewFrame(byte[] data, Camera cam) {
		String text;
		try {
			// The luminance source covers the full frame with no crop. The Y plane at the start of
			// the YUV frame is read directly as greyscale, so no colour conversion is needed.
			text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, previewSize.width, previewSize.height, 0, 0, previewSize.width, previewSize.height, false))), hints).getText();
		} catch (ReaderException e) {
			// No code was found in this frame, so the next frame tries again. reset in finally
			// clears the reader's state whether decoding succeeded or not.
			return;
		} finally {
			reader.reset();
		}
		// Stops further frames so this result is handled only once while finish is pending.
		cam.setPreviewCallback(null);
		try {
			// 读取方把文字从 ISO-8859-1 转回 GBK，所以存放和传递都用这种形式
			String strQrInfo = new String(text.getBytes("GBK"), "ISO-8859-1");
			save(strQrInfo);
			handOn(text, strQrInfo);
		} catch (Exception e) {
			Log.e("IScannerMainActivity", "扫描结果处理失败", e);
		}
		// The screen closes after a decode whether or not saving and handing on succeeded.
		finish();
	}

	// 存为一条扫描记录，编号接着现有最大编号
	private void save(String strQrInfo) {
		ScannerRecordDatabaseManager manager = new ScannerRecordDatabaseManager(this);
		int id = 0;
		// Reads every returned record to find the largest id. If the query returns nothing, the
		// new record gets id 1.
		for (ScannerRecord record : manager.query("")) {
			id = Math.max(id, record.getId());
		}
		// Timestamp in the device's default time zone, precise to the second.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		manager.insert(new ScannerRecord(id + 1, strQrInfo, time));
	}

	// 按 Tag 交给下一个画面：Buy 购买，new 新申请，update 升级，其余（ac 或先前扫到的文字）扫码激活，没有 Tag 显示结果
	private void handOn(String text, String strQrInfo) throws Exception {
		Intent intent = new Intent();
		intent.putExtra("loginName", loginName);
		intent.putExtra("loginPass", loginPass);
		Class<?> target;
		String qrinfo = strQrInfo;
		if (tag == null) {
			target = IScannerManager.class;
			qrinfo = text;// IScannerManager 照原样显示和分享，不做转换
		} else if (tag.equals("Buy")) {
			target = BuyActivationCode2.class;
		} else if (tag.equals("new")) {
			target = SqNewActivationCode2.class;
		} else if (tag.equals("update")) {
			target = SqUpdateActivationCode.class;
		} else {
			target = IScanQrActivationActivity.class;
			// The Tag itself is re-encoded the same way as the scan text before it is passed on.
			intent.putExtra("Tag", new String(tag.getBytes("GBK"), "ISO-8859-1"));
		}
		intent.putExtra("qrinfo", qrinfo);
		intent.setClass(this, target);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_bottom_shopping_bn1:// 闪光灯开关
			if (camera != null) {
				torch = !torch;
				Camera.Parameters parameters = camera.getParameters();
				// Each tap switches between torch and off. The torch state is forgotten when the
				// camera is released in onPause.
				parameters.setFlashMode(torch ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
			}
			break;
		case R.id.home_bottom_shopping_bn:// 扫描记录
			startActivity(new Intent(this, ScanRecordActivity.class));
			break;
		}
	}
}
