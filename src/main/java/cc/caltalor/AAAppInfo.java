/*
 * Holds one ad's display, download, sign-in and timing values. Setters are protected, so only this
 * package or subclasses can fill it, while readers use the getters, several of which are public.
 * Identity rests on adId alone: equals and hashCode both read only that field, so two instances
 * with the same id match in sets and maps whatever their other fields hold. compareTo orders by
 * install state only, placing ads whose status reads INSTALLED after all others.
 */
package cc.caltalor;

import java.io.Serializable;

/**
 * Storage of advertisement information
 */
public class AAAppInfo implements Serializable, Comparable<AAAppInfo> {

	/**
	 * Kept fixed so serialized instances stay readable as long as the field layout is compatible.
	 */
	private static final long serialVersionUID = 1L;

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	private String adName = null;
	private String adDownloadUrl = null;
	private String adIconUrl = null;
	private String adStaus = null;
	private String adDestription = null;
	private String caltaLor = null;
	/**
	 * Starts as an empty string rather than null, so equals can call adId.equals when no id was
	 * ever set; two ads that never received an id therefore count as equal.
	 */
	private String adId = "";

	private String appSize;

	// .apk's pack name
	private String packageName;

	private String adSlogn = null;

	private int showType;
	private String aimURL;

	private String toast;

	private String open_toast;

	private String randomCode;

	private long signinTime;
	private int signinNum;
	private int signinAlreadyNum;
	private String siginPrompt;
	private String signinScore;

	private String waitTime;
	private String score_prolong;

	private String showNum;
	private String showTime;

	protected String getShowNum() {
		return showNum;
	}

	protected void setShowNum(String showNum) {
		this.showNum = showNum;
	}

	protected String getShowTime() {
		return showTime;
	}

	protected void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	protected String getWaitTime() {
		return waitTime;
	}

	protected void setWaitTime(String waitTime) {
		this.waitTime = waitTime;
	}

	protected long getSigninTime() {
		return signinTime;
	}

	protected void setSigninTime(long signinTime) {
		this.signinTime = signinTime;
	}

	protected int getSigninNum() {
		return signinNum;
	}

	protected void setSigninNum(int signinNum) {
		this.signinNum = signinNum;
	}

	protected int getSigninAlreadyNum() {
		return signinAlreadyNum;
	}

	protected void setSigninAlreadyNum(int signinAlreadyNum) {
		this.signinAlreadyNum = signinAlreadyNum;
	}

	public String getOpen_toast() {
		return open_toast;
	}

	protected void setOpen_toast(String open_toast) {
		this.open_toast = open_toast;
	}

	protected String getSiginPrompt() {
		return siginPrompt;
	}

	protected void setSiginPrompt(String siginPrompt) {
		this.siginPrompt = siginPrompt;
	}

	protected String getSigninScore() {
		return signinScore;
	}

	protected void setSigninScore(String signinScore) {
		this.signinScore = signinScore;
	}

	protected String getScore_prolong() {
		return score_prolong;
	}

	protected void setScore_prolong(String score_prolong) {
		this.score_prolong = score_prolong;
	}

	public String getToast() {
		return toast;
	}

	protected void setToast(String toast) {
		this.toast = toast;
	}

	public String getRandomCode() {
		return randomCode;
	}

	protected void setRandomCode(String randomCode) {
		this.randomCode = randomCode;
	}

	public String getAimURL() {
		return aimURL;
	}

	protected void setAimURL(String aimURL) {
		this.aimURL = aimURL;
	}

	public int getShowType() {
		return showType;
	}

	protected void setShowType(int showType) {
		this.showType = showType;
	}

	public String getAppSize() {
		return appSize;
	}

	protected void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getPackageName() {
		return packageName;
	}

	protected void setPackageName(String name) {
		this.packageName = name;
	}

	public String getAdSlogn() {
		return adSlogn;
	}

	protected void setAdSlogn(String adSlogn) {
		this.adSlogn = adSlogn;
	}

	public String getAdId() {
		return adId;
	}

	protected void setAdId(String adId) {
		this.adId = adId;
	}

	public String getAdName() {
		return adName;
	}

	protected void setAdName(String adName) {
		this.adName = adName;
	}

	public String getAdDownloadUrl() {
		return adDownloadUrl;
	}

	protected void setAdDownloadUrl(String adDownloadUrl) {
		this.adDownloadUrl = adDownloadUrl;
	}

	public String getAdIconUrl() {
		return adIconUrl;
	}

	protected void setAdIconUrl(String adIconUrl) {
		this.adIconUrl = adIconUrl;
	}

	public String getAdStaus() {
		return adStaus;
	}

	protected void setAdStaus(String adStaus) {
		this.adStaus = adStaus;
	}

	public String getAdDestription() {
		return adDestription;
	}

	protected void setAdDestription(String adDestription) {
		this.adDestription = adDestription;
	}

	public String getCaltaLor() {
		return caltaLor;
	}

	protected void setCaltaLor(String caltaLor) {
		this.caltaLor = caltaLor;
	}

	/** adId相同即视为同一个广告 **/
	@Override
	public boolean equals(Object obj) {
		if (null == obj)
			return false;

		if (this == obj) {
			return true;
		}

		// instanceof also accepts subclasses, so a subclass instance with the same adId is equal
		// to a plain instance.
		if (obj instanceof AAAppInfo) {
			AAAppInfo appinfo = (AAAppInfo) obj;

			return this.adId.equals(appinfo.adId);
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Returns 0 for a null adId, which setAdId permits; otherwise it uses the String hash, so
		// ads with equal ids always get equal hashes, as equals requires.
		return adId == null ? 0 : adId.hashCode();
	}

	//已安装的广告排在后面
	@Override
	public int compareTo(AAAppInfo another) {
		// Both installed, or both not installed, counts as equal order.
		if("INSTALLED".equalsIgnoreCase(this.adStaus) == "INSTALLED".equalsIgnoreCase(another.adStaus)){
			// Returning 0 keeps both ads in one group, and a stable sort such as Collections.sort
			// then preserves their existing order within that group.
			return 0;
		}else if ("INSTALLED".equalsIgnoreCase(this.adStaus)){
			// Only this ad is installed, so it sorts after another. For example, this status
			// "installed" against another status "pending" yields 1, whatever the letter case.
			// equalsIgnoreCase(null) returns false, so a null status counts as not installed.
			return 1;
		}else {
			// Only another is installed, so this ad comes first.
			return -1;
		}
	}
}
