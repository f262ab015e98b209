/*
 * Serializable share task that ShareDetailActivity receives in the item extra. It holds the
 * article text, icon, link to share, points per share and share counts.
 */
package cn.fenvomex.studentsearn.model;

import java.io.Serializable;

/***
 * 分享任务
 * 
 */
public class ShareApp implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String desc;
	/**
	 * Link passed to wechatShare when the user shares.
	 */
	private String promoteUrl;
	private String icon;
	/**
	 * Shares done; sharing is refused once this reaches limit_share_count.
	 */
	private int share_count;
	/**
	 * Points per share, shown in yuan.
	 */
	private int share_integral;
	private int limit_share_count;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPromoteUrl() {
		return promoteUrl;
	}

	public void setPromoteUrl(String promoteUrl) {
		this.promoteUrl = promoteUrl;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getShare_count() {
		return share_count;
	}

	public void setShare_count(int share_count) {
		this.share_count = share_count;
	}

	public int getShare_integral() {
		return share_integral;
	}

	public void setShare_integral(int share_integral) {
		this.share_integral = share_integral;
	}

	public int getLimit_share_count() {
		return limit_share_count;
	}

	public void setLimit_share_count(int limit_share_count) {
		this.limit_share_count = limit_share_count;
	}
}
