/*
 * Creates the car table when the database file is first made, with car_id as a non-null varchar
 * primary key, so each ID is stored at most once; the schema version comes from the caller.
 */
package com.norvaro.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens norvaroDataBase.db, which holds one table of known car IDs.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public Context mContext;
	public static final String DB_NAME="norvaroDataBase.db";
	
	public static final String CAR_MANAGE = "carManage";
	public static final String CAR_ID = "car_id";

	public DatabaseHelper(Context context, int version) {
		super(context, DB_NAME, null, version);
		mContext = context;
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		String createSql;
		createSql = createCarManage();
		sqLiteDatabase.execSQL(createSql);

	}

	private String createCarManage(){
		StringBuilder sqlBuilder = new StringBuilder();
		// Builds CREATE TABLE carManage(car_id varchar primary key not null).
		sqlBuilder.append("CREATE TABLE " + CAR_MANAGE)
				.append("(")
				.append(CAR_ID)
				.append(" varchar primary key not null")
				.append(")");
		return sqlBuilder.toString();
	}

}
