/*
 * Binds traffic events held in a SparseArray to list rows, each with an icon, a numbered title and
 * a description that includes the start and end times. getView reuses recycled row views through a
 * ViewHolder kept in the view's tag. It maps the event's numeric type to a label and a drawable.
 */
package com.sollemex.rtscanner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollemex.rtscanner.model.TrafficEvent;

/**
 * 周边路况要素适配器
 */
public class PeripheryListAdapter extends BaseAdapter {
	private SparseArray<TrafficEvent> dataList = null; 
	private LayoutInflater inflater = null; 
	private Context mContext;
	private ListView listView;
	
	public PeripheryListAdapter(Context context,SparseArray<TrafficEvent> list) { 
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.dataList = list; 
		mContext = context;
	} 
	
	public void setListView(ListView listView)
	{
		this.listView = listView;
	}
	
	@Override
	public int getCount() {
		// The row count is the number of entries in the SparseArray.
		return dataList.size(); 
	}

	@Override
	public Object getItem(int position) {
		// SparseArray.get looks up by key, so the row position is used as the event key here.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the row id.
		return position; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder; 
		// A new row is inflated only when no recycled view is offered. Its child views are then
		// cached in a ViewHolder so that findViewById runs once per row view.
		if (convertView == null) { 
			holder = new ViewHolder(); 
			convertView = inflater.inflate(R.layout.listitem_periphery, null);
			holder.layout = (LinearLayout)convertView.findViewById(R.id.gamelist_item_layout);
			holder.icon = (ImageView)convertView.findViewById(R.id.iv_periphery_app_icon); 
			holder.title = (TextView)convertView.findViewById(R.id.tv_periphery_app_name); 
			holder.description = (TextView)convertView.findViewById(R.id.tv_periphery_app_size); 			
			convertView.setTag(holder); 
		} else { 
			holder = (ViewHolder)convertView.getTag(); 
		} 
		
		final TrafficEvent event = (TrafficEvent) getItem(position); 
		Drawable icon = null; 
		String sType = "";
		// The displayed number is one-based: an event with id 0 is shown as "<1>.".
		int id = event.id + 1;
		// Types 0 and 3 both use the control label and icon. Any other value leaves the label
		// empty and the icon null, which clears the image on a recycled row.
		switch(Integer.valueOf(event.type))
		{
			case 0:
			{
				sType = "管制";
				icon = mContext.getResources().getDrawable(R.drawable.guanzhi);
			}
			break;
			case 1:
			{
				sType = "事故";
				icon = mContext.getResources().getDrawable(R.drawable.shigu);
			}
			break;
			case 2:
			{
				sType = "施工";
				icon = mContext.getResources().getDrawable(R.drawable.shigong);
			}
			break;
			case 3:
			{
				sType = "管制";
				icon = mContext.getResources().getDrawable(R.drawable.guanzhi);
			}
			break;
		}	
	
		holder.title.setText("<" + id + ">." + event.title + "[" + sType + "]"); 
		holder.description.setText(event.description + "\r\n开始日期：" + event.startTime + "\r\n结束日期：" + event.endTime); 
		holder.icon.setImageDrawable(icon); 
		return convertView; 
	}
	
	/**
	 * Holds a row's child views; layout is filled in but not read by getView.
	 */
	static class ViewHolder {
		LinearLayout layout; 
		TextView title; 
		TextView description; 
		ImageView icon; 
	} 
}
