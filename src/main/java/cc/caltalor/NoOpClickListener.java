/*
 * A dialog click listener whose onClick does nothing.
 */
package cc.caltalor;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
	}
}
