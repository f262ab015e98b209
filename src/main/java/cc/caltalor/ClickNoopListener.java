/*
 * Dialog click listener; onClick does nothing, so pressing the button triggers no code.
 */
package cc.caltalor;

import android.content.DialogInterface;

final class ClickNoopListener implements DialogInterface.OnClickListener {
    ClickNoopListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
