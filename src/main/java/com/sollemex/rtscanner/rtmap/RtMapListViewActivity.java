/*
 * Shows a paged list of points of interest fetched as XML from the URL in the starting intent, and
 * lets a row open on a map, be shared or lead to another list. onCreate builds the page URL and
 * starts a worker thread that runs init, which downloads the reply, parses it with parseXMLDom
 * into listMap and sets TotalCount. A handler post then copies the first page into items through
 * initAdapter. Each tap on the footer button raises pageindex, fetches the next page the same way
 * and appends its rows in loadData. listMap, TotalCount and pageindex are shared between the
 * worker threads and the main thread.
 */
package com.sollemex.rtscanner.rtmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.sollemex.rtscanner.R;
import com.sollemex.rtscanner.xml.HttpClientConnector;
import com.sollemex.rtscanner.xml.ParseXmlService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RtMapListViewActivity extends Activity implements
		AbsListView.OnScrollListener {

	/**
	 * Rebuilt by initAdapter; loadData appends through its addItem and onScrollStateChanged reads
	 * its count.
	 */
	private ListViewAdapter adapter;
	
	private View loadMoreView;
	private Button loadMoreButton;
	/**
	 * Created on the main thread with the activity, so runnables posted from the worker threads
	 * run on the UI thread, and only after onCreate has returned.
	 */
	private Handler handler = new Handler();
	private int visibleLastIndex = 0;   //最后的可视项索引
	private int visibleItemCount;       // 当前窗口可见项总数
	// 主要内容
	private ListView listView;
	/**
	 * Rows the adapter shows; the click and menu handlers index it by list position and read
	 * LONGITUDE, LATITUDE and NAME from it.
	 */
	List<Map<String, Object>> items; // 数据
	/**
	 * Replaced by each init call, so it holds only the rows of the latest reply, and it is empty
	 * when the fetch or parse failed.
	 */
	List<Map<String, Object>> listMap; 
	Intent ints;
	/**
	 * TotalCount comes from the root attribute of each reply and is set to 1 when the reply has no
	 * rows; total mirrors the attribute.
	 */
	int TotalCount=0,total=0;
	/**
	 * pageindex starts at 1, is raised before each load and lowered again after a failed fetch;
	 * radius goes only into "near" URLs.
	 */
	int pageindex=1,pagesize=12,radius=10000;
	String sKeyWord="酒店",sTag="";
	/**
	 * Running ID for parsed rows; it is never reset, so IDs continue across pages, e.g. 1 to 12 on
	 * page one and 13 to 24 on page two.
	 */
	int icount=1;
	/**
	 * Rebuilt before every fetch from the intent's "url" extra plus the paging parameters.
	 */
	String sUrl="";
	Handler mHandler = new Handler();
	// 每秒重新投递自身的定时任务
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			mHandler.postDelayed(mRunnable, 1000);
		}
	};
	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init must run before initAdapter: initAdapter reads listMap and TotalCount, which only
		// the first fetch fills in. init fetches on a worker thread, and the list is filled once
		// it is done.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rt_map_lvmain);
		
		this.items = new ArrayList<Map<String, Object>>();
		ints=getIntent();
		sTag=ints.getStringExtra("tag");
		// A "near" tag adds the radius, e.g. url + "&radius=10000&pageindex=1&pagesize=12"; any
		// other tag gets only the paging parameters.
		if(sTag.equals("near"))
		{
			sUrl=ints.getStringExtra("url")+"&radius="+ this.radius+"&pageindex="+ this.pageindex+"&pagesize="+this.pagesize;
		}else
		{
			sUrl=ints.getStringExtra("url")+"&pageindex="+ this.pageindex+"&pagesize="+this.pagesize;
		}
		Toast.makeText(getApplicationContext(), sKeyWord, Toast.LENGTH_SHORT).show();
		// init does blocking network I/O, so it runs here off the main thread and its result is
		// applied through handler.
		new Thread() {
			public void run() {
				init(sUrl);
				handler.post(new Runnable() {
					public void run() {
						// A failed fetch leaves listMap empty; load-more then asks for the first page.
						if (listMap.isEmpty()) {
							pageindex--;
							Toast.makeText(getApplicationContext(), "请检查网络连接是否正常", Toast.LENGTH_LONG).show();
						}
						// Rebuilding here replaces the empty adapter set at the end of onCreate
						// with the first page.
						initAdapter();
						listView.setAdapter(adapter);
						// The button stays disabled until this point, so a second fetch cannot
						// start while the first is running.
						loadMoreButton.setEnabled(true);
					}
				});
			}
		}.start();

		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setEnabled(false);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreButton.setText("正在加载...");
				// The button stays disabled until loadData's post re-enables it, which keeps
				// repeated taps from starting overlapping fetches; the one-second delay lets the
				// loading text show first.
				loadMoreButton.setEnabled(false);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadData();
					}
				}, 1000);
			}
		});

		listView = (ListView) findViewById(R.id.lv_rt_map_main);
		// The footer is added while no adapter is attached, which ListView requires on older
		// platform versions.
		listView.setAdapter(null);
		listView.removeAllViewsInLayout();
		listView.addFooterView(loadMoreView); // 设置列表底部视图
		// TotalCount is normally still 0 here, so initAdapter adds no rows and the list shows only
		// the footer until the fetch finishes.
		initAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {

				// Rows with an empty LONGITUDE, such as the placeholder parseXMLDom adds for an
				// empty reply, do nothing on click.
				if (!items.get(position).get("LONGITUDE").toString()
						.equals("")) {
					Toast.makeText(getApplicationContext(),
							items.get(position).get("NAME").toString(),
							Toast.LENGTH_SHORT).show();

					// RtMapShowActivity receives the coordinates and name as strings, exactly as
					// the XML attributes held them.
					Intent intent = new Intent();
					intent.putExtra("longitude", items.get(position).get("LONGITUDE").toString());
					intent.putExtra("latitude", items.get(position).get("LATITUDE").toString());
					intent.putExtra("name", items.get(position).get("NAME").toString());
					intent.setClass(getApplicationContext(),
							RtMapShowActivity.class);
					startActivity(intent);
				}

			}
		});
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
				{

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						 // The item ids 0, 1 and 2 set here are the cases onContextItemSelected
						 // switches on.
						 menu.setHeaderTitle("请选择");   
					        menu.add(0, 0, 0, "分享");   
					        menu.add(0, 1, 0, "收藏");   
					        menu.add(0, 2, 0, "对比");
					}
					
				});
	}
	/** Context菜单项被选中时调用*/
	public boolean onContextItemSelected(MenuItem item)
	{
		// info.id is the row id the adapter reports, used directly as an index into items; the
		// share text is built before the switch, e.g. "Name[116.40:39.90]".
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		String strName=items.get((int)info.id).get("NAME").toString();
		String stuMsg=strName+"["+items.get((int)info.id).get("LONGITUDE").toString()+":"+items.get((int)info.id).get("LATITUDE").toString()+"]";
		
		boolean isClickMoreInfo = true;
		// Returning false for unhandled ids, including 2, lets normal menu processing continue.
		switch (item.getItemId())
		{
		case 0:
			// Sharing happens only for rows with coordinates; an exception here makes the method
			// return false without closing the menu.
			try{
			if (!items.get((int)info.id).get("LONGITUDE").toString().equals(""))
			{
				Toast.makeText(getApplicationContext(),
						items.get((int)info.id).get("NAME").toString(),
						Toast.LENGTH_SHORT).show();
				shareMsg(RtMapListViewActivity.this, "RtMapListViewActivity", "分享", stuMsg, null);
			}
			}catch(Exception e){
				isClickMoreInfo = false;
				break;
			}

			closeContextMenu();
			break;
		case 1:
			// Opens RtMapPrivinceListActivity whichever row was pressed; no row data is passed on.
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					RtMapPrivinceListActivity.class);
			startActivity(intent);
			closeContextMenu();
			break;
		
		
		default:
			isClickMoreInfo = false;
		}

		return isClickMoreInfo;
	}


	/**
	 * Empties items only when it has rows, then refreshes and reattaches the adapter so the list
	 * redraws empty.
	 */
	private void cleanlist() {

		int itemsLastIndex = this.items.size();
		if (itemsLastIndex > 0) {
			System.out.println(itemsLastIndex);
			items.removeAll(items);
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Refills items with the first page of listMap: at most pagesize rows when TotalCount exceeds
	 * pagesize, otherwise at most TotalCount rows, and never more than listMap holds. E.g.
	 * TotalCount 30 with 12 fetched rows gives 12 rows, TotalCount 5 gives 5, and the empty-reply
	 * placeholder with TotalCount 1 gives 1.
	 */
	private void initAdapter() {
		items.clear();
		
		Log.e("items","itemsitemsitems " +items.size());
		adapter = new ListViewAdapter(items, this);
		listView.removeAllViewsInLayout();
		if (this.TotalCount>this.pagesize)
		{
			Log.e("pagesize"," " +this.TotalCount);
			for (int i = 0; i < this.pagesize && i < listMap.size(); i++) {

	            items.add(listMap.get(i));
	            Log.e("listmap", "pagesize:"+listMap.get(i).get("NAME").toString());
			}
		}else
		{
			Log.e("tatal"," " +this.TotalCount);
			// With TotalCount 0 the first test fails, so listMap is not read at all, even while it
			// is still null.
			for (int i = 0; i < this.TotalCount && i < listMap.size(); i++) {

	            items.add(listMap.get(i));
	            Log.e("listmap", "tatal:"+listMap.get(i).get("NAME").toString());
			}
		}
		
		Log.e("initAdapter", "items:"+this.items.size());
		// The adapter is built again on the refilled list; callers must set it on listView
		// themselves.
		adapter = new ListViewAdapter(items, this);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// E.g. first visible row 5 with 8 rows visible gives 12.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer sits after the last row, so its position equals the adapter's count: with 12
		// rows it is 12. Reaching it only logs, and loading starts from the button.
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1;// +1的目的是考虑底部添加的加载更多按钮（Button）
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {// 如果拉到最后
			Log.i("LOADMORE", "loading...");
		}
		Log.e("kkk", String.valueOf(lastIndex));
	}

	/**
	 * loadData
	 */
	private void loadData() {
		// count is taken before the fetch and compared afterwards with the TotalCount that the new
		// reply sets.
		int count = adapter.getCount();
		this.pageindex++;
		Log.e("pageindex", "pageindex:"+this.pageindex+" "+this.sKeyWord+" "+this.pagesize);
		
		if(this.sTag.equals("near"))
		{
			this.sUrl=ints.getStringExtra("url")+"&radius="+ this.radius+"&pageindex="+ this.pageindex+"&pagesize="+this.pagesize;
		}else
		{
			this.sUrl=ints.getStringExtra("url")+"&pageindex="+ this.pageindex+"&pagesize="+this.pagesize;
		}
		// init replaces listMap, so afterwards it holds only the page just fetched, not the whole
		// list. It fetches on a worker thread; the rows are added on the main thread.
		new Thread() {
			public void run() {
				init(sUrl);
				handler.post(new Runnable() {
					public void run() {
						Log.e("listMap", String.valueOf(listMap.size()));
						Log.e("count", "count:"+count);
						// A failed fetch leaves listMap empty; the page is then asked for again on the
						// next tap.
						if (listMap.isEmpty()) {
							pageindex--;
							Toast.makeText(getApplicationContext(), "请检查网络连接是否正常", Toast.LENGTH_LONG).show();
						}
						// Rows are appended only while fewer are shown than TotalCount. E.g. with
						// TotalCount 30, page two adds 12 (count 12), page three adds the 6 rows
						// it returns (count 24), and at count 30 nothing is added.
						if (count < TotalCount) {
							for (int i = 0; i < pagesize; i++) {
								Log.e("items", "ffffffffff-" + listMap.size());
								// i is the index within this page; indexes beyond listMap's size
								// are skipped, so a short or empty page adds only what it holds.
								if(i>TotalCount-1)
								{
									Log.e("iiii", "没有数据了 :" + String.valueOf(i));
								}else
								{
									Log.e("i", i+" "+count);
									if(i<listMap.size())
									{
										adapter.addItem(listMap.get(i));
									}
								}
				
							}
							Log.e("items", "items:" + String.valueOf(listMap.size()));		
						}else
						{
							Log.e("i", String.valueOf(count));
							Log.e("kkk", "没有数据了 "+String.valueOf(count));
						}
						adapter.notifyDataSetChanged();
						// visibleLastIndex - visibleItemCount + 1 is the first visible row from
						// the last scroll event, e.g. 12 - 8 + 1 = 5, so the view stays where it
						// was after the rows are appended.
						listView.setSelection(visibleLastIndex - visibleItemCount + 1); // 设置选中项
						loadMoreButton.setText("加载更多");
						loadMoreButton.setEnabled(true);
					}
				});
			}
		}.start();
	}

	/**
	 * Starts a chooser for ACTION_SEND with msgTitle as subject and msgText as text. Without
	 * imgPath it sends plain text. A path to an existing file is attached as image/png, and a path
	 * to a missing file leaves no type set. FLAG_ACTIVITY_NEW_TASK lets a non-activity context
	 * start it.
	 */
	public static void shareMsg(Context context, String activityTitle,
			String msgTitle, String msgText, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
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
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, activityTitle));
	}

	/**
	 * Runs on a worker thread. A fresh listMap is created first, so a failure leaves it empty
	 * instead of holding the previous page. An exception from requestByHttpGet aborts before the
	 * parse. The XML that is parsed is fetched again through HttpClientConnector and handed with
	 * the name test.xml to ParseXmlService.SaveXMLTest. Only when that returns true is test.xml
	 * parsed from the external storage root. Exceptions are logged and swallowed, so TotalCount
	 * then keeps its previous value.
	 */
	private void init(String str) {
		try {
			listMap = new ArrayList<Map<String, Object>>();
			listMap.clear();
			requestByHttpGet(str);
			if (ParseXmlService.SaveXMLTest(
					HttpClientConnector.getStringByUrl(str), "test.xml")) {
				Log.e("test", "OK");
				parseXMLDom(Environment.getExternalStorageDirectory()
						+ "//test.xml");
				if(this.TotalCount!=0)
				{
					Log.e("result", "OK " + listMap);
				}
			}
		} catch (Exception e) {
			Log.e("init", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Reads TotalCount and Count from the root element. When Success is "True" and Count is not 0,
	 * each Poi child becomes a map of its attributes appended to listMap; otherwise one
	 * placeholder row is added. A missing file returns null. A missing or non-numeric count
	 * attribute also returns null, because getAttribute then yields an empty string and
	 * Integer.valueOf throws. A parse error returns null as well.
	 */
	public List<Map<String, Object>> parseXMLDom(String filename) {
		Log.e("Dom", "开始。。。" + filename);
		try {
			File f = new File(filename);
			// 解析XML文档
			if (f.exists()) {
				Log.e("Dom", "ssss。。。");
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// 禁止解析外部实体
				try {
					// If the parser rejects either feature, the exception is ignored and parsing
					// goes on with its defaults.
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException ignored) {
				}
				dbf.setExpandEntityReferences(false);
				// 构建DOM Parser
				DocumentBuilder db = dbf.newDocumentBuilder();
				// 作为入口解析XML文档
				Document doc = db.parse(f);
				// 获取根元素（root element）
				Element root = doc.getDocumentElement();
				Log.e("root", root.getTagName());
				Log.e("root", root.getAttribute("TotalCount"));
				// TotalCount is set before Success is checked, so even a failed reply updates it
				// until the else branch overrides it with 1.
				this.TotalCount=Integer.valueOf(root.getAttribute("TotalCount"));
				this.total=Integer.valueOf(root.getAttribute("TotalCount"));
				int ipagesize=Integer.valueOf(root.getAttribute("Count"));
				if((root.getAttribute("Success")).equals("True") && ipagesize!=0)
				{
					NodeList ListNodes = root.getChildNodes();
					for (int i = 0; i < ListNodes.getLength(); i++) {
						Node nodeItem = ListNodes.item(i);
						if (nodeItem.getNodeType() == Node.ELEMENT_NODE) {

							Log.e("POI", nodeItem.getNodeName());
							// Only Poi element children are taken and other nodes are skipped; any
							// missing attribute is stored as an empty string.
							if (nodeItem.getNodeName().equals("Poi")) {

								Element element = (Element) nodeItem;
								Log.e("POI_ID",
										element.getAttribute("POI_ID") + " "
												+ element.getAttribute("NAME"));

								Map<String, Object> listitem = new HashMap<String, Object>();
								listitem.put("ID", icount);
								listitem.put("POI_ID",
										element.getAttribute("POI_ID"));
								listitem.put("UNIQUE_POI_ID",
										element.getAttribute("UNIQUE_POI_ID"));
								listitem.put("NAME",
										element.getAttribute("NAME"));
								listitem.put("LONGITUDE",
										element.getAttribute("LONGITUDE"));
								listitem.put("LATITUDE",
										element.getAttribute("LATITUDE"));
								listitem.put("DISTRICT_ID",
										element.getAttribute("DISTRICT_ID"));
								listitem.put("TYPE_ID",
										element.getAttribute("TYPE_ID"));
								listitem.put("ADDRESS",
										element.getAttribute("ADDRESS"));
								listitem.put("TELEPHONE",
										element.getAttribute("TELEPHONE"));
								listitem.put("PIC",
										element.getAttribute("PIC"));
								listitem.put("DISTANCE",
										element.getAttribute("DISTANCE"));
								listitem.put("POSITION",
										element.getAttribute("POSITION"));
								listitem.put("ISRICH",
										element.getAttribute("ISRICH"));
								listMap.add(listitem);
								icount++;
							}
						}
					}
				}
				else
				{
					// TotalCount 1 makes initAdapter show exactly this row, and its empty
					// LONGITUDE keeps clicks and sharing from acting on it.
					this.TotalCount=1;
					Map<String, Object> listitem = new HashMap<String, Object>();
					listitem.put("ID", 1);
					listitem.put("POI_ID", "");
					listitem.put("UNIQUE_POI_ID", "");
					listitem.put("NAME", "无数据记录");
					listitem.put("LONGITUDE", "");
					listitem.put("LATITUDE", "");
					listitem.put("DISTRICT_ID", "");
					listitem.put("TYPE_ID", "");
					listitem.put("ADDRESS", "");
					listitem.put("TELEPHONE", "");
					listitem.put("PIC", "");
					listitem.put("DISTANCE", "");
					listitem.put("POSITION", "");
					listitem.put("ISRICH", "");
					listMap.add(listitem);
				}
			} else {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return listMap;
	}

	/**
	 * 从网络获取xml并保存到SD卡
	 */
	public static boolean getXMLForNet(String sPath) {
		// Writes the reply to test.xml in the external storage root, the same path init parses;
		// any exception returns false.
		try {
			String xml;
			// getContent returns null on a non-200 reply; writing it then throws, the file is
			// left empty and false is returned.
			xml = getContent(sPath, "UTF-8");
			FileOutputStream out = new FileOutputStream(new File(
					Environment.getExternalStorageDirectory(), "test.xml"));
			OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
			try {
				writer.write(xml);
				writer.flush();
			} finally {
				writer.close();
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * GET请求，返回内容；响应码不是200时返回null
	 */
	public static String getContent(String path, String encoding)
			throws Exception {
		// Only a six-second read timeout is set; the whole body is read into memory by readStream
		// and decoded with the given encoding.
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setReadTimeout(6 * 1000); // read time out
		if (conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			byte[] data = readStream(in);
			return new String(data, encoding);
		} else {
			return null;
		}
	}

	/**
	 * 读取输入流的全部数据
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, then closes it, so the
		// caller's stream is closed on return; an empty stream gives an empty array.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * 启动一个空线程
	 */
	public void parserWhitThread() {
		new Thread() {
			public void run() {

			};
		}.start();
	}

	/**
	 * Returns the body decoded as UTF-8 on status 200 and an empty string otherwise, and network
	 * errors propagate to the caller. The connection manager is shut down in finally, so each
	 * call's client is released even when execute throws.
	 */
	public String requestByHttpGet(String strPath) throws Exception {
		HttpGet httpGet = new HttpGet(strPath);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResp = httpClient.execute(httpGet);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(httpResp.getEntity(), "UTF-8");
			}
			return "";
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public static void requestByHttpPost() throws Exception {
		String path = "https://reg.163.com/logins.jsp";
		HttpPost httpPost = new HttpPost(path);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", "helloworld"));
		params.add(new BasicNameValuePair("pwd", "android"));
		HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
		httpPost.setEntity(entity);
		HttpClient httpClient = new DefaultHttpClient();
		
		HttpResponse httpResp = httpClient.execute(httpPost);
		if (httpResp.getStatusLine().getStatusCode() == 200) {
			EntityUtils.toString(httpResp.getEntity(), "UTF-8");
		}
	}

}
