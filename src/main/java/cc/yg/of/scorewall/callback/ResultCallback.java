/*
 * Callback that delivers a result either as an int code or as a string.
 */
package cc.yg.of.scorewall.callback;

public interface ResultCallback {

    void onIntResult(int code);


    void onStringResult(String result);
}
