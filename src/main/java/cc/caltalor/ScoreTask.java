/*
 * Background task that fetches a score-wall ad list over HTTP and hands it to a ResponseListener
 * on the UI thread. doInBackground runs requestAds, which builds the query from the start offset
 * and retries the GET up to three times. It decrypts the reply, then re-encrypts it with the same
 * key, and parseAdList decodes that text again to extract the list. parseAdList also sets
 * resultCode and message as side effects. onPostExecute passes both to the listener along with the
 * result, so setListener must be called before the task finishes.
 */
package cc.caltalor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import cc.yg.of.scorewall.json.Logger;
import cc.yg.of.scorewall.json.ResponseChecker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

class ScoreTask extends AsyncTask {
	/**
	 * Captured once, when the class is loaded, and shared by every instance.
	 */
	static long startTime = System.currentTimeMillis();
	/**
	 * Used for both the connect timeout and the read timeout, 30 seconds each.
	 */
	private static int timeoutMillis = 30000;
    /**
     * The response's "aa" field must contain this tag after upper-casing, so "score_wall_list"
     * matches.
     */
    private static String scoreWallTag = "SCORE_WALL";
	private Context context = null;
	private TextView textView = null;
	private String url = null;
	private String requestParams = null;
	private DecimalFormat percentFormat = null;

	private ResponseListener listener = null;
	/**
	 * Stays -1 unless the decoded response has an "aa" field and a numeric "bb" field.
	 */
	private int resultCode = -1;
    private String message = "";

    private int start = -1;
    public ScoreTask(Context context, View targetView, String url, int start) {
        System.out.println("nextStart; " + start);
		this.context = context;
		this.textView = (TextView) targetView;
		this.url = url;
        this.start = start;
		// The "0%" pattern multiplies by 100 and rounds to a whole percent, so 1 prints as "100%".
		this.percentFormat = new DecimalFormat("0%");
	}

	/**
	 * Decrypts the Base64 text with the test key or the normal key, as chosen by
	 * AdConfig.isTestMode, then reads JSON fields. It returns a list only when "aa" exists and
	 * contains SCORE_WALL; every other path returns null. When "aa" is missing, it first records
	 * "ee" as message.
	 */
	private ArrayList parseAdList(String deciphered) {
        ArrayList adArrayList = new ArrayList();

        if (AdConfig.isTestMode(context)) {
            deciphered = DesCipher.decryptBase64(deciphered, AAManager.TEST_JSON_KEY);
        } else {
            deciphered = DesCipher.decryptBase64(deciphered, AAManager.DECIPHERING_KEY);
        }
        String typeOfAlert = JsonUtil.optJsonString(deciphered, "aa");
       if (typeOfAlert != null) {
           // A missing or non-numeric "bb" makes parseInt throw, and resultCode falls back to -1.
           try {
               resultCode = Integer.parseInt(JsonUtil.optJsonString(deciphered, "bb"));
           } catch (Exception e) {
               resultCode = -1;
               e.printStackTrace();
           }
           if (typeOfAlert.toUpperCase().indexOf(scoreWallTag) != -1) {
               adArrayList = JsonUtil.parseAdList(deciphered, "cc", context);
                Logger.log("adsdk", "adArrayList; " + adArrayList.size());
                return adArrayList;
           }

       } else {
           message = JsonUtil.optJsonString(deciphered, "ee");

           // Keeps message non-null for the listener.
           if (message == null) {
               message = "";
           }
       }
		return null;
	}

	/**
	 * Builds the query from start, fetches it with up to three attempts and returns the result of
	 * parseAdList, or null when no attempt reached the re-encryption step.
	 */
	protected Object requestAds(String... params) {
        this.requestParams = AAManager.buildRequestTotalScoreParamString(context, this.start, "0");
        // A missing INTERNET permission is only logged; the request is still attempted.
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED) {
            AdConfig.logError("Cannot request an ad without Internet permissions!  Open manifest.xml and just before the final </manifest> tag add:  <uses-permission android:name=\"android.permission.INTERNET\" />");
        }
		String jsonResponseStr = null;
		String jsonResponseEncrypted = null;
		InputStream in = null;
		ByteArrayOutputStream out = null;
        int j = 0;
        while(j < 3) {
            try {
                // The whole parameter string is URL-encoded into a single "s" query value.
                String params2 = "?s=" + URLEncoder.encode(this.requestParams, "UTF-8");
                Logger.log("adsdk", "广告请求: " + url+params2);
                HttpURLConnection connection = (HttpURLConnection) new URL(url + params2).openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
                connection.setConnectTimeout(timeoutMillis);
                connection.setReadTimeout(timeoutMillis);
                in = connection.getInputStream();
                out = new ByteArrayOutputStream();
                byte[] readBytes = new byte[1024];
                int numberRead = 0;
                while ((numberRead = in.read(readBytes)) != -1) {
                    out.write(readBytes, 0, numberRead);
                }
                byte[] returnBytes = out.toByteArray();

                // The same test-mode check as in parseAdList picks the key, so the text
                // re-encrypted here is decoded there with the matching key.
                if (AdConfig.isTestMode(context)) {
                    jsonResponseStr = DesCipher.decrypt(returnBytes, AAManager.TEST_JSON_KEY);
                    jsonResponseEncrypted = DesCipher.encrypt(jsonResponseStr, AAManager.TEST_JSON_KEY);
                } else {
                    jsonResponseStr = DesCipher.decrypt(returnBytes, AAManager.DECIPHERING_KEY);
                    jsonResponseEncrypted = DesCipher.encrypt(jsonResponseStr, AAManager.DECIPHERING_KEY);
                }

                Logger.log("adsdk", "广告请求返回 " + "结果: " + jsonResponseStr + " 解密后: " + jsonResponseEncrypted);
                connection.disconnect();

            } catch (IOException e) {
                // 请求失败时下面会重试
            } finally {
                if (null != out) {
                    try {
                        out.close();
                    } catch (Exception e) {

                    }

                }
                if (null != in) {
                    try {
                        in.close();
                    } catch (Exception e) {

                    }

                }
            }

			// A non-empty decrypted body ends the loop. Otherwise the task sleeps 5 s and retries,
			// so three failed attempts spend 15 s sleeping on top of any timeouts.
			if (ResponseChecker.isNotEmpty(jsonResponseStr)) {
				break;
			} else {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				j++;
			}

		}
        // Parses only when some attempt reached re-encryption; otherwise returns null.
        return jsonResponseEncrypted != null ? parseAdList(jsonResponseEncrypted) : null;

    }

	public void setListener(ResponseListener listener) {
		this.listener = listener;
	}
	/**
	 * Shows progress[0] / progress[1] as a percentage in textView; for example, values {2, 2} give
	 * 1, shown as "100%". Any exception, such as a zero divisor or fewer than two values, shows
	 * "0%" instead.
	 */
	protected void updateProgress(Integer... progress) {
       	super.onProgressUpdate(progress);
		// A null target view disables progress display.
		if (textView == null) {
			return;
		}
		try {
			textView.setText("数据获取中：" + percentFormat.format(progress[0] / progress[1]));
		} catch (Exception e) {
			textView.setText("数据获取中："+"0%");
			e.printStackTrace();
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return requestAds((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
        // Runs on the UI thread. The second argument is always true, and resultCode and message
        // carry what parseAdList recorded.
        this.listener.onResponseFinished(result, true, this.resultCode, this.message);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		updateProgress((Integer[]) values);
	}
}
