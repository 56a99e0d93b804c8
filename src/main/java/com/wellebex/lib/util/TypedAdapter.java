package com.wellebex.lib.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter over the caller's list whose rows may be of several types. Each time a row is shown,
 * getTypedView makes its view and getTypedViewValue then fills it.
 */
public abstract class TypedAdapter<T> extends BaseAdapter {

	private final List<T> mData;

	public TypedAdapter(List<T> data) {
		mData = data;
	}

	protected abstract int getType(int position);

	protected abstract int getTypeCount();

	protected abstract View getTypedView(int position, int type, ViewGroup parent);

	protected abstract void getTypedViewValue(ViewGroup parent, View typedView, int position, int type);

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return position < mData.size() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return getTypeCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getType(position);
		View view = getTypedView(position, type, parent);
		getTypedViewValue(parent, view, position, type);
		return view;
	}
}
