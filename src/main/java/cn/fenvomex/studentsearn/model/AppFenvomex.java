/*
 * Holds one app entry as plain string properties, with a getter and setter per field and no
 * conversion or checks. Counts, sizes, scores and times are all kept as text, so any arithmetic or
 * date handling falls to callers. The class is Serializable, so instances can be written to and
 * restored from Java object streams.
 */
package cn.fenvomex.studentsearn.model;

import java.io.Serializable;

/***
 * 应用
 * 
 */
public class AppFenvomex implements Serializable {
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after compatible
	 * changes such as adding fields, because Java does not compute a new ID from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String ad_description;
	private String ad_download_url;
	private String ad_icon_url;
	private String ad_id;
	private String ad_name;
	private String ad_package_name;
	/**
	 * Stored as text like every other field here; parse it before comparing numerically, since
	 * string order puts "10" before "9".
	 */
	private String ad_score;
	private String ad_slogn;
	private String app_id;
	private String app_size;
	private String id;
	/**
	 * This field and sign_number are both kept as strings; they are separate properties, and
	 * neither setter updates the other.
	 */
	private String sign_count;
	private String reportsigntime;
	private String sign_number;
	private String last_sign_time;

	public String getAd_description() {
		return ad_description;
	}

	public void setAd_description(String ad_description) {
		this.ad_description = ad_description;
	}

	public String getAd_download_url() {
		return ad_download_url;
	}

	public void setAd_download_url(String ad_download_url) {
		this.ad_download_url = ad_download_url;
	}

	public String getAd_icon_url() {
		return ad_icon_url;
	}

	public void setAd_icon_url(String ad_icon_url) {
		this.ad_icon_url = ad_icon_url;
	}

	public String getAd_id() {
		return ad_id;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	public String getAd_name() {
		return ad_name;
	}

	public void setAd_name(String ad_name) {
		this.ad_name = ad_name;
	}

	public String getAd_package_name() {
		return ad_package_name;
	}

	public void setAd_package_name(String ad_package_name) {
		this.ad_package_name = ad_package_name;
	}

	public String getAd_score() {
		return ad_score;
	}

	public void setAd_score(String ad_score) {
		this.ad_score = ad_score;
	}

	public String getAd_slogn() {
		return ad_slogn;
	}

	public void setAd_slogn(String ad_slogn) {
		this.ad_slogn = ad_slogn;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getApp_size() {
		return app_size;
	}

	public void setApp_size(String app_size) {
		this.app_size = app_size;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSign_count() {
		return sign_count;
	}

	public void setSign_count(String sign_count) {
		this.sign_count = sign_count;
	}

	public String getReportsigntime() {
		return reportsigntime;
	}

	public void setReportsigntime(String reportsigntime) {
		this.reportsigntime = reportsigntime;
	}

	public String getSign_number() {
		return sign_number;
	}

	public void setSign_number(String sign_number) {
		this.sign_number = sign_number;
	}

	public String getLast_sign_time() {
		return last_sign_time;
	}

	public void setLast_sign_time(String last_sign_time) {
		this.last_sign_time = last_sign_time;
	}
}
