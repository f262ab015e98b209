/*
 * Routes score messages on the handler's thread for one ReceiverData. Case 0 stores the app whose
 * score is pending and starts a score update through AAManager, with ReceiverData's handler as the
 * target for the reply. Case 3 then reports success to the listener and marks the ad completed in
 * AdRecordStore. Other cases show a toast or finish an install.
 */
package cc.caltalor;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ScoreHandler extends Handler {
    final ReceiverData receiverData;

    ScoreHandler(ReceiverData receiverData) {
        super();
        this.receiverData = receiverData;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                this.receiverData.pendingAppInfo = (AAAppInfo) msg.obj;
                // getCaltaLor must hold a decimal integer; otherwise parseInt throws
                // NumberFormatException.
                AAManager.setUserCaltaLor(ReceiverData.appContext, Integer.parseInt(this.receiverData.pendingAppInfo.getCaltaLor()), AAManager.PARSE_ADD_OR_MINUS_SCORES, true, this.receiverData.pendingAppInfo, null, this.receiverData.handler);
                break;
            case 1:
                Toast.makeText(ReceiverData.appContext, msg.obj.toString(), Toast.LENGTH_LONG).show();
                break;
            case 2:
                break;
            case 3:
                // Cases 3 and 11 act on whatever case 0 stored last, so a second case 0 that
                // arrives before the first reply replaces the pending app.
                if (this.receiverData.pendingAppInfo != null) {
                    if (ReceiverData.scoreListener != null) {
                        ReceiverData.scoreListener.addScoreSucceed(this.receiverData.pendingAppInfo);
                    }
                    // Ads with show type 1 are reported to the listener but are not marked
                    // completed in the store.
                    if (this.receiverData.pendingAppInfo.getShowType() == 1) {
                        break;
                    }
                    AdRecordStore.markCompleted(ReceiverData.appContext, this.receiverData.pendingAppInfo.getAdId());
                }
                break;
            case 11:
                // Case 11 reads pendingAppInfo without a null check, so it relies on case 0 having
                // run first.
                Wpers.installOK(ReceiverData.appContext, this.receiverData.pendingAppInfo.getAdId(), this.receiverData.pendingAppInfo.getPackageName());
                AdRecordStore.markCompleted(ReceiverData.appContext, this.receiverData.pendingAppInfo.getAdId());
                break;
            default:
                break;
        }
    }
}
