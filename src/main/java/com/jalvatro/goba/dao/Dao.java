/*
 * Abstract base for table accessors: the constructor opens the shared helper's writable database,
 * subclasses read and write through mDataBase, and close() releases it.
 */
package com.jalvatro.goba.dao;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalvatro.goba.dal.SQLiteHelper;

/**
 * Dao基类
 */
public abstract class Dao<T> {

	protected SQLiteHelper mSQLiteHelper;
	protected SQLiteDatabase mDataBase;

	public Dao() {
		mSQLiteHelper = SQLiteHelper.getHelper();
		try{
			mDataBase = mSQLiteHelper.getWritableDatabase();
		}catch(SQLException e){
		}
	}

	public void close() {
		if (mDataBase != null && mDataBase.isOpen()) {
			mDataBase.close();
			// Nulling the field makes repeated close() calls do nothing.
			mDataBase = null;
		}
	}

	abstract public long insert(T info);

	abstract public T[] queryForAll();

}
