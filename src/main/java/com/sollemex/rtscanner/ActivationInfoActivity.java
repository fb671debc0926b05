/*
 * Shows the details of one activation record whose id arrives as the "uid" intent extra, as
 * ActivationRecordActivity sends it. onCreate binds the text views, queries
 * ActivationRecordDatabaseManager for that id and copies each returned record's fields into the
 * views. It then sets the back button to finish with RESULT_OK.
 */
package com.sollemex.rtscanner;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sollemex.rtscanner.DataBase.ActivationRecord;
import com.sollemex.rtscanner.DataBase.ActivationRecordDatabaseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivationInfoActivity extends Activity{
	private ActivationRecord activationRecord;
	/**
	 * Static, so all instances share it and every onCreate query replaces it.
	 */
	public static List<ActivationRecord> lists;
	private TextView tv_id;
	private TextView tv_serialnumber;
	private TextView tv_activationversion;
	private TextView tv_activationcode;
	private TextView tv_cardid;
	private TextView tv_cardpwd;
	private TextView tv_customerName;
	private TextView tv_mobliePhone;
	private TextView tv_loginName;
	private TextView tv_activationtime;
	private ActivationRecordDatabaseManager activationRecordDatabaseManager;
	private String strId;
	private ImageButton imgBtnBack;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activation_info);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		activationRecordDatabaseManager=new ActivationRecordDatabaseManager(this);
		// Null when the activity is started without the extra; the value is passed unchanged to
		// the query.
		strId = getIntent().getStringExtra("uid");
		tv_id=(TextView)findViewById(R.id.tv_show_activationid);
		tv_serialnumber=(TextView)findViewById(R.id.tv_show_serialnumber);
		tv_activationversion=(TextView)findViewById(R.id.tv_show_activationversion);
		tv_activationcode=(TextView)findViewById(R.id.tv_show_activationcode);
		tv_cardid = (TextView)findViewById(R.id.tv_show_activationcardid);
		tv_cardpwd = (TextView)findViewById(R.id.tv_show_activationcardpwd);
		tv_customerName = (TextView)findViewById(R.id.tv_show_activationcustomerName);
		tv_mobliePhone = (TextView)findViewById(R.id.tv_show_activationmobliePhone);
		tv_loginName = (TextView)findViewById(R.id.tv_show_activationloginName);
		tv_activationtime= (TextView)findViewById(R.id.tv_show_activationtime);
		// The id is shown even when the query returns nothing or throws.
		tv_id.setText(strId);
		try {
			data=new ArrayList<Map<String,Object>>();
			lists=activationRecordDatabaseManager.query(strId);
			// Every record writes to the same views, so with several matches the last one is
			// shown; with none, the views keep their layout text.
			for (ActivationRecord al : lists) {
				Log.e("query", "序列号："+al.getSerialNamber()+"888"+al.getCardId());
				tv_serialnumber.setText(al.getSerialNamber());
				tv_activationversion.setText(al.getActivationVersion());
				tv_activationcode.setText(al.getActivationCode());
				tv_cardid.setText(al.getCardId());
				tv_cardpwd.setText(al.getCardPass());
				tv_customerName.setText(al.getCustomerName());
				tv_mobliePhone.setText(al.getMobliePhone());
				tv_loginName.setText(al.getLogin_username());
				tv_activationtime.setText(al.getActivationTime());
			}
		} catch (Exception ce) {
			ce.printStackTrace();
			return;
		}
		
       
		imgBtnBack = (ImageButton) findViewById(R.id.img_activationInfo_btnBack);
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Hands the caller back its own starting intent together with RESULT_OK.
            	ActivationInfoActivity.this.setResult(RESULT_OK,ActivationInfoActivity.this.getIntent());
            	ActivationInfoActivity.this.finish();
            }
        });
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	

	private List<Map<String, Object>> data;
}
