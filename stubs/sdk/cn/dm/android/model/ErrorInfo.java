// Stand-in for the Domob offer wall SDK class cn.dm.android.model.ErrorInfo.
package cn.dm.android.model;

public class ErrorInfo {
}
