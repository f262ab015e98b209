/*
 * Empty serializable user type with only a fixed serialization id.
 */
package cn.fenvomex.studentsearn.model;

import java.io.Serializable;

/***
 * 用户
 * 
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
}
