/*
 * Dialog click listener whose onClick is empty, so its button adds no action of its own.
 */
package cc.caltalor;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {
    ClickDismissListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
