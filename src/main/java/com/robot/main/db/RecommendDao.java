/*
 * Keeps three package-name tables in the database opened by RecommendDbHelper: "rec_app_pkg" holds
 * recommended apps split into "freq" and "other" rows, while "fblogin" and "gplogin" hold
 * "facebook" and "gp" rows. All three share the same columns. Each load or save opens its own
 * helper and database and closes the database before returning. A save replaces its table inside a
 * transaction, tagging each row with the given version, and a load filters by type. createTables
 * and dropTables serve the helper's onCreate and onUpgrade.
 */
package com.robot.main.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.robot.main.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RecommendDao {

  /**
   * Type values written to the packageType column of the two login tables.
   */
  public static final String TYPE_GP = "gp";
  public static final String TYPE_FACEBOOK = "facebook";

  private static final String TABLE_REC_APP_PKG = "rec_app_pkg";
  private static final String TABLE_FBLOGIN = "fblogin";
  private static final String TABLE_GPLOGIN = "gplogin";

  private static final String COLUMN_PACKAGE_NAME = "packageName";
  private static final String COLUMN_VERSION = "version";
  private static final String COLUMN_PACKAGE_TYPE = "packageType";
  private static final String SEPARATOR = ",";

  /**
   * All three CREATE statements share this column layout; only the table name differs.
   */
  private static final String CREATE_REC_APP_PKG = ""
      + "CREATE TABLE if not exists " + TABLE_REC_APP_PKG + " ("
      + "_id INTEGER PRIMARY KEY,"
      + COLUMN_PACKAGE_NAME + " TEXT,"
      + COLUMN_PACKAGE_TYPE + " TEXT,"
      + COLUMN_VERSION + " INTEGER "
      + ")";

  private static final String CREATE_FBLOGIN = ""
          + "CREATE TABLE if not exists " + TABLE_FBLOGIN + " ("
          + "_id INTEGER PRIMARY KEY,"
          + COLUMN_PACKAGE_NAME + " TEXT,"
          + COLUMN_PACKAGE_TYPE + " TEXT,"
          + COLUMN_VERSION + " INTEGER "
          + ")";

  private static final String CREATE_GPLOGIN = ""
          + "CREATE TABLE if not exists " + TABLE_GPLOGIN + " ("
          + "_id INTEGER PRIMARY KEY,"
          + COLUMN_PACKAGE_NAME + " TEXT,"
          + COLUMN_PACKAGE_TYPE + " TEXT,"
          + COLUMN_VERSION + " INTEGER "
          + ")";

  private static final String DROP_REC_APP_PKG = "DROP TABLE IF EXISTS " + TABLE_REC_APP_PKG;
  private static final String DROP_FBLOGIN = "DROP TABLE IF EXISTS " + TABLE_FBLOGIN;
  private static final String DROP_GPLOGIN = "DROP TABLE IF EXISTS " + TABLE_GPLOGIN;

  /**
   * Type values for the two recommend lists in rec_app_pkg; RecommendListParser loads with these
   * same strings.
   */
  private static final String TYPE_FREQ = "freq";

  private static final String TYPE_OTHER = "other";

  /**
   * Each table is dropped before it is created, so a database that already has the tables ends
   * with them empty and freshly built.
   */
  public static void createTables(SQLiteDatabase db) {
    execStatement(db, DROP_REC_APP_PKG);
    execSql(db, CREATE_REC_APP_PKG);
    execStatement(db, DROP_FBLOGIN);
    execSql(db, CREATE_FBLOGIN);
    execStatement(db, DROP_GPLOGIN);
    execSql(db, CREATE_GPLOGIN);
  }

  /**
   * IF EXISTS keeps each drop from failing when a table is absent.
   */
  public static void dropTables(SQLiteDatabase db) {
    execStatement(db, DROP_REC_APP_PKG);
    execStatement(db, DROP_FBLOGIN);
    execStatement(db, DROP_GPLOGIN);
  }

  /**
   * execSql and execStatement both just call execSQL; the CREATE statements go through the first
   * and the DROP statements through the second.
   */
  private static void execSql(SQLiteDatabase db, String sql) {
    db.execSQL(sql);
  }

  private static void execStatement(SQLiteDatabase db, String sql) {
    db.execSQL(sql);
  }

  /**
   * Returns the package names of the given type as a map from each name to itself. The
   * LinkedHashMap keeps the cursor's order and folds duplicate names into one entry, and an
   * unknown type gives an empty map.
   */
  public static LinkedHashMap<String, String> loadRecommendPackages(Context context, String type) {
    String[] projection = { "_id", COLUMN_PACKAGE_NAME, COLUMN_PACKAGE_TYPE, COLUMN_VERSION, };
    String selection = COLUMN_PACKAGE_TYPE + " =?";

    // type + "" turns a null type into the string "null" rather than passing a null argument.
    String[] selectionArgs = { type + "" };
    RecommendDbHelper dbHelper = new RecommendDbHelper(context);
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor cursor = db.query(TABLE_REC_APP_PKG, projection, selection, selectionArgs,
        null, null, null);

    LinkedHashMap<String, String> value = new LinkedHashMap<String, String>();

    // A read error is printed and the names read so far are still returned; the cursor is closed
    // either way.
    try {
      if (cursor != null) {
        while (cursor.moveToNext()) {
          String pkg = cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME));
          value.put(pkg, pkg);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    // The database opened for this call is closed here, so no connection outlives the load.
    db.close();
    return value;
  }

  /**
   * Works like loadRecommendPackages but on fblogin, and returns a list that keeps duplicates.
   */
  public static List<String> loadFbLoginPackages(Context context, String type) {
    String[] projection = { "_id", COLUMN_PACKAGE_NAME, COLUMN_PACKAGE_TYPE, COLUMN_VERSION, };
    String selection = COLUMN_PACKAGE_TYPE + " =?";
    String[] selectionArgs = { type + "" };
    RecommendDbHelper dbHelper = new RecommendDbHelper(context);
    SQLiteDatabase db = dbHelper.getReadableDatabase();

    List<String> pkgList = new ArrayList<>();
    // hasColumn also returns false when its query fails, as on a missing table; CREATE ... if not
    // exists then adds that table and leaves an existing one alone.
    if(!hasColumn(db, TABLE_FBLOGIN, COLUMN_PACKAGE_NAME)){
      execSql(db, CREATE_FBLOGIN);
    }

    Cursor cursor = db.query(TABLE_FBLOGIN, projection, selection, selectionArgs,
        null, null, null);
    try {
      if (cursor != null) {
        while (cursor.moveToNext()) {
          String pkg = cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME));
          pkgList.add(pkg);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    db.close();
    return pkgList;
  }

  /**
   * Works like loadFbLoginPackages but on the gplogin table.
   */
  public static List<String> loadGpLoginPackages(Context context, String type) {
    String[] projection = { "_id", COLUMN_PACKAGE_NAME, COLUMN_PACKAGE_TYPE, COLUMN_VERSION, };
    String selection = COLUMN_PACKAGE_TYPE + " =?";
    String[] selectionArgs = { type + "" };
    RecommendDbHelper dbHelper = new RecommendDbHelper(context);
    SQLiteDatabase db = dbHelper.getReadableDatabase();

    List<String> pkgList = new ArrayList<>();
    if(!hasColumn(db, TABLE_GPLOGIN, COLUMN_PACKAGE_NAME)){
      execSql(db, CREATE_GPLOGIN);
    }

    Cursor cursor = db.query(TABLE_GPLOGIN, projection, selection, selectionArgs,
        null, null, null);
    try {
      if (cursor != null) {
        while (cursor.moveToNext()) {
          String pkg = cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME));
          pkgList.add(pkg);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    db.close();
    return pkgList;
  }

  /**
   * Replaces the whole rec_app_pkg table with the two lists, each row typed freq or other and
   * tagged with the given version. The save is skipped only when rows with exactly this version
   * already exist. Saving version 7 twice writes once, while saving 6 after 7 finds no version-6
   * rows and replaces the table.
   */
  public static void saveRecommendPackages(Context context, List<String> freqApkList,
      List<String> otherApkList, int version) {
    String[] projection = { "_id", COLUMN_PACKAGE_NAME, COLUMN_PACKAGE_TYPE, COLUMN_VERSION };
    RecommendDbHelper dbHelper = new RecommendDbHelper(context);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    boolean update = true;
    Cursor cursor = db.query(TABLE_REC_APP_PKG, projection, COLUMN_VERSION + " = ?",
        new String[] {
            "" + version,
        }, null, null, null);

    if (cursor != null && cursor.getCount() != 0) {
      cursor.moveToFirst();
      int lastVersion = cursor.getInt(cursor.getColumnIndex(COLUMN_VERSION));
      if (lastVersion >= version) {
        update = false;
      }
    }
    if (cursor != null) {
      cursor.close();
    }

    if (update) {
      // Drop, create and inserts run in one transaction, so readers see the old rows or the new ones.
      db.beginTransaction();
      execStatement(db, DROP_REC_APP_PKG);
      execSql(db, CREATE_REC_APP_PKG);

      // A null or empty list inserts nothing, so that type has no rows once the table is
      // recreated.
      if (freqApkList != null && freqApkList.size() > 0) {
        for (String s : freqApkList) {
          ContentValues values = new ContentValues();
          values.put(COLUMN_PACKAGE_NAME, s);
          values.put(COLUMN_PACKAGE_TYPE, TYPE_FREQ);
          values.put(COLUMN_VERSION, version);
          db.insert(TABLE_REC_APP_PKG, null, values);
        }
      }

      if (otherApkList != null && otherApkList.size() > 0) {
        for (String s : otherApkList) {
          ContentValues values = new ContentValues();
          values.put(COLUMN_PACKAGE_NAME, s);
          values.put(COLUMN_PACKAGE_TYPE, TYPE_OTHER);
          values.put(COLUMN_VERSION, version);
          db.insert(TABLE_REC_APP_PKG, null, values);
        }
      }
      // The drop and inserts commit at endTransaction only because success is marked first.
      db.setTransactionSuccessful();
      db.endTransaction();
    }
    db.close();
  }

  /**
   * Same replace-by-version flow as saveRecommendPackages, on fblogin with every row typed
   * "facebook".
   */
  public static void saveFbLoginPackages(Context context, List<String> apkList, int version) {
    String[] projection = { "_id", COLUMN_PACKAGE_NAME, COLUMN_PACKAGE_TYPE, COLUMN_VERSION };
    RecommendDbHelper dbHelper = new RecommendDbHelper(context);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    boolean update = true;
    Cursor cursor = db.query(TABLE_FBLOGIN, projection, COLUMN_VERSION + " = ?",
        new String[] {
            "" + version,
        }, null, null, null);

    if (cursor != null && cursor.getCount() != 0) {
      cursor.moveToFirst();
      int lastVersion = cursor.getInt(cursor.getColumnIndex(COLUMN_VERSION));
      if (lastVersion >= version) {
        update = false;
      }
    }
    if (cursor != null) {
      cursor.close();
    }

    if (update) {
      db.beginTransaction();
      execStatement(db, DROP_FBLOGIN);
      execSql(db, CREATE_FBLOGIN);

      if (apkList != null && apkList.size() > 0) {
        for (String s : apkList) {
          ContentValues values = new ContentValues();
          values.put(COLUMN_PACKAGE_NAME, s);
          values.put(COLUMN_PACKAGE_TYPE, TYPE_FACEBOOK);
          values.put(COLUMN_VERSION, version);
          db.insert(TABLE_FBLOGIN, null, values);
        }
      }

      db.setTransactionSuccessful();
      db.endTransaction();
    }
    db.close();
  }

  /**
   * Same flow on gplogin, with every row typed "gp".
   */
  public static void saveGpLoginPackages(Context context, List<String> apkList, int version) {
    String[] projection = { "_id", COLUMN_PACKAGE_NAME, COLUMN_PACKAGE_TYPE, COLUMN_VERSION };
    RecommendDbHelper dbHelper = new RecommendDbHelper(context);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    boolean update = true;
    Cursor cursor = db.query(TABLE_GPLOGIN, projection, COLUMN_VERSION + " = ?",
        new String[] {
            "" + version,
        }, null, null, null);

    if (cursor != null && cursor.getCount() != 0) {
      cursor.moveToFirst();
      int lastVersion = cursor.getInt(cursor.getColumnIndex(COLUMN_VERSION));
      if (lastVersion >= version) {
        update = false;
      }
    }
    if (cursor != null) {
      cursor.close();
    }

    if (update) {
      db.beginTransaction();
      execStatement(db, DROP_GPLOGIN);
      execSql(db, CREATE_GPLOGIN);

      if (apkList != null && apkList.size() > 0) {
        for (String s : apkList) {
          ContentValues values = new ContentValues();
          values.put(COLUMN_PACKAGE_NAME, s);
          values.put(COLUMN_PACKAGE_TYPE, TYPE_GP);
          values.put(COLUMN_VERSION, version);
          db.insert(TABLE_GPLOGIN, null, values);
        }
      }

      db.setTransactionSuccessful();
      db.endTransaction();
    }
    db.close();
  }

  /**
   * Tests for a column through the header of an empty result: LIMIT 0 returns no rows but still
   * reports the column names. Any failure, such as a missing table, is logged and reported as no
   * column.
   */
  private static boolean hasColumn(SQLiteDatabase myDb,String tableName, String columnName) {
    Cursor cursor = null;
    try {
      String query = "SELECT * FROM " + tableName + " LIMIT 0";
      cursor = myDb.rawQuery(query, null);
      if (cursor != null) {
        int index = cursor.getColumnIndex(columnName);
        return (index != -1);
      }
    } catch (Exception e) {
      LogUtils.error("db", "checkColumnExists1..." + e.getMessage());
    }finally {
      if(cursor != null && !cursor.isClosed()){
        cursor.close();
      }
    }
    return false;
  }
}
