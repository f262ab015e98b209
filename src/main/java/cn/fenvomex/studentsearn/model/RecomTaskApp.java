/*
 * Wraps an app object of one of three types, with tag recording which type it is so that callers
 * can read a package name the same way for each.
 */
package cn.fenvomex.studentsearn.model;

import cc.caltalor.AAAppInfo;

import java.io.Serializable;

/***
 * 推荐应用
 * 
 */
public class RecomTaskApp implements Serializable {
	public Object app;
	// 1为AppInfo 2为AAAppInfo 3为点乐(App_DianJoy)
	public int tag;

	public Object getApp() {
		return app;
	}

	public void setApp(Object app) {
		this.app = app;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	/**
	 * The tag picks the cast. Any other tag yields "". A tag that does not match app's actual
	 * class throws ClassCastException.
	 */
	public String getPack_Name() {
		String pack_name = "";
		switch (tag) {
		case 1:
			pack_name = ((AppInfo) app).getPackage_name();
			break;
		case 2:
			pack_name = ((AAAppInfo) app).getPackageName();
			break;
		case 3:
			pack_name = ((App_DianJoy) app).getPack_name();
			break;

		default:
			break;
		}
		return pack_name;
	}

}
