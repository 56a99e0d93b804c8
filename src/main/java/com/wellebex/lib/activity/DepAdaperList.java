/*
 * List adapter that shows each string in deplist as one row of the depadapterlist layout, with a
 * ViewHolder so recycled rows skip the view lookup.
 */
package com.wellebex.lib.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellebex.lib.R;

import java.util.ArrayList;
import java.util.List;

public class DepAdaperList extends BaseAdapter{

	private LayoutInflater mInflater;
	List<String> deplist = new ArrayList<String>();
	String searchTxt;
	Context c;
	public DepAdaperList(Context c, List<String> deplist, String searchTxt){
		this.mInflater = LayoutInflater.from(c);
		this.c = c;
		// The caller's list is kept, not copied. Later changes to it appear after
		// notifyDataSetChanged.
		this.deplist = deplist;
		this.searchTxt = searchTxt;
	}
	@Override
	public int getCount() {
		return deplist.size();
	}

	@Override
	public Object getItem(int position) {
		return deplist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is no recycled view; otherwise the holder comes back
		// from the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.depadapterlist, null);
			holder.label2 = (TextView) convertView.findViewById(R.id.deptext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.label2.setText(deplist.get(position).toString());
		return convertView;		
	}

	private static class ViewHolder {
		TextView label2;
	}
}
