/*
 * Implements LanguageInfoDAO on a Room database. insertAll writes rows through a prepared
 * insertion adapter inside one transaction, while getAll and getLanguageById run SQL against the
 * same database and map each cursor row back to a LanguageInfoDB by column name. The insert
 * statement and both read paths rely on the same ten-column layout, so a column change has to be
 * mirrored in the bind code, the index lookups and both constructor calls.
 */
package com.peldatec.languageslist.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class LanguageInfoDAO_Impl implements LanguageInfoDAO {
  /**
   * Every method runs against this database, and the constructor also hands it to the insertion
   * adapter.
   */
  private final RoomDatabase db;

  /**
   * Holds the insert SQL and its binding logic, set up once in the constructor and reused by every
   * insertAll call.
   */
  private final EntityInsertionAdapter<LanguageInfoDB> __insertionAdapterOfLanguageInfoDB;

  public LanguageInfoDAO_Impl(RoomDatabase db) {
    this.db = db;
    this.__insertionAdapterOfLanguageInfoDB = new EntityInsertionAdapter<LanguageInfoDB>(db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends a dbId of 0 as NULL while any other value is sent as given, so dbId 0
        // becomes NULL and dbId 5 stays 5. OR ABORT makes a constraint conflict fail the statement
        // instead of replacing a row.
        return "INSERT OR ABORT INTO `LanguageInfoDB` (`dbId`,`iso_639_2`,`iso_639_1`,`isGoogleOcr`,`offlineFirebaseCode`,`huaweiCode`,`fullCode`,`nameRes`,`id`,`iconRes`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LanguageInfoDB value) {
        // Parameter indexes start at 1 and follow the column order in createQuery, so index 1 is
        // dbId and index 10 is iconRes.
        stmt.bindLong(1, value.getDbId());
        // Each nullable string gets its own branch, and a null value is written as SQL NULL
        // through bindNull.
        if (value.getIso_639_2() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIso_639_2());
        }
        if (value.getIso_639_1() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIso_639_1());
        }
        final int _tmp;
        // The flag is stored as an integer, 1 for true and 0 for false. Both read paths turn any
        // nonzero value back into true.
        _tmp = value.isGoogleOcr() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getOfflineFirebaseCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOfflineFirebaseCode());
        }
        if (value.getHuaweiCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getHuaweiCode());
        }
        if (value.getFullCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFullCode());
        }
        if (value.getNameRes() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNameRes());
        }
        stmt.bindLong(9, value.getId());
        if (value.getIconRes() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getIconRes());
        }
      }
    };
  }

  @Override
  public void insertAll(final LanguageInfoDB... languageInfoDB) {
    // This fails early if the thread is inside a suspending Room transaction, where this blocking
    // call is not allowed.
    db.assertNotSuspendingTransaction();
    // All rows in the array share one transaction. If any insert throws, setTransactionSuccessful
    // is skipped and endTransaction rolls back every row of this call.
    db.beginTransaction();
    try {
      __insertionAdapterOfLanguageInfoDB.insert(languageInfoDB);
      db.setTransactionSuccessful();
    } finally {
      // Running this in finally means the transaction is always ended, with a commit or a
      // rollback, even when the insert throws.
      db.endTransaction();
    }
  }

  @Override
  public List<LanguageInfoDB> getAll() {
    final String _sql = "select * from languageinfodb";
    // The second argument is the number of bind arguments, zero here. The query object is taken
    // from a pool and handed back by release() in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop. A missing column throws here,
      // so the loop never reads the wrong column.
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfIso6392 = CursorUtil.getColumnIndexOrThrow(_cursor, "iso_639_2");
      final int _cursorIndexOfIso6391 = CursorUtil.getColumnIndexOrThrow(_cursor, "iso_639_1");
      final int _cursorIndexOfIsGoogleOcr = CursorUtil.getColumnIndexOrThrow(_cursor, "isGoogleOcr");
      final int _cursorIndexOfOfflineFirebaseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineFirebaseCode");
      final int _cursorIndexOfHuaweiCode = CursorUtil.getColumnIndexOrThrow(_cursor, "huaweiCode");
      final int _cursorIndexOfFullCode = CursorUtil.getColumnIndexOrThrow(_cursor, "fullCode");
      final int _cursorIndexOfNameRes = CursorUtil.getColumnIndexOrThrow(_cursor, "nameRes");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
      // The list is sized to the row count. An empty table gives an empty list, never null.
      final List<LanguageInfoDB> _result = new ArrayList<LanguageInfoDB>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LanguageInfoDB _item;
        final int _tmpDbId;
        _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
        final String _tmpIso_639_2;
        _tmpIso_639_2 = _cursor.getString(_cursorIndexOfIso6392);
        final String _tmpIso_639_1;
        _tmpIso_639_1 = _cursor.getString(_cursorIndexOfIso6391);
        final boolean _tmpIsGoogleOcr;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsGoogleOcr);
        _tmpIsGoogleOcr = _tmp != 0;
        final String _tmpOfflineFirebaseCode;
        _tmpOfflineFirebaseCode = _cursor.getString(_cursorIndexOfOfflineFirebaseCode);
        final String _tmpHuaweiCode;
        _tmpHuaweiCode = _cursor.getString(_cursorIndexOfHuaweiCode);
        final String _tmpFullCode;
        _tmpFullCode = _cursor.getString(_cursorIndexOfFullCode);
        final String _tmpNameRes;
        _tmpNameRes = _cursor.getString(_cursorIndexOfNameRes);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpIconRes;
        _tmpIconRes = _cursor.getString(_cursorIndexOfIconRes);
        // The arguments are positional and must follow the order of LanguageInfoDB's constructor,
        // the same order as the insert columns.
        _item = new LanguageInfoDB(_tmpDbId,_tmpIso_639_2,_tmpIso_639_1,_tmpIsGoogleOcr,_tmpOfflineFirebaseCode,_tmpHuaweiCode,_tmpFullCode,_tmpNameRes,_tmpId,_tmpIconRes);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released on every path, including when a
      // column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LanguageInfoDB getLanguageById(final int id) {
    final String _sql = "select * from languageinfodb where id=?";
    // One bind argument is declared, for the id placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // For example, id 7 is bound to placeholder 1, so only rows whose id column equals 7 are
    // returned.
    _statement.bindLong(_argIndex, id);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
      final int _cursorIndexOfIso6392 = CursorUtil.getColumnIndexOrThrow(_cursor, "iso_639_2");
      final int _cursorIndexOfIso6391 = CursorUtil.getColumnIndexOrThrow(_cursor, "iso_639_1");
      final int _cursorIndexOfIsGoogleOcr = CursorUtil.getColumnIndexOrThrow(_cursor, "isGoogleOcr");
      final int _cursorIndexOfOfflineFirebaseCode = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineFirebaseCode");
      final int _cursorIndexOfHuaweiCode = CursorUtil.getColumnIndexOrThrow(_cursor, "huaweiCode");
      final int _cursorIndexOfFullCode = CursorUtil.getColumnIndexOrThrow(_cursor, "fullCode");
      final int _cursorIndexOfNameRes = CursorUtil.getColumnIndexOrThrow(_cursor, "nameRes");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIconRes = CursorUtil.getColumnIndexOrThrow(_cursor, "iconRes");
      final LanguageInfoDB _result;
      // Only the first matching row is mapped, and any further rows with the same id are ignored.
      // With no match the method returns null rather than throwing.
      if(_cursor.moveToFirst()) {
        final int _tmpDbId;
        _tmpDbId = _cursor.getInt(_cursorIndexOfDbId);
        final String _tmpIso_639_2;
        _tmpIso_639_2 = _cursor.getString(_cursorIndexOfIso6392);
        final String _tmpIso_639_1;
        _tmpIso_639_1 = _cursor.getString(_cursorIndexOfIso6391);
        final boolean _tmpIsGoogleOcr;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsGoogleOcr);
        _tmpIsGoogleOcr = _tmp != 0;
        final String _tmpOfflineFirebaseCode;
        _tmpOfflineFirebaseCode = _cursor.getString(_cursorIndexOfOfflineFirebaseCode);
        final String _tmpHuaweiCode;
        _tmpHuaweiCode = _cursor.getString(_cursorIndexOfHuaweiCode);
        final String _tmpFullCode;
        _tmpFullCode = _cursor.getString(_cursorIndexOfFullCode);
        final String _tmpNameRes;
        _tmpNameRes = _cursor.getString(_cursorIndexOfNameRes);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpIconRes;
        _tmpIconRes = _cursor.getString(_cursorIndexOfIconRes);
        _result = new LanguageInfoDB(_tmpDbId,_tmpIso_639_2,_tmpIso_639_1,_tmpIsGoogleOcr,_tmpOfflineFirebaseCode,_tmpHuaweiCode,_tmpFullCode,_tmpNameRes,_tmpId,_tmpIconRes);
      } else {
        _result = null;
      }
      // Callers must handle a null result when no row has the requested id.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
