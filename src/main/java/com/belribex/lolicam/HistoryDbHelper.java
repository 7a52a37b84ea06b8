/*
 * Keeps a local SQLite history of recently used stickers and templates, one table each keyed by
 * s_id, where every save stamps s_date with the current time and trims the table to its newest
 * rows. Callers get the shared helper through getInstance, which also reopens the writable
 * database into the static sDatabase that every method works on. The save, delete and get methods
 * close that database when they finish, so getInstance must be called again before the next
 * operation. saveSticker and saveTemplate run the existence check, the insert or update, the date
 * query and the trim inside one transaction.
 */
package com.belribex.lolicam;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class HistoryDbHelper extends SQLiteOpenHelper {

  public final String TAG = HistoryDbHelper.class.getSimpleName();

  /**
   * sInstance is the single shared helper and sDatabase the connection all methods use; sDatabase
   * is replaced on every getInstance call.
   */
  public static HistoryDbHelper sInstance;
  public static SQLiteDatabase sDatabase;

  /**
   * Creates the helper for the "history" database at version 1 on the first call only; later calls
   * reuse it and ignore the context. Every call fetches the writable database again, which reopens
   * it after an earlier close.
   */
  public static HistoryDbHelper getInstance(Context context) {
    if (sInstance == null) {
      sInstance = new HistoryDbHelper(context, "history", null, 1);
    }
    sDatabase = sInstance.getWritableDatabase();
    return sInstance;
  }

  public HistoryDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  /**
   * SQLiteOpenHelper runs this only when the database has not been created yet. An exception from
   * either execSQL is printed and not rethrown.
   */
  @Override public void onCreate(SQLiteDatabase db) {
    try {
      db.execSQL("create table t_sticker("
          + "s_id text primary key,"
          + "s_thumb text,"
          + "s_image text,"
          + "s_fileType text,"
          + "s_date text)");
      db.execSQL("create table t_template("
          + "s_id text primary key,"
          + "s_unickname text,"
          + "s_image text,"
          + "s_scale float,"
          + "s_zipurl text,"
          + "s_md5 text,"
          + "s_userindexpage text,"
          + "s_svgurl text,"
          + "s_svgmd5 text,"
          + "s_date text)");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * getInstance always passes version 1, so databases opened through it never reach this method.
   */
  @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  @Override public void onOpen(SQLiteDatabase db) {
    super.onOpen(db);
  }

  /**
   * Chooses update or insert by calling stickerExists, then trims the table to the 60 newest rows
   * and closes the shared database. Any exception skips setTransactionSuccessful, so
   * endTransaction rolls back both the upsert and the trim.
   */
  public void saveSticker(String sId, String sThumb, String sImage, String sFileType) {
    if (!sDatabase.isOpen()) return;
    sDatabase.beginTransaction();
    try {
      if (!stickerExists(sId)) {
        insertSticker(sId, sThumb, sImage, sFileType);
      } else {
        updateSticker(sId, sThumb, sImage, sFileType);
      }
      // Keep only the most recent stickers.
      List<String> dateList = queryStickerDates();
      // dateList is newest first. With 61 rows after an insert, index 59 is the 60th newest date,
      // and deleting rows dated strictly before it removes only the 61st. Rows sharing that exact
      // date all stay.
      if (dateList.size() >= 60) {
        String sDate = dateList.get(59);
        deleteStickersBefore(sDate);
      }
      sDatabase.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      sDatabase.endTransaction();
    }
    sDatabase.close();
  }

  /**
   * Deletes by primary key and closes the database; an unknown id just deletes zero rows.
   */
  public void deleteSticker(String sId) {
    if (sDatabase.isOpen()) {
      String[] sArgs = new String[] { sId };
      sDatabase.delete("t_sticker", "s_id=?", sArgs);
      sDatabase.close();
    }
  }

  public void deleteTemplate(String sId) {
    if (sDatabase.isOpen()) {
      String[] sArgs = new String[] { sId };
      sDatabase.delete("t_template", "s_id=?", sArgs);
      sDatabase.close();
    }
  }

  /**
   * Returns true only when a row matches and its s_id is non-empty. It also returns false while
   * the database is closed. Only column 0 is read, even though four columns are requested.
   */
  public final boolean stickerExists(String sId) {
    String id = null;
    if (sDatabase.isOpen()) {
      String[] sColumns = new String[] { "s_id", "s_thumb", "s_image", "s_fileType" };
      String[] sArgs = new String[] { sId };
      Cursor cursor = sDatabase.query("t_sticker", sColumns, "s_id=?", sArgs, null, null, null);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          id = cursor.getString(0);
        }
        cursor.close();
      }
    }
    return id != null && !id.isEmpty();
  }

  /**
   * Same rule as stickerExists, for the template table.
   */
  public final boolean templateExists(String sId) {
    String id = null;
    if (sDatabase.isOpen()) {
      String[] sColumns = new String[] { "s_id" };
      String[] sArgs = new String[] { sId };
      Cursor cursor = sDatabase.query("t_template", sColumns, "s_id=?", sArgs, null, null, null);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          id = cursor.getString(0);
        }
        cursor.close();
      }
    }
    return id != null && !id.isEmpty();
  }

  /**
   * Rewrites every column except s_id and refreshes s_date to now. This moves the sticker to the
   * front of the date order, so a re-saved sticker survives the trim.
   */
  public final void updateSticker(String sId, String sThumb, String sImage, String sFileType) {
    if (sDatabase.isOpen()) {
      ContentValues sValues = new ContentValues();
      sValues.put("s_thumb", sThumb);
      sValues.put("s_image", sImage);
      sValues.put("s_fileType", sFileType);
      sValues.put("s_date", System.currentTimeMillis());
      String[] sArgs = new String[] { sId };
      sDatabase.update("t_sticker", sValues, "s_id=?", sArgs);
    }
  }

  /**
   * A null projection returns all ten columns in table order, so index 9 is s_date. The result is
   * newest first. There is no isOpen check, so the database must already be open.
   */
  public final List<String> queryTemplateDates() {
    Cursor cursor = sDatabase.query("t_template", null, null, null, null, null, "s_date desc");
    List<String> dates = new ArrayList<>();
    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
      dates.add(cursor.getString(9));
    }
    cursor.close();
    return dates;
  }

  /**
   * Indexes 0 to 3 follow the schema order id, thumb, image, fileType. s_date is used only for
   * ordering, newest first, and is not copied. The shared database is closed after reading.
   */
  public List<AdListResponse.AdListItem> getStickers() {
    Cursor cursor = sDatabase.query("t_sticker", null, null, null, null, null, "s_date desc");
    List<AdListResponse.AdListItem> stickers = new ArrayList<>();
    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
      AdListResponse.AdListItem sticker = new AdListResponse.AdListItem();
      sticker.setId(cursor.getString(0));
      sticker.setThumb(cursor.getString(1));
      sticker.setImage(cursor.getString(2));
      sticker.setFileType(cursor.getString(3));
      stickers.add(sticker);
    }
    cursor.close();
    sDatabase.close();
    return stickers;
  }

  /**
   * Columns 0 to 8 map to the template fields in schema order, and column 9 (s_date) only orders
   * the rows. The shared database is closed after reading.
   */
  public List<ApiResponse.ResourceItem> getTemplates() {
    Cursor cursor = sDatabase.query("t_template", null, null, null, null, null, "s_date desc");
    List<ApiResponse.ResourceItem> templates = new ArrayList<>();
    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
      ApiResponse.ResourceItem template = new ApiResponse.ResourceItem();
      template.setId(cursor.getString(0));
      template.setUNickname(cursor.getString(1));
      template.setImage(cursor.getString(2));
      template.setScale(cursor.getFloat(3));
      template.setZipurl(cursor.getString(4));
      template.setMd5(cursor.getString(5));
      template.setUserIndexPage(cursor.getString(6));
      template.setSvgurl(cursor.getString(7));
      template.setSvgmd5(cursor.getString(8));
      templates.add(template);
    }
    cursor.close();
    sDatabase.close();
    return templates;
  }

  /**
   * With five sticker columns, index 4 is s_date.
   */
  public final List<String> queryStickerDates() {
    Cursor cursor = sDatabase.query("t_sticker", null, null, null, null, null, "s_date desc");
    List<String> dates = new ArrayList<>();
    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
      dates.add(cursor.getString(4));
    }
    cursor.close();
    return dates;
  }

  /**
   * s_id is the primary key, so saveSticker checks existence first and calls update for known ids
   * instead of inserting a duplicate.
   */
  public final void insertSticker(String sId, String sThumb, String sImage, String sFileType) {
    if (sDatabase.isOpen()) {
      ContentValues sValues = new ContentValues();
      sValues.put("s_id", sId);
      sValues.put("s_thumb", sThumb);
      sValues.put("s_image", sImage);
      sValues.put("s_fileType", sFileType);
      sValues.put("s_date", System.currentTimeMillis());
      sDatabase.insert("t_sticker", null, sValues);
      String message = "\u63d2\u5165\u4e86" + sId + "\u884c";
    }
  }

  /**
   * A null template or a closed database returns without doing anything. The trim keeps 30
   * templates: with 31 rows, index 29 is the 30th newest date, and only older rows are deleted.
   */
  public void saveTemplate(ApiResponse.ResourceItem template) {
    if (template == null) return;
    if (!sDatabase.isOpen()) return;
    sDatabase.beginTransaction();
    try {
      if (!templateExists(template.getId())) {
        insertTemplate(template);
      } else {
        updateTemplate(template);
      }
      // Keep only the most recent templates.
      List<String> dateList = queryTemplateDates();
      if (dateList.size() >= 30) {
        String sDate = dateList.get(29);
        deleteTemplatesBefore(sDate);
      }
      sDatabase.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      sDatabase.endTransaction();
    }
    sDatabase.close();
  }

  /**
   * Deletes every sticker whose s_date compares below sDate. saveSticker passes the 60th newest
   * date, so the newest 60 survive.
   */
  public final void deleteStickersBefore(String sDate) {
    if (sDatabase.isOpen()) {
      String[] sArgs = new String[] { sDate };
      sDatabase.delete("t_sticker", "s_date<?", sArgs);
    }
  }

  /**
   * s_date records the insert time, and s_scale is stored in the float column.
   */
  public final void insertTemplate(ApiResponse.ResourceItem template) {
    if (template== null) return;
    if (sDatabase.isOpen()) {
      ContentValues sValues = new ContentValues();
      sValues.put("s_id", template.getId());
      sValues.put("s_unickname", template.getUNickname());
      sValues.put("s_image", template.getImage());
      sValues.put("s_scale", template.getScale());
      sValues.put("s_zipurl", template.getZipurl());
      sValues.put("s_md5", template.getMd5());
      sValues.put("s_userindexpage", template.getUserIndexPage());
      sValues.put("s_svgurl", template.getSvgurl());
      sValues.put("s_svgmd5", template.getSvgmd5());
      sValues.put("s_date", System.currentTimeMillis());
      sDatabase.insert("t_template", null, sValues);
      String message = "\u63d2\u5165\u4e86" + template.getId() + "\u884c";
    }
  }

  /**
   * The template's id selects the row and s_id itself is left unchanged. s_date is refreshed so
   * the template moves to the newest position.
   */
  public final void updateTemplate(ApiResponse.ResourceItem template) {
    if (template== null) return;
    if (sDatabase.isOpen()) {
      ContentValues sValues = new ContentValues();
      sValues.put("s_unickname", template.getUNickname());
      sValues.put("s_image", template.getImage());
      sValues.put("s_scale", template.getScale());
      sValues.put("s_zipurl", template.getZipurl());
      sValues.put("s_md5", template.getMd5());
      sValues.put("s_userindexpage", template.getUserIndexPage());
      sValues.put("s_svgurl", template.getSvgurl());
      sValues.put("s_svgmd5", template.getSvgmd5());
      sValues.put("s_date", System.currentTimeMillis());
      String[] sArgs = new String[] { template.getId() };
      sDatabase.update("t_template", sValues, "s_id=?", sArgs);
    }
  }

  /**
   * Counterpart of deleteStickersBefore; saveTemplate passes the 30th newest date.
   */
  public final void deleteTemplatesBefore(String sDate) {
    if (sDatabase.isOpen()) {
      String[] sArgs = new String[] { sDate };
      sDatabase.delete("t_template", "s_date<?", sArgs);
    }
  }
}
