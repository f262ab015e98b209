/*
 * Holds state shared between screens: the earn-page tab, the last started own task, and the last
 * shared article with its count. ShareDetailActivity writes the share values. On start it
 * initialises the image loader and AAManager before any screen runs.
 */
package cn.fenvomex.studentsearn.common;

import android.app.Application;

import cc.caltalor.AAManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 全局状态：赚钱页当前的分页、最近开始的任务、最近分享的文章
 */
public class MyApplication extends Application {

	/** 赚钱页的分页：0推荐任务 1更多任务 2分享任务 */
	private int type = 0;
	/** 最近开始的自有任务 */
	private int resourceId;
	/** 最近分享的文章："文章id_分享次数" */
	private String target = "0_0";
	/**
	 * New share count of the last shared article, kept alongside the count inside target.
	 */
	private int share_count;

	@Override
	public void onCreate() {
		super.onCreate();
		// Default image loader setup; the adapters' displayImage calls depend on this having run.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		AAManager.init(this);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public int getShare_count() {
		return share_count;
	}

	public void setShare_count(int share_count) {
		this.share_count = share_count;
	}
}
