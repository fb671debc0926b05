/*
 * Acts as a pass-through splash screen. It immediately starts RtMainActivity with the loginName
 * and loginPass extras it received. It then finishes itself from a background thread after 6000
 * ms, or earlier if the back button is pressed.
 */
package com.sollemex.rtscanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;

public class LogoActivity extends Activity implements Runnable {

    private ImageButton backButton;
    private ProgressBar progressBar;
    private String loginName,loginPass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.logo);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        progressBar = (ProgressBar)findViewById(R.id.pgBar);
        backButton = (ImageButton)findViewById(R.id.btn_back);

        // 获取用户信息
        Intent intInfo = getIntent();
        loginName = intInfo.getStringExtra("loginName");
        loginPass = intInfo.getStringExtra("loginPass");
        Intent intent = new Intent();
        intent.putExtra("loginName", loginName);
        intent.putExtra("loginPass", loginPass);
        // 跳转到主画面
        intent.setClass(LogoActivity.this, RtMainActivity.class);
        startActivity(intent);

        // Runs run() on a new thread, so the sleep does not block the UI.
        new Thread(this).start();
        backButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    public void run() {
        try {
            // Waits 6000 ms = 6 seconds. If the back button already finished the activity, calling
            // finish again has no further effect.
            Thread.sleep(6000);
            // 关闭本界面
            this.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
