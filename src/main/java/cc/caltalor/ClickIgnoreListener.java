/*
 * Dialog click listener with an empty onClick; the button's click runs no code here.
 */
package cc.caltalor;

import android.content.DialogInterface;

final class ClickIgnoreListener implements DialogInterface.OnClickListener {
    ClickIgnoreListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
