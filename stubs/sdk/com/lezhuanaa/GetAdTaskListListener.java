// Stand-in for the Dianjoy offer SDK interface com.lezhuanaa.GetAdTaskListListener.
package com.lezhuanaa;

import java.util.List;

public interface GetAdTaskListListener {
	void getAdListSucceeded(List list);

	void getAdListFailed(String reason);
}
