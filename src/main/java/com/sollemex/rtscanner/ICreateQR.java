/*
 * Screen that turns typed text into a QR code. The create button rejects empty input with a toast.
 * Otherwise it encodes the text with ZXing at 300 by 300 pixels and shows the bitmap, and an
 * encoding failure is reported in a toast instead. The back button just closes the screen.
 */
package com.sollemex.rtscanner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 生成二维码：把输入的内容编码成二维码图片显示出来
 */
public class ICreateQR extends Activity {

	// 二维码图片的边长（像素）
	private static final int QR_SIZE = 300;

	private ImageButton btnBack;
	private EditText eTxtQRContent;
	private Button btnCreateQR;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after the content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qrcode);

		btnBack = (ImageButton) findViewById(R.id.img_Qrcode_change_btnBack);
		eTxtQRContent = (EditText) findViewById(R.id.eTxtQRContent);
		btnCreateQR = (Button) findViewById(R.id.btnCreateQR);
		imageView = (ImageView) findViewById(R.id.imageView);

		// 返回
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 生成二维码
		btnCreateQR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = eTxtQRContent.getText().toString();
				// TextUtils.isEmpty treats both null and the empty string as empty. Text made only
				// of spaces still gets encoded.
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(ICreateQR.this, R.string.input_qr_context, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					imageView.setImageBitmap(createQRImage(content));
				} catch (WriterException e) {
					Toast.makeText(ICreateQR.this, "二维码生成失败：" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 把文字编码成二维码位图（UTF-8，中文也能识别）
	 */
	private Bitmap createQRImage(String content) throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Width and height are requested in pixels. The UTF-8 character set hint makes non-ASCII
		// text, such as Chinese, encode as UTF-8 bytes.
		BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
		int[] pixels = new int[QR_SIZE * QR_SIZE];
		for (int y = 0; y < QR_SIZE; y++) {
			for (int x = 0; x < QR_SIZE; x++) {
				// Pixels are stored row by row, so the pixel at (x, y) goes to index y * 300 + x;
				// for example, (5, 2) is index 605. Set modules become black and the rest white.
				pixels[y * QR_SIZE + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
		return bitmap;
	}
}
