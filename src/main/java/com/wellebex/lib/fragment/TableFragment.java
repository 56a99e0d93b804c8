/*
 * Builds a scrollable grid of TextViews from a TableAdapter. The grid is rebuilt whenever the
 * view, the adapter or the border style changes, and build waits until both the view and the
 * adapter exist. Cell styles and the click listener are read when each cell is built or clicked.
 */
package com.wellebex.lib.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellebex.lib.adapter.TableAdapter;

/**
 * A grid from a TableAdapter: the title row (row -1) above the adapter's rows. Only the cells the
 * adapter enables take clicks. The style last given to setCellTextStyle goes to the value cell
 * built next, so the adapter sets it while it gives that cell's value.
 */
public class TableFragment extends Fragment {

	public interface OnCellClickListener {
		void onCellClick(View v, int row, int column);
	}

	private LinearLayout mTable;
	private TableAdapter mAdapter;
	private OnCellClickListener mListener;
	private int mBorder;
	private int mBorderColor;
	private int mCellBackground;
	private int mCellTextColor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scroll = new ScrollView(getActivity());
		mTable = new LinearLayout(getActivity());
		mTable.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(mTable);
		// Building here covers an adapter that was set before the view existed.
		build();
		return scroll;
	}

	public void setBorderStyle(int width, int color) {
		mBorder = width;
		mBorderColor = color;
		build();
	}

	public void setCellTextStyle(int backgroundResource, int textColor) {
		// No rebuild happens here. The values apply to cells built after this call.
		mCellBackground = backgroundResource;
		mCellTextColor = textColor;
	}

	public void setTableAdapter(TableAdapter adapter) {
		mAdapter = adapter;
		build();
	}

	public void setOnCellClickListener(OnCellClickListener listener) {
		// The field is read at click time, so the listener can be set after the grid is built.
		mListener = listener;
	}

	private void build() {
		if (mTable == null || mAdapter == null) {
			return;
		}
		mTable.removeAllViews();
		// The table colour shows through the cell margins and so forms the borders. Neighbouring
		// cells are 2 × mBorder apart.
		mTable.setBackgroundColor(mBorderColor);
		// Starting at -1 adds the title row, so an adapter with 3 rows produces 4 lines.
		for (int row = -1; row < mAdapter.getRows(); row++) {
			LinearLayout line = new LinearLayout(getActivity());
			// The row highlight is also asked for row -1, the title row.
			line.setBackgroundColor(mAdapter.getRowHighlight(row));
			for (int column = 0; column < mAdapter.getColumns(); column++) {
				// Width 0 with weight 1 gives all columns the same width.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.MATCH_PARENT, 1);
				lp.setMargins(mBorder, mBorder, mBorder, mBorder);
				line.addView(cell(row, column), lp);
			}
			mTable.addView(line);
		}
	}

	private TextView cell(final int row, final int column) {
		TextView cell = new TextView(getActivity());
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, 12, 0, 12);
		// Title cells get no style and no listener.
		if (row < 0) {
			cell.setText(mAdapter.getTitle(column));
			return cell;
		}
		CharSequence value = mAdapter.getValue(row, column);
		cell.setText(value);
		// Column 0 uses the column highlight. Other cells take the cell style only when their
		// value is non-null, so empty cells stay plain.
		if (column == 0) {
			cell.setBackgroundColor(mAdapter.getColumnHighlight(column));
		} else if (value != null) {
			cell.setBackgroundResource(mCellBackground);
			cell.setTextColor(mCellTextColor);
		}
		// Only enabled cells get a listener, so taps on the rest do nothing.
		if (mAdapter.isCellEnable(row, column)) {
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onCellClick(v, row, column);
					}
				}
			});
		}
		return cell;
	}
}
