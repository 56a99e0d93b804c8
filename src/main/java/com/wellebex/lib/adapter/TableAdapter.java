/*
 * Describes a table by its rows and columns: row titles, cell values, cell enabled state and
 * highlight values.
 */
package com.wellebex.lib.adapter;

public interface TableAdapter {
	void setbackground();
	int getRows();
	CharSequence getTitle(int arow);
	int getColumns();
	CharSequence getValue(int arow, int acolumn);
	boolean isCellEnable(int arow, int acolumn);
	int getRowHighlight(int arow);
	int getColumnHighlight(int arow);
}
