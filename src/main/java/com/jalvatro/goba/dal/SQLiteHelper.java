/*
 * A process-wide singleton that opens goba.db and defines its schema. getHelper builds one
 * instance on the first call, bound to the application context, and returns that same instance
 * afterwards. The no-argument form needs InitApplication.onCreate to have run, because
 * getAppContext throws before then. onCreate builds five tables on a fresh database, and onUpgrade
 * runs when the stored version is below DATABASE_VERSION.
 */
package com.jalvatro.goba.dal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvatro.goba.application.InitApplication;

public class SQLiteHelper extends SQLiteOpenHelper
{
	private static SQLiteHelper mSQLiteHelper = null;

	public Context mContext = null;

	private static final String DATABASE_NAME = "goba.db";

	/**
	 * Raising this number makes onUpgrade run on devices that hold an older database file.
	 */
	private static final int DATABASE_VERSION = 3;

	private static final String CREATE_TABLE = "CREATE TABLE ";

	public static final String TABLE_NAME_ROUTE = "tb_myline";
	public static final String TABLE_LOGIN_CACHE = "tb_logincache";

	private SQLiteHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
	}

	public static synchronized SQLiteHelper getHelper()
	{
		return SQLiteHelper.getHelper(InitApplication.getAppContext());
	}

	/**
	 * Once the instance exists, the context passed in is ignored. The application context is
	 * stored so the singleton never holds an activity.
	 */
	public static synchronized SQLiteHelper getHelper(Context context)
	{
		if (mSQLiteHelper == null)
		{
			synchronized (SQLiteHelper.class)
			{
				if (mSQLiteHelper == null)
					mSQLiteHelper = new SQLiteHelper(
							context.getApplicationContext());
			}
		}
		return mSQLiteHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(CREATE_TABLE
				+ TABLE_NAME_ROUTE
				+ "(_id INTEGER PRIMARY KEY,name TEXT,pic TEXT,lineid TEXT)");
		
		db.execSQL(CREATE_TABLE + TABLE_LOGIN_CACHE
				+ "(_id INTEGER PRIMARY KEY,userid TEXT )");
		
		db.execSQL(CREATE_TABLE + "tbl_mark"
				+ "(_id TEXT PRIMARY KEY,lat REAL ,lng REAL ,pic TEXT ,addtime NUMBER ,note TEXT ,tags REAL )");
		
		db.execSQL(CREATE_TABLE + "tbl_point "
				+ "(_id TEXT PRIMARY KEY,routeid REAL ,lat REAL ,lng REAL ,addtime NUMBER)");
		
		db.execSQL(CREATE_TABLE + "tbl_route "
				+ "(_id TEXT PRIMARY KEY,title TEXT ,pic TEXT ,isok INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Only tb_myline is dropped and rebuilt, so its rows are lost. The other four tables keep
		// their data and schema.
		db.execSQL("drop table " + TABLE_NAME_ROUTE);
		db.execSQL(CREATE_TABLE
				+ TABLE_NAME_ROUTE
				+ "(_id INTEGER PRIMARY KEY,name TEXT,pic TEXT,lineid TEXT)");
	}
}
