/*
 * Serializable record for an app entry of the DianJoy kind, carried in task lists. The adapters
 * read only icon, name, number as the reward points, and text as the progress line.
 */
package cn.fenvomex.studentsearn.model;

import java.io.Serializable;

/***
 * 点乐应用
 * 
 */
public class App_DianJoy implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ad_type;
	private int ad_task_type;
	/**
	 * Download count kept as a string, unlike the int counters.
	 */
	private String all_down_count;
	private String description;
	/**
	 * Icon URL given to ImageLoader in both adapters.
	 */
	private String icon;
	/**
	 * Display name used in both adapters.
	 */
	private String name;
	/**
	 * Reward points; Integral2Yuan turns 100000 into 1.0元.
	 */
	private int number;
	private String pack_name;
	private String setup_tips;
	private String size;
	private int task_count;
	private String tasks;
	/**
	 * Free text shown as the progress line in sign-in rows instead of counts.
	 */
	private String text;
	private String thumbnail;
	private String ver;
	private String using_time;
	private String task_id;

	public String getAd_type() {
		return ad_type;
	}

	public void setAd_type(String ad_type) {
		this.ad_type = ad_type;
	}

	public int getAd_task_type() {
		return ad_task_type;
	}

	public void setAd_task_type(int ad_task_type) {
		this.ad_task_type = ad_task_type;
	}

	public String getAll_down_count() {
		return all_down_count;
	}

	public void setAll_down_count(String all_down_count) {
		this.all_down_count = all_down_count;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getPack_name() {
		return pack_name;
	}

	public void setPack_name(String pack_name) {
		this.pack_name = pack_name;
	}

	public String getSetup_tips() {
		return setup_tips;
	}

	public void setSetup_tips(String setup_tips) {
		this.setup_tips = setup_tips;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getTask_count() {
		return task_count;
	}

	public void setTask_count(int task_count) {
		this.task_count = task_count;
	}

	public String getTasks() {
		return tasks;
	}

	public void setTasks(String tasks) {
		this.tasks = tasks;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getUsing_time() {
		return using_time;
	}

	public void setUsing_time(String using_time) {
		this.using_time = using_time;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}
}
