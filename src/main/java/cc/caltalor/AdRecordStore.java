package cc.caltalor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's record on the device of the listed ads and their state, so that
 * an ad is found again by its package when that package is installed later,
 * and ads that ask for sign-ins are kept for the sign-in list.
 */
class AdRecordStore {
	private static final String DB_NAME = "caltalor_ads.db";
	private static final String TABLE = "ads";
	/** state of an ad whose sign-ins are under way */
	static final int STATE_SIGNIN = 1;
	/** status of an ad whose install points were given */
	static final String STATUS_COMPLETED = "COMPLETED";

	private static final String[] COLUMNS = { "adid", "package", "name",
			"score", "showtype", "randomcode", "signinnum", "signinalready",
			"signintime", "signinscore", "prompt", "status", "slogan",
			"description", "iconurl", "appsize", "downloadurl" };

	private static SQLiteDatabase open(Context context) {
		return new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (adid TEXT PRIMARY KEY,"
						+ " package TEXT, name TEXT, score TEXT, showtype INTEGER,"
						+ " randomcode TEXT, signinnum INTEGER, signinalready INTEGER,"
						+ " signintime INTEGER, signinscore TEXT, prompt TEXT,"
						+ " status TEXT, state INTEGER, slogan TEXT, description TEXT,"
						+ " iconurl TEXT, appsize TEXT, downloadurl TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/** Creates the store. */
	static void init(Context context) {
		open(context).close();
	}

	/**
	 * Keeps the listed ads: a new ad is stored with the given state, a known
	 * one gets the listed facts and keeps its state and status.
	 */
	static void saveAdInfoList(Context context, List list, int state) {
		SQLiteDatabase db = open(context);
		try {
			for (int i = 0; i < list.size(); i++) {
				AAAppInfo info = (AAAppInfo) list.get(i);
				ContentValues values = new ContentValues();
				values.put("adid", info.getAdId());
				values.put("package", info.getPackageName());
				values.put("name", info.getAdName());
				values.put("score", info.getCaltaLor());
				values.put("showtype", info.getShowType());
				values.put("randomcode", info.getRandomCode());
				values.put("signinnum", info.getSigninNum());
				values.put("signinscore", info.getSigninScore());
				values.put("prompt", info.getSiginPrompt());
				values.put("slogan", info.getAdSlogn());
				values.put("description", info.getAdDestription());
				values.put("iconurl", info.getAdIconUrl());
				values.put("appsize", info.getAppSize());
				values.put("downloadurl", info.getAdDownloadUrl());
				if (db.update(TABLE, values, "adid=?", new String[] { info.getAdId() }) == 0) {
					values.put("signinalready", 0);
					values.put("signintime", 0);
					values.put("state", state);
					db.insert(TABLE, null, values);
				}
			}
		} finally {
			db.close();
		}
	}

	private static ArrayList query(Context context, String where, String[] args) {
		ArrayList list = new ArrayList();
		SQLiteDatabase db = open(context);
		Cursor c = db.query(TABLE, COLUMNS, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				AAAppInfo info = new AAAppInfo();
				info.setAdId(c.getString(0));
				info.setPackageName(c.getString(1));
				info.setAdName(c.getString(2));
				info.setCaltaLor(c.getString(3));
				info.setShowType(c.getInt(4));
				info.setRandomCode(c.getString(5));
				info.setSigninNum(c.getInt(6));
				info.setSigninAlreadyNum(c.getInt(7));
				info.setSigninTime(c.getLong(8));
				info.setSigninScore(c.getString(9));
				info.setSiginPrompt(c.getString(10));
				info.setAdStaus(c.getString(11));
				info.setAdSlogn(c.getString(12));
				info.setAdDestription(c.getString(13));
				info.setAdIconUrl(c.getString(14));
				info.setAppSize(c.getString(15));
				info.setAdDownloadUrl(c.getString(16));
				list.add(info);
			}
		} finally {
			c.close();
			db.close();
		}
		return list;
	}

	/** @return the ads whose sign-ins are under way */
	static ArrayList getAdInfoList(Context context) {
		return query(context, "state=?", new String[] { String.valueOf(STATE_SIGNIN) });
	}

	/** @return the ad of the package whose install points are not given yet, or null */
	static AAAppInfo getAdInfo(Context context, String packageName) {
		ArrayList list = query(context, "package=? AND (status IS NULL OR status<>?)",
				new String[] { packageName, STATUS_COMPLETED });
		return list.isEmpty() ? null : (AAAppInfo) list.get(0);
	}

	private static void update(Context context, String adId, ContentValues values) {
		SQLiteDatabase db = open(context);
		try {
			db.update(TABLE, values, "adid=?", new String[] { adId });
		} finally {
			db.close();
		}
	}

	/** @param status "DOWNLOADED" or "INSTALLED" */
	static void updateStatus(Context context, String adId, String status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		update(context, adId, values);
	}

	/** The install points of the ad were given. */
	static void markCompleted(Context context, String adId) {
		updateStatus(context, adId, STATUS_COMPLETED);
	}

	/** Keeps the sign-ins done so far and puts the ad on the sign-in list. */
	static void saveSignin(Context context, AAAppInfo appInfo) {
		ContentValues values = new ContentValues();
		values.put("state", STATE_SIGNIN);
		values.put("signinalready", appInfo.getSigninAlreadyNum());
		values.put("signintime", System.currentTimeMillis());
		update(context, appInfo.getAdId(), values);
	}

	static void removeRecord(Context context, String adId) {
		SQLiteDatabase db = open(context);
		try {
			db.delete(TABLE, "adid=?", new String[] { adId });
		} finally {
			db.close();
		}
	}
}
