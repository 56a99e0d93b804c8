/*
 * Maps a schedule slot state, used directly as an array index from 0 to 4, to its display text.
 */
package com.wellebex.medclientengine.constants;

/**
 * 排班时段的状态。1 可预约；约满时只有状态 2 的格子可点。
 */
public class ScheduleConstants {

	/** 下标即状态值 */
	private static final String[] STATE_DESC = {"未开放", "可预约", "已约满", "停诊", "已过期"};

	/** 未知的状态为空串 */
	public static String getStateDesc(int state) {
		return state >= 0 && state < STATE_DESC.length ? STATE_DESC[state] : "";
	}
}
