package com.sollemex.rtscanner.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollemex.rtscanner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyTypeInfoActivity extends Activity {
	private List<Map<String, Object>> data;
	private listViewAdapter adapter;
	private ListView listView;
	private int pageSize = 10;// 点击加载一次页面长度
	private TextView moreTextView;
	private ImageButton img_nearinfo_btnBack;
	private LinearLayout loadProgressBar;
	private final int pageType = 1;
	private String strUrl = "";
	private String loc = "";
	private String lat = "";
	private String keyWord = "";
	private String key = "";
	private Button btn_nearby_down;
	private Button btn_nearby_end;
	private Button btn_nearby_home;
	private Button btn_nearby_up;
	private int iPage = 1;
	private int iTotal = 0;
	private int iPageCount = 0;// 请求总页数
	private int pagesize = 20;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_list_page);
		img_nearinfo_btnBack=(ImageButton) findViewById(R.id.img_nearinfo_btnBack);
		Intent intent = getIntent();
		loc = intent.getStringExtra("loc");
		lat = intent.getStringExtra("lat");
		// keyWord goes only into URLs, so it is kept encoded.
		keyWord = Uri.encode(intent.getStringExtra("keyWord"));
		key = intent.getStringExtra("key");
		// This first request carries no page parameter. The page buttons and the "more" footer
		// rebuild the URL with "&page=".
		strUrl = "http://api.map.baidu.com/telematics/v3/local?location=" + loc
				+ "," + lat + "&" + "keyWord=" + keyWord + "&output=json&ak="
				+ key;
		listView = (ListView) findViewById(R.id.lv_id);
		// The first page is fetched on a worker thread, as the platform refuses network on the main
		// thread; the adapter is set on the main thread once data is filled.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 设定数据源
				data = initValue(1, 20);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 设定适配器
						adapter = new listViewAdapter();
						listView.setAdapter(adapter);
					}
				});
			}
		}).start();
		listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("请选择");
				menu.add(0, 0, 0, "分享");
			}
		});
		img_nearinfo_btnBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Returns the intent this activity was started with, unchanged, as the result.
				setResult(RESULT_OK, getIntent()); 
				finish();
				
			}});
	
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean flag = false;
		// The menu info belongs to the row that was long-pressed. The shared text is that row's
		// title text followed by its location text.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		TextView tv = (TextView) menuInfo.targetView.findViewById(R.id.tv_near_id);
		String strId = tv.getText().toString();
		TextView tv_title = (TextView) menuInfo.targetView.findViewById(R.id.tv_near_postion);
		String strTitle = tv_title.getText().toString();
		String stuMsg = strId + strTitle;
		
		// Returns true only when the share chooser started without throwing.
		switch (item.getItemId()) {
		case 0:
			// 分享
			try {
				shareMsg(this, "NearbyTypeInfoActivity", "分享", stuMsg, null);
				flag = true;
			} catch (Exception e) {
				flag = false;
				break;
			}
			closeContextMenu();
			break;
		
		}
		return flag;

	}

	private Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Runs on the main thread, which owns the ListView and data. Puts the rows the
				// worker just loaded (msg.obj) in place of the old ones and shows all of them.
				listView.clearAnimation();
				data.clear();
				data.addAll((List<Map<String, Object>>) msg.obj);
				adapter.count = data.size(); // 改变适配器的count
				adapter.notifyDataSetChanged(); // 更新数据源
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Shows every row after a "more" load, which may have added fewer than pageSize.
				// The footer swaps back from the progress bar to the text.
				adapter.count = data.size(); // 改变适配器的count
				adapter.notifyDataSetChanged(); // 更新数据源
				moreTextView.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Fetches on the calling worker thread, then appends the newly fetched rows to data without
	 * clearing it, on the main thread that reads data. start is only logged.
	 */
	private void chageListView(int start, int end) {
		Log.e("next", start + "--" + end);
		final List<Map<String, Object>> pageData = initValue(start, end);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Iterator<Map<String, Object>> item = pageData.iterator();
				while (item.hasNext()) {
					data.add(item.next());
				}
			}
		});
	}

	private void addPageDown() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.near_list_page_down, null);
		btn_nearby_home = (Button) view.findViewById(R.id.btn_nearby_home);
		btn_nearby_up = (Button) view.findViewById(R.id.btn_nearby_up);
		btn_nearby_down = (Button) view.findViewById(R.id.btn_nearby_down);
		btn_nearby_end = (Button) view.findViewById(R.id.btn_nearby_end);
		btn_nearby_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						iPage = 1;
						NearbyInfoActivity.page = iPage;
						strUrl = "http://api.map.baidu.com/telematics/v3/local?location="
								+ loc
								+ ","
								+ lat
								+ "&"
								+ "keyWord="
								+ keyWord
								+ "&output=json&ak="
								+ key + "&page=" + iPage;
						// Every page button follows the same order. Rebuild strUrl with the new
						// page, fetch, then resize pagesize. The rows then go to pageHandler, which
						// puts them in data and redraws on the main thread.
						List<Map<String, Object>> pageData = initValue(1, pagesize);
						// A short page shrinks pagesize to the row count. For example, 7 rows when
						// 10 were expected sets pagesize to 7. A full page, or none (a failed
						// fetch), sets it to 10, so the next initValue call never divides by 0.
						if (pageData.size() < pagesize && pageData.size() > 0) {
							pagesize = pageData.size();
						} else {
							pagesize = 10;
						}

						Message mes = pageHandler.obtainMessage(1, pageData); // 生成消息
						pageHandler.sendMessage(mes); // 发送消息
					}
				}).start();
			}

		});
		btn_nearby_up.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// Keeps iPage at 1 or more. Page 1 stays on page 1.
						if (iPage <= 0) {
							iPage = 1;
						} else {
							if (iPage == 1) {
								iPage = 1;
							} else {
								iPage = iPage - 1;
							}
							
						}
						// The row counter starts after the pages before iPage. For example, page
						// 2 with pagesize 10 numbers rows from 11.
						NearbyInfoActivity.page = (iPage - 1) * pagesize + 1;
						strUrl = "http://api.map.baidu.com/telematics/v3/local?location="
								+ loc
								+ ","
								+ lat
								+ "&"
								+ "keyWord="
								+ keyWord
								+ "&output=json&ak="
								+ key + "&page=" + iPage;
						List<Map<String, Object>> pageData = initValue(1, pagesize);
						if (pageData.size() < pagesize && pageData.size() > 0) {
							pagesize = pageData.size();
						} else {
							pagesize = 10;
						}

						Message mes = pageHandler.obtainMessage(1, pageData); // 生成消息
						pageHandler.sendMessage(mes); // 发送消息
					}
				}).start();
			}

		});
		btn_nearby_down.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						iPage = iPage + 1;

						Log.e("ii", iPage + "-----" + iPageCount);
						// Clamps to the page count from the last fetch. For example, going down
						// from page 3 when iPageCount is 3 stays on 3. If iPageCount is still 0,
						// iPage becomes 0.
						if (iPageCount >= iPage) {
							iPage = iPage;
						} else {
							iPage = iPageCount;
						}
						NearbyInfoActivity.page = (iPage - 1) * pagesize + 1;

						strUrl = "http://api.map.baidu.com/telematics/v3/local?location="
								+ loc
								+ ","
								+ lat
								+ "&"
								+ "keyWord="
								+ keyWord
								+ "&output=json&ak="
								+ key + "&page=" + iPage;
						List<Map<String, Object>> pageData = initValue(1, pagesize);
						if (pageData.size() < pagesize && pageData.size() > 0) {
							pagesize = pageData.size();
						} else {
							pagesize = 10;
						}

						Message mes = pageHandler.obtainMessage(1, pageData); // 生成消息
						pageHandler.sendMessage(mes); // 发送消息
					}
				}).start();

			}
		});
		btn_nearby_end.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Jumps to the last page counted by the most recent initValue call.
						iPage = iPageCount;
						strUrl = "http://api.map.baidu.com/telematics/v3/local?location="
								+ loc
								+ ","
								+ lat
								+ "&"
								+ "keyWord="
								+ keyWord
								+ "&output=json&ak="
								+ key + "&page=" + iPage;
						NearbyInfoActivity.page = (iPage - 1) * pagesize + 1;
						List<Map<String, Object>> pageData = initValue(1, pagesize);

						Log.e("end", pageData.size() + "---");
						if (pageData.size() < pagesize && pageData.size() > 0) {
							pagesize = pageData.size();
						} else {
							pagesize = 10;
						}
						Message mes = pageHandler.obtainMessage(1, pageData); // 生成消息
						pageHandler.sendMessage(mes); // 发送消息
					}
				}).start();

			}
		});
		listView.addFooterView(view);

	}

	private void addPageMore() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.near_list_page_load, null);
		moreTextView = (TextView) view.findViewById(R.id.more_id);
		loadProgressBar = (LinearLayout) view.findViewById(R.id.load_id);
		// 为textview添加点击监听
		moreTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击后，textview隐藏，progressbar显示
				moreTextView.setVisibility(View.GONE);
				loadProgressBar.setVisibility(View.VISIBLE);

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// 线程休眠3秒
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// 改变adapter内容: the page after the one last fetched
						iPage = iPage + 1;
						strUrl = "http://api.map.baidu.com/telematics/v3/local?location=" + loc
								+ "," + lat + "&" + "keyWord=" + keyWord + "&output=json&ak="
								+ key + "&page=" + iPage;
						chageListView(data.size(), pageSize);
						// 生成消息，发送
						Message mes = handler.obtainMessage(1); // 生成消息
						handler.sendMessage(mes); // 发送消息
					}
				}).start();
			}
		});

		listView.addFooterView(view); // 最后添加进ListView
	}

	private class listViewAdapter extends BaseAdapter {

		/**
		 * Fixed when the adapter is constructed, so data must already be filled. onCreate's worker
		 * assigns data before the adapter is created. After that, only the handlers change count.
		 * It must not exceed data.size(), or getView indexes past the end.
		 */
		int count = data.size(); // 表示ListView的长度

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(NearbyTypeInfoActivity.this).inflate(
					R.layout.near_list_page_item, null);
			TextView tv = (TextView) v.findViewById(R.id.tv_near_id);
			TextView tv_title = (TextView) v.findViewById(R.id.tv_near_title_id);
			TextView tv_postion = (TextView) v.findViewById(R.id.tv_near_postion);
			tv.setText(data.get(position).get("title").toString()); // 为textview填充内容
			tv_title.setText(data.get(position).get("text").toString()); // 为textview填充内容
			tv_postion.setText(data.get(position).get("postion").toString()); // 为textview填充内容

			return v;
		}

	}

	/**
	 * Fetches strUrl and turns the JSON into rows keyed "title", "text" and "postion", the three
	 * keys getView reads. Only end is used: it divides the total into a page count, so end must
	 * not be 0. With 0 the division throws, the catch swallows it, and the list comes back with no
	 * rows.
	 */
	public List<Map<String, Object>> initValue(int start, int end) {

		List<Map<String, Object>> posList = new ArrayList<Map<String, Object>>();
		try {
			// A non-200 reply comes back as "". The JSONObject constructor then throws, the catch
			// swallows it, and the result is an empty list.
			String strNearInfo = requestByHttpGet(strUrl);
			JSONObject jsonObject = new JSONObject(strNearInfo);
			String status = jsonObject.getString("status");
			Log.e("asa", "status:" + status);
			// Any status other than "Success" yields one placeholder row, so the list still has
			// something to show.
			if (status.equals("Success")) {
				String total = jsonObject.getString("total");
				iTotal = Integer.valueOf(total);
				// Ceiling division. For example, total 45 with end 20 gives 45 % 20 = 5 > 0, so 45
				// / 20 + 1 = 3 pages. Total 40 gives exactly 2.
				if (iTotal % end > 0) {
					iPageCount = iTotal / end + 1;
				} else {
					iPageCount = iTotal / end;
				}

				String pointList = jsonObject.getString("pointList");
				Log.e("pointList", total + "--iPageSize--" + iPageCount);
				// pointList is re-wrapped under "results" so it can be read back as a JSONArray.
				String strpointLists = "{\"results\":" + pointList + "}";
				JSONObject resultsJson = new JSONObject(strpointLists);
				JSONArray pathList = resultsJson.getJSONArray("results");

				Log.e("pathList", pathList.length() + "sss--" + strpointLists);
				for (int j = 0; j < pathList.length(); j++) {
					String title = "";
					String text = "";
					Map<String, Object> map = new HashMap<String, Object>();
					String name = pathList.getJSONObject(j).getString("name");
					String cityName = pathList.getJSONObject(j).getString(
							"cityName");
					String district = pathList.getJSONObject(j).getString(
							"district");
					String address = pathList.getJSONObject(j).getString(
							"address");
					String distance = pathList.getJSONObject(j).getString(
							"distance");
					String location = pathList.getJSONObject(j).getString(
							"location");
					Log.e("name", name + "--" + cityName + "--" + district
							+ "---" + address + "--" + distance);
					text = address + "\t" + "{当前城市：" + cityName + "/" + district
							+ "}";
					// Rows are numbered from the shared counter NearbyInfoActivity.page, which is
					// bumped once per row. The page buttons reset it before calling here, so
					// numbering continues across pages.
					title = NearbyInfoActivity.page + ". " + name + "[距离:"
							+ distance + "m]";
					map.put("text", text);
					map.put("title", title);
					map.put("postion", location);
					NearbyInfoActivity.page = NearbyInfoActivity.page + 1;
					posList.add(map);
				}
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("text", "");
				map.put("title", "附近无数据信息");
				map.put("postion", "");
				posList.add(map);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return posList;
	}

	/*** 通过get方式请求，获得响应 */
	public String requestByHttpGet(String strPath) throws Exception {

		// HttpGet:GET请求(data在url地址中显示)
		HttpGet ht = new HttpGet(strPath);

		HttpClient client = new DefaultHttpClient();
		try {

			// 获得响应
			HttpResponse response = client.execute(ht);

			// 获得状态值 1打头 2 成功 3 重定向(重新上网) 4 客户端错误 5 服务器端错误
			int status = response.getStatusLine().getStatusCode();
			if (status == 200) {

				return EntityUtils.toString(response.getEntity(), "utf-8");
			} else {
				return "";
			}
		} finally {
			// Closes the connection, also one whose entity was left unread.
			client.getConnectionManager().shutdown();
		}
	}

	// Share
	/*
	 * activityTitle：Activity的名字 msgTitle：消息的标题 msgText：消息的内容 imgPath：图片路径，不分享图片则传null
	 */
	public static void shareMsg(Context context, String activityTitle,
			String msgTitle, String msgText, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// A null or empty path shares plain text. A path naming no existing file sets no MIME type
		// at all, though the subject and text are still attached.
		if (imgPath == null || imgPath.equals("")) {
			intent.setType("text/plain"); // 纯文本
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
		// Required when context is not an Activity, since startActivity from another context needs
		// a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Always shows the chooser, titled with activityTitle, rather than a default app.
		context.startActivity(Intent.createChooser(intent, activityTitle));
	}
}
