/*
 * Stores download tasks, each with an id, a name, a URL and a path, in the tasksmanger table of
 * the database that TasksManagerDBOpenHelper creates. The constructor opens one writable database
 * from the application context, and every method uses it. addTask derives the id from the URL and
 * path with FileDownloadUtils.generateId.
 */
package com.norvaro.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.norvaro.base.NorvaroApplication;
import com.norvaro.car.R;
import com.norvaro.model.TasksManagerModel;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.ArrayList;

public class TasksManagerDBController {

     private final SQLiteDatabase db;

     public static final String TABLE_NAME = "tasksmanger";

     public TasksManagerDBController() {
          final TasksManagerDBOpenHelper dbOpenHelper =
                  new TasksManagerDBOpenHelper(NorvaroApplication.CONTEXT);
          this.db = dbOpenHelper.getWritableDatabase();

     }

     public ArrayList<TasksManagerModel> getAllTasks() {
          // Columns are looked up by name, so their order in the table does not matter.
          final Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
          final ArrayList<TasksManagerModel> list = new ArrayList<>();

          try {
               while (cursor.moveToNext()) {
                    final TasksManagerModel model = new TasksManagerModel();
                    model.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    model.setName(cursor.getString(cursor.getColumnIndex("name")));
                    model.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    model.setPath(cursor.getString(cursor.getColumnIndex("path")));

                    list.add(model);
               }
          } finally {
               if (cursor != null) {
                    cursor.close();
               }
          }

          return list;
     }

     public void clearAllTasks() {
          db.delete(TABLE_NAME, null, null);
     }

     public TasksManagerModel addTask(final String url, final String path) {
          if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
               return null;
          }
          final int id = FileDownloadUtils.generateId(url, path);

          final TasksManagerModel model = new TasksManagerModel();
          model.setId(id);
          // The name is the string resource tasks_manager_demo_name formatted with the id.
          model.setName(NorvaroApplication.CONTEXT.getString(R.string.tasks_manager_demo_name, id));
          model.setUrl(url);
          model.setPath(path);

          // SQLiteDatabase.insert returns -1 on failure, for example when the id is already in the
          // table, and that makes this method return null.
          final boolean succeed = db.insert(TABLE_NAME, null, model.toContentValues()) != -1;
          return succeed ? model : null;
     }

}
