/*
 * Stores one signed-in account record in a local SQLite table and keeps that table's columns
 * matched to the CREATE statement. Callers get the shared helper from getInstance, then use
 * saveAccount, getAccountInfo and deleteAccount. Each of these opens the database through the
 * overridden getters, which log an open failure and return null instead of throwing, and each
 * closes the database again before returning. On upgrade, the CREATE text itself is parsed to find
 * columns the existing table lacks, and those columns are added with ALTER TABLE.
 */
package com.tencent.ktcp.vipsdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/***********************************************************************************
 * Description: account相关数据库操作
 ***********************************************************************************/
public class AccountDBHelper extends SQLiteOpenHelper {

	/**
	 * Kept so that a writable open that yields null can delete the database file before retrying;
	 * it is also passed to the upgrade routine.
	 */
	private Context mContext = null;
	private static AccountDBHelper mInstance = null;

	/**
	 * Lazily builds one shared helper under a class lock; the context from the first call is the
	 * one kept, and contexts passed on later calls are ignored.
	 */
	public static AccountDBHelper getInstance(Context context) {
		if (mInstance == null) {
			synchronized (AccountDBHelper.class) {
				if (mInstance == null) {
					mInstance = new AccountDBHelper(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * Returns null rather than throwing when the database cannot be opened, so every caller checks
	 * for null. If the first open yields null, the database file is deleted and opened once more,
	 * which loses any stored account.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = null;
		try {
			db = super.getWritableDatabase();
			if (db == null) {
				VipLog.logError(TAG, "getWritableDatabase failed, refresh it: " + DB_NAME);
				mContext.deleteDatabase(DB_NAME);
				db = super.getWritableDatabase();
			}
		} catch (Exception e) {
			VipLog.logError(TAG, "failed to open database: " + DB_NAME);
		}
		return db;
	}

	/**
	 * Same null-on-failure contract as the writable getter, but with no delete-and-retry step.
	 */
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = null;
		try {
			db = super.getReadableDatabase();
		} catch (Exception e) {
			VipLog.logError(TAG, "getReadableDatabase, failed to open database: " + DB_NAME);
		}
		return db;
	}

	/**
	 * Public as well as used by getInstance, so a direct call creates a separate helper on the
	 * same database file.
	 */
	public AccountDBHelper(Context context){
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	//create table account
	@Override
	public void onCreate(SQLiteDatabase db) {
		VipLog.logError(TAG, "onCreate");
		db.execSQL(CREATE_ACCOUNT_TABLE);
	}

	/**
	 * Runs CREATE IF NOT EXISTS first so the table exists, then compares its columns with the
	 * CREATE text and adds any that are missing. No rows are migrated, and rows are dropped only
	 * when the table cannot be queried.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		VipLog.logDebug(TAG, "onUpgrade: " + oldVersion + " to " + newVersion);
		db.execSQL(CREATE_ACCOUNT_TABLE);
		updateDatabase(mContext, db, DB_VERSION, oldVersion);
	}

	/**
	 * Returns the first row of the table, or null when the table is empty or the database can't be
	 * opened. If a column name is absent, getColumnIndex gives -1 and the read throws; that
	 * exception is caught, and the partly filled object is still returned.
	 */
	public AccountBaseInfo getAccountInfo(){
		AccountBaseInfo userInfo = null;
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			VipLog.logError(TAG, "getAccountInfoByDB: db is NULL");
		}else {
			Cursor cursor = db.query(ACCOUNT_TABLE, null, null, null, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					userInfo = new AccountBaseInfo();
					// is_expired is declared INTEGER in the schema but is read here as a string;
					// face and timestamp are read from columns whose names differ from the field
					// names.
					userInfo.isExpired = cursor.getString(cursor.getColumnIndex("is_expired"));
					userInfo.openId = cursor.getString(cursor.getColumnIndex("open_id"));
					userInfo.accessToken = cursor.getString(cursor.getColumnIndex("access_token"));
					userInfo.nick = cursor.getString(cursor.getColumnIndex("nick"));
				   userInfo.face = cursor.getString(cursor.getColumnIndex("TencentVipLogo"));
					userInfo.thirdAccountId = cursor.getString(cursor.getColumnIndex("third_account_id"));
					userInfo.thirdAccountName = cursor.getString(cursor.getColumnIndex("third_account_name"));
					userInfo.timestamp = cursor.getLong(cursor.getColumnIndex("TencentVipLogin_timestamp"));
				}
			} catch (Exception e) {
				VipLog.logError(TAG, "getAccountInfoByDB.Excption:"+e.toString());
			}finally {
				// Closing here means the next call reopens the database through the helper.
				if (cursor != null) cursor.close();
				db.close();
			}
		}
		VipLog.logInfo(TAG, "getAccountInfoByDB: info == null ? " + (userInfo == null));
		return userInfo;
	}

	/**
	 * Removes every row because no where clause is given; when the database can't be opened, it
	 * only logs.
	 */
	public void deleteAccount(){
		SQLiteDatabase db = getWritableDatabase();
		if (db == null) {
			VipLog.logError(TAG, "deleteAccount: db is NULL");
		}else {
			int count = db.delete(ACCOUNT_TABLE, null, null);
			VipLog.logInfo(TAG, "deleteAccount , count = "+count);
			db.close();
		}
	}

	/**
	 * Keeps at most one logical account: if any row exists, every row is overwritten with the new
	 * values, otherwise one row is inserted. Input is rejected with false unless openId and
	 * accessToken are non-empty and timestamp is positive, so a timestamp of 0 fails.
	 */
	public Boolean saveAccount(AccountBaseInfo userInfo){
		boolean isUpdate = false;
		if (userInfo == null || TextUtils.isEmpty(userInfo.openId) || TextUtils.isEmpty(userInfo.accessToken)
				|| userInfo.timestamp <= 0) {
			VipLog.logError(TAG, "saveAccount: userinfo error" );
			return false;
		}
		// read db check is update or insert
		SQLiteDatabase rDB = getReadableDatabase();
		// If the readable open fails, isUpdate stays false and the code goes on to an insert.
		if (rDB == null) {
			VipLog.logError(TAG, "saveAccount: rDB is NULL");
		}else {
			Cursor cursor = rDB.query(ACCOUNT_TABLE, null, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				if (cursor.getCount() > 0){
					isUpdate = true;
				}
			}
			if (cursor != null) cursor.close();
			rDB.close();
		}

		// write db , update or insert
		SQLiteDatabase wDB = getWritableDatabase();
		if (wDB == null) {
			VipLog.logError(TAG, "saveAccount: db is NULL");
		}else {
			ContentValues values = new ContentValues();
			values.put("is_expired", userInfo.isExpired);
			values.put("open_id", userInfo.openId);
			values.put("access_token", userInfo.accessToken);
			values.put("nick", userInfo.nick);
			values.put("TencentVipLogo", userInfo.face);
			values.put("third_account_id", userInfo.thirdAccountId);
			values.put("third_account_name", userInfo.thirdAccountName);
			values.put("TencentVipLogin_timestamp", userInfo.timestamp);

			// An update reports true whatever the number of rows changed; an insert reports true
			// only when insert returns a row id other than -1.
			if (isUpdate) {//update
				wDB.update(ACCOUNT_TABLE, values, null, null);
				VipLog.logInfo(TAG, "saveAccount.update" );
				wDB.close();
				return true;
			}else{//insert
				long rowId = wDB.insert(ACCOUNT_TABLE, null, values);
				if (rowId == -1) {
					VipLog.logError(TAG, "saveAccount.insert failed");
					wDB.close();
				}else {
					VipLog.logInfo(TAG, "saveAccount.insert OK" );
					wDB.close();
					return true;
				}
			}
		}
		// Reached after a failed insert or when the writable database is null.
		return false;
	}

	private static final String DB_NAME = "tencentaccount.db";
	/**
	 * Raising this number is what makes existing installs run onUpgrade and the missing-column
	 * check.
	 */
	private static final int DB_VERSION = 1;
	private static final String ACCOUNT_TABLE = "account";

	private static final String TAG = "AccountDBHelper";

	/**
	 * Also serves as the column list for upgrades; getMissingColumns splits it on commas, so a
	 * column definition must not itself contain a comma.
	 */
	private static final String CREATE_ACCOUNT_TABLE = "CREATE TABLE IF NOT EXISTS "+
			ACCOUNT_TABLE +" (_id INTEGER PRIMARY KEY," +
			"is_expired INTEGER," +
			"open_id TEXT NOT NULL," +
			"access_token TEXT NOT NULL," +
			"TencentVipLogin_timestamp INTEGER," +
			"nick TEXT," +
			"TencentVipLogo TEXT," +
			"third_account_id TEXT," +
			"third_account_name TEXT," +
			"md5 TEXT," +
			"is_lost INTEGER," +
			"is_vip INTEGER," +
			"vip_starttime TEXT," +
			"vip_endtime TEXT," +
			"vip_ticket_num INTEGER"
			+ ");";

	/**
	 * Returns the column definitions from the description whose names the table lacks, or an empty
	 * list when none are missing. Returns null on empty arguments, on a closed database, or on a
	 * failed query. A failed query drops and recreates the account table, whatever table name was
	 * passed, which discards its rows.
	 */
	private static List<String> getMissingColumns(SQLiteDatabase db, String strTableName, String strColumnInfoDescription) {
		if (TextUtils.isEmpty(strTableName) || TextUtils.isEmpty(strColumnInfoDescription)) {
			return null;
		}

		if (db == null || !db.isOpen()) {
			return null;
		}

		String rawQuery = "select * from " + strTableName;
		Cursor c = null;
		try {
			c = db.rawQuery(rawQuery, null);
		} catch (SQLiteException e) {
			VipLog.logError(TAG,"SQLiteException: "+e);
			if (c != null) {
				c.close();
				c = null;
			}
		}

		if (c == null) {
			VipLog.logError(TAG, "compareResult: cursor is null, recreate table");
			db.execSQL("DROP TABLE account");
			db.execSQL(CREATE_ACCOUNT_TABLE);
			return null;
		}

		String[] lstStrColumns = c.getColumnNames();

		// Example: the first piece, 'CREATE TABLE IF NOT EXISTS account (_id INTEGER PRIMARY KEY',
		// is cut after '(' to '_id INTEGER PRIMARY KEY'. The last piece, 'vip_ticket_num
		// INTEGER);', is cut before ')' to 'vip_ticket_num INTEGER'.
		String[] lstInfos = strColumnInfoDescription.split(",");
		String firstColumnInfo = lstInfos[0];
		if(!TextUtils.isEmpty(firstColumnInfo)) {
			int index = firstColumnInfo.indexOf("(");
			if (index != -1) {
				if (index + 1 < firstColumnInfo.length()) {
					lstInfos[0] = firstColumnInfo.substring(index + 1);
				}
			}
		}
		String lastColumnInfo = lstInfos[lstInfos.length - 1];
		if(!TextUtils.isEmpty(lastColumnInfo)) {
			int index = lastColumnInfo.indexOf(")");
			if (index != -1) {
				lstInfos[lstInfos.length - 1] = lastColumnInfo.substring(0, index);
			}
		}

		List<String> lstMissingColumns = new ArrayList<String>();
		for (String strColumnInfo : lstInfos) {
			String columnInfo = strColumnInfo.trim();
			// Everything from a table-level CONSTRAINT clause onward is not a column, so the scan
			// stops there.
			if (strColumnInfo.contains("CONSTRAINT ")) {
				break;
			}
			// The name is the text before the first space, so 'open_id TEXT NOT NULL' is matched
			// as open_id against the table's column names.
			int index = columnInfo.indexOf(' ');
			if (index != -1) {
				columnInfo = columnInfo.substring(0, index);
			}
			boolean find = false;
			for (String str : lstStrColumns) {
				if (columnInfo.equals(str.trim())) {
					find = true;
					break;
				}
			}
			// The full definition is kept so that the ALTER statement carries the type and
			// constraints along with the name.
			if (!find) lstMissingColumns.add(strColumnInfo);
		}

		c.close();
		return lstMissingColumns;
	}

	// 修改表属性
	private static void addColumns(SQLiteDatabase db, String strTableName, List<String> lstStrColumns) {
		// Issues one ALTER TABLE ... ADD per definition, in list order; a null or empty list does
		// nothing.
		VipLog.logError(TAG, "alterTable: lstColumns size = " + ((lstStrColumns != null) ? lstStrColumns.size() : 0));
		if (db == null || TextUtils.isEmpty(strTableName)) {
			return;
		}

		if(lstStrColumns == null || lstStrColumns.size() <= 0) {
			return;
		}

		for(String strColumn : lstStrColumns) {
			db.execSQL("ALTER TABLE "+strTableName+" ADD "+strColumn);
		}
	}
	/**
	 * 更新DB表结构
	 * @param context
	 * @param db
	 * @param toVersion 数据库表版本
	 * @param fromVersion 对比版本
	 */
	private static void updateDatabase(Context context, SQLiteDatabase db, int toVersion, int fromVersion) {
		// Refuses a downgrade, where toVersion is below fromVersion; otherwise the column
		// comparison runs whichever versions are involved.
		VipLog.logError(TAG, "updateDatabase: fromVersion = " + fromVersion + ", toVersion = " + toVersion);
		if(toVersion < fromVersion) {
			VipLog.logError(TAG, "Illegal update request. Got " + fromVersion + ", expected " + toVersion);
			return;
		}

		List<String> missingColumns = AccountDBHelper.getMissingColumns(db, AccountDBHelper.ACCOUNT_TABLE, AccountDBHelper.CREATE_ACCOUNT_TABLE);
		AccountDBHelper.addColumns(db, AccountDBHelper.ACCOUNT_TABLE, missingColumns);
	}
}
