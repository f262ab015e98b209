// Stand-in for the Dianjoy offer SDK interface com.lezhuanaa.GetAdListListener.
package com.lezhuanaa;

import java.util.List;

public interface GetAdListListener {
	void getAdListSucceeded(List list);

	void getAdListFailed(String reason);
}
