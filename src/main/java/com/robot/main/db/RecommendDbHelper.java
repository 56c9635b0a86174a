/*
 * Opens "VB.db" at schema version 2 and builds its tables through RecommendDao. A fresh install
 * creates all three tables; an upgrade from version 1 drops and recreates them, discarding stored
 * rows.
 */
package com.robot.main.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecommendDbHelper extends SQLiteOpenHelper {

  public static final String DATABASE_NAME = "VB.db";
  public static final int DATABASE_VERSION = 2;

  public RecommendDbHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override public void onCreate(SQLiteDatabase db) {
    RecommendDao.createTables(db);
  }

  /**
   * 数据库版本更新
   */
  @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Data from version 1 is not migrated; the tables are rebuilt empty.
    if (oldVersion == 1) {
      // version 1 to version 2
      RecommendDao.dropTables(db);
      onCreate(db);
    }
  }
}
