/*
 * Base list adapter that answers count, items and ids straight from the caller's list, which it
 * keeps by reference, so subclasses only build the rows with the shared inflater.
 */
package com.wellebex.medclientuikit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/** An adapter over the caller's list; subclasses make the rows. */
public abstract class CustomListAdapter<T> extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected List<T> mData;

	public CustomListAdapter(Context context, List<T> data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
