/*
 * Applies sign-in and ad-status messages on the handler's thread to both the shared ad list in the
 * Wpers instance and the records kept by AdRecordStore, so the two stay in step. message.what
 * picks the action, and message.obj must carry the AAAppInfo concerned.
 */
package cc.caltalor;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class AdAppHandler extends Handler {
    final Wpers wpers;

    AdAppHandler(Wpers wpers) {
        super();
        this.wpers = wpers;
    }

    @Override
    public void handleMessage(Message message) {
        AAAppInfo appInfo = (AAAppInfo) message.obj;
        switch (message.what) {
            case 1:
                // Case 1 raises the count on the message's own object before saving, so the stored
                // record holds the new count.
                appInfo.setSigninAlreadyNum(appInfo.getSigninAlreadyNum() + 1);
                AdRecordStore.saveSignin(Wpers.mContext, appInfo);
                // indexOf matches by equals, so the element whose sign-in time is set may be a
                // different instance from appInfo.
                int index = this.wpers.adAppInfoList.indexOf(appInfo);
                if (index != -1) {
                    ((AAAppInfo) this.wpers.adAppInfoList.get(index)).setSigninTime(System.currentTimeMillis());
                }
                break;
            case 2:
                this.wpers.adAppInfoList.remove(appInfo);
                AdRecordStore.removeRecord(Wpers.mContext, appInfo.getAdId());
                break;
            case 3:
                String errorCode = message.getData().getString("errorCode");
                System.out.println("errorCode" + errorCode);
                String text = message.getData().getString("toast");
                Toast.makeText(Wpers.mContext, text, Toast.LENGTH_LONG).show();
                // Case 3 expects the bundle to hold an "errorCode" string. Only this one code
                // drops the ad from the store and the list; any other code only shows the toast.
                if (errorCode.equals("500006")) {
                    AdRecordStore.removeRecord(Wpers.mContext, appInfo.getAdId());
                    this.wpers.adAppInfoList.remove(appInfo);
                }
                break;
            default:
                break;
        }
    }
}
