/*
 * Builds a settings screen at runtime. showTable turns four label arrays into four TableLayouts
 * stacked in the main LinearLayout, and getView makes one clickable row per label. Each row's
 * click handler chooses its action by comparing the label text with the array entries, opening the
 * QR, guide, record or about screens or starting an update check. Row backgrounds depend on the
 * row's position in its group, and rows in multi-row groups get 1-pixel dividers. A Handler
 * switches the camera flash on and off, and the system back key releases any open camera.
 */
package com.sollemex.rtscanner.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.sollemex.rtscanner.ActivationRecordActivity;
import com.sollemex.rtscanner.ICreateQR;
import com.sollemex.rtscanner.R;
import com.sollemex.rtscanner.RtScannerStartActivity;
import com.sollemex.rtscanner.ScanRecordActivity;
import com.sollemex.rtscanner.aboutus.AboutUS;
import com.sollemex.rtscanner.myqr.iscanner.update.UpdateManager;

public class MainSettingActivity extends Activity {

	private Camera camera;

	/**
	 * Loop counter shared by getTable; because it is a field, it holds 2, the length of the last
	 * group, once showTable finishes.
	 */
	int i;

	private TableLayout tableLayout;

	private LinearLayout.LayoutParams layoutParams;

	private LinearLayout LinearLayout_main;

	ImageButton img_service_btnBack;

	private String loginName;
	private String loginPass;

	/**
	 * Each label is both the displayed text and the dispatch key in getView's click handler, so
	 * renaming one changes both; each array becomes its own table group.
	 */
	private static final String[] MSG_0 = { "生成二维码", };
	private static final String[] MSG_1 = { "引导页面", };
	private static final String[] MSG_2 = { "激活记录", "扫描记录", };
	private static final String[] MSG_3 = { "检查新版本", "关于", };

	 UpdateManager updateManager;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_two);

		// 获得组件
		LinearLayout_main = (LinearLayout) findViewById(R.id.ll_main);
		img_service_btnBack = (ImageButton) findViewById(R.id.img_service_btnBack);

		showTable();

		img_service_btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the intent this screen was started with back to the caller as the result
				// before closing.
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});

	}

	public void showTable() {
		// layoutParams must be set before any getTable call, because each table also uses this
		// same object for its own layout params.
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = 30;
		layoutParams.topMargin = 10;
		LinearLayout_main.addView(getTable(MSG_0), layoutParams);
		LinearLayout_main.addView(getTable(MSG_1), layoutParams);
		LinearLayout_main.addView(getTable(MSG_2), layoutParams);
		LinearLayout_main.addView(getTable(MSG_3), layoutParams);

	}

	public TableLayout getTable(final String[] MSG) {

		// Each call replaces the field with a new table, so every group added by showTable is a
		// separate instance.
		tableLayout = new TableLayout(MainSettingActivity.this);

		tableLayout.setLayoutParams(layoutParams);

		// 设置表格各列占满，某一列拉宽，其他各列平分其它列的宽度
		tableLayout.setStretchAllColumns(true);

		for (i = 0; i < MSG.length; i++) {

			TableRow tableRow = new TableRow(MainSettingActivity.this);
			// Passes the index and the group size so getView can choose top, middle or bottom
			// styling.
			View view = getView(MSG[i], i, MSG.length);
			tableRow.addView(view);

			tableLayout.addView(tableRow);
		}

		return tableLayout;
	}

	public View getView(String msg, int current_Id, int totle_Num) {

		// 进行自定义

		View view;

		LinearLayout dirLayout = new LinearLayout(MainSettingActivity.this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// This full-width, 1-pixel black view sits under each row of a multi-row group and acts as
		// the divider.
		params.height = 1;// 设置线的高度

		dirLayout.setOrientation(LinearLayout.VERTICAL);// 设置总体方向

		View dirLine = new View(MainSettingActivity.this);
		dirLine.setLayoutParams(params);
		dirLine.setBackgroundColor(getResources().getColor(R.color.black));

		view = LayoutInflater.from(this).inflate(R.layout.setting_two_list_item, null);
		view.setBackgroundDrawable(new BitmapDrawable());

        // 更多选项设置
		view.setFocusable(true);
		view.setClickable(true);

		TextView textView = (TextView) (view.findViewById(R.id.tv_list_item));
		textView.setText(msg);
		textView.setTextSize(20);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				
				// Branches compare the label with the arrays in order, so a label repeated across
				// arrays always takes the first matching branch, and a label matching none only
				// shows itself in a toast.
				if (msg.equals(MSG_0[0])) {// 生成二维码

					try {

						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), ICreateQR.class);
						startActivity(intent);
					} catch (Exception ce) {

						// Any exception thrown while starting the QR screen is shown in a long
						// toast instead of ending the activity.
						Toast.makeText(MainSettingActivity.this, "闪光灯异常：" + ce.getLocalizedMessage(), Toast.LENGTH_LONG).show();

					}

				} 
				else if(msg.equals(MSG_1[0])){
					
					Intent intent = new Intent(MainSettingActivity.this, RtScannerStartActivity.class);
					startActivity(intent);
				}
				else if (msg.equals(MSG_2[0])) {// 激活记录

					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), ActivationRecordActivity.class);
					startActivity(intent);

				} else if (msg.equals(MSG_2[1])) {// 扫描记录

					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), ScanRecordActivity.class);
					startActivity(intent);

				} else if (msg.equals(MSG_3[0])) {
					
					// 2、获取最新版本
					updateManager = new UpdateManager(MainSettingActivity.this);
					updateManager.checkUpdate();

				} 
			else if(msg.equals(MSG_3[1])){
				
				//3、关于
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), AboutUS.class);
				startActivity(intent);
				
			}
				else {
					Toast.makeText(MainSettingActivity.this, msg, Toast.LENGTH_LONG).show();

				}

			}

		});

		// Example: MSG_0 has one label, so its row gets default_selector and is returned bare with
		// no divider. MSG_2 has two labels, so index 0 gets list_top_selector and index 1 gets
		// list_bottom_selector with its divider hidden.
		if (totle_Num == 1) {

			view.setBackgroundResource(R.drawable.default_selector);

		} else {

			if (current_Id == 0) {

				view.setBackgroundResource(R.drawable.list_top_selector);

			} else if (current_Id == totle_Num - 1) {

				view.setBackgroundResource(R.drawable.list_bottom_selector);

				
				// 消除最后一条线
				dirLine.setVisibility(View.GONE);

			} else {

				view.setBackgroundResource(R.drawable.list_center_selector);

			}

			dirLayout.addView(view);
			dirLayout.addView(dirLine);
			// Rows in multi-row groups are returned wrapped together with their divider, so the
			// TableRow holds the wrapper, not the inflated item.
			view = dirLayout;

		}

		return view;

	}

	/* 确保相机资源的释放 */
	@Override
	public void onBackPressed() {
		// Only the system back key releases the camera here; the header back button finishes
		// without touching it.
		if (camera != null) {
			camera.release();
		}

		super.onBackPressed();
	}

	private int isOpen = 0;
	// 接收消息，控制闪光灯
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:

				// Message 0 opens the camera into this field and message 1 stops and releases that
				// same instance, so a 1 needs an earlier 0; isOpen records which of the two ran
				// last.
				camera = Camera.open();
				// 打开闪光灯
				Camera.Parameters p = camera.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(p);
				camera.startPreview(); // 开始照明
				isOpen = 1;

				break;
			case 1:
				// 关闭闪光灯
				camera.stopPreview();
				camera.release();
				isOpen = 0;

				break;
			}
		}
	};

	
}
