/*
 * Binds a list of FileInfo entries to ListView rows, one row per entry, each showing a thumbnail,
 * the file name and a move-state label. getView inflates the row layout only when no recycled view
 * is passed in. It keeps the row's three views in a ViewHolder stored as the view's tag, so
 * recycled rows skip the lookups. The list is kept by reference, so the count and the items are
 * read from it as it stands whenever the list view asks.
 */
package com.quamevo.applockone.module.move;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quamevo.applockone.R;
import com.quamevo.applockone.bean.FileInfo;
import com.quamevo.applockone.utils.AppUtils;

import java.util.List;

public class FileListAdapter extends BaseAdapter {
	private Context context;
	private List<FileInfo> items;

	public FileListAdapter(Context context, List<FileInfo> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to an entry only while the list
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		FileInfo fileInfo = items.get(position);
		// New rows are inflated with attachToRoot false because ListView adds them to itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_download_loading, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.titleText = 
					(TextView) convertView.findViewById(R.id.txt_item_download_title);
			viewHolder.stateText = 
					(TextView) convertView.findViewById(R.id.txt_item_finished_state);
			viewHolder.thumb = (SimpleDraweeView) convertView.findViewById(R.id.img_thumb);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The thumbnail is requested at 100 by 100 on every bind, so a recycled row shows the new
		// entry's image.
		AppUtils.loadThumbnail(viewHolder.thumb, fileInfo.getUrl(), 100, 100);
		viewHolder.titleText.setText(fileInfo.getFileName());
		Log.i("ct", "fileList.size()######" + items.size());
		// State 0 shows Moving..., state 1 Done. For any other state the text keeps whatever the
		// layout or the recycled row last held.
		if (fileInfo.getState() == 0) {
			setMovingStatus(viewHolder);
		} else if (fileInfo.getState() == 1) {
			viewHolder.stateText.setText("Done");
		}
		return convertView;
	}

	private static class ViewHolder {
		private SimpleDraweeView thumb;

		private TextView titleText;

		private TextView stateText;
	}

	private void setMovingStatus(ViewHolder viewHolder) {
		viewHolder.stateText.setText("Moving...");
	}
}
