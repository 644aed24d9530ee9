/*
 * Creates the tasks table for TasksManagerDBController in tasksmanager.db at version 1, with an
 * integer id as primary key and name, url and path as varchar columns.
 */
package com.norvaro.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TasksManagerDBOpenHelper extends SQLiteOpenHelper {

     public static final String DATABASE_NAME = "tasksmanager.db";
     public static final int DATABASE_VERSION = 1;

     public TasksManagerDBOpenHelper(Context context) {
          super(context, DATABASE_NAME, null, DATABASE_VERSION);
     }

     @Override
     public void onCreate(SQLiteDatabase db) {
          StringBuilder sql = new StringBuilder();
          // IF NOT EXISTS keeps the statement from failing when the table is already there.
          sql.append("CREATE TABLE IF NOT EXISTS ");
          sql.append(TasksManagerDBController.TABLE_NAME);
          sql.append(String.format("(%s INTEGER PRIMARY KEY, %s VARCHAR, %s VARCHAR, %s VARCHAR )", "id", "name", "url", "path"));
          db.execSQL(sql.toString());
     }

     @Override
     public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

     }
}
