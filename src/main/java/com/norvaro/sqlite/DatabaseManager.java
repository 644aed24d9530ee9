/*
 * Reads and changes the car ID table through one shared DatabaseHelper held in a static field.
 * Each method opens a database, runs its one query or change, and then calls close, which shuts
 * the cursor, the database and the helper, so the next call opens them anew. Errors are swallowed:
 * a failed lookup counts as absent, and a failed insert or delete does nothing.
 */
package com.norvaro.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;

public class DatabaseManager {

	private static int DB_VERSION = 1;
	private static DatabaseHelper dbHelper;
	private static DatabaseManager instance;
	private static String TAG = "DatabaseManager";
	 
	/**
	 * Each construction replaces the static helper, including the one used by the shared instance.
	 */
	public DatabaseManager(Context context) {
		dbHelper = new DatabaseHelper(context, DB_VERSION);
	}

	/**
	 * The context counts only on the first call.
	 */
	public static DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	public void close(SQLiteDatabase db,Cursor cursor){
		if(cursor != null && !cursor.isClosed())	{
			cursor.close();
		}
		if(db != null && db.isOpen()) {
			db.close();
		}
		dbHelper.close();
	}

	public LinkedList<String> QueryAllData(){
		LinkedList<String> deviceList = new LinkedList<String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = dbHelper.getReadableDatabase();
			cursor = db.query(DatabaseHelper.CAR_MANAGE, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				deviceList.add(cursor.getString(cursor.getColumnIndex(DatabaseHelper.CAR_ID)));
			}
		}catch (Exception e){
			// On an error, the IDs read before it are returned.
			return deviceList;
		}finally {
			close(db,cursor);
		}
		return deviceList;
	}

	public boolean checkDeviceIDExists(String deviceID) {
		//query param
		String tabName = DatabaseHelper.CAR_MANAGE;
		String[] columns = {DatabaseHelper.CAR_ID};
		String selection = DatabaseHelper.CAR_ID + "=?";
		String[] selectionArgs = {deviceID};

		int result = 0;
		boolean resBool = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.query(tabName, columns, selection, selectionArgs, null, null, null);
			result = cursor.getCount();

			if (result > 0) {
				resBool = true;
			}
		}catch(Exception e){
			resBool=false;
		}finally {
			close(db,cursor);
		}
		return resBool;
	}

	public void deleteDeviceID(String deviceID) {
		//use deviceID set delete params
		String whereClause = DatabaseHelper.CAR_ID + "=?";
		String[] whereArgs = {deviceID};

		//check if deviceID exists in db or not
		if (!checkDeviceIDExists(deviceID)) {
			// An absent ID returns before any writable database is opened.
			return;
		}
		SQLiteDatabase db = null;
		try{
			db = dbHelper.getWritableDatabase();
			db.delete(DatabaseHelper.CAR_MANAGE, whereClause, whereArgs);
		}catch (Exception e){

		}finally {
			close(db,null);
		}
	}

	public void insertAData(String deviceID) {
		//check if deviceID exists in db or not
		if ( checkDeviceIDExists(deviceID) ) {
			return;
		}
		SQLiteDatabase db = null;
		// set insert data
		try{
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(DatabaseHelper.CAR_ID, deviceID);
			db.insert(DatabaseHelper.CAR_MANAGE, null, values);
		}catch (Exception e){

		}finally {
			close(db,null);
		}
	}
}
