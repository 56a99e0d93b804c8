/*
 * Abstract TypedAdapter base that lays items out as a three-column grid. It pads the count up to a
 * multiple of three so the last row is complete, and it disables the padding cells. Every cell is
 * one view type: a centred TextView whose height is a third of the screen width, which makes the
 * cells roughly square.
 */
package com.wellebex.lib.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.util.TypedAdapter;
import com.wellebex.medutilities.PixValue;

import java.util.List;

public abstract class GridAdapter<T> extends TypedAdapter<T> {
	private GridView mGridView;

	public GridAdapter(GridView gridView, List<T> ds) {
		super(ds);
		this.mGridView = gridView;
	}

	@Override
	public int getCount() {
		int s = super.getCount();
		// pad to a full row of three cells
		if (s % 3 != 0) {
			s = (s / 3 + 1) * 3;
		}
		return s;
	}

	@Override
	protected int getType(int position) {
		return 0;
	}

	@Override
	protected int getTypeCount() {
		return 1;
	}

	@Override
	protected View getTypedView(int position, int type, ViewGroup parent) {
		View v=LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
		v.setBackgroundResource(R.drawable.selector_module_bg_right);
		TextView t=(TextView) v;
		t.setGravity(Gravity.CENTER);
		// Layout params exist here only because inflate was given the parent. The height uses the
		// full screen width, not the grid's own width.
		v.getLayoutParams().height=PixValue.m.widthPixels/3;
		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		// Positions at or beyond the real item count are padding cells and cannot be clicked.
		return position < super.getCount();
	}
}
