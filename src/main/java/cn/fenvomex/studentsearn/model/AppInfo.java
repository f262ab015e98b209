/*
 * Serializable record for one of the app's own tasks, passed between components in intent extras.
 * It holds identity, display text, package name, points per step and in total, sign-in progress
 * and a download address. DownloadService takes getFile as the APK URL and names the saved file
 * after its last path segment.
 */
package cn.fenvomex.studentsearn.model;

import java.io.Serializable;

/***
 * 自家任务应用
 * 
 */
public class AppInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int resource_id;
	private int adId;
	private int install_id;
	/**
	 * Display name used by the adapters.
	 */
	private String title;
	/**
	 * Set by HttpUtil.appDown together with file.
	 */
	private String name;
	private String description;
	private String package_name;
	private String brief;
	/**
	 * Points per step, shown in sign-in rows through Integral2Yuan.
	 */
	private int score;
	/**
	 * Total points, shown in recommended-task cells; e.g. 150000 reads +1.5元.
	 */
	private int totalScore;
	private String resource_size;
	private int b_type;
	/**
	 * Sign-ins done, shown over needSign_times as 已签到x/y次.
	 */
	private int sign_times;
	private int needSign_times;
	private int sign_rules;
	private int isShare;
	private int isAddIntegral;
	private String admhtmldesc;
	/**
	 * Download URL; HttpUtil.appDown sets it and DownloadService downloads from it, naming the
	 * local file by its last segment.
	 */
	private String file;
	/**
	 * Icon URL given to ImageLoader.
	 */
	private String icon;
	private String h5_big_url;

	public int getResource_id() {
		return resource_id;
	}

	public void setResource_id(int resource_id) {
		this.resource_id = resource_id;
	}

	public int getAdId() {
		return adId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public int getInstall_id() {
		return install_id;
	}

	public void setInstall_id(int install_id) {
		this.install_id = install_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	public String getResource_size() {
		return resource_size;
	}

	public void setResource_size(String resource_size) {
		this.resource_size = resource_size;
	}

	public int getB_type() {
		return b_type;
	}

	public void setB_type(int b_type) {
		this.b_type = b_type;
	}

	public int getSign_times() {
		return sign_times;
	}

	public void setSign_times(int sign_times) {
		this.sign_times = sign_times;
	}

	public int getNeedSign_times() {
		return needSign_times;
	}

	public void setNeedSign_times(int needSign_times) {
		this.needSign_times = needSign_times;
	}

	public int getSign_rules() {
		return sign_rules;
	}

	public void setSign_rules(int sign_rules) {
		this.sign_rules = sign_rules;
	}

	public int getIsShare() {
		return isShare;
	}

	public void setIsShare(int isShare) {
		this.isShare = isShare;
	}

	public int getIsAddIntegral() {
		return isAddIntegral;
	}

	public void setIsAddIntegral(int isAddIntegral) {
		this.isAddIntegral = isAddIntegral;
	}

	public String getAdmhtmldesc() {
		return admhtmldesc;
	}

	public void setAdmhtmldesc(String admhtmldesc) {
		this.admhtmldesc = admhtmldesc;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getH5_big_url() {
		return h5_big_url;
	}

	public void setH5_big_url(String h5_big_url) {
		this.h5_big_url = h5_big_url;
	}
}
