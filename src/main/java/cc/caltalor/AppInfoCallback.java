/*
 * Receives an AAAppInfo, either alone or together with an app name and bundle string.
 */
package cc.caltalor;

interface AppInfoCallback {

    void onAppInfo(AAAppInfo appInfo);

    void onAppInfoDetail(AAAppInfo appInfo, String appName, String appBundle);

}
