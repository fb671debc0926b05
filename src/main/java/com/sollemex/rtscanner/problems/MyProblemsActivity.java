/*
 * Shows the problems the user named in the "userName" intent extra has reported, fetched from a
 * SOAP web service, and lets each one be shared as text. onCreate starts a worker thread that runs
 * loadData and then posts initUI back to the UI thread, so the list adapter is only attached after
 * loading has finished or failed. loadData calls GetMyProblems, which stores the service's
 * "strInfo" out-parameter in the strInfo field. loadData then parses that field as JSON into one
 * display map per row in problemlist. A long press opens a one-item context menu whose selection
 * builds the share text and passes it to shareMsg.
 */
package com.sollemex.rtscanner.problems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.sollemex.rtscanner.R;
import com.sollemex.rtscanner.webservice.MyAndroidHttpTransport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class MyProblemsActivity extends Activity {
	ListView lv_myproblems;
	ImageButton img_myproblem_btnBack;

	/**
	 * Used both ways: its current value is sent as the "strInfo" request property, and
	 * GetMyProblems overwrites it with the response's "strInfo" property, which is what loadData
	 * parses.
	 */
	private String strInfo = "";
	private String userName = "";

	ProblemInfo pInfo;
	/**
	 * Filled on the worker thread by loadData and handed to the SimpleAdapter in initUI; each
	 * entry is one row's display map.
	 */
	List<Map<String, Object>> problemlist = new ArrayList<Map<String, Object>>();
	Map<String, Object> problemMap = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_probelms);
		lv_myproblems = (ListView) findViewById(R.id.lv_myproblem);
		img_myproblem_btnBack = (ImageButton) findViewById(R.id.img_myproblem_btnBack);
		
		// May be null if the starting intent carries no such extra; it is passed unchanged as the
		// service's "strUser" property.
		userName = getIntent().getStringExtra("userName");
		Log.e("myP", "-------"+userName);
		// initUI must run after loadData and on the UI thread, because it reads problemlist and
		// touches views; runOnUiThread provides both.
		new Thread() { public void run() {
			loadData();
			runOnUiThread(new Runnable() { public void run() { initUI(); } });
		}}.start();

		img_myproblem_btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns the same intent that started this activity, with RESULT_OK.
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info identifies the long-pressed list row, whose title and info TextViews
		// supply the text to share.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		String strTitle = ((TextView) info.targetView
				.findViewById(R.id.tv_myproblem_name)).getText()
				.toString();
		// Title and info are joined with no separator, e.g. "(2).TypeA[unresolved]" followed
		// directly by the description.
		String strText = strTitle
				+ ((TextView) info.targetView
						.findViewById(R.id.tv_myproblem_info))
						.getText().toString();

		// Id 0 is the only item that initUI's context menu listener adds ("Share"); any other id
		// returns false.
		switch (item.getItemId()) {
		case 0:
			shareMsg(this, "MyProblemsActivity", "分享", strText, null);
			closeContextMenu();
			return true;
		}
		return false;
	}

	private void loadData() {
		// The return value is only logged; the rows come from strInfo, which this call sets as a
		// side effect.
		String reply = GetMyProblems(userName);
		Log.e("myP", reply+"-------");
		Log.e("myP", "-------"+strInfo);
		try {
			// Every "[[" is collapsed to "[" before parsing. The text must then be a JSON object
			// whose "ds" value holds an array of row objects.
			String sInfo = strInfo.replace("[[", "[");
			Log.e("myP", "tttttt-------"+sInfo);
			JSONObject json=new JSONObject(sInfo);  
			// getString yields the array as text, which the next line parses again into a
			// JSONArray.
			String result = json.getString("ds");
			Log.e("myP", "--wwwwwwwww--"+result);
			JSONArray arr=new JSONArray(result);  
			// Any missing key or non-numeric "id" throws and lands in the outer catch, ending the
			// loop. Rows added before the failure stay in problemlist, and the rest are skipped.
			for(int i=0;i<arr.length();i++){  
			    //获得JSONObject对象 
				JSONObject row = (JSONObject)arr.get(i);
			    String id = row.getString("id");
			    Log.e("ds", id);
			    
			    String sPer = row.getString("Analyse_Person");
			    Log.e("ds", id+"--"+sPer);
			    
			    
			    pInfo = new ProblemInfo();
				// The server sends "id" as a string, so it is parsed to int here.
				pInfo.id = Integer.valueOf(row.getString("id"));
				pInfo.Problem_ID = row.getString("Problem_ID");
				pInfo.FB_Department = row.getString("FB_Department");
				pInfo.FB_User = row.getString("FB_User");
				pInfo.FB_SubDate = row.getString("FB_SubDate");
				pInfo.FB_CustomerName = row.getString("FB_CustomerName");
				pInfo.FB_CustomerType = row.getString("FB_CustomerType");
				pInfo.FB_DeviceType = row.getString("FB_DeviceType");
				pInfo.FB_SoftVersion = row.getString("FB_SoftVersion");
				pInfo.FB_Province = row.getString("FB_Province");
				pInfo.FB_City = row.getString("FB_City");
				pInfo.FB_ProblemInfo = row.getString("FB_ProblemInfo");
				pInfo.FB_MapCode = row.getString("FB_MapCode");
				pInfo.FB_Coordinate = row.getString("FB_Coordinate");
				pInfo.FB_ProblemAppendix = row.getString("FB_ProblemAppendix");
				pInfo.FB_ProblemType = row.getString("FB_ProblemType");
				pInfo.FB_ContactPerson = row.getString("FB_ContactPerson");
				pInfo.FB_ContactPhone = row.getString("FB_ContactPhone");
				pInfo.FB_ProblemSeverity = row.getString("FB_ProblemSeverity");
				pInfo.FB_RequestProcessingTime = row.getString("FB_RequestProcessingTime");
				pInfo.Analyse_CauseType = row.getString("Analyse_CauseType");
				pInfo.Analyse_ProblemType = row.getString("Analyse_ProblemType");
				pInfo.Analyse_Preliminary = row.getString("Analyse_Preliminary");
				pInfo.Analyse_Verify = row.getString("Analyse_Verify");
				pInfo.Analyse_TreatmentMeasures = row.getString("Analyse_TreatmentMeasures");
				pInfo.Analyse_FixedPosition = row.getString("Analyse_FixedPosition");
				pInfo.Analyse_AppendixInfo = row.getString("Analyse_AppendixInfo");
				pInfo.Analyse_InvolveVersion = row.getString("Analyse_InvolveVersion");
				pInfo.Analyse_ProblemOfGrade = row.getString("Analyse_ProblemOfGrade");
				pInfo.Analyse_DutyDept = row.getString("Analyse_DutyDept");
				pInfo.Analyse_InvolveArea = row.getString("Analyse_InvolveArea");	
				pInfo.Analyse_RequiredTime = row.getString("Analyse_RequiredTime");
				pInfo.Analyse_Person = row.getString("Analyse_Person");
				pInfo.Analyse_Date = row.getString("Analyse_Date");
				pInfo.FB_ReplyDate = row.getString("FB_ReplyDate");
				pInfo.FB_SolveVersion = row.getString("FB_SolveVersion");
				pInfo.FB_ReplyContext = row.getString("FB_ReplyContext");
				pInfo.FB_ReplyState = row.getString("FB_ReplyState");
				pInfo.FB_CloseState = row.getString("FB_CloseState");
				pInfo.FB_RevisionState = row.getString("FB_RevisionState");
				pInfo.FB_Mark = row.getString("FB_Mark");
				pInfo.CurProvince = row.getString("CurProvince");
				pInfo.CurCity = row.getString("CurCity");
				pInfo.CustomerLevel = row.getString("CustomerLevel");				

				// A new map per row keeps each list entry separate even though the problemMap
				// field is reused.
				problemMap = new HashMap<String, Object>();

				// Display numbers start at 1, so the third row (i = 2) is shown as
				// "(3).<type>[...]". The map's "id" holds this number, not the server's id.
				int number =i+1;
				problemMap.put("image", R.drawable.ic_menu_agenda);
				problemMap.put("id", String.valueOf(number));
				problemMap.put("FB_Department", pInfo.FB_Department);
				problemMap.put("FB_SubDate", pInfo.FB_SubDate);
				problemMap.put("FB_DeviceType", pInfo.FB_DeviceType);
				problemMap.put("FB_SoftVersion", pInfo.FB_SoftVersion);
				problemMap.put("FB_Province", pInfo.FB_Province);
				problemMap.put("FB_City", pInfo.FB_City);
				
				// An empty reply date marks the problem as unanswered. It is tagged "[未解决]"
				// (unresolved) and shows only its description. Otherwise the reply state is shown
				// in brackets and the reply text, solving version and reply time are appended on
				// indented lines.
				if(pInfo.FB_ReplyDate.equals("")){
					problemMap.put("FB_ProblemInfo", pInfo.FB_ProblemInfo);
					problemMap.put("FB_ProblemType",
							"("+String.valueOf(number)+")."+pInfo.FB_ProblemType+"[未解决]");
				}else{
					problemMap.put("FB_ProblemType",
							"("+String.valueOf(number)+")."+pInfo.FB_ProblemType+"["+pInfo.FB_ReplyState+"]");
					problemMap.put("FB_ProblemInfo", pInfo.FB_ProblemInfo+
							"\r\n\t回复内容："+
							pInfo.FB_ReplyContext+
							"\r\n\t解决版本："+
							pInfo.FB_SolveVersion+
							"\r\n\t回复时间:"+
							pInfo.FB_ReplyDate);	
				}
				problemMap.put("FB_ProblemSeverity", pInfo.FB_ProblemSeverity);
				problemMap.put("FB_RequestProcessingTime",
						pInfo.FB_RequestProcessingTime);
				problemMap.put("FB_Coordinate", pInfo.FB_Coordinate);

				problemMap.put("FB_ReplyState", pInfo.FB_ReplyState);
				problemMap.put("FB_ReplyContext", pInfo.FB_ReplyContext);
				problemMap.put("FB_SolveVersion", pInfo.FB_SolveVersion);
				problemMap.put("FB_ReplyDate", pInfo.FB_ReplyDate);

				// Only "image", "FB_ProblemType" and "FB_ProblemInfo" are shown by the adapter;
				// the other keys are carried along but not bound to any view.
				problemlist.add(problemMap);
			}  
		} catch (Exception ce) {
			// Parse failures are only printed, so the list shows whatever rows were built before
			// the exception, possibly none.
			ce.printStackTrace();
		}	

	}

	private void initUI() {
		lv_myproblems.clearDisappearingChildren();
		// Binds the three map keys, in order, to the row's icon, name and info views in the
		// lv_myproblems layout.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, problemlist,
				R.layout.lv_myproblems, new String[] { "image",
						"FB_ProblemType", "FB_ProblemInfo" }, new int[] {
						R.id.iv_myproblem_icon, R.id.tv_myproblem_name,
						R.id.tv_myproblem_info });
		lv_myproblems.setAdapter(listItemAdapter);
		
		lv_myproblems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		
		// Adds the single "Share" item with id 0, which onContextItemSelected handles.
		lv_myproblems.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					public void onCreateContextMenu(ContextMenu menu,
							View v, ContextMenu.ContextMenuInfo menuInfo) {
						menu.setHeaderTitle("请选择");

						menu.add(Menu.NONE, 0, Menu.NONE, "分享");

					}
				});
	}
	
	private static String URL = "http://www.service.example/feedback/WebServiceForMoblie.asmx";
	private static final String NAMESPACE = "http://service.example/";
	private final static String METHOD_NAME = "GetMyProblems";
	static private SoapObject detail = null;
	private static String SOAP_ACTION = "http://service.example/GetMyProblems";
	/**
	 * Returns the "GetMyProblemsResult" text, or an exception message on failure. It also updates
	 * strInfo and the static detail from the response. If the body is null or the empty
	 * "anyType{}" form, it returns "" and leaves strInfo unchanged.
	 */
	private String GetMyProblems(String strUser) {
		String result = "";
		try {
			Log.e("Login","SoapObject 开始...");
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			Log.e("GetMyProblems", "用户名："+strUser);
			rpc.addProperty("strUser", strUser);//用户名			
			
			// Sends the field's current value, which is "" on the first call.
			rpc.addProperty("strInfo", strInfo);
			Log.e("GetMyProblems", "用户名："+strUser);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11 );
				
			envelope.bodyOut = rpc;
			
			// dotNet selects the .NET-style encoding that ksoap2 uses for ASMX services.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);

	        new MarshalBase64().register(envelope);
			
				
			
			// Passed to MyAndroidHttpTransport together with the service URL.
			int timeout = 30000;
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(URL, timeout);
			ht.debug = true;
			Log.e("GetMyProblems", " net");
			
			try {
				// Any exception from the call, or from casting bodyIn to SoapObject, returns its
				// message immediately, leaving strInfo untouched.
				ht.call(SOAP_ACTION, envelope);
				Log.e("GetMyProblems", " call");
				detail = (SoapObject)envelope.bodyIn;		
			} catch (Exception ce) {
				ce.printStackTrace();	
				Log.e("GetMyProblems"," call："+ce.getMessage());
				return ce.getMessage();
			}
			Log.e("GetMyProblems", " object");
			// ksoap2 renders an empty SoapObject as "anyType{}", so such a reply is treated like
			// no reply.
			if (detail != null && !detail.toString().equals("anyType{}")){
				Log.e("GetMyProblems", detail.toString());
				int icount = detail.getPropertyCount();
				result = detail.getProperty("GetMyProblemsResult").toString();
				
				// This out-parameter carries the JSON that loadData parses.
				strInfo = detail.getProperty("strInfo").toString();
				
				Log.e("GetMyProblems", "返回数："+icount+" "+strInfo);
			}	
			
			Log.e("GetMyProblems", result);

		}catch (Exception e) {
			Log.e("GetMyProblems","错误："+e.getMessage());
			result = e.getMessage();
		}
		return result;
	}


	/**
	 * Opens the system chooser titled activityTitle for an ACTION_SEND intent with msgTitle as
	 * subject and msgText as body. An image is attached only when imgPath names an existing
	 * regular file.
	 */
	public static void shareMsg(Context context,
			String activityTitle, String msgTitle, String msgText,
			String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// A null or empty path means text-only sharing. A non-empty path that is not an existing
		// file leaves the intent with no MIME type.
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain");
		} else {
			File f = new File(imgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/png");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		// NEW_TASK lets the chooser start even when the context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, activityTitle));
	}
}
