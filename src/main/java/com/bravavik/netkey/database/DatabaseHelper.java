/*
 * Builds and migrates the app's SQLite store of shortcut slots, device and statistics records,
 * websites, intent apps and the FastKeyInfo key catalogue. getInstance hands out one shared
 * helper, and Android's SQLiteOpenHelper then calls onCreate for a fresh file or onUpgrade when
 * the stored version is below DATABASE_VERSION. Both paths build tables through createTable and
 * fill the FastKeyInfo catalogue from fixed SQL and the insert_fast.sql asset. onUpgrade applies
 * cumulative steps keyed on the old version. The helper methods each open a nested transaction
 * inside onUpgrade's own.
 */
package com.bravavik.netkey.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.bravavik.netkey.R;
import com.bravavik.netkey.channel.AppChannel;
import com.bravavik.netkey.model.TaskInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "quiclick.db";
	/**
	 * Must stay in step with the last branch of onUpgrade, currently oldVersion < 10, or new
	 * migrations never run.
	 */
	private static final int DATABASE_VERSION = 10;
	
	private static DatabaseHelper instance = null;
	private Context context;
	
	private static final String TYPE_TEXT = "TEXT";
	private static final String TYPE_BLOB = "BLOB";
	private static final String TYPE_INT = "INT";
	private static final String TYPE_INTEGER_PRIMARY_KEY = "INTEGER PRIMARY KEY";
	/**
	 * Shared by hasDeviceInfoTable and getDeviceInfoCount, and each of them closes it before
	 * returning.
	 */
	private Cursor cursor;
	boolean tableExists;
	private int deviceCount = 0;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * 保证多线程下的数据库安全
     */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// The DeviceInfo table serves as the marker for an existing schema, so tables are only
		// created and seeded when it is absent.
		if (!hasDeviceInfoTable(db)) {
			createShortPackageTable(db);
			createDeviceInfoTable(db);
			createAppStatisticsTable(db);
			createWebSiteInfoTable(db);
			createIntentAppInfoTable(db);
			// FastKeyInfo must exist before the asset script and the two default-key inserts below
			// write into it.
			createFastKeyInfoTable(db);
			executeSqlFromAssets(db);
			insertDefaultFastKeys(db);
			insertDefaultFastKey(db);
			// For all four rows, packageName holds either a package or, for shortType 1 rows, a
			// number string.
			List<TaskInfo> taskInfos = new ArrayList<TaskInfo>();

			// The channel derived from this app's package name decides whether slot 0 holds a
			// shortType 1 entry or a launcher entry for ManagerActivity.
			AppChannel.ChannelType channelType = AppChannel.fromPackageName(context.getPackageName());
			if (channelType == AppChannel.ChannelType.ADPZM
					|| channelType == AppChannel.ChannelType.ADPVIPZM
					|| channelType == AppChannel.ChannelType.MKLZM
					|| channelType == AppChannel.ChannelType.DKZM
					|| channelType == AppChannel.ChannelType.FRDZM
					|| channelType == AppChannel.ChannelType.OCCZM
					|| channelType == AppChannel.ChannelType.NLMZM
					|| channelType == AppChannel.ChannelType.JTZM
					|| channelType == AppChannel.ChannelType.MSZM
					|| channelType == AppChannel.ChannelType.OCOZM
					|| channelType == AppChannel.ChannelType.ZCZM
					|| channelType == AppChannel.ChannelType.YMZM) {
				TaskInfo taskInfo1 = new TaskInfo();
				taskInfo1.setPackageName("37");
				taskInfo1.setPosition(0);
				taskInfo1.setState(0);
				taskInfo1.setShortType(1);
				taskInfos.add(taskInfo1);

			} else {
				TaskInfo taskInfo1 = new TaskInfo();
				taskInfo1.setPackageName("com.bravavik.netkey");
				taskInfo1.setClassName("com.bravavik.netkey.activity.ManagerActivity");
				taskInfo1.setPosition(0);
				taskInfo1.setState(0);
				taskInfo1.setShortType(0);
				taskInfos.add(taskInfo1);

			}

		
			TaskInfo taskInfo2 = new TaskInfo();
			taskInfo2.setPackageName("com.android.settings");
			taskInfo2.setClassName("");
			taskInfo2.setPosition(1);
			taskInfo2.setState(0);
			taskInfo2.setShortType(0);
			taskInfos.add(taskInfo2);

			TaskInfo taskInfo3 = new TaskInfo();
			// 对通话进行特殊处理
			String model = Build.MODEL;
			// Device models whose name starts with MX4 or M045 get the dialer package in slot 2,
			// and every other model gets contacts.
			if (model.startsWith("MX4") || model.startsWith("M045")) {
				taskInfo3.setPackageName("com.android.dialer");
			} else {
				taskInfo3.setPackageName("com.android.contacts");
			}
			taskInfo3.setClassName("");
			taskInfo3.setPosition(2);
			taskInfo3.setState(0);
			taskInfo3.setShortType(0);
			taskInfos.add(taskInfo3);

			TaskInfo taskInfo4 = new TaskInfo();
			taskInfo4.setPackageName("8");
			taskInfo4.setPosition(3);
			taskInfo4.setState(0);
			taskInfo4.setShortType(1);
			taskInfos.add(taskInfo4);


			// The fixed bound of 4 matches the four rows added above, one per position 0 to 3.
			for (int i = 0; i < 4; i++) {
				TaskInfo taskInfo = taskInfos.get(i);
				ContentValues cv = new ContentValues(4);
				cv.put("packageName", taskInfo.getPackageName());
				cv.put("position", taskInfo.getPosition());
				cv.put("state", taskInfo.getState());
				cv.put("className", taskInfo.getClassName());
				cv.put("shortType", taskInfo.getShortType());
				// Passing "id" as the null-column hack only matters for an empty ContentValues,
				// which never happens here.
				db.insert("ShortPackageInfo", "id", cv);
			}

		}

	}

	/**
	 * Counts sqlite_master entries of type table named DeviceInfo, so a result of 1 means the
	 * table exists.
	 */
	public boolean hasDeviceInfoTable(SQLiteDatabase db) {
		cursor = db
				.rawQuery(
						"select count(*) as c from sqlite_master where type ='table' and name ='DeviceInfo';",
						null);
		if (cursor.moveToNext()) {
			int count = cursor.getInt(0);
			if (count > 0) {
				tableExists = true;
			}
		}
		cursor.close();
		return tableExists;
	}

	/**
	 * Returns the row count of deviceInfo, or the last stored count if the query yields no row.
	 */
	public int getDeviceInfoCount(SQLiteDatabase db) {
		String sql = "select count(*) from deviceInfo";
		cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			deviceCount = cursor.getInt(0);
		}
		cursor.close();
		return deviceCount;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The upgrade steps are cumulative, for example oldVersion 5 skips the first block and
		// runs the blocks for versions below 6, 7, 8, 9 and 10 in that order. The whole ladder
		// commits only once setTransactionSuccessful is reached.
		db.beginTransaction();
		if (oldVersion <= 4) {
			setIntentAppIcon(db);
		}

		if (oldVersion < 6) {
			addClassNameColumn(db);
			// Runs after the className column exists, because it writes className values.
			updateShortPackageEntries(db);
		}
		if (oldVersion < 7) {
			addShortTypeColumn(db);
			// This must follow updateShortPackageEntries, which turns the IntentAppInfo3 row into
			// a LightActivity row that this step then rewrites to shortType 1 with packageName
			// '8'.
			updateLightActivityShortcut(db);
			createFastKeyInfoTable(db);
			executeSqlFromAssets(db);
		}
		if (oldVersion < 8) {
			insertDefaultFastKeys(db);
		}
		if (oldVersion < 9) {
			insertDefaultFastKey(db);
		}
		if (oldVersion < 10) {
			renameManagerActivityClass(db);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	private void insertDefaultFastKey(SQLiteDatabase db) {
		// Adds FastKeyInfo row 37 with ParentId '1' and OrderNo 5. A second run would collide on
		// the primary key.
		db.execSQL("insert into [FastKeyInfo] (id,FastKeyName,FastKeyType,FastKeyDrawable,OrderNo,FastKeyChinese,ComponentPackage,ComponentClass,Action,Data,Category,Extras,Flags,ParentId,Type) values(37,'fast_website', 1, 'fasticon_web', 5, '一键网站', null, null, null, null, null, null, 0, '1', null);");

	}

	/**
	 * Moves stored shortcut rows from the old AppManagerActivity class name to ManagerActivity, so
	 * slots keep launching after the class was renamed.
	 */
	private void renameManagerActivityClass(SQLiteDatabase db){
		String sql="update shortpackageInfo set className='com.bravavik.netkey.activity.ManagerActivity' where className='com.bravavik.netkey.activity.AppManagerActivity'";
		db.execSQL(sql);
	}

	private void insertDefaultFastKeys(SQLiteDatabase db) {
		db.beginTransaction();
		// Removes any row whose FastKeyChinese is the screenshot key before adding the recording
		// and help keys.
		db.execSQL("delete from FastKeyInfo where FastKeyChinese='一键截屏'");
		db.execSQL("insert into [FastKeyInfo] (id,FastKeyName,FastKeyType,FastKeyDrawable,OrderNo,FastKeyChinese,ComponentPackage,ComponentClass,Action,Data,Category,Extras,Flags,ParentId,Type) values(22,'arrive_video', 1, 'yijian_arrive_video', 4, '一键录像', null, null, null, null, null, null, 0, '1', null);");
		db.execSQL("insert into [FastKeyInfo] (id,FastKeyName,FastKeyType,FastKeyDrawable,OrderNo,FastKeyChinese,ComponentPackage,ComponentClass,Action,Data,Category,Extras,Flags,ParentId,Type) values(6,'fast_help', 1, 'fasticon_help', 8, '一键呼救', null, null, null, null, null, null, 0, '0', null);");
		// Adds four placeholder children with ids 33 to 36 and OrderNo 1 to 4. Their ParentId '6'
		// points at the help key inserted just above, for example i = 2 gives id 34 with OrderNo
		// 2.
		for (int i = 1; i <= 4; i++) {
			db.execSQL("insert into [FastKeyInfo] (id,FastKeyName,FastKeyType,FastKeyDrawable,OrderNo,FastKeyChinese,ComponentPackage,ComponentClass,Action,Data,Category,Extras,Flags,ParentId,Type) values(" + (32 + i) + ",'fast_help', 0, 'fasticon_help', " + i + ", '尚未定义', null, null, null, null, null, null, 0, '6', null);");
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Each non-empty line of insert_fast.sql runs as one statement, so a statement must not span
	 * lines. An SQL or IO error ends the loop, skips the remaining lines, and is not rethrown.
	 */
	private void executeSqlFromAssets(SQLiteDatabase db) {
		try {
			InputStream inputStream = context.getAssets().open("insert_fast.sql");
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (!TextUtils.isEmpty(line)) {
					db.execSQL(line);
				}
			}
			reader.close();
			inputStream.close();
		} catch (SQLException e) {
			e.fillInStackTrace();
		} catch (IOException e) {
			e.fillInStackTrace();
		}
	}

	private void updateShortPackageEntries(SQLiteDatabase db) {
		db.beginTransaction();
		// Points the app's own shortcut rows at ManagerActivity, then turns rows that stored the
		// IntentAppInfo3 marker into explicit LightActivity launches.
		String sql = "update shortpackageInfo set className='com.bravavik.netkey.activity.ManagerActivity' where packagename='com.bravavik.netkey'";
		db.execSQL(sql);
		sql = "update shortpackageInfo set packagename='com.bravavik.netkey',className='com.bravavik.netkey.activity.LightActivity' where packagename='IntentAppInfo3'";
		db.execSQL(sql);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	private void updateLightActivityShortcut(SQLiteDatabase db) {
		// Rows that launch LightActivity become shortType 1 entries with an empty className.
		db.execSQL("update shortpackageInfo set className='',packagename='8',shortType=1 where className='com.bravavik.netkey.activity.LightActivity'");
		
	}

	private void setIntentAppIcon(SQLiteDatabase db) {
		db.beginTransaction();
		// The light_new drawable is stored as PNG bytes in intentAppInfo row 3. If decoding fails,
		// bitmapToBytes returns null and the icon is set to null.
		db.execSQL("update intentAppInfo set icon=? where id=3",
				new Object[] { bitmapToBytes(BitmapFactory.decodeResource(context.getResources(), R.drawable.light_new)) });
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	private void addClassNameColumn(SQLiteDatabase db) {
		db.beginTransaction();
		// The existence check keeps the ALTER from failing on a database that already has the
		// column.
		if (!hasColumn(db, "ShortPackageInfo", "className")) {
			db.execSQL("ALTER TABLE ShortPackageInfo ADD className Text ");
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	private void addShortTypeColumn(SQLiteDatabase db) {
		db.beginTransaction();
		if (!hasColumn(db, "ShortPackageInfo", "shortType")) {
			// The column is declared without a type, and existing rows read the default 0.
			db.execSQL("ALTER TABLE ShortPackageInfo ADD shortType default 0 ");
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	private boolean hasColumn(SQLiteDatabase db, String tableName,
			String columnName) {
		db.beginTransaction();
		Cursor cursor = null;
		boolean result = false;
		try {
			// LIMIT 0 returns no rows but still exposes the table's column names, which
			// getColumnIndex searches. It returns -1 when the column is absent.
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0",
					null);
			if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
				result = true;
			} else {
				result = false;
			}
			// If the query throws, this mark is skipped and the result stays false. Under
			// Android's nested transaction rules, a nested transaction that ends unmarked causes
			// the enclosing one to roll back.
			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			db.endTransaction();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 创建表
	 * 
	 * @param db
	 * @param tablecolumns
	 *            参数说明 Map<name,type>
	 * @param tableName
	 */
	private void createTable(SQLiteDatabase db,
			Map<String, String> tablecolumns, String tableName) {
		// Builds "CREATE TABLE name (col type,...)" from the map. Because the maps are HashMaps,
		// the column order in the table is not the insertion order.
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE " + tableName + " (");
		Iterator<Entry<String, String>> iter = tablecolumns.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			sb.append(key.toString() + " " + val.toString() + ",");

		}
		// 如果最后一个字符是逗号，将其删除 防止没有传入字段或解析出错
		if (sb.lastIndexOf(",") == sb.length() - 1) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append(")");
		db.execSQL(sb.toString());
	}

	private void createShortPackageTable(SQLiteDatabase db) {
		Map<String, String> tableColumns = new HashMap<String, String>();
		// Every table built here uses an Id column declared INTEGER PRIMARY KEY, so inserts that
		// omit it get a rowid assigned by SQLite.
		tableColumns.put("Id", TYPE_INTEGER_PRIMARY_KEY);
		tableColumns.put("packageName", TYPE_TEXT);
		// position is TEXT here even though callers store integers, so SQLite's type affinity
		// applies to stored values.
		tableColumns.put("position", TYPE_TEXT);
		tableColumns.put("state", TYPE_INT);
		tableColumns.put("className", TYPE_TEXT);
		tableColumns.put("shortType", TYPE_INT);
		createTable(db, tableColumns, "ShortPackageInfo");

	}

	private void createDeviceInfoTable(SQLiteDatabase db) {
		Map<String, String> tableColumns = new HashMap<String, String>();
		tableColumns.put("Id", TYPE_INTEGER_PRIMARY_KEY);
		tableColumns.put("deviceType", TYPE_TEXT);
		tableColumns.put("osType", TYPE_TEXT);
		tableColumns.put("devId", TYPE_TEXT);
		tableColumns.put("screenWidth", TYPE_INT);
		tableColumns.put("screenHeight", TYPE_INT);
		tableColumns.put("devModel", TYPE_TEXT);
		tableColumns.put("registerTime", TYPE_TEXT);
		tableColumns.put("activeid", TYPE_TEXT);
		tableColumns.put("activecode", TYPE_TEXT);
		createTable(db, tableColumns, "DeviceInfo");
	}

	private void createAppStatisticsTable(SQLiteDatabase db) {
		Map<String, String> tableColumns = new HashMap<String, String>();
		tableColumns.put("Id", TYPE_INTEGER_PRIMARY_KEY);
		tableColumns.put("appId", TYPE_TEXT);
		tableColumns.put("appVersion", TYPE_TEXT);
		tableColumns.put("appTitle", TYPE_TEXT);
		tableColumns.put("startTime", TYPE_INT);
		tableColumns.put("state", TYPE_INT);
		createTable(db, tableColumns, "AppStatistics");
	}

	private void createWebSiteInfoTable(SQLiteDatabase db) {
		Map<String, String> tableColumns = new HashMap<String, String>();
		tableColumns.put("Id", TYPE_INTEGER_PRIMARY_KEY);
		tableColumns.put("webName", TYPE_TEXT);
		tableColumns.put("webSite", TYPE_TEXT);
		tableColumns.put("position", TYPE_TEXT);
		tableColumns.put("state", TYPE_INT);
		createTable(db, tableColumns, "webSiteInfo");
	}

	private void createIntentAppInfoTable(SQLiteDatabase db) {
		Map<String, String> tableColumns = new HashMap<String, String>();
		tableColumns.put("Id", TYPE_INTEGER_PRIMARY_KEY);
		tableColumns.put("name", TYPE_TEXT);
		tableColumns.put("icon", TYPE_BLOB);
		tableColumns.put("action", TYPE_TEXT);
		createTable(db, tableColumns, "intentAppInfo");
	}


	private void createFastKeyInfoTable(SQLiteDatabase db) {
		Map<String, String> tableColumns = new HashMap<String, String>();
		tableColumns.put("Id", TYPE_INTEGER_PRIMARY_KEY);
		tableColumns.put("FastKeyName", TYPE_TEXT);
		tableColumns.put("FastKeyType", TYPE_INT);
		tableColumns.put("FastKeyDrawable", TYPE_TEXT);
		tableColumns.put("OrderNo", TYPE_INT);

		tableColumns.put("FastKeyChinese", TYPE_TEXT);
		tableColumns.put("ComponentPackage", TYPE_TEXT);
		tableColumns.put("ComponentClass", TYPE_TEXT);
		tableColumns.put("Action", TYPE_TEXT);
		tableColumns.put("Data", TYPE_TEXT);

		tableColumns.put("Category", TYPE_TEXT);
		tableColumns.put("Extras", TYPE_TEXT);

		tableColumns.put("Flags", TYPE_INT);

		tableColumns.put("ParentId", TYPE_INT);
		tableColumns.put("Type", TYPE_TEXT);

		createTable(db, tableColumns, "FastKeyInfo");

	}
	
	private byte[] bitmapToBytes(Bitmap bitmap) {
		byte[] data = null;
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				// PNG is lossless, so the quality argument of 100 has no effect. A null bitmap
				// skips compression and returns null.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] bytes = baos.toByteArray();
				baos.close();
				data = bytes;
			} catch (IOException e) {

			}
		}
		return data;
	}

	/**
	 * Synchronized so concurrent first calls create only one helper. The helper keeps the
	 * application context rather than the caller's context.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null){
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Closes the shared database and clears the singleton, so the next getInstance builds a fresh
	 * helper. It acts on the static instance whichever object it is called on.
	 */
	public void closeInstance() {
		if (instance != null) {
			try {
				instance.getWritableDatabase().close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;
		}
	}
}
