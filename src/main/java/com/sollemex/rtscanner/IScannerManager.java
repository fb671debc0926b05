/*
 * Shows the outcome of a scanned code passed in the "qrinfo" extra. When that text contains both
 * VERSION and SERIAL, it is treated as an activation code: version and serial are cut out with
 * UtilString.spitString, and the success string is shown with the serial. Otherwise the fail
 * string is shown with the raw text. Web links, emails and phone numbers in the message become
 * tappable, and one options item shares the raw text through the system chooser.
 */
package com.sollemex.rtscanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sollemex.rtscanner.util.UtilString;

public final class IScannerManager extends Activity
{
	private TextView txtActivationMessage, txtActivationResult;
	private String StrSeril, StrVersion;
	private String strQrInfo;
	private String strQrFormat;
	private String strUserName;
	private String strPassword;
	private String strActivationResult;
	private ImageButton btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iscanmanager);

		// Fade in and fade out
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

		try
		{
			Log.e("IScannerManager", "start...");
			txtActivationMessage = (TextView) findViewById(R.id.txt_ActivationMessage);
			txtActivationResult = (TextView) findViewById(R.id.txt_ActivationResult);
			btnBack = (ImageButton) findViewById(R.id.img_iscanmanager_btnBack);
			strQrInfo = getIntent().getStringExtra("qrinfo");
			// The back listener is set before the text is examined, so it still works when a
			// missing extra makes contains throw and the rest of the setup is skipped.
			btnBack.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					setResult(RESULT_OK, getIntent());
					finish();
				}
			});
			// Both markers must appear; either one alone counts as a failed activation.
			if (strQrInfo.contains("VERSION") && strQrInfo.contains("SERIAL"))
			{

				StrVersion = UtilString.spitString(strQrInfo, ":", "-");
				StrSeril = UtilString.spitString(strQrInfo, "", ":");
				Log.e("序列号", StrSeril);
				Log.e("激活版本", StrVersion);
				strActivationResult = getResources().getString(
						R.string.activation_success);
				txtActivationMessage.setText("您的激活码是：" + "\n" + StrSeril);
			} else
			{

				strActivationResult = getResources().getString(
						R.string.activation_fail);
				txtActivationMessage.setText("扫描结果是：" + "\n" + strQrInfo);

			}

			txtActivationResult.setText(strActivationResult);
			Linkify.addLinks(txtActivationMessage, Linkify.WEB_URLS
					| Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

		} catch (Exception ce)
		{
			ce.printStackTrace();
			Log.e("IScannerManager", ce.getLocalizedMessage());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Id 0 is the value onOptionsItemSelected matches to start sharing.
		menu.add(Menu.NONE, 0, 0, "分享");

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 0:
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			intent.putExtra(Intent.EXTRA_TEXT, strQrInfo);
			startActivity(Intent.createChooser(intent, getTitle()));
			return true;
		}
		}
		// Any other id is reported as not handled here.
		return false;
	}
}
