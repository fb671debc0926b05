/*
 * Collects a problem report from a form and sends it to a SOAP web service, with an optional
 * picture attached. The form has a province spinner that fills a dependent area spinner, two
 * spinners whose items come from the service, text fields, and a picture taken with the camera or
 * picked from the gallery. onCreate reads the intent extras, fills the province spinner and starts
 * a worker thread that fetches the version list and then the level list, filling each spinner on
 * the main thread. The OK button posts a message to handlerAddProblems, which reads the form and
 * starts a thread that calls AddProblems and, if that succeeds, UploadFile. Every SOAP call writes
 * the static detail field, and the static SELECT_PIC_BY_PHOTO flag tells onActivityResult how to
 * read the returned intent.
 */
package com.sollemex.rtscanner.problems;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sollemex.rtscanner.R;
import com.sollemex.rtscanner.util.NetworkProber;
import com.sollemex.rtscanner.util.SIMInfo;
import com.sollemex.rtscanner.util.UploadFileUtil;
import com.sollemex.rtscanner.webservice.MyAndroidHttpTransport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * The launching intent must carry the extras "class", "type", "province", "city", "userName" and
 * "strUserInfo". "class" must not be null, because onCreate calls equals on it. "strUserInfo"
 * needs at least ten comma-separated fields, because submitting reads index 9.
 */
public class AddProblemsActivity extends Activity {

	/**
	 * Shows strSpinner. The selected position picks which area array fills areaSpinner.
	 */
	private Spinner provinceSpinner;
	private Spinner areaSpinner;
	/**
	 * A copy of strSpinner that backs the province adapter.
	 */
	private List<String> listSpinner = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	/**
	 * Holds 34 names at indices 0 to 33, one for each case in
	 * SpinnerSelectedListener.onItemSelected.
	 */
	private String[] strSpinner = { "北京市", "天津市", "上海市", "重庆市", "河北省",
			"山西省", "内蒙古", "辽宁省", "吉林省", "黑龙江省", "江苏省", "浙江省", "安徽省",
			"福建省", "江西省", "山东省", "河南省", "湖北省", "湖南省", "广东省", "广西", "海南省",
			"四川省", "贵州省", "云南省", "西藏", "陕西省", "甘肃省", "青海省", "宁夏", "新疆", "香港",
			"澳门", "台湾省" };
	/**
	 * Replaced with a new adapter every time the province changes.
	 */
	private ArrayAdapter<String> adapterarea;

	/**
	 * Each of the following arrays is the area list for one entry of strSpinner. Which array goes
	 * with which index is set only by the switch in SpinnerSelectedListener, not by the array
	 * names.
	 */
	String[] beijing = { "东城区", "西城区", "崇文区", "宣武区", "朝阳区", "丰台区", "石景山区",
			"海淀区", "门头沟区", "房山区", "通州区", "顺义区", "昌平区", "大兴区", "怀柔区", "平谷区",
			"密云县", "延庆县", "延庆镇" };

	String[] shanghai = { "黄浦区", "卢湾区", "徐汇区", "长宁区", "静安区", "普陀区", "闸北区",
			"虹口区", "杨浦区", "闵行区", "宝山区", "嘉定区", "浦东新区", "金山区", "松江区", "青浦区",
			"南汇区", "奉贤区", "崇明县", "城桥镇" };

	String[] tianjin = { "和平区", "河东区", "河西区", "南开区", "河北区", "红桥区", "塘沽区",
			"汉沽区", "大港区", "东丽区", "西青区", "津南区", "北辰区", "武清区", "宝坻区", "蓟县",
			"宁河县", "芦台镇", "静海县", "静海镇" };

	String[] chongqing = { "重庆", "渝中区", "大渡口区", "江北区", "沙坪坝区", "九龙坡区", "南岸区",
			"北碚区", "万盛区", "双桥区", "渝北区", "巴南区", "万州区", "涪陵区", "黔江区", "长寿区",
			"合川市", "永川区市", "江津市", "南川市", "綦江县", "潼南县", "铜梁县", "大足县", "荣昌县",
			"璧山县", "垫江县", "武隆县", "丰都县", "城口县", "梁平县", "开县", "巫溪县", "巫山县",
			"奉节县", "云阳县", "忠县", "石柱土家族自治县", "彭水苗族土家族自治县", "酉阳土家族苗族自治县",
			"秀山土家族苗族自治县" };

	String[] hebei = { "石家庄市", "张家口市", "承德市", "秦皇岛市", "唐山市", "廊坊市", "保定市",
			"衡水市", "沧州市", "邢台市", "邯郸市" };

	String[] shanxi = { "太原市", "朔州市", "大同市", "阳泉市", "长治市", "晋城市", "忻州市",
			"晋中市", "临汾市", "吕梁市", "运城市" };

	String[] neimenggu = { "呼和浩特市", "包头市", "乌海市", "赤峰市", "通辽市", "呼伦贝尔市",
			"鄂尔多斯市", "乌兰察布市", "巴彦淖尔市", "兴安盟", "锡林郭勒盟", "阿拉善盟" };

	String[] liaoning = { "沈阳市", "朝阳市", "阜新市", "铁岭市", "抚顺市", "本溪市", "辽阳市",
			"鞍山市", "丹东市", "大连市", "营口市", "盘锦市", "锦州市", "葫芦岛市" };

	String[] jilin = { "长春市", "白城市", "松原市", "吉林市", "四平市", "辽源市", "通化市",
			"白山市", "延边州" };

	String[] heilongjiang = { "哈尔滨市", "齐齐哈尔市", "七台河市", "黑河市", "大庆市", "鹤岗市",
			"伊春市", "佳木斯市", "双鸭山市", "鸡西市", "牡丹江市", "绥化市", "大兴安岭地区" };

	String[] jiangsu = { "南京市", "徐州市", "连云港市", "宿迁市", "淮安市", "盐城市", "扬州市",
			"泰州市", "南通市", "镇江市", "常州市", "无锡市", "苏州市" };

	String[] zejiang = { "杭州市", "湖州市", "嘉兴市", "舟山市", "宁波市", "绍兴市", "衢州市",
			"金华市", "台州市", "温州市", "丽水市" };

	String[] anhui = { "合肥市", "宿州市", "淮北市", "亳州市", "阜阳市", "蚌埠市", "淮南市",
			"滁州市", "马鞍山市", "芜湖市", "铜陵市", "安庆市", "黄山市", "六安市", "巢湖市", "池州市",
			"宣城市" };

	String[] hujian = { "福州市", "南平市", "莆田市", "三明市", "泉州市", "厦门市", "漳州市",
			"龙岩市", "宁德市" };

	String[] jiangxi = { "南昌市", "九江市", "景德镇市", "鹰潭市", "新余市", "萍乡市", "赣州市", "上饶市", "抚州市", "宜春市", "吉安市" };

	String[] shandong = { "济南市", "青岛市", "聊城市", "德州市", "东营市", "淄博市", "潍坊市",
			"烟台市", "威海市", "日照市", "临沂市", "枣庄市", "济宁市", "泰安市", "莱芜市", "滨州市",
			"菏泽市" };

	String[] henan = { "郑州市", "开封市", "三门峡市", "洛阳市", "焦作市", "新乡市", "鹤壁市",
			"安阳市", "濮阳市", "商丘市", "许昌市", "漯河市", "平顶山市", "南阳市", "信阳市", "周口市",
			"驻马店市", "济源市" };

	String[] hubei = { "武汉市", "十堰市", "襄樊市", "荆门市", "孝感市", "黄冈市", "鄂州市",
			"黄石市", "咸宁市", "荆州市", "宜昌市", "随州市", "省直辖县级行政单位", "恩施州" };

	String[] hunan = { "长沙市", "张家界市", "常德市", "益阳市", "岳阳市", "株洲市", "湘潭市",
			"衡阳市", "郴州市", "永州市", "邵阳市", "怀化市", "娄底市", "湘西州" };

	String[] guangdong = { "广州市", "深圳市", "清远市", "韶关市", "河源市", "梅州市", "潮州市",
			"汕头市", "揭阳市", "汕尾市", "惠州市", "东莞市", "珠海市", "中山市", "江门市", "佛山市",
			"肇庆市", "云浮市", "阳江市", "茂名市", "湛江市" };

	String[] guangxi = { "南宁市", "桂林市", "柳州市", "梧州市", "贵港市", "玉林市", "钦州市",
			"北海市", "防城港市", "崇左市", "百色市", "河池市", "来宾市", "贺州市" };

	String[] hainan = { "海口市", "三亚市", "省直辖行政单位" };

	String[] shichuan = { "成都市", "广元市", "绵阳市", "德阳市", "南充市", "广安市", "遂宁市",
			"内江市", "乐山市", "自贡市", "泸州市", "宜宾市", "攀枝花市", "巴中市", "达州市", "资阳市",
			"眉山市", "雅安市", "阿坝州", "甘孜州", "凉山州" };

	String[] guizhou = { "贵阳市", "六盘水市", "遵义市", "安顺市", "毕节地区", "铜仁地区",
			"黔东南州", "黔南州", "黔西南州" };

	String[] yunnan = { "昆明市", "曲靖市", "玉溪市", "保山市", "昭通市", "丽江市", "思茅市",
			"临沧市", "德宏州", "怒江州", "迪庆州", "大理州", "楚雄州", "红河州", "文山州", "西双版纳州" };

	String[] xizang = { "拉萨市", "那曲地区", "昌都地区", "林芝地区", "山南地区", "日喀则地区",
			"阿里地区" };

	String[] sanxi = { "西安市", "延安市", "铜川市", "渭南市", "咸阳市", "宝鸡市", "汉中市", "榆林市",
			"安康市", "商洛市" };

	String[] ganshu = { "兰州市", "嘉峪关市", "白银市", "天水市", "武威市", "酒泉市", "张掖市",
			"庆阳市", "平凉市", "定西市", "陇南市", "临夏州", "甘南州" };

	String[] qinghai = { "西宁市", "海东地区", "海北州", "海南州", "黄南州", "果洛州", "玉树州",
			"海西州" };

	String[] ningxia = { "银川市", "石嘴山市", "吴忠市", "固原市", "中卫市" };

	String[] xinjiang = { "乌鲁木齐市", "克拉玛依市", "自治区直辖县级行政单位", "喀什地区", "阿克苏地区",
			"和田地区", "吐鲁番地区", "哈密地区", "克孜勒苏柯州", "博尔塔拉州", "昌吉州", "巴音郭楞州", "伊犁州",
			"塔城地区", "阿勒泰地区" };

	String[] xianggang = { "中西区", "东区", "九龙城区", "观塘区", "南区", "深水埗区", "湾仔区",
			"黄大仙区", "油尖旺区", "离岛区", "葵青区", "北区", "西贡区", "沙田区", "屯门区", "大埔区",
			"荃湾区", "元朗区" };

	/**
	 * A one-element array, so the area spinner then offers a single choice.
	 */
	String[] aomen = { "澳门特别行政区" };

	String[] taiwan = { "台北", "高雄", "台中", "花莲", "基隆", "嘉义", "金门", "连江", "苗栗",
			"南投", "澎湖", "屏东", "台东", "台南", "桃园", "新竹", "宜兰", "云林", "彰化" };

	/**
	 * A single list reused by init(). It is cleared and refilled on each province change, and it
	 * backs adapterarea.
	 */
	private List<String> areaSpinnerlist = new ArrayList<String>();

	private ImageButton img_addproduct_btnBack;
	private ImageButton img_addproduct_btn_fujian;
	private ImageButton img_btn_addproduct_Date;
	private ImageButton btn_addproduct_OK;
	private ImageButton btn_addproduct_Look;
	private Button btn_addproduct_fujian_xuanze;
	private ImageButton img_addproduct_btnChange;
	private Spinner spinner_addproduct_ver;
	private Spinner spinner_addproduct_level;
	/**
	 * Backs the version spinner. The level spinner gets a fresh local list instead.
	 */
	private List<String> Spinnerverlist = new ArrayList<String>();
	private TextView tv_addproduct_01;
	private EditText et_addproduct_04;
	EditText et_tel;
	private ImageView img_addproblem_show;
	/**
	 * Dialog ids that showDialog hands to onCreateDialog. Only DATE_DIALOG is ever requested here,
	 * from the date button.
	 */
	private final int DATE_DIALOG = 1;
	private final int TIME_DIALOG = 2;
	/**
	 * Prefix for every SOAP action: each call uses NAMESPACE plus the remote method name.
	 */
	private static final String NAMESPACE = "http://feedback.example/";

	/** SOAP服务地址 */
	private static String URL = "http://www.feedback.example/feedback/WebServiceForMoblie.asmx";

	/** SOAP相关参数 */
	private static SoapObject detail;
	/**
	 * The version lookup and the level lookup both call this same remote operation. Only the
	 * strDataCode they send tells them apart.
	 */
	private static final String METHOD_NAME = "getProblemType";
	private static final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
	/**
	 * A comma-separated version list taken from the reply's "s" property. It is also sent back as
	 * "s" on the next version call.
	 */
	private String strVersion = "";
	/**
	 * The level list, kept the same way as strVersion and split on commas to fill the level
	 * spinner.
	 */
	private String strPLevel = "";
	/**
	 * Starts out null, so the first getProblemType call sends a null "s".
	 */
	private String strType;
	/**
	 * Set to strId + ".jpg" in onActivityResult and sent as the report's FileName. It stays empty
	 * until some picture result has come back.
	 */
	String strFileName = "";
	/**
	 * Mode flag: 1 means the camera, 2 means the gallery. Each button sets it before launching,
	 * and onActivityResult branches on it rather than on requestCode. Because it is static, every
	 * instance of this activity shares it.
	 */
	public static int SELECT_PIC_BY_PHOTO = 1;
	public static final int TO_SELECT_PHOTO = 3;
	/**
	 * The user's record as comma-separated text. Submitting reads fields 1, 2, 3, 5 and 9.
	 */
	String strUserInfo = "";
	String strId = "";
	String FB_ProblemType = "";
	/**
	 * Filled from the "class" extra. The value "软件" gives the first label version-number text, and
	 * any other value gives place-name text.
	 */
	String FB_Coordinate = "";
	String curCity = "";
	String curProvince = "";
	String userName = "";

	/**
	 * setContentView must come before every findViewById call, and et_tel must be found before it
	 * is prefilled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_problems);
		// The id is fixed once per activity instance. It is sent as the report id and also names
		// the attachment (strId + ".jpg"), which ties the two together. "kk" is the hour of the
		// day (a 24-hour clock on every Android version), so morning and evening ids differ.
		strId = DateFormat.format("yyyyMMdd_kkmmss",
				Calendar.getInstance(Locale.CHINA)).toString();
		provinceSpinner = (Spinner) findViewById(R.id.spinner_addproduct_01);
		areaSpinner = (Spinner) findViewById(R.id.spinner_addproduct_02);
		spinner_addproduct_ver = (Spinner) findViewById(R.id.spinner_addproduct_ver);
		spinner_addproduct_level = (Spinner) findViewById(R.id.spinner_addproduct_level);
		btn_addproduct_OK = (ImageButton) findViewById(R.id.btn_addproduct_OK);
		btn_addproduct_Look = (ImageButton) findViewById(R.id.btn_addproduct_Look);
		img_addproduct_btnBack = (ImageButton) findViewById(R.id.img_addproduct_btnBack);
		img_addproduct_btn_fujian = (ImageButton) findViewById(R.id.img_addproduct_btn_fujian);
		img_addproblem_show = (ImageView) findViewById(R.id.img_addproblem_show);
		img_btn_addproduct_Date = (ImageButton) findViewById(R.id.img_btn_addproduct_Date);
		btn_addproduct_fujian_xuanze = (Button) findViewById(R.id.btn_addproduct_fujian_xuanze);
		tv_addproduct_01 = (TextView) findViewById(R.id.tv_addproduct_01);
		et_tel = (EditText) findViewById(R.id.et_addproduct_07);
	
		 // SIMInfo is only used to write the SIM details to the log.
		 SIMInfo siminfo = new SIMInfo(this);  
         
		 Log.e("sim",siminfo.getNativePhoneNumber()+"----jjjj--"+siminfo.getProvidersName());
		 // Prefills the contact phone with the SIM's line number. The field stays editable, so the
		 // user can correct it.
		 et_tel.setText(getPhoneNumber());

		Intent intent = getIntent();
		FB_Coordinate = intent.getStringExtra("class");
		FB_ProblemType = intent.getStringExtra("type");
		curProvince = intent.getStringExtra("province");
		curCity = intent.getStringExtra("city");
		userName = intent.getStringExtra("userName");
		strUserInfo = intent.getStringExtra("strUserInfo");
		if (FB_Coordinate.equals("软件")) {
			tv_addproduct_01.setText("产品版本号");
		} else {
			tv_addproduct_01.setText("地点名称");
		}
		Log.e("intent", curProvince + "--" + curCity + "--" + FB_Coordinate
				+ "--" + FB_ProblemType + "==" + strUserInfo);
		// Copies the fixed province names into the adapter's list.
		for (int i = 0; i < strSpinner.length; i++) // 建立数据源
		{
			listSpinner.add(strSpinner[i]);
		}
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listSpinner);// 建立Adapter并且绑定数据源
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 绑定
		provinceSpinner.setAdapter(adapter); // 绑定Adapter到控件
		// Once the spinner has its adapter, it reports its first selection (position 0), so the
		// area spinner fills without any user action.
		provinceSpinner.setOnItemSelectedListener(new SpinnerSelectedListener()); // 添加事件Spinner事件监听
		provinceSpinner.setVisibility(View.VISIBLE);

		Log.e("www", "------------" + strVersion + "sssssss");
		// The calls run on a worker thread, one after the other, and each spinner is filled back on
		// the main thread. The useful output is the side effect on strVersion (the reply's "s"
		// property). The returned text is only logged.
		new Thread() { public void run() {
		// The version and level fetches run one after the other on this single thread, so their
		// writes to the static detail field never overlap.
		String result = getPVersionInfo("SoftVersion");
		Log.e("www", result + "------------" + strVersion);

		runOnUiThread(new Runnable() { public void run() {
		if ((!strVersion.equals(null)) || (!strVersion.equals(""))) {
			// Splitting an empty string yields one empty element, so a failed fetch leaves one
			// blank item in the spinner. For example, "a,b" gives two items and "" gives one.
			String[] sVer = strVersion.split(",");
			Log.e("ver", sVer.length + " 个");
			// Reuses the Spinnerverlist field. initType clears it first, so the items are not
			// appended twice.
			initType(spinner_addproduct_ver, Spinnerverlist, sVer);
		}
		}});
		// This runs after the version update has been posted, so the level update is queued behind
		// it. strPLevel is already set when the level runnable reads it.
		getProblemLevel("LevelOfUrgency");
		runOnUiThread(new Runnable() { public void run() {
		if ((!strPLevel.equals(null)) || (!strPLevel.equals(""))) {
			// A new list on every run. No field keeps the level items.
			List<String> SpinnerLevellist = new ArrayList<String>();
			String[] slevel = strPLevel.split(",");
			Log.e("ver", slevel.length + " 个");
			initType(spinner_addproduct_level, SpinnerLevellist, slevel);
		}
		}});
		}}.start();
		// Sends the launching intent back as the result, with RESULT_OK, before closing.
		img_addproduct_btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});

		// 拍照添加附件
		img_addproduct_btn_fujian.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Must be set before launching, because onActivityResult reads this flag to decide
				// how to handle the returned data.
				SELECT_PIC_BY_PHOTO = 1;
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, SELECT_PIC_BY_PHOTO);
			}
		});
		// 选择图片文件
		btn_addproduct_fujian_xuanze.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Gallery mode. onActivityResult will read a content Uri from the result intent.
				SELECT_PIC_BY_PHOTO = 2;
				Intent intent = new Intent();
				/**
				 * ACTION_GET_CONTENT 直接进入对本机文件的浏览 而非文件搜索
				 */
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);

				// Uses the same request code as the camera, so only SELECT_PIC_BY_PHOTO tells the
				// two results apart.
				startActivityForResult(intent, 1);

			}
		});

		img_btn_addproduct_Date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG);
			}
		});
		// The thread only posts a message back to the main-thread handler. The catch covers only
		// starting that thread.
		btn_addproduct_OK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					new Thread(runAddProblems).start();
				} catch (Exception e) {
					Toast.makeText(AddProblemsActivity.this, "请检查网络连接是否正常",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// Opens the user's report list and passes the same userName on.
		btn_addproduct_Look.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent intent = new Intent();

					intent.putExtra("userName", userName);
					intent.setClass(getApplicationContext(),
							MyProblemsActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(AddProblemsActivity.this, "请检查网络连接是否正常",
							Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/**
	 * Needs permission to read the phone state. The result depends on the SIM and can be null or
	 * empty.
	 */
	private String getPhoneNumber() {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getLine1Number();
	}

	
	// 下拉框选择事件
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		/**
		 * position is the index in strSpinner. The case numbers must stay in the same order as that
		 * array, or a province will show another region's areas.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes strSpinner directly, because the province adapter was built from a
			// copy of that array in the same order.
			Log.e("spinner", "你的选择是：" + strSpinner[position]);
			// Each case passes one region's array to init, which rebuilds the area adapter.
			switch (position) {
			case 0:
				try {
					init(beijing);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 1:
				try {
					init(tianjin);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 2:
				try {
					init(shanghai);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 3:
				try {
					init(chongqing);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 4:
				try {
					init(hebei);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 5:
				try {
					init(shanxi);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 6:
				try {
					init(neimenggu);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 7:
				try {
					init(liaoning);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 8:
				try {
					init(jilin);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 9:
				try {
					init(heilongjiang);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 10:
				try {
					init(jiangsu);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 11:
				try {
					init(zejiang);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 12:
				try {
					init(anhui);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 13:
				try {
					init(hujian);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 14:
				try {
					init(jiangxi);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 15:
				try {
					init(shandong);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 16:
				try {
					init(henan);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 17:
				try {
					init(hubei);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 18:
				try {
					init(hunan);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 19:
				try {
					init(guangdong);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 20:
				try {
					init(guangxi);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 21:
				try {
					init(hainan);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 22:
				try {
					init(shichuan);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 23:
				try {
					init(guizhou);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 24:
				try {
					init(yunnan);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 25:
				try {
					init(xizang);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 26:
				try {
					init(sanxi);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 27:
				try {
					init(ganshu);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 28:
				try {
					init(qinghai);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 29:
				try {
					init(ningxia);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 30:
				try {
					init(xinjiang);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 31:
				try {
					init(xianggang);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 32:
				try {
					init(aomen);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			case 33:
				try {
					init(taiwan);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				break;
			}
		}

		/**
		 * With no selection, the area spinner keeps the list it last had.
		 */
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * A listener that does nothing, set on the area, version and level spinners. Their values are
	 * read later through getSelectedItem when the report is sent.
	 */
	class SpinnercitySelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Builds a new adapter over areaSpinnerlist, so each province change resets the area selection
	 * to the first item. For example, picking 海南省 at index 21 leaves three areas, with 海口市
	 * selected.
	 */
	private void init(String[] strCity) {
		areaSpinner.clearAnimation();
		areaSpinnerlist.clear();
		for (int i = 0; i < strCity.length; i++) // 建立数据源
		{
			areaSpinnerlist.add(strCity[i]);
		}
		adapterarea = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, areaSpinnerlist);// 建立Adapter并且绑定数据源
		adapterarea
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 绑定
		areaSpinner.setAdapter(adapterarea); // 绑定Adapter到控件
		areaSpinner.setOnItemSelectedListener(new SpinnercitySelectedListener());
		areaSpinner.setVisibility(View.VISIBLE);
	}

	// 初始化下拉框
	private void initType(Spinner spn, List<String> list, String[] items) {
		spn.clearAnimation();
		list.clear();
		for (int i = 0; i < items.length; i++) // 建立数据源
		{
			list.add(items[i]);
		}
		ArrayAdapter<String> adapterv = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);// 建立Adapter并且绑定数据源
		adapterv
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 绑定
		spn.setAdapter(adapterv); // 绑定Adapter到控件
		spn.setOnItemSelectedListener(new SpinnercitySelectedListener());
		spn.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Set before resultCode is checked, so even a cancelled camera or gallery pick gives the
		// report a file name.
		strFileName = strId + ".jpg";
		// Branches on the static mode flag, not on requestCode, because both launches use request
		// code 1.
		if (SELECT_PIC_BY_PHOTO == 1) {
			if (resultCode == RESULT_OK) {
				String sdStatus = Environment.getExternalStorageState();
				// Without mounted external storage this returns early. No preview is shown,
				// bitmapPic keeps its old value and super.onActivityResult is skipped.
				if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					Log.i("TestFile",
							"SD card is not avaiable/writeable right now.");
					return;
				}

				Toast.makeText(AddProblemsActivity.this, strFileName,
						Toast.LENGTH_LONG).show();
				Bundle bundle = data.getExtras();
				FileOutputStream fout;
				// 获取相机返回的数据，并转换为Bitmap图片格式
				Bitmap bitmap = (Bitmap) bundle.get("data");

				// mkdirs creates the folder on first use and does nothing when it already exists.
				File file = new File("/sdcard/Image/");
				file.mkdirs();
				String fileName = "/sdcard/Image/" + strFileName;
				try {
					fout = new FileOutputStream(fileName);
					try {
						// JPEG at quality 100. The finally block flushes and closes the stream
						// even if compress throws.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
					} finally {
						try {
							fout.flush();
							fout.close();// 关闭输出流
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				try {
					// Submission uploads bitmapPic. The file just saved is not read back anywhere
					// in this class.
					bitmapPic = bitmap;
					img_addproblem_show.setImageBitmap(bitmap);
				} catch (Exception ee) {
					Log.e("error", ee.getMessage());
				}
			}
		} else if (SELECT_PIC_BY_PHOTO == 2) {
			if (resultCode == RESULT_OK) {

				// The Uri of the picked content. Its filesystem path is looked up only to check
				// the extension.
				Uri uri = data.getData();
				Log.e("TAG", "uri = " + uri);
				try {
					String[] projection = { MediaStore.Images.Media.DATA };

					// Asks for the DATA column, the file path. If the query returns null, or a
					// column or path is missing, the exception is caught and the picture is
					// rejected with alert().
					Cursor cursor = managedQuery(uri, projection, null, null, null);
					if (cursor != null) {
						ContentResolver cr = this.getContentResolver();
						int columnIndex = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						// The extension test below is case-sensitive. "/x/a.jpg" and "/x/b.png"
						// pass, while "/x/c.JPG" and "/x/d.jpeg" go to alert().
						String path = cursor.getString(columnIndex);
						/***
						 * 这里加这样一个判断主要是为了第三方的软件选择，比如：使用第三方的文件管理器的话，你选择的文件就不一定是图片了，
						 * 这样的话，我们判断文件的后缀名 如果是图片格式的话，那么才可以
						 */
						if (path.endsWith("jpg") || path.endsWith("png")) {
							picPath = path;
							// Decodes the full image from the content Uri, not from the path. That
							// decoded bitmap becomes the one uploaded on submit.
							Bitmap bitmap = BitmapFactory.decodeStream(cr
									.openInputStream(uri));
							bitmapPic = bitmap;
							img_addproblem_show.setImageBitmap(bitmap);
						} else {
							alert();
						}
					} else {
						alert();
					}
				} catch (Exception e) {
					alert();
				}

			}
		}

		// Reached on every path except the early return when storage is missing.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Confirming clears picPath only. bitmapPic and the preview still hold any earlier valid
	 * picture.
	 */
	private void alert() {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您选择的不是有效的图片")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						picPath = null;
					}
				}).create();
		dialog.show();
	}

	Bitmap bitmapPic;
	private String picPath = null;

	/**
	 * Sends the bytes as property "fs" together with the file name, and returns the server's
	 * "UploadFileResult" text. It returns "" when the reply body has no properties, and the
	 * exception message if the call or parsing fails.
	 */
	private String UploadFile(byte[] bfile, String strFileName) {
		final String METHOD_NAME = "UploadFile";
		final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		String result = "";
		try {
			Log.e("UploadFile", "SoapObject 开始...");
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			Log.e("UploadFile", "用户名：" + strFileName);
			rpc.addProperty("fs", bfile);
			rpc.addProperty("FileName", strFileName);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			// 设置是否调用的是.Net开发的WebService　　
			envelope.setOutputSoapObject(rpc);

			// Registering MarshalBase64 lets the byte[] property be written as base64 in the
			// envelope.
			MarshalBase64 mb = new MarshalBase64();
			mb.register(envelope);
			// The timeout, in milliseconds, passed to MyAndroidHttpTransport.
			int timeout = 30000;
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(URL, timeout);
			ht.debug = true;
			Log.e("UploadFile", " net");

			try {
				ht.call(SOAP_ACTION, envelope);
				Log.e("UploadFile", " call");
				// Written to the shared static field, which the other SOAP methods in this class
				// also overwrite.
				detail = (SoapObject) envelope.bodyIn;
			} catch (Exception ce) {
				ce.printStackTrace();
				Log.e("UploadFile", " call：" + ce.getMessage());
				return ce.getMessage();

			}
			Log.e("UploadFile", " object");
			if (detail != null) {
				// ksoap2 prints a SoapObject with no properties as "anyType{}". In that case
				// result stays "".
				if (!detail.toString().equals("anyType{}")) {
					Log.e("UploadFile", detail.toString());
					int count = detail.getPropertyCount();
					result = detail.getProperty("UploadFileResult").toString();
					Log.e("UploadFile", "返回数：" + count + " ");
				}
			}
			Log.e("UploadFile", result);
		} catch (Exception e) {
			Log.e("UploadFile", "错误：" + e.getMessage());
			result = e.getMessage();
		}
		return result;

	}

	/**
	 * "s" is round-tripped: the value the server returned last time is sent back on the next call
	 * through strType.
	 */
	private String getProblemType(String strDataCode) {
		String result = "";
		try {
			Log.e("getProblemType", "SoapObject 开始...");
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			Log.e("getProblemType", "用户名：" + strDataCode);
			rpc.addProperty("strDataCode", strDataCode);
			// Null on the first call, because strType has no initial value.
			rpc.addProperty("s", strType);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			// 设置是否调用的是.Net开发的WebService　　
			envelope.setOutputSoapObject(rpc);

			MarshalBase64 mb = new MarshalBase64();
			mb.register(envelope);
			int timeout = 30000;
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(URL, timeout);
			ht.debug = true;
			Log.e("getProblemType", " net");

			try {
				ht.call(SOAP_ACTION, envelope);
				Log.e("getProblemType", " call");
				detail = (SoapObject) envelope.bodyIn;
			} catch (Exception ce) {
				ce.printStackTrace();
				Log.e("getProblemType", " call：" + ce.getMessage());
				return ce.getMessage();

			}
			Log.e("getProblemType", " object");
			if (detail != null) {
				if (!detail.toString().equals("anyType{}")) {
					Log.e("getProblemType", detail.toString());
					int count = detail.getPropertyCount();
					// strType is updated before the result is read, so it may already hold the new
					// value if reading "getProblemTypeResult" then fails.
					strType = detail.getProperty("s").toString();
					result = detail.getProperty("getProblemTypeResult").toString();
					Log.e("getProblemType", "返回数：" + count + " ");
				}
			}
			Log.e("getProblemType", result);
		} catch (Exception e) {
			Log.e("getProblemType", "错误：" + e.getMessage());
			result = e.getMessage();
		}
		return result;
	}

	/**
	 * Works like getProblemType but round-trips strVersion. onCreate calls it with "SoftVersion".
	 * A reply "s" of "a,b" sets strVersion to "a,b", which fills two version items.
	 */
	private String getPVersionInfo(String strDataCode) {
		String result = "";
		try {
			Log.e("getProblemType", "SoapObject 开始...");
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			Log.e("getProblemType", "用户名：" + strDataCode);
			rpc.addProperty("strDataCode", strDataCode);
			rpc.addProperty("s", strVersion);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			// 设置是否调用的是.Net开发的WebService　　
			envelope.setOutputSoapObject(rpc);

			MarshalBase64 mb = new MarshalBase64();
			mb.register(envelope);
			int timeout = 30000;
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(URL, timeout);
			ht.debug = true;
			Log.e("getProblemType", " net");

			try {
				ht.call(SOAP_ACTION, envelope);
				Log.e("getProblemType", " call");
				detail = (SoapObject) envelope.bodyIn;
			} catch (Exception ce) {
				ce.printStackTrace();
				Log.e("getProblemType", " call：" + ce.getMessage());
				return ce.getMessage();

			}
			Log.e("getProblemType", " object");
			if (detail != null) {
				if (!detail.toString().equals("anyType{}")) {
					Log.e("getProblemType", detail.toString());
					int count = detail.getPropertyCount();
					// This field is the real output. onCreate logs the return value and builds the
					// spinner from strVersion.
					strVersion = detail.getProperty("s").toString();
					result = detail.getProperty("getProblemTypeResult").toString();
					Log.e("getProblemType", "返回数：" + count + " ");
				}
			}
			Log.e("getProblemType", result);
		} catch (Exception e) {
			Log.e("getProblemType", "错误：" + e.getMessage());
			result = e.getMessage();
		}
		return result;
	}

	/**
	 * The same exchange for the urgency levels: it sends strPLevel as "s" and stores the reply's
	 * "s" back into strPLevel.
	 */
	private String getProblemLevel(String strDataCode) {
		String result = "";
		try {
			Log.e("getProblemType", "SoapObject 开始...");
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			Log.e("getProblemType", "用户名：" + strDataCode);
			rpc.addProperty("strDataCode", strDataCode);
			rpc.addProperty("s", strPLevel);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			// 设置是否调用的是.Net开发的WebService　　
			envelope.setOutputSoapObject(rpc);

			MarshalBase64 mb = new MarshalBase64();
			mb.register(envelope);
			int timeout = 30000;
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(URL, timeout);
			ht.debug = true;
			Log.e("getProblemType", " net");

			try {
				ht.call(SOAP_ACTION, envelope);
				Log.e("getProblemType", " call");
				detail = (SoapObject) envelope.bodyIn;
			} catch (Exception ce) {
				ce.printStackTrace();
				Log.e("getProblemType", " call：" + ce.getMessage());
				return ce.getMessage();

			}
			Log.e("getProblemType", " object");
			if (detail != null) {
				if (!detail.toString().equals("anyType{}")) {
					Log.e("getProblemType", detail.toString());
					int count = detail.getPropertyCount();
					strPLevel = detail.getProperty("s").toString();
					result = detail.getProperty("getProblemTypeResult").toString();
					Log.e("getProblemType", "返回数：" + count + " ");
				}
			}
			Log.e("getProblemType", result);
		} catch (Exception e) {
			Log.e("getProblemType", "错误：" + e.getMessage());
			result = e.getMessage();
		}
		return result;
	}

	/**
	 * Sends all 21 arguments as properties with the same names, in the order given. It returns the
	 * "AddProblemsResult" text, "" when the reply body has no properties, or the exception message
	 * on failure.
	 */
	private String AddProblems(String Department, String User,
			String CustomerName, String CustomerType, String SeverityLevel,
			String strId, String FB_ProblemType, String FB_DeviceType,
			String FB_SoftVersion, String FB_Province, String FB_City,
			String FB_ProblemInfo, String FB_MapCode, String FB_Coordinate,
			String FileName, String FB_ContactPerson, String FB_ContactPhone,
			String FB_ProblemSeverity, String FB_RequestProcessingTime,
			String CurProvince, String CurCity) {
		final String METHOD_NAME = "AddProblems";
		final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		String result = "";
		try {
			Log.e("AddProblems", "SoapObject 开始...");
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			Log.e("AddProblems", "用户名：" + User);
			rpc.addProperty("Department", Department);
			rpc.addProperty("User", User);
			rpc.addProperty("CustomerName", CustomerName);
			rpc.addProperty("CustomerType", CustomerType);
			rpc.addProperty("SeverityLevel", SeverityLevel);
			rpc.addProperty("strId", strId);
			rpc.addProperty("FB_ProblemType", FB_ProblemType);
			rpc.addProperty("FB_DeviceType", FB_DeviceType);
			rpc.addProperty("FB_SoftVersion", FB_SoftVersion);
			rpc.addProperty("FB_Province", FB_Province);
			rpc.addProperty("FB_City", FB_City);
			rpc.addProperty("FB_ProblemInfo", FB_ProblemInfo);
			// The caller passes "" for the map code.
			rpc.addProperty("FB_MapCode", FB_MapCode);
			rpc.addProperty("FB_Coordinate", FB_Coordinate);
			rpc.addProperty("FileName", FileName);
			rpc.addProperty("FB_ContactPerson", FB_ContactPerson);
			rpc.addProperty("FB_ContactPhone", FB_ContactPhone);
			rpc.addProperty("FB_ProblemSeverity", FB_ProblemSeverity);
			rpc.addProperty("FB_RequestProcessingTime", FB_RequestProcessingTime);
			rpc.addProperty("CurProvince", CurProvince);
			rpc.addProperty("CurCity", CurCity);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			// 设置是否调用的是.Net开发的WebService　　
			envelope.setOutputSoapObject(rpc);

			MarshalBase64 mb = new MarshalBase64();
			mb.register(envelope);
			int timeout = 30000;
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(URL, timeout);
			ht.debug = true;
			Log.e("AddProblems", " net");

			try {
				ht.call(SOAP_ACTION, envelope);
				Log.e("AddProblems", " call");
				detail = (SoapObject) envelope.bodyIn;
			} catch (Exception ce) {
				ce.printStackTrace();
				Log.e("AddProblems", " call：" + ce.getMessage());
				return ce.getMessage();

			}
			Log.e("AddProblems", " object");
			if (detail != null) {
				if (!detail.toString().equals("anyType{}")) {
					Log.e("AddProblems", detail.toString());
					int count = detail.getPropertyCount();
					// The caller treats the report as accepted only when this text is "" or
					// "anyType{}".
					result = detail.getProperty("AddProblemsResult").toString();
					Log.e("AddProblems", "返回数：" + count + " ");
				}
			}
			Log.e("AddProblems", result);
		} catch (Exception e) {
			Log.e("AddProblems", "错误：" + e.getMessage());
			result = e.getMessage();
		}
		return result;

	}
	
	/** 提交问题并上传附件 */
	final Handler handlerAddProblems = new Handler() {
		// handleMessage runs on the looper of the thread that created this Handler, which is the
		// main thread. So the SOAP calls below get a thread of their own, and the toast is shown
		// back on the main thread.
		public void handleMessage(Message msg) {
			// The Bundle's "tt" value is never read. Any message starts a submission.
			if (msg != null) {
				try {
					// Connectivity is checked before any field is read. With no network, only the
					// toast appears and nothing is sent.
					boolean netOk = NetworkProber
							.checkNet(AddProblemsActivity.this);
					if (netOk) {
						try {
							// Example: "a,b,c,d,e,f,g,h,i,j" gives sUser=b, sCustomerType=c,
							// sCustomerName=d, sDepartment=f and sSeverityLevel=j. With fewer than
							// ten fields, indexing throws, the error is logged below and nothing
							// is sent.
							String[] fields = strUserInfo.split(",");
							for (int i = 0; i < fields.length; i++) {
								Log.e("user", fields[i]);
							}
							String sUser = fields[1]; // 用户名
							String sDepartment = fields[5]; // 部门
							String sCustomerName = fields[3]; // 单位名称
							String sCustomerType = fields[2]; // 客户类别
							// This severity comes from the user record. The level spinner's choice
							// is sent separately, as FB_ProblemSeverity.
							String sSeverityLevel = fields[9]; // 问题紧急程度

							// The views are looked up by id on every submission. Only et_tel and
							// the spinners are kept in fields.
							EditText etver = (EditText) findViewById(R.id.et_addproduct_01);
							EditText etmess = (EditText) findViewById(R.id.et_addproduct_03);
							EditText et_addproduct_04 = (EditText) findViewById(R.id.et_addproduct_04);
							EditText etMan = (EditText) findViewById(R.id.et_addproduct_06);
							Log.e("webservice", "版本号：" + strId + ","
									+ FB_ProblemType + ","
									+ etver.getText().toString() + ","
									+ spinner_addproduct_ver.getSelectedItem().toString()
									+ ","
									+ provinceSpinner.getSelectedItem()
											.toString() + ","
									+ areaSpinner.getSelectedItem().toString()
									+ "," + etmess.getText().toString() + ","
									+ "," + FB_Coordinate + "," + strFileName
									+ "," + etMan.getText().toString() + ","
									+ et_tel.getText().toString() + ","
									+ spinner_addproduct_level.getSelectedItem().toString()
									+ "," + et_addproduct_04.getText().toString()
									+ "," + curProvince + "," + curCity);
							// The report goes first. The picture is uploaded only after the server
							// accepts it, under the same strFileName that the report named.
							new Thread() { public void run() {
							String result = AddProblems(sDepartment, sUser,
									sCustomerName, sCustomerType,
									sSeverityLevel, strId, FB_ProblemType,
									etver.getText().toString(), spinner_addproduct_ver
											.getSelectedItem().toString(),
									provinceSpinner.getSelectedItem()
											.toString(),
									areaSpinner.getSelectedItem().toString(),
									etmess.getText().toString(), "",
									FB_Coordinate, strFileName,
									etMan.getText().toString(), et_tel.getText().toString(),
									spinner_addproduct_level.getSelectedItem().toString(),
									et_addproduct_04.getText().toString(), curProvince,
									curCity);
							Log.e("webservice", result);
							// Any other text, such as an exception message from AddProblems, means
							// no upload and no toast, so the user sees nothing.
							if ((result.equals("")) || (result.equals("anyType{}"))) {
								// 上传文件
								if (bitmapPic != null) {
									// The upload's return value is not checked. The success toast
									// depends only on the AddProblems result.
									UploadFile(
											UploadFileUtil.getBitmapByte(bitmapPic),
											strFileName);
								}
								// Toasts must be shown on the main thread, so this is posted back
								// from the worker.
								runOnUiThread(new Runnable() { public void run() {
								Toast.makeText(AddProblemsActivity.this,"问题提交成功！",Toast.LENGTH_LONG).show();
								}});
							}
							}}.start();
						} catch (Exception ye) {
							Log.e("webservice", ye.getLocalizedMessage());
						}
					} else {
						Toast.makeText(AddProblemsActivity.this, "请检查网络连接是否正常",
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception ce) {
					ce.printStackTrace();

				}
			}
		}
	};
	/** 向提交问题的Handler发送消息 */
	final Runnable runAddProblems = new Runnable() {
		public void run() {
			try {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("tt", "problem");
				msg.setData(data);
				// The handler was created on the main thread, so handleMessage runs there.
				handlerAddProblems.sendMessage(msg);
			} catch (Exception ee) {
			}
		}
	};

	/**
	 * Android calls this once per id and then reuses the dialog, so the picker's starting date is
	 * the date when it was first opened.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Calendar calendar = Calendar.getInstance();
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month,
						int dayOfMonth) {
					EditText ettime = (EditText) AddProblemsActivity.this
							.findViewById(R.id.et_addproduct_04);
					// The picker's month is 0-based, so 1 is added, and there is no zero padding.
					// For example, month 2 and day 5 are written as "-3-5".
					ettime.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
				}
			};

			dialog = new DatePickerDialog(this, dateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			break;
		case TIME_DIALOG:
			TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker timerPicker, int hourOfDay,
						int minute) {
					EditText et = (EditText) AddProblemsActivity.this
							.findViewById(R.id.et_addproduct_04);
					// Writes into the same field as the date, so picking a time would replace a
					// chosen date.
					et.setText("你选择了" + hourOfDay + "时" + minute + "分");
				}
			};
			dialog = new TimePickerDialog(this, timeListener,
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), false);
			break;
		}

		// null for any id other than the two handled.
		return dialog;
	}
}
