/*
 * Reads and writes the app's SQLite tables through a shared database helper: short package slots
 * keyed by position, website slots, intent-launched app entries, device and registration data, app
 * start statistics, and a tree of fast keys. Each reader opens a cursor with rawQuery, maps rows
 * into model objects, and closes the cursor in finally. When nothing matches or the query throws,
 * a reader falls back to an empty list, null or a default value. Every writer except
 * updateFastKeyInfo is synchronized on the DAO instance. The three short package writers that add,
 * rewrite or remove rows also notify observers of the app's content URI. Fast key rows become
 * models by resolving stored resource names reflectively and rebuilding an Intent from separate
 * columns, and updateFastKeyInfo writes an Intent back in that same format.
 */
package com.bravavik.netkey.database;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.bravavik.netkey.R;
import com.bravavik.netkey.model.AppConfig;
import com.bravavik.netkey.model.AppItem;
import com.bravavik.netkey.model.FastKeyInfo;
import com.bravavik.netkey.model.RecordInfo;
import com.bravavik.netkey.model.ScanResult;
import com.bravavik.netkey.model.TaskInfo;
import com.bravavik.netkey.utils.DeviceUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NetkeyDao {
	/**
	 * Source of every readable and writable database handle used below; it is obtained once in the
	 * constructor from DatabaseHelper.getInstance.
	 */
	private DatabaseHelper dbHelper = null;

	/**
	 * Used for the fallback icon resource, the locale check in the intent app readers, and the
	 * content resolver that sends change notifications.
	 */
	private Context context;
	/**
	 * Nested classes are loaded by their binary name, which uses '$', so this gives
	 * "com.bravavik.netkey.R$string" for Class.forName.
	 */
	private static final StringBuilder resourceStringClass = new StringBuilder("com.bravavik.netkey.R$").append("string");
	/**
	 * Built in the same binary-name form as resourceStringClass, giving the R$drawable class that
	 * cursorToFastKeyInfo searches for icon field names.
	 */
	private static final StringBuilder resourceDrawableClass = new StringBuilder("com.bravavik.netkey.R$").append("drawable");

	public NetkeyDao(Context context) {
		this.context = context;
		this.dbHelper = DatabaseHelper.getInstance(this.context);
	}

	/**
	 * Turns a stored icon blob into a Drawable: a non-null array is decoded whole into a bitmap,
	 * while a null blob falls back to the launcher icon resource, so rows without a stored icon
	 * still get a Drawable.
	 */
	private Drawable decodeIcon(byte[] iconArr) {
		Drawable appIcon = null;
		if (iconArr != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(iconArr, 0, iconArr.length);
			appIcon = new BitmapDrawable(bitmap);
		} else {
			appIcon = context.getResources().getDrawable(R.drawable.ic_launcher);
		}
		return appIcon;
	}

	/**
	 * Shared column list for every short package reader; its order (id, packageName, position,
	 * state, className, shortType) is the index order cursorToShortPackage reads, so the two must
	 * change together. The trailing space lets readers append their where or order clauses
	 * directly.
	 */
	private final String shortPackageQuery = "select id,packageName,position,state,className,shortType from shortpackageinfo ";

	/**
	 * Adds one short package row from the five model fields and leaves id to the table, then tells
	 * observers of the app's content URI to reload. Exceptions are caught here, so the caller gets
	 * no signal when the write throws.
	 */
	public synchronized void insertShortPackage(TaskInfo shortPackage) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues(3);
			values.put("packageName", shortPackage.getPackageName());
			values.put("position", shortPackage.getPosition());
			values.put("state", shortPackage.getState());
			values.put("className", shortPackage.getClassName());
			values.put("shortType", shortPackage.getShortType());
			db.insert("ShortPackageInfo", "id", values);
			Uri uri = Uri.parse("content://com.bravavik.netkey");
			context.getContentResolver().notifyChange(uri, null);
		} catch (Exception e) {
		}
	}

	/**
	 * Maps the current row by column index, so it only works with cursors built from
	 * shortPackageQuery.
	 */
	private TaskInfo cursorToShortPackage(Cursor cursor) {
		TaskInfo shortPackage = new TaskInfo();
		shortPackage.setId(cursor.getInt(0));
		shortPackage.setPackageName(cursor.getString(1));
		shortPackage.setPosition(cursor.getInt(2));
		shortPackage.setState(cursor.getInt(3));
		shortPackage.setClassName(cursor.getString(4));
		shortPackage.setShortType(cursor.getInt(5));
		return shortPackage;
	}

	/**
	 * Returns every row whose package name equals the argument, in the order SQLite yields them;
	 * SQLite column names are case-insensitive, so packagename matches packageName. An unknown
	 * name or a failed query gives an empty list.
	 */
	public List<TaskInfo> getShortPackagesByPackageName(String packageName) {
		List<TaskInfo> shortPackageList = new ArrayList<TaskInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(shortPackageQuery + " where packagename=? ", new String[]{packageName});
			while (cursor.moveToNext()) {
				shortPackageList.add(cursorToShortPackage(cursor));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return shortPackageList;
	}

	/**
	 * All slots sorted by position, including disabled ones and ones with an empty package name.
	 */
	public List<TaskInfo> getAllShortPackages() {
		List<TaskInfo> shortPackageList = new ArrayList<TaskInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(shortPackageQuery + " order by position ", null);
			while (cursor.moveToNext()) {
				shortPackageList.add(cursorToShortPackage(cursor));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return shortPackageList;
	}

	/**
	 * Keeps only rows in state 0 with a non-empty package name, in position order; for example,
	 * positions 1 (state 0, "a"), 2 (state 1, "b") and 3 (state 0, "") yield just position 1.
	 */
	public List<TaskInfo> getEnabledShortPackages() {
		List<TaskInfo> shortPackageList = new ArrayList<TaskInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(shortPackageQuery + " where state=0 and packageName!='' order by position", null);
			while (cursor.moveToNext()) {
				shortPackageList.add(cursorToShortPackage(cursor));
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return shortPackageList;
	}

	/**
	 * Returns the first row at the given position, or null when none exists or the query fails;
	 * the return inside the loop stops after one row, and finally still closes the cursor.
	 */
	public TaskInfo getShortPackageByPosition(int position) {
		TaskInfo shortPackage = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(shortPackageQuery + " where position=?", new String[]{String.valueOf(position)});
			while (cursor.moveToNext()) {
				shortPackage = cursorToShortPackage(cursor);
				return shortPackage;
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Moves every row in sourceState to targetState in one statement; targetState is bound first
	 * because it fills the SET placeholder before the WHERE one. For example, sourceState 1 and
	 * targetState 0 set all rows with state 1 to 0. No change notification is sent.
	 */
	public synchronized void updateShortPackageState(int sourceState, int targetState) {
		Object[] bindArgs = new Object[]{targetState, sourceState};
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("UPDATE shortPackageInfo SET state=? WHERE state=?", bindArgs);
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	/**
	 * Renames the package in every row that holds oldName, binding newName to SET and oldName to
	 * WHERE; no notification is sent.
	 */
	public synchronized void updateShortPackageName(String oldName, String newName) {
		Object[] bindArgs = new Object[]{newName, oldName};
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("UPDATE shortPackageInfo SET packageName=? WHERE packageName=?", bindArgs);
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	/**
	 * Overwrites package name, state, class name and short type of the row at pkg's position,
	 * keeping its id and position; if no row has that position nothing changes, but observers are
	 * still notified.
	 */
	public synchronized void updateShortPackageByPosition(TaskInfo pkg) {
		Object[] bindArgs = new Object[]{pkg.getPackageName(), pkg.getState(), pkg.getClassName(), pkg.getShortType(), pkg.getPosition()};
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("UPDATE shortPackageInfo SET packageName=?,state=?,className=?,shortType=? WHERE position=?", bindArgs);
			Uri uri = Uri.parse("content://com.bravavik.netkey");
			context.getContentResolver().notifyChange(uri, null);
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	/**
	 * Deletes by package name rather than by id or position, so every slot holding the same
	 * package is removed at once.
	 */
	public synchronized void deleteShortPackage(TaskInfo shortPackage) {
		Object[] bindArgs = new Object[]{shortPackage.getPackageName()};
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("delete from shortpackageInfo WHERE packageName=?", bindArgs);
			Uri uri = Uri.parse("content://com.bravavik.netkey");
			context.getContentResolver().notifyChange(uri, null);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the website row at a position into a ScanResult with the same five columns as
	 * getAllWebSites; returns null when no row matches or the query fails.
	 */
	public ScanResult getWebSiteByPosition(int position) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String query = "select id,webName,webSite,position,state from webSiteInfo where position =? ";
			cursor = db.rawQuery(query, new String[]{String.valueOf(position)});
			while (cursor.moveToNext()) {
				ScanResult ws = new ScanResult();
				ws.setId(cursor.getInt(0));
				ws.setWebName(cursor.getString(1));
				ws.setWebSite(cursor.getString(2));
				ws.setPosition(cursor.getInt(3));
				ws.setState(cursor.getInt(4));
				return ws;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * All website rows sorted by position; if reading fails midway, the rows read so far are
	 * returned.
	 */
	public List<ScanResult> getAllWebSites() {
		List<ScanResult> wsList = new ArrayList<ScanResult>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String query = "select id,webName,webSite,position,state from webSiteInfo order by position ";
			cursor = db.rawQuery(query, null);
			while (cursor.moveToNext()) {
				ScanResult ws = new ScanResult();
				ws.setId(cursor.getInt(0));
				ws.setWebName(cursor.getString(1));
				ws.setWebSite(cursor.getString(2));
				ws.setPosition(cursor.getInt(3));
				ws.setState(cursor.getInt(4));
				wsList.add(ws);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return wsList;
	}

	/**
	 * Rewrites name, address and state of the website row at the given position, which serves as
	 * the key and is not changed.
	 */
	public synchronized void updateWebSite(ScanResult webSite) {
		Object[] bindArgs = new Object[]{webSite.getWebName(), webSite.getWebSite(), webSite.getState(), webSite.getPosition()};
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("UPDATE webSiteInfo SET webName=?, webSite=?,state=? WHERE position=?", bindArgs);
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	/**
	 * Reads intent app rows in id order but keeps only those whose name equals the literal checked
	 * below, ignoring case. That row is renamed to FlashLight when the locale is not Chinese.
	 * Every other row is still read and has its icon decoded, then dropped.
	 */
	public List<AppItem> getIntentApps() {
		List<AppItem> appList = new ArrayList<AppItem>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String query = "select id,name,icon,action from intentAppInfo order by id ";
			cursor = db.rawQuery(query, null);
			while (cursor.moveToNext()) {
				AppItem appItem = new AppItem();

				appItem.setId(cursor.getInt(0));
				appItem.setName(cursor.getString(1));
				appItem.setIcon(decodeIcon(cursor.getBlob(2)));
				appItem.setAction(cursor.getString(3));
				if (appItem.getName().equalsIgnoreCase("一键手电筒")) {
					if (!DeviceUtils.isChineseLocale(context)) {
						appItem.setName("FlashLight");
					}
					appList.add(appItem);
				}

			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return appList;
	}

	/**
	 * Looks up one intent app by id with the same icon decoding and name substitution as
	 * getIntentApps, but without its name filter, so any row can be returned; null when the id is
	 * absent.
	 */
	public AppItem getIntentAppById(int id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String query = "select id,name,icon,action from intentAppInfo where id=?";
			cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
			while (cursor.moveToNext()) {
				AppItem appItem = new AppItem();
				appItem.setId(cursor.getInt(0));
				appItem.setName(cursor.getString(1));
				appItem.setIcon(decodeIcon(cursor.getBlob(2)));
				appItem.setAction(cursor.getString(3));
				if (appItem.getName().equalsIgnoreCase("一键手电筒")) {
					if (!DeviceUtils.isChineseLocale(context)) {
						appItem.setName("FlashLight");
					}
				}
				return appItem;
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Stores a new device row from seven model fields; the activation code and activation id
	 * columns are not set here but by updateActiveCode and updateActiveId.
	 */
	public synchronized void insertDeviceInfo(AppConfig dev) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues(7);
			values.put("deviceType", dev.getDeviceType());
			values.put("osType", dev.getOsType());
			values.put("devId", dev.getDevId());
			values.put("screenWidth", dev.getScreenWidth());
			values.put("screenHeight", dev.getScreenHeight());
			values.put("devModel", dev.getDevModel());
			values.put("registerTime", dev.getRegisterTime());
			db.insert("deviceInfo", "id", values);
		} catch (Exception e) {
			System.exit(0);

		}
	}

	/**
	 * The update has no WHERE clause, so the value goes to every deviceInfo row; the same holds
	 * for the other device updaters below.
	 */
	public synchronized void updateRegisterTime(String registerTime) {
		Object[] bindArgs = new Object[]{registerTime};
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("update deviceInfo SET registerTime=?", bindArgs);
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	/**
	 * Sets devId and registerTime together in one statement, bound in that order.
	 */
	public synchronized void updateDevIdAndRegisterTime(String devId, String registerTime) {
		Object[] bindArgs = new Object[]{devId, registerTime};
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("update deviceInfo SET devId=?, registerTime=?", bindArgs);
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	/**
	 * Writes the column that getDeviceInfo reads back as activecode.
	 */
	public synchronized void updateActiveCode(String activeCode) {
		Object[] bindArgs = new Object[]{activeCode};
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			String ss = "update deviceInfo SET activecode=?";
			db.execSQL(ss, bindArgs);
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	public synchronized void updateActiveId(String activeId) {
		Object[] bindArgs = new Object[]{activeId};
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			String ss = "update deviceInfo SET activeId=?";
			db.execSQL(ss, bindArgs);
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	public synchronized void updateDevId(String devId) {
		Object[] bindArgs = new Object[]{devId};
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("update deviceInfo SET devId=?", bindArgs);
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	/**
	 * Returns only the first deviceInfo row, or null when the table is empty or the query fails.
	 * Columns are found by name with getColumnIndex, so the select list order does not matter, but
	 * every name looked up must appear in it.
	 */
	public AppConfig getDeviceInfo() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String query = "select deviceType,osType,devId,screenWidth,screenHeight,devModel,registerTime,activecode,activeid from deviceInfo";
			cursor = db.rawQuery(query, null);
			while (cursor.moveToNext()) {
				AppConfig dev = new AppConfig();
				dev.setDeviceType(cursor.getString(cursor.getColumnIndex("deviceType")));
				dev.setOsType(cursor.getString(cursor.getColumnIndex("osType")));
				dev.setDevId(cursor.getString(cursor.getColumnIndex("devId")));
				dev.setScreenWidth(cursor.getInt(cursor.getColumnIndex("screenWidth")));
				dev.setScreenHeight(cursor.getInt(cursor.getColumnIndex("screenHeight")));
				dev.setDevModel(cursor.getString(cursor.getColumnIndex("devModel")));
				dev.setRegisterTime(cursor.getString(cursor.getColumnIndex("registerTime")));
				dev.setActiveCode(cursor.getString(cursor.getColumnIndex("activecode")));
				dev.setActiveId(cursor.getString(cursor.getColumnIndex("activeid")));

				return dev;
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * count(*) always yields one row, so the loop reads it once; 0 comes back when the table is
	 * empty or the query fails.
	 */
	public int getDeviceInfoCount() {
		int rowCount = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String query = "select count(*) from deviceInfo";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, null);
			while (cursor.moveToNext()) {
				rowCount = cursor.getInt(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rowCount;
	}

	/**
	 * Checks only the first row: true when its registerTime is non-empty. An empty table gives
	 * false, and a NULL registerTime makes time.length() throw, which the catch also turns into
	 * false.
	 */
	public boolean hasRegisterTime() {
		boolean hasTime = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String query = "select registerTime from deviceInfo";
			cursor = db.rawQuery(query, null);
			while (cursor.moveToNext()) {
				String time = cursor.getString(0);
				if (time.length() > 0) {
					hasTime = true;
				}
				return hasTime;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return hasTime;
	}

	/**
	 * Collects every statistics row in state 0; the id column is read as an int and widened to
	 * long for the model.
	 */
	public List<RecordInfo> getUnuploadedStatistics() {
		List<RecordInfo> statisticsList = new ArrayList<RecordInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String query = "select id,appId,appVersion,appTitle,startTime,state from appStatistics where state=0 ";
			cursor = db.rawQuery(query, null);
			while (cursor.moveToNext()) {
				RecordInfo statis = new RecordInfo();
				statis.setId((long) cursor.getInt(0));
				statis.setAppId(cursor.getString(1));
				statis.setAppVersion(cursor.getString(2));
				statis.setAppTitle(cursor.getString(3));
				statis.setStartTime(cursor.getString(4));
				statis.setState(cursor.getInt(5));
				statisticsList.add(statis);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return statisticsList;
	}

	/**
	 * Adds one statistics row with the state given on the model; id is left to the table.
	 */
	public synchronized void insertAppStatistics(RecordInfo statis) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues(5);
			values.put("appId", statis.getAppId());
			values.put("appVersion", statis.getAppVersion());
			values.put("appTitle", statis.getAppTitle());
			values.put("startTime", statis.getStartTime());
			values.put("state", statis.getState());
			db.insert("AppStatistics", "id", values);
		} catch (Exception e) {

		}
	}

	/**
	 * Uses the same argument order as updateShortPackageState: targetState is bound first for SET,
	 * sourceState second for WHERE.
	 */
	public synchronized void updateAppStatisticsState(int sourceState, int targetState) {
		Object[] bindArgs = new Object[]{targetState, sourceState};
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("UPDATE appStatistics SET state=? WHERE state=?", bindArgs);
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	/**
	 * Removes all statistics rows in the given state.
	 */
	public synchronized void deleteAppStatisticsByState(int state) {
		Object[] bindArgs = new Object[]{state};
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("delete from appStatistics  WHERE state=?", bindArgs);
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	/**
	 * Rebuilds an Intent from the fast key columns, read by name, setting each part only when its
	 * column is non-empty, so a row with all blank columns yields a bare Intent. The component
	 * needs both package and class; either one alone is ignored.
	 */
	public Intent cursorToIntent(Cursor cursor) {
		String componentPackage = cursor.getString(cursor.getColumnIndex("ComponentPackage"));
		String componentClass = cursor.getString(cursor.getColumnIndex("ComponentClass"));
		String action = cursor.getString(cursor.getColumnIndex("Action"));
		String data = cursor.getString(cursor.getColumnIndex("Data"));
		String category = cursor.getString(cursor.getColumnIndex("Category"));
		String extras = cursor.getString(cursor.getColumnIndex("Extras"));
		int flags = cursor.getInt(cursor.getColumnIndex("Flags"));
		String type = cursor.getString(cursor.getColumnIndex("Type"));
		Intent intent = new Intent();
		if (!TextUtils.isEmpty(componentPackage) && !TextUtils.isEmpty(componentClass)) {
			ComponentName componentName = new ComponentName(componentPackage, componentClass);
			intent.setComponent(componentName);
		}
		if (!TextUtils.isEmpty(action)) {
			intent.setAction(action);
		}
		if (!TextUtils.isEmpty(data)) {
			intent.setData(Uri.parse(data));
		}
		if (!TextUtils.isEmpty(category)) {
			// String.split drops trailing empty strings, so the stored "A;B;" yields exactly A and
			// B.
			for (String cate : category.split(";")) {
				intent.addCategory(cate);
			}
		}
		if (!TextUtils.isEmpty(extras)) {
			// extras are not restored into the intent
		}
		// 0 means no flags were stored, so addFlags is skipped.
		if (flags != 0) {
			intent.addFlags(flags);
		}
		if (!TextUtils.isEmpty(type)) {
			intent.setType(type);
		}
		return intent;
	}

	/**
	 * Builds a FastKeyInfo from a full FastKeyInfo row. The name and drawable columns hold field
	 * names, so a FastKeyName of "x" resolves to R.string.x, and getInt(null) reads that static
	 * field. If a name has no matching field, getField throws and the catch returns the object
	 * filled only up to that point, never null.
	 */
	public FastKeyInfo cursorToFastKeyInfo(Cursor cursor) {
		FastKeyInfo fastKeyInfo = null;
		try {
			fastKeyInfo = new FastKeyInfo();
			fastKeyInfo.setId(cursor.getInt(cursor.getColumnIndex("Id")));
			// resource ids are looked up by field name in the generated R classes
			@SuppressWarnings("rawtypes")
			Class rString = Class.forName(resourceStringClass.toString());

			Field nameField = rString.getField(cursor.getString(cursor.getColumnIndex("FastKeyName")));
			int nameId = nameField.getInt(null);
			fastKeyInfo.setNameResId(nameId);
			fastKeyInfo.setFastKeyType(cursor.getInt(cursor.getColumnIndex("FastKeyType")));

			@SuppressWarnings("rawtypes")
			Class rDrawable = Class.forName(resourceDrawableClass.toString());

			Field drawableField = rDrawable.getField(cursor.getString(cursor.getColumnIndex("FastKeyDrawable")));
			int drawableId = drawableField.getInt(null);
			fastKeyInfo.setDrawableResId(drawableId);

			fastKeyInfo.setOrderNo(cursor.getInt(cursor.getColumnIndex("OrderNo")));
			fastKeyInfo.setFastKeyChinese(cursor.getString(cursor.getColumnIndex("FastKeyChinese")));

			fastKeyInfo.setParentId(cursor.getInt(cursor.getColumnIndex("ParentId")));
			fastKeyInfo.setIntent(cursorToIntent(cursor));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return fastKeyInfo;
	}

	/**
	 * Top-level keys are those with parentId 0, in orderNo order; select * supplies every column
	 * that cursorToFastKeyInfo and cursorToIntent look up by name.
	 */
	public List<FastKeyInfo> getTopFastKeys() {
		List<FastKeyInfo> fastKeysList = new ArrayList<FastKeyInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String query = "select * from FastKeyInfo where parentId=0 order by orderNo";
			cursor = db.rawQuery(query, null);
			while (cursor.moveToNext()) {
				FastKeyInfo fastKeyInfo = cursorToFastKeyInfo(cursor);

				fastKeysList.add(fastKeyInfo);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return fastKeysList;
	}

	/**
	 * First row with the given id, or null when none matches or the query fails.
	 */
	public FastKeyInfo getFastKeyById(int id) {
		FastKeyInfo fastKeyInfo = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String query = "select * from FastKeyInfo where id=?";
			cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
			if (cursor.moveToNext()) {
				fastKeyInfo = cursorToFastKeyInfo(cursor);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return fastKeyInfo;
	}

	/**
	 * Direct children of one parent in orderNo order; parentId 0 gives the same list as
	 * getTopFastKeys.
	 */
	public List<FastKeyInfo> getFastKeysByParent(int parentId) {
		List<FastKeyInfo> fastKeysList = new ArrayList<FastKeyInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String query = "select * from FastKeyInfo where parentId=? order by orderNo";
			cursor = db.rawQuery(query, new String[]{String.valueOf(parentId)});
			while (cursor.moveToNext()) {
				FastKeyInfo fastKeyInfo = cursorToFastKeyInfo(cursor);
				fastKeysList.add(fastKeyInfo);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return fastKeysList;
	}

	/**
	 * All keys of one fastKeyType across every parent level, in orderNo order.
	 */
	public List<FastKeyInfo> getFastKeysByType(int fastKeyType) {
		List<FastKeyInfo> fastKeysList = new ArrayList<FastKeyInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String query = "select * from FastKeyInfo where  fastKeyType=? order by orderNo";
			cursor = db.rawQuery(query, new String[]{String.valueOf(fastKeyType)});
			while (cursor.moveToNext()) {
				FastKeyInfo fastKeyInfo = cursorToFastKeyInfo(cursor);
				fastKeysList.add(fastKeyInfo);
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return fastKeysList;
	}

	/**
	 * Writes a key's Chinese label and its Intent back to the row with the same id, splitting the
	 * Intent into the columns cursorToIntent reads. Intent columns start as empty text or 0, so a
	 * null Intent, or a missing component, data or type, clears those columns. Extras are always
	 * written as empty text.
	 */
	public void updateFastKeyInfo(FastKeyInfo fastKeyInfo) {
		String fastKeyChinese = fastKeyInfo.getFastKeyChinese();
		Intent intent = fastKeyInfo.getIntent();
		String componentPackage = "";
		String componentClass = "";
		String action = "";
		String data = "";
		String category = "";
		String extras = "";
		int flags = 0;
		String type = "";
		if (intent != null) {
			if (intent.getComponent() != null) {
				componentPackage = intent.getComponent().getPackageName();
				componentClass = intent.getComponent().getClassName();
			}

			action = intent.getAction();
			if (intent.getData() != null) {
				data = intent.getData().toString();
			}
			if (intent.getCategories() != null) {
				for (String cate : intent.getCategories()) {
					// Each category is followed by ';', so {A, B} is stored as "A;B;".
					// cursorToIntent splits the stored string at ';' back into categories.
					category += cate + ";";
				}
			}
			// All flag bits are stored as one int, which cursorToIntent restores with addFlags
			// when non-zero.
			flags = intent.getFlags();
			if (intent.getType() != null) {
				type = intent.getType();
			}
		}
		// The ten values follow the placeholder order of the statement, with the id last for the
		// WHERE clause.
		Object[] bindArgs = new Object[]{fastKeyChinese, componentPackage, componentClass, action, data, category,
                extras, flags, type, fastKeyInfo.getId()};

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {

			db.execSQL("UPDATE FastKeyInfo set fastKeyChinese=?,componentPackage=?,componentClass=?,Action=?,Data=?,Category=?,Extras=?,"
					+ "Flags=?,Type=? where Id=?", bindArgs);
		} catch (Exception e) {
			e.fillInStackTrace();
		}
	}

	/**
	 * Number of direct children of one parent; 0 when there are none or the query fails.
	 */
	public int countFastKeysByParent(int parentId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = db.rawQuery("select count(*) from fastkeyinfo where parentId=?",
					new String[]{String.valueOf(parentId)});
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Count of top-level keys; since count(*) always yields a row, -1 comes back only when the
	 * query fails.
	 */
	public int countTopFastKeys() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select count(*) from fastkeyinfo where parentId=0", null);
			while (cursor.moveToNext()) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	/**
	 * Non-empty data strings of the keys whose parentId is 6, in the order SQLite returns them.
	 * Returns an empty list when there are none and null only when the query throws.
	 */
	public List<String> getFastKeyDataList() {
		List<String> datas = new ArrayList<String>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select data from fastkeyinfo where parentId=6", null);
			while (cursor.moveToNext()) {
				String data = cursor.getString(0);
				if (!TextUtils.isEmpty(data)) {
					datas.add(data);
				}
			}
			return datas;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

}
