/*
 * Backs a download list with a SparseArray of AppFile and renders each row's name, percentage and
 * state button, queueing a download when the button is pressed. The constructor registers mHandler
 * with the DownloadManager singleton. Each message carries a DownloadFile whose progress is copied
 * into the matching AppFile and repainted in place by updateView. setListView must be called
 * before any update arrives, because updateView reads the list's visible positions. Keys are used
 * both as row positions and as app ids, so they must run from 0 to size-1 with each AppFile's id
 * equal to its key.
 */
package com.sollemex.rtscanner.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollemex.rtscanner.R;

public class DownloadListAdapter extends BaseAdapter {

	private SparseArray<AppFile> dataList = null;
	private LayoutInflater inflater = null;
	private DownloadManager downloadManager;
	private Context mContext;
	private ListView listView;
	
	public DownloadListAdapter(Context context, SparseArray<AppFile> dataList) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dataList = dataList;
		mContext = context;
		
		downloadManager = DownloadManager.getInstance();
		// Field initialisers run before the constructor body, so mHandler is already non-null
		// here.
		downloadManager.setHandler(mHandler);
	}
	
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public int getCount() {
		return this.dataList.size();
	}

	public Object getItem(int position) {
		return this.dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	private void changeBtnStyle(Button btn, boolean isDownload) {
		if (isDownload) {
			btn.setBackgroundResource(R.drawable.btn_download_norm);
		} else {
			btn.setBackgroundResource(R.drawable.btn_download_disable);
		}
		
		btn.setEnabled(isDownload);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = this.inflater.inflate(R.layout.listitem_download, null);

			holder.layout = (LinearLayout) convertView.findViewById(R.id.gamelist_item_layout);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_download_app_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_download_app_name);
			holder.size = (TextView) convertView.findViewById(R.id.tv_download_app_size);
			holder.btn = (Button) convertView.findViewById(R.id.btn_download_download_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		final AppFile app = this.dataList.get(position);
		holder.name.setText(app.name);
		// Float division, e.g. 512 of 2048 gives 25.0%; a size of 0 yields NaN or Infinity rather
		// than an exception.
		holder.size.setText(app.downloadSize * 100f / app.size + "%");
		Drawable draw = mContext.getResources().getDrawable(R.drawable.app_icon);
		holder.icon.setImageDrawable(draw);
		// Codes follow AppFile's states; any other value leaves a recycled button's earlier text
		// and style.
		switch (app.downloadState) {
		case 0:
			holder.btn.setText("下载");
			changeBtnStyle(holder.btn, true);
			break;
		case 2:
			holder.btn.setText("下载中");
			changeBtnStyle(holder.btn, false);
			break;
		case 3:
			holder.btn.setText("已下载");
			changeBtnStyle(holder.btn, false);
			break;
		case 4:
			holder.btn.setText("排队中");
			changeBtnStyle(holder.btn, false);
			break;
		}
		
		final ViewHolder clickHolder = holder;
		// A fresh listener is attached on each bind so it captures this row's app and holder, not
		// those of a previous occupant of the recycled view.
		holder.btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DownloadFile downloadFile = new DownloadFile();
				downloadFile.downloadID = app.id;
				downloadFile.downloadState = 4;
				// Updating the model as well as the button keeps a later rebind of this row
				// showing the queued state.
				app.downloadState = 4;
				downloadFile.downloadSize = app.downloadSize;
				downloadFile.totalSize = app.size;
				clickHolder.btn.setText("排队中");
				changeBtnStyle(clickHolder.btn, false);
				
				downloadManager.startDownload(downloadFile);
			}
		});

		return convertView;
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DownloadFile downloadFile = (DownloadFile) msg.obj;
			
			// The message's downloadID is the SparseArray key, so it must match the key the
			// AppFile was stored under.
			AppFile appFile = dataList.get(downloadFile.downloadID);
			appFile.downloadSize = downloadFile.downloadSize;
			appFile.downloadState = downloadFile.downloadState;
			
			updateView(appFile.id);
		}
	};
	
	private void updateView(int appID) {
		int firstID = listView.getFirstVisiblePosition();
		
		// Treats the app id as its row position, e.g. id 7 with first visible position 5 maps to
		// child 2.
		int index = appID - firstID;
		
		// only rows currently shown in the list have a child view to update
		if(index >= 0 && index < listView.getChildCount()) {
			View view = listView.getChildAt(index);
			final AppFile app = this.dataList.get(appID);
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.name.setText(app.name);
			holder.size.setText(app.downloadSize * 100f / app.size + "%");
			Drawable draw = mContext.getResources().getDrawable(R.drawable.app_icon);
			holder.icon.setImageDrawable(draw);
			// Unlike getView, states 0 and 4 are not repainted here, so the button keeps whatever
			// it last showed.
			switch (app.downloadState) {
			case 0:
				break;
			case 2:
				holder.btn.setText("下载中");
				changeBtnStyle(holder.btn, false);
				break;
			case 3:
				holder.btn.setText("已下载");
				changeBtnStyle(holder.btn, false);
				break;
			}
		}
	}

	/**
	 * Child views cached as the row's tag so rebinding skips findViewById.
	 */
	static class ViewHolder {
		LinearLayout layout;
		ImageView icon;
		TextView name;
		TextView size;
		Button btn;
	}
}
