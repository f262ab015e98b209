package cn.fenvomex.studentsearn.dao;

import android.content.Context;

/**
 * Common base of the DAOs; holds the context they are made with.
 */
public class BaseDao<T> {

	protected Context context;

	public BaseDao(Context context) {
		this.context = context;
	}

}
