package com.sollemex.rtscanner.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 用于处理点击信息通知后的活动
 */

public class ShowMessage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
        // The flag is always true, so every opening of this screen starts MessageService2, which
        // then polls and posts again.
        boolean ismessagepush=true;
        if(ismessagepush)
        {
        	Intent intent=new Intent(ShowMessage.this,MessageService2.class);
        	startService(intent);
        }
		
	}
}
