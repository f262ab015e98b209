// Stand-in for the Domob offer wall SDK interface cn.dm.android.listener.CheckPointListener.
package cn.dm.android.listener;

import cn.dm.android.model.ErrorInfo;
import cn.dm.android.model.Point;

public interface CheckPointListener {
	void onResponse(Point point);

	void onError(ErrorInfo errorInfo);
}
