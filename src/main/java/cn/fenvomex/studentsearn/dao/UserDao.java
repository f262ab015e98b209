/*
 * Specializes BaseDao for User, passing the caller's Context to its constructor.
 */
package cn.fenvomex.studentsearn.dao;

import android.content.Context;

import cn.fenvomex.studentsearn.model.User;

public class UserDao extends BaseDao<User> {

	public UserDao(Context context) {
		super(context);
	}

}
