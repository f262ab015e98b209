package cc.caltalor;

/**
 * An ad id with the value a report reply gave for it.
 */
class AdRecord {
	private String adId;
	private String value;

	String getAdId() {
		return adId;
	}

	void setAdId(String adId) {
		this.adId = adId;
	}

	void setValue(String value) {
		this.value = value;
	}

	String getResult() {
		return value;
	}
}
