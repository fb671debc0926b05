/*
 * Adapts a list of maps keyed NAME, ADDRESS and DISTANCE to list rows, inflating a row only when
 * no recycled view is passed in. The list is the caller's own object, and addItem appends to it
 * directly.
 */
package com.sollemex.rtscanner.rtmap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollemex.rtscanner.R;

import java.util.List;
import java.util.Map;

/**
 * 兴趣点列表：每行是名称和地址（带距离）
 */
public class ListViewAdapter extends BaseAdapter {
	private List<Map<String, Object>> items;
	private LayoutInflater inflater;

	public ListViewAdapter(List<Map<String, Object>> items, Context context) {
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	// 行号即编号：RtMapListViewActivity 用它取 items 里的行
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rt_map_lv_item, parent, false);
		}
		Map<String, Object> item = items.get(position);
		// NAME and DISTANCE must be present, since toString is called on them; a null ADDRESS
		// prints as null. For example, ADDRESS X road with DISTANCE 350 shows X road[距离:350m], and
		// an empty DISTANCE shows the address alone.
		String distance = item.get("DISTANCE").toString();
		((TextView) convertView.findViewById(R.id.list_item_text)).setText(item.get("NAME").toString());
		((TextView) convertView.findViewById(R.id.list_item_textinfo)).setText(item.get("ADDRESS")
				+ (distance.equals("") ? "" : "[距离:" + distance + "m]"));
		return convertView;
	}

	public void addItem(Map<String, Object> item) {
		items.add(item);
	}
}
