/*
 * Lists activation records in a ListView and lets the user open, delete or clear them. onCreate
 * creates the manager and calls LoadShow, which rebuilds the adapter and registers the row-click
 * handler and the context menu. A row's id moves from its tv_id text into the id field when a menu
 * item is picked, and the confirm dialog reads that field later. Delete reloads the list; clear
 * finishes the activity with RESULT_OK.
 */
package com.sollemex.rtscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.sollemex.rtscanner.DataBase.ActivationRecord;
import com.sollemex.rtscanner.DataBase.ActivationRecordDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivationRecordActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is swallowed. LoadShow must run after the manager is created
		// because it queries through it.
		try {
			setContentView(R.layout.activationrecord_item);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			btnBack = (ImageButton) findViewById(R.id.img_activationrecord_btnBack);
			
			activationRecordDatabaseManager = new ActivationRecordDatabaseManager(this);
			LoadShow();
			btnBack.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	            	ActivationRecordActivity.this.setResult(RESULT_OK,ActivationRecordActivity.this.getIntent());
	            	ActivationRecordActivity.this.finish();
	            }
	        });
		} catch (Exception e) {
		}
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// targetView is the long-pressed row, so its tv_id text is the record id that LoadShow
		// bound there.
		AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		TextView tv_id = (TextView) menuinfo.targetView
				.findViewById(R.id.tv_id);
		//TextView的getText()必须转化为String
		String strId = tv_id.getText().toString();
		// An empty id leaves the field holding the previous selection.
		if (!TextUtils.isEmpty(strId)) {
			id = Integer.parseInt(strId);
		}
		boolean handled = false;
		switch (item.getItemId()) {
			case Menu.FIRST:
				try
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivationRecordActivity.this);
					builder.setTitle("系统提示：");
					builder.setMessage("确定要删除吗？");
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {
							Log.e("delete",String.valueOf(id));
							// Reads the id field when the button is pressed, not when the menu was
							// opened.
							activationRecord=new ActivationRecord(id);
							// A count above zero counts as success; the list is reloaded either
							// way.
							if (activationRecordDatabaseManager.delete(activationRecord)>0) {
								Toast.makeText(ActivationRecordActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ActivationRecordActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
							}
							LoadShow();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					    @Override
						public void onClick(DialogInterface dialog, int which) {
					    }
					});
					builder.create().show();
					// The method returns as soon as the dialog is shown, before the user confirms.
					handled = true;
					
				    
				}catch(Exception e){
					e.printStackTrace();
					handled = false;
				}
				
				break;
			case Menu.FIRST + 1:
				try
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivationRecordActivity.this);
					builder.setTitle("系统提示：");
					builder.setMessage("确定要清空记录吗？");
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {
						Log.e("clearTable","清空信息");	
							try {
								// A positive count counts as success. The activity then finishes
								// whatever the count, while an exception skips both the toast and
								// finish.
								if(activationRecordDatabaseManager.clearTable()>0){
									Toast.makeText(ActivationRecordActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(ActivationRecordActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
							}
								ActivationRecordActivity.this.setResult(RESULT_OK,ActivationRecordActivity.this.getIntent());
				            	ActivationRecordActivity.this.finish();
							} catch (Exception ce) {
								
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					    @Override
						public void onClick(DialogInterface dialog, int which) {
					    }
					});
					builder.create().show();
					handled = true;
				}catch(Exception e){
					e.printStackTrace();
					handled = false;
					// Leaves the switch here, skipping closeContextMenu.
					break;
				}
				
				closeContextMenu();
				handled = true;
				break;
			default:
			// Unknown items return false so other handlers may take them.
			break;
		}
		return handled;
	}

	
	/**
	 * 数据显示到ListView
	 */
	private void LoadShow() {
		try {
			list=(ListView)findViewById(R.id.lstView);
			data=new ArrayList<Map<String,Object>>();
			// Builds one map per record returned for an empty filter.
			lists=activationRecordDatabaseManager.query("");
			for (ActivationRecord al : lists) {
				Log.e("query", "序列号："+al.getSerialNamber());
				Map<String, Object> item=new HashMap<String, Object>();
				item.put("序号", al.getId());
				item.put("序列号", al.getSerialNamber());
				item.put("激活版本", al.getActivationVersion());
				item.put("激活码", al.getActivationCode());
				item.put("账号",al.getLogin_username());
				item.put("密码", al.getLogin_password());
				item.put("激活时间", al.getActivationTime());
				data.add(item);
			}
			// Only the values from getId, getSerialNamber and getActivationTime are bound to row
			// views; the other map entries are not displayed.
			SimpleAdapter adapter=new SimpleAdapter(this, data, R.layout.activation_row, new String[]{"序号","序列号","激活时间"}, new int[]{R.id.tv_id,R.id.tv_serial,R.id.tv_activationtime});
			list.setAdapter(adapter);
			list.setItemsCanFocus(true);
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long rowid) {
					// The row's tv_id text becomes the "uid" extra that ActivationInfoActivity
					// queries by.
					String strId = ((TextView) view.findViewById(R.id.tv_id)).getText().toString();
					Intent intent = new Intent();
					intent.putExtra("uid", strId);
					intent.setClass(getApplicationContext(),
							ActivationInfoActivity.class);
					startActivity(intent);
				}
			});
			list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
					menu.setHeaderTitle("请选择操作");
					// Menu.FIRST and Menu.FIRST + 1 are the two cases onContextItemSelected
					// handles.
					menu.add(0, Menu.FIRST, 0,"删除");
					menu.add(0, Menu.FIRST + 1, 1,"清空");
				}
			});
		} catch (Exception ce) {
			Log.e("query", "检索异常："+ce.getMessage());
		}
	}
	private ListView list;
	private List<Map<String, Object>> data;
	private ImageButton btnBack;
	/**
	 * Record id of the last long-pressed row, kept until the delete dialog is confirmed.
	 */
	private  int id;
	private int i;
	
	private ActivationRecord activationRecord;
	/**
	 * Static and replaced on every LoadShow.
	 */
	public static List<ActivationRecord> lists;
	private ActivationRecordDatabaseManager activationRecordDatabaseManager;
}
