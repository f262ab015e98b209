/*
 * Callback that reports a finished operation as success or failure, with no data.
 */
package cc.yg.of.scorewall.callback;

public interface StatusCallback {
    void onSuccess();

    void onFailure();
}
