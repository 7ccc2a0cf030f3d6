/*
 * Tests the app database that DatabaseHelper keeps in "quiclick.db" and the NetkeyDao calls over
 * it. Upgrade tests first write an older schema and data straight to that file with a version
 * number, then open a NetkeyDao so the helper upgrades it. Helpers build the old tables and rows
 * as SQL strings, and count runs scalar queries through the helper's readable database. The
 * expected row counts combine the non-empty lines of the insert_fast.sql asset with seven rows
 * that come from code.
 */
package com.bravavik.netkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravavik.netkey.database.DatabaseHelper;
import com.bravavik.netkey.database.NetkeyDao;
import com.bravavik.netkey.model.AppConfig;
import com.bravavik.netkey.model.FastKeyInfo;
import com.bravavik.netkey.model.RecordInfo;
import com.bravavik.netkey.model.TaskInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules under launch, the manager, shortcuts, the overlay and sync: the database that DatabaseHelper creates (default
 * shortcuts and fast keys) and upgrades from older installs, and NetkeyDao's reads and writes.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	/**
	 * The class name expected at shortcut position 0 after a fresh create and after every upgrade.
	 */
	private static final String MANAGER = "com.bravavik.netkey.activity.ManagerActivity";
	/**
	 * The oldest shortcut table, with no className or shortType column.
	 */
	private static final String SHORT_OLD = "create table ShortPackageInfo (Id INTEGER PRIMARY KEY, packageName TEXT, position TEXT, state INT)";
	/**
	 * The shortcut table from version 7 on, with className and shortType.
	 */
	private static final String SHORT_V7 = "create table ShortPackageInfo (Id INTEGER PRIMARY KEY, packageName TEXT, position TEXT, state INT, className TEXT, shortType INT)";
	/**
	 * Added to every old database by oldDatabase, so the device table always exists.
	 */
	private static final String DEVICE = "create table DeviceInfo (Id INTEGER PRIMARY KEY, deviceType TEXT, osType TEXT, devId TEXT, screenWidth INT, screenHeight INT, devModel TEXT, registerTime TEXT, activeid TEXT, activecode TEXT)";
	/**
	 * The fast-key table as the version 7 to 9 tests lay it out, with ParentId linking a key to
	 * its group key.
	 */
	private static final String FAST = "create table FastKeyInfo (Id INTEGER PRIMARY KEY, FastKeyName TEXT, FastKeyType INT, FastKeyDrawable TEXT, OrderNo INT, FastKeyChinese TEXT, ComponentPackage TEXT, ComponentClass TEXT, Action TEXT, Data TEXT, Category TEXT, Extras TEXT, Flags INT, ParentId INT, Type TEXT)";

	private Application app;


	@Before
	public void setUp() throws Exception {
		Host.fresh();
		app = RuntimeEnvironment.getApplication();
	}

	/** A database as an older version left it, where the app keeps its own. */
	private void oldDatabase(int version, List<String> statements) {
		// The current database is closed and removed first, so the file written here is the only
		// one the next NetkeyDao sees.
		closeAndDelete();
		File path = app.getDatabasePath("quiclick.db");
		path.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
		// Mutates the caller's list, which is why sql() returns an ArrayList: a list from
		// Arrays.asList is fixed-size and add would throw UnsupportedOperationException.
		statements.add(DEVICE);
		for (String sql : statements) {
			db.execSQL(sql);
		}
		// The stored version is what the helper compares on its next open, so it decides which
		// upgrade steps run.
		db.setVersion(version);
		db.close();
	}

	private void closeAndDelete() {
		// Closes the helper's open database so that no connection holds the file while it is
		// deleted.
		DatabaseHelper.getInstance(app).closeInstance();
		app.deleteDatabase("quiclick.db");
	}

	private static List<String> sql(String... statements) {
		return new ArrayList<String>(java.util.Arrays.asList(statements));
	}

	/**
	 * Values are pasted into the SQL unescaped, so none may contain a single quote; type and
	 * OrderNo are always 1 and Flags 0. For example,
	 * fastKey(37,"fast_website","fasticon_web","一键网站",1) inserts key 37 under parent 1.
	 */
	private static String fastKey(int id, String name, String drawable, String label, int parent) {
		return "insert into FastKeyInfo (Id,FastKeyName,FastKeyType,FastKeyDrawable,OrderNo,FastKeyChinese,Flags,ParentId) values ("
				+ id + ",'" + name + "',1,'" + drawable + "',1,'" + label + "',0," + parent + ")";
	}

	/**
	 * The className column is left out when className is null, which the oldest schema needs. The
	 * position is stored as text; for example, shortcut("a",3,null) gives values ('a','3',0).
	 */
	private static String shortcut(String packageName, int position, String className) {
		return "insert into ShortPackageInfo (packageName,position,state" + (className == null ? "" : ",className")
				+ ") values ('" + packageName + "','" + position + "',0" + (className == null ? "" : ",'" + className + "'") + ")";
	}

	/**
	 * Returns the first column of the first row, so it only suits single-value queries such as
	 * count(*); the cursor is closed even when reading fails.
	 */
	private int count(String query) {
		Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery(query, null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	/**
	 * Counts non-empty lines of the asset, which matches the row count only while each insert sits
	 * on its own line.
	 */
	private int assetRows() throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(app.getAssets().open("insert_fast.sql"), "utf-8"));
		int rows = 0;
		for (String line; (line = reader.readLine()) != null;) {
			rows += line.isEmpty() ? 0 : 1;
		}
		reader.close();
		return rows;
	}

	@Test
	public void newDatabaseHoldsDefaultShortcutsAndFastKeys() throws Exception {
		NetkeyDao dao = new NetkeyDao(app);
		List<TaskInfo> shortcuts = dao.getAllShortPackages();
		// A new database holds four shortcuts at positions 0 to 3; only position 3 is a fast key,
		// with package "8".
		assertEquals(4, shortcuts.size());
		String[] packages = { "com.bravavik.netkey", "com.android.settings", "com.android.contacts", "8" };
		for (int i = 0; i < 4; i++) {
			assertEquals(i, shortcuts.get(i).getPosition());
			assertEquals(packages[i], shortcuts.get(i).getPackageName());
			assertEquals("fast key only at 3", i == 3 ? 1 : 0, shortcuts.get(i).getShortType());
			assertEquals(0, shortcuts.get(i).getState());
		}
		assertEquals(MANAGER, shortcuts.get(0).getClassName());

		// Every row, from the asset and from the code, names real resources.
		assertEquals(assetRows() + 7, count("select count(*) from FastKeyInfo"));
		Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery("select * from FastKeyInfo", null);
		// Every row must map to nonzero name and drawable resources and yield an intent once read.
		while (c.moveToNext()) {
			FastKeyInfo key = dao.cursorToFastKeyInfo(c);
			String row = "FastKeyInfo " + key.getId();
			assertNotEquals(row, 0, key.getNameResId());
			assertNotEquals(row, 0, key.getDrawableResId());
			assertNotNull(row + " read to the end", key.getIntent());
		}
		c.close();
		assertEquals(R.string.fast_help, dao.getFastKeyById(6).getNameResId());
		assertEquals(0, dao.getFastKeyById(6).getParentId());
		assertEquals(1, dao.getFastKeyById(22).getParentId());
		assertEquals(R.string.fast_website, dao.getFastKeyById(37).getNameResId());
		// Help key 6 is a group whose four children, 33 to 36, all have type 0.
		assertEquals(4, dao.countFastKeysByParent(6));
		for (int id = 33; id <= 36; id++) {
			assertEquals(6, dao.getFastKeyById(id).getParentId());
			assertEquals(0, dao.getFastKeyById(id).getFastKeyType());
		}
	}

	@Test
	public void upgradeFromVersion4RunsEveryStep() throws Exception {
		// A version 4 install: shortcuts without className, an intentAppInfo row 3 with no icon,
		// and an "IntentAppInfo3" shortcut at position 3.
		oldDatabase(4, sql(SHORT_OLD, "create table intentAppInfo (Id INTEGER PRIMARY KEY, name TEXT, icon BLOB, action TEXT)",
				"insert into intentAppInfo (Id,name) values (3,'一键手电筒')",
				shortcut("com.bravavik.netkey", 0, null), shortcut("com.android.settings", 1, null),
				shortcut("IntentAppInfo3", 3, null)));
		NetkeyDao dao = new NetkeyDao(app);
		// From version 4 the upgrade fills in the icon of that intentAppInfo row.
		assertEquals(1, count("select count(*) from intentAppInfo where icon is not null"));
		assertEquals(MANAGER, dao.getShortPackageByPosition(0).getClassName());
		assertEquals(0, dao.getShortPackageByPosition(1).getShortType());
		TaskInfo light = dao.getShortPackageByPosition(3);
		// The old IntentAppInfo3 shortcut becomes fast key "8" with an empty class name and
		// shortType 1.
		assertEquals("8", light.getPackageName());
		assertEquals("", light.getClassName());
		assertEquals(1, light.getShortType());
		assertEquals(assetRows() + 7, count("select count(*) from FastKeyInfo"));
		// After all steps the database reports version 10.
		assertEquals(10, DatabaseHelper.getInstance(app).getReadableDatabase().getVersion());

		// Version 6 has className but no shortType and no FastKeyInfo; the icon step is past.
		oldDatabase(6, sql("create table ShortPackageInfo (Id INTEGER PRIMARY KEY, packageName TEXT, position TEXT, state INT, className TEXT)",
				"create table intentAppInfo (Id INTEGER PRIMARY KEY, name TEXT, icon BLOB, action TEXT)",
				"insert into intentAppInfo (Id,name) values (3,'一键手电筒')",
				shortcut("com.bravavik.netkey", 3, "com.bravavik.netkey.activity.LightActivity")));
		dao = new NetkeyDao(app);
		// Starting from version 6, no icon is written, unlike the run from version 4.
		assertEquals(0, count("select count(*) from intentAppInfo where icon is not null"));
		// The LightActivity shortcut at position 3 becomes fast key "8" as well.
		assertEquals("8", dao.getShortPackageByPosition(3).getPackageName());
		assertEquals(1, dao.getShortPackageByPosition(3).getShortType());
		assertEquals(assetRows() + 7, count("select count(*) from FastKeyInfo"));
	}

	@Test
	public void laterStepsRunOnlyFromTheirVersion() {
		// Version 7 starts with key 22 only, version 8 adds keys 6 and 33 to 36, and version 9
		// adds key 37. Each upgrade must add just what is missing.
		for (int version = 7; version <= 9; version++) {
			List<String> old = sql(SHORT_V7, FAST,
					shortcut("com.bravavik.netkey", 0, "com.bravavik.netkey.activity.AppManagerActivity"));
			// Before version 8, key 22 was the screenshot key.
			old.add(fastKey(22, "arrive_video", "yijian_arrive_video", version == 7 ? "一键截屏" : "一键录像", 1));
			if (version >= 8) {
				old.add(fastKey(6, "fast_help", "fasticon_help", "一键呼救", 0));
				for (int id = 33; id <= 36; id++) {
					old.add(fastKey(id, "fast_help", "fasticon_help", "尚未定义", 6));
				}
			}
			if (version >= 9) {
				old.add(fastKey(37, "fast_website", "fasticon_web", "一键网站", 1));
			}
			oldDatabase(version, old);
			NetkeyDao dao = new NetkeyDao(app);
			String from = "from version " + version;
			assertEquals(from, "一键录像", dao.getFastKeyById(22).getFastKeyChinese());
			assertEquals(from, 4, dao.countFastKeysByParent(6));
			assertEquals(from, R.string.fast_website, dao.getFastKeyById(37).getNameResId());
			// Seven rows in every case: key 22, key 6, keys 33 to 36 and key 37. From version 7
			// six rows are added, from 8 one and from 9 none, with no duplicates.
			assertEquals(from, 7, count("select count(*) from FastKeyInfo"));
			// The AppManagerActivity class name at position 0 is replaced by the manager class
			// from every version.
			assertEquals(from, MANAGER, dao.getShortPackageByPosition(0).getClassName());
		}
	}

	@Test
	public void daoReadsAndWrites() {
		NetkeyDao dao = new NetkeyDao(app);
		// Device info round trip and the licence fields.
		AppConfig config = new AppConfig();
		config.setDeviceType("Pad");
		config.setOsType("android");
		config.setDevId("dev-1");
		config.setScreenWidth(1080);
		config.setScreenHeight(1920);
		config.setDevModel("M1");
		dao.insertDeviceInfo(config);
		// The active code, device id and register time are written after the insert, and the
		// read-back shows them together with the inserted fields.
		dao.updateActiveCode("abc");
		dao.updateDevIdAndRegisterTime("dev-2", "20240101");
		AppConfig back = dao.getDeviceInfo();
		assertEquals("Pad", back.getDeviceType());
		assertEquals("android", back.getOsType());
		assertEquals("dev-2", back.getDevId());
		assertEquals(1080, back.getScreenWidth());
		assertEquals(1920, back.getScreenHeight());
		assertEquals("M1", back.getDevModel());
		assertEquals("20240101", back.getRegisterTime());
		assertEquals("abc", back.getActiveCode());
		// The active id is never set here and reads back as null.
		assertNull(back.getActiveId());
		assertTrue(dao.hasRegisterTime());

		// A shortcut set at one position leaves the others.
		TaskInfo key = new TaskInfo();
		key.setPackageName("23");
		key.setClassName("");
		key.setPosition(1);
		key.setShortType(1);
		// Updating by position replaces only the row at position 1; position 2 keeps its default
		// contacts package.
		dao.updateShortPackageByPosition(key);
		assertEquals("23", dao.getShortPackageByPosition(1).getPackageName());
		assertEquals(1, dao.getShortPackageByPosition(1).getShortType());
		assertEquals("com.android.contacts", dao.getShortPackageByPosition(2).getPackageName());
		dao.updateShortPackageState(0, 1);
		// As these assertions show, moving state 0 to 1 leaves no enabled shortcut and moving 1
		// back to 0 enables all four again.
		assertEquals(0, dao.getEnabledShortPackages().size());
		dao.updateShortPackageState(1, 0);
		assertEquals(4, dao.getEnabledShortPackages().size());

		// Statistics: 0 waits for upload, 1 is being uploaded and is deleted once done.
		for (int i = 0; i < 2; i++) {
			RecordInfo record = new RecordInfo();
			record.setAppId("app" + i);
			record.setAppTitle("App " + i);
			record.setStartTime("100" + i);
			dao.insertAppStatistics(record);
		}
		assertEquals(2, dao.getUnuploadedStatistics().size());
		// Both new rows move from state 0 to 1, so none is left to upload.
		dao.updateAppStatisticsState(0, 1);
		assertEquals(0, dao.getUnuploadedStatistics().size());
		RecordInfo later = new RecordInfo();
		later.setAppId("later");
		dao.insertAppStatistics(later);
		// Deleting state 1 removes the two marked rows and leaves only the row inserted
		// afterwards.
		dao.deleteAppStatisticsByState(1);
		assertEquals(1, count("select count(*) from AppStatistics"));
		assertEquals("later", dao.getUnuploadedStatistics().get(0).getAppId());
	}

	@Test
	public void fastKeyIntentKeepsItsCategories() {
		NetkeyDao dao = new NetkeyDao(app);
		FastKeyInfo key = dao.getFastKeyById(23);
		key.setIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).addCategory(Intent.CATEGORY_HOME));
		dao.updateFastKeyInfo(key);
		// An intent with two categories keeps both after it is written and read back.
		assertEquals(key.getIntent().getCategories(), dao.getFastKeyById(23).getIntent().getCategories());
	}
}
