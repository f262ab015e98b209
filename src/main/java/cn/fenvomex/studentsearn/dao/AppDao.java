/*
 * Specializes BaseDao for AppInfo, passing the caller's Context to its constructor.
 */
package cn.fenvomex.studentsearn.dao;

import android.content.Context;

import cn.fenvomex.studentsearn.model.AppInfo;

public class AppDao extends BaseDao<AppInfo> {

	public AppDao(Context context) {
		super(context);
	}
	

}
