/*
 * Shows the stored scan records in a list and lets the user delete one record or clear them all
 * from a long-press context menu. LoadShow reads the records through ScannerRecordDatabaseManager,
 * turns each into a map keyed by id, scantext and scantime, and binds them to rows with a
 * SimpleAdapter. The context menu handler reads the record id from the pressed row's id text and
 * keeps it in a field, and a confirmation dialog's callback later deletes by that id and rebuilds
 * the list. The database manager must be created before LoadShow runs, and both the back button
 * and a full clear finish with RESULT_OK.
 */
package com.sollemex.rtscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.sollemex.rtscanner.DataBase.ScannerRecord;
import com.sollemex.rtscanner.DataBase.ScannerRecordDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanRecordActivity extends Activity {

    private ImageButton btnBack;// 获取返回按钮

    private ListView list;
    /**
     * Set by onContextItemSelected before the dialog is shown and read later by the delete
     * callback, so it carries the pressed row's id across the non-blocking dialog.
     */
    private int id;// 点击的记录id
    /**
     * Replaced by each LoadShow call with the result of the query; being static, it is shared by
     * every instance of this activity.
     */
    public static List<ScannerRecord> lists;// 搜索出的对象集合
    private ScannerRecord scannerRecord;// 实体类扫描对象
    private List<Map<String, Object>> data;
    /**
     * Created once in onCreate and used by LoadShow and both dialog callbacks, so it must exist
     * before the first LoadShow.
     */
    private ScannerRecordDatabaseManager scannerRecordDatabaseManager;
    private int i;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanrecordlist);
        this.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        // Any exception during setup, including one from creating the database manager, is
        // swallowed here, leaving the screen without a loaded list or a back listener.
        try {

            btnBack = (ImageButton) findViewById(R.id.img_scanrecord_btnBack);

            // 实例化数据库管理对象
            scannerRecordDatabaseManager = new ScannerRecordDatabaseManager(
                    this);
            // 加载列表显示
            LoadShow();

            // 返回
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the launching intent back with RESULT_OK before closing.
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            });

        } catch (Exception e) {
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 点击菜单事件
     */
    public boolean onContextItemSelected(MenuItem item) {

        // The menu info identifies the long-pressed row; its id TextView, filled from the record
        // id by LoadShow, is the only source of the record id here.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        View view = menuInfo.targetView;
        String strId = ((TextView) view.findViewById(R.id.tv_scan_id)).getText().toString();
        // If that text is empty, id keeps the value left from an earlier selection.
        if (!TextUtils.isEmpty(strId)) {
            // 获取点击的记录id
            id = Integer.parseInt(strId);
        }

        // These ids match the items added in LoadShow's context menu listener: Menu.FIRST is
        // delete and Menu.FIRST + 1 is clear.
        switch (item.getItemId()) // 得到当前选中的MenuItem的ID
        {
            case Menu.FIRST: // 选择的是第一个菜单项
            {

                try {
                    // The dialog does not block: show() returns at once and this case returns
                    // true, while the delete itself runs later in the positive button callback.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("系统提示：");
                    builder.setMessage("确定要删除吗？");
                    // 设置一个Icon
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    // 设置一个Positive按钮
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialogInterface, int i) {
                                    Log.e("delete", String.valueOf(id));

                                    // A ScannerRecord built from the id alone is handed to delete;
                                    // a result above zero picks the success toast, anything else
                                    // the failure toast.
                                    scannerRecord = new ScannerRecord(id);
                                    if (scannerRecordDatabaseManager.delete(scannerRecord) > 0) {
                                        Toast.makeText(ScanRecordActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(ScanRecordActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
                                    }
                                    // Rebuilds the whole list from the database whatever the
                                    // outcome, so the shown rows follow the table.
                                    LoadShow();

                                }
                            });
                    // 设置一个Negative按钮
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            });
                    // 显示dialog
                    builder.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;

            }
            case Menu.FIRST + 1: // 选择的是第二个菜单项
            {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("系统提示：");
                    builder.setMessage("确定要清空记录吗？");
                    // 设置一个Icon
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    // 设置一个Positive按钮
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialogInterface, int i) {
                                    Log.e("clearTable", "清空信息");

                                    // Success is judged only by a result above zero.
                                    if (scannerRecordDatabaseManager.clearTable() > 0) {
                                        Toast.makeText(ScanRecordActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(ScanRecordActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
                                    }
                                    // 返回刷新
                                    setResult(RESULT_OK, getIntent());
                                    // Instead of reloading the list, the activity closes with
                                    // RESULT_OK after a clear.
                                    finish();

                                }
                            });
                    // 设置一个Negative按钮
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });
                    // 显示dialog
                    builder.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                // Closes the menu right after showing the dialog; the clear itself happens in the
                // callback.
                this.closeContextMenu();
                return true;
            }
        }
        // Unknown item ids return false so the framework continues its normal handling of the
        // selection.
        return false;
    }

    /**
     * Rebuilds the data list and adapter from scratch on every call, so it can be called again
     * after each change; a failure anywhere is only logged, and if it comes before setAdapter the
     * previous adapter stays in place.
     */
    private void LoadShow() {
        try {
            list = (ListView) findViewById(R.id.lstView_scanrecord);

            data = new ArrayList<Map<String, Object>>();
            // The filter passed is the empty string, and the result replaces the static lists
            // field.
            lists = this.scannerRecordDatabaseManager.query("");

            // 显示数据
            Map<String, Object> item;
            for (ScannerRecord lst : lists) {
                Log.e("query", "序列号：" + lst.getScanMessage());
                // Each char becomes one ISO-8859-1 byte and the bytes are decoded as GBK, so the
                // chars U+00C4 U+00E3 become bytes C4 E3 and decode as one GBK character; chars
                // above U+00FF turn into '?' before decoding.
                String scanText = new String(lst.getScanMessage().getBytes("ISO-8859-1"), "GBK");
                item = new HashMap<String, Object>();
                // These keys must match the from-array of the adapter below; the id value becomes
                // the text of tv_scan_id, which onContextItemSelected parses back into an int.
                item.put("id", lst.getId());
                item.put("scantext", scanText);
                item.put("scantime", lst.getScanTime());
                data.add(item);
            }
            // 创建一个适配器
            SimpleAdapter adapter = new SimpleAdapter(
                    this,
                    data,
                    R.layout.scanrecord_row,
                    new String[]{"id", "scantext", "scantime"},
                    new int[]{R.id.tv_scan_id, R.id.tv_scan_content, R.id.tv_scan_time});
            // 添加并显示
            list.setAdapter(adapter);
            // 选择模式
            list.setItemsCanFocus(true);
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // 点击事件
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long rowid) {

                }
            });

            list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

                @Override
                public void onCreateContextMenu(ContextMenu menu, View v,
                                                ContextMenu.ContextMenuInfo menuInfo) {
                    // 设置菜单的标题
                    menu.setHeaderTitle("请选择操作");
                    // The order arguments 0 and 1 put delete above clear, and the ids are the ones
                    // onContextItemSelected switches on.
                    menu.add(0, Menu.FIRST, 0, "删除");
                    menu.add(0, Menu.FIRST + 1, 1, "清空");
                }
            });

        } catch (Exception ce) {
            Log.e("query", "检索异常：" + ce.getMessage());
        }
    }

}
