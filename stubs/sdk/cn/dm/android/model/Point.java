// Stand-in for the Domob offer wall SDK class cn.dm.android.model.Point.
package cn.dm.android.model;

public class Point {
	public int point;
}
