/*
 * Serializable holder for a notice: its id, title, body, status, top index, viewed flag, and
 * creation and modification times. Most members are plain get/set pairs. setMtime converts an
 * incoming millisecond timestamp into a date string, and a private helper turns an elapsed time
 * into a relative phrase built from string resources.
 */
package com.zalsatec.model;

import android.content.Context;

import com.zalsatec.AppContext;
import com.zalsatec.util.tools.Tools;
import com.torlazo.zalsatec.R;

import java.io.Serializable;

public class NoticeInfo implements Serializable {

	/**
	 * Static context used only to load the relative-time strings; being static, it is not part of
	 * the serialized state.
	 */
	public static Context mInstance = AppContext.getInstance();
	private int noticeId;
	private String body; // 正文
	private String title; // 通知主题

	private boolean status;
	private int topIndex;
	private String mtime; // 最后一次修改时间
	private boolean isViewed; // 是否被用户查看过
	private String ctime; // 创建时间

	public int getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(int noticeId) {
		this.noticeId = noticeId;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public int getTopIndex() {
		return topIndex;
	}

	public void setTopIndex(int topIndex) {
		this.topIndex = topIndex;
	}

	public String getMtime() {
		return mtime;
	}

	public void setMtime(String mtime) {
		// mtime arrives as epoch milliseconds in decimal text and is divided by 1000 into seconds
		// before formatting; non-numeric text throws NumberFormatException.
		this.mtime = Tools.timeStamp2Date(String.valueOf(Long.parseLong(mtime) / 1000), "");
	}

	public boolean isViewed() {
		return isViewed;
	}

	public void setViewed(boolean isViewed) {
		this.isViewed = isViewed;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	private String toByNow(long subtract) {
		String value = "";

		// subtract is in milliseconds, but the thresholds are in seconds; a month counts as 31
		// days and a year as 12 such months. For example, 7,200,000 ms is 7200 s, which is under a
		// day and yields 2 hours.
		long clock = subtract / 1000;

		if (clock < 60) {
			value = mInstance.getResources().getString(R.string.just_now);
		} else if (clock < 60 * 60) {
			long minutes = clock / 60;
			value = (int) minutes + mInstance.getResources().getString(R.string.minutes_before);
		} else if (clock < 60 * 60 * 24) {
			long hours = clock / 60 / 60;
			value = (int) hours + mInstance.getResources().getString(R.string.hours_before);
		} else if (clock < 60 * 60 * 24 * 31) {
			long days = clock / 60 / 60 / 24;
			value = (int) days + mInstance.getResources().getString(R.string.days_before);
		} else if (clock < 60 * 60 * 24 * 31 * 12) {
			long months = clock / 60 / 60 / 24 / 31;
			value = (int) months + mInstance.getResources().getString(R.string.months_before);
		} else {
			// Anything of 372 days or more lands here, so 400 days reports 1 year.
			long years = clock / 60 / 60 / 24 / 31 / 12;
			value = (int) years + mInstance.getResources().getString(R.string.years_before);
		}

		return value;
	}
}
