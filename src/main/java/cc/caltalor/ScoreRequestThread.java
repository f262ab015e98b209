/*
 * Runs one score request off the main thread. type picks the endpoint and the AAManager builder
 * for its parameters; HttpUtil sends the request with retries; DesCipher decrypts the reply with
 * AAManager's key; and AAManager parses a score from it. A non-negative score is saved and
 * announced through mHandler, AAManager.handler and the listener. Otherwise the error fields go to
 * the listener and AAManager.handler. Nothing is reported when every attempt fails.
 */
package cc.caltalor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cc.yg.of.scorewall.callback.ResultCallback;

final class ScoreRequestThread extends Thread {
    /**
     * Should be one of AAManager's PARSE_ constants; any other value leaves url and params null,
     * and they are still passed to HttpUtil.
     */
    final int type;
    final Context context;
    /**
     * The amount sent to the update and sign-in endpoints; on success it is reported negated as
     * "spendScore".
     */
    final int consumeScore;
    final AAAppInfo appInfo;
    final Handler mHandler;
    final ResultCallback resultCallback;

    ScoreRequestThread(int type, Context context, int consumeScore, AAAppInfo appInfo, Handler mHandler, ResultCallback resultCallback) {
        super();
        this.type = type;
        this.context = context;
        this.consumeScore = consumeScore;
        this.appInfo = appInfo;
        this.mHandler = mHandler;
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        int i = 0;
        String encryptedReply = null;
        String url = null;
        String params = null;
        if (this.type == AAManager.PARSE_TOTAL_SCORES) {
            url = ApiConfig.baseUrl + "a/r/cs.action";
            params = AAManager.buildRequestTotalScoreParams(this.context, "0");
        } else if (this.type == AAManager.PARSE_ADD_OR_MINUS_SCORES) {
            url = ApiConfig.baseUrl + "a/u/ops.action";
            // Update and sign-in requests need a non-null appInfo; only the total-score request
            // works without one.
            params = AAManager.buildUpdateScoreParams(this.context, this.consumeScore, this.appInfo.getAdId());
        } else if (this.type == AAManager.PARSE_SIGN_IN_SCORES) {
            url = ApiConfig.baseUrl + "a/u/ssore.action";
            // Sends the next sign-in number, one above the count already done; for example, 2 done
            // sends 3.
            params = AAManager.buildSigninScoreParams(this.context, this.consumeScore, this.appInfo.getAdId(), this.appInfo.getSigninAlreadyNum() + 1);
        }
        // Up to three attempts, five seconds apart.
        while (i < 3) {
            encryptedReply = HttpUtil.requestAd(this.context, url, params);
            if (encryptedReply != null) {
                break;
            }
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            i++;
        }
        if (encryptedReply != null) {
            String json = DesCipher.decryptBase64(encryptedReply, AAManager.DECIPHERING_KEY);
            // A negative result marks a failure reply, which the else branch handles.
            int score = AAManager.parseUserScore(json, this.type);
            if (score >= 0) {
                // The score is stored as a decimal string under "score" in the "CaltaLor"
                // preferences.
                AdConfig.setPref(this.context, "CaltaLor", "score", "" + score);
                if (this.mHandler != null) {
                    this.mHandler.sendEmptyMessage(3);
                }
                if (this.resultCallback != null) {
                    // resultCallback is only tested for null here. If it is set, AAManager.handler
                    // gets what 3 with the negated consumeScore; for example, consumeScore 20
                    // gives spendScore -20.
                    Message msg = new Message();
                    msg.what = 3;
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("spendScore", -this.consumeScore);
                    msg.setData(mBundle);
                    AAManager.handler.sendMessage(msg);
                }
                if (AAManager.scoreListener != null && this.type == AAManager.PARSE_SIGN_IN_SCORES) {
                    AAManager.scoreListener.onAppInfo(this.appInfo);
                }
            } else {
                // alert[0] is used as the error code and alert[1] as the message. A null array
                // gives the listener empty strings and skips the what 4 message.
                String[] alert = JsonUtil.parseFields(json);
                if (AAManager.scoreListener != null && this.type == AAManager.PARSE_SIGN_IN_SCORES) {
                    String errorCode = "";
                    String message = "";
                    if (alert != null) {
                        errorCode = alert[0];
                        message = alert[1];
                    }
                    AAManager.scoreListener.onAppInfoDetail(this.appInfo, errorCode, message);
                }
                if (this.resultCallback != null && alert != null) {
                    Message msg = new Message();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("error", alert[0]);
                    msg.what = 4;
                    msg.setData(mBundle);
                    AAManager.handler.sendMessage(msg);
                }
            }
        }
    }
}
