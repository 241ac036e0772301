/*
 * Implements FormPermissionsDao on a RoomDatabase. An insert adapter built in the constructor
 * binds each FormPermissions to an INSERT OR REPLACE statement, and getByFormInfoId maps at most
 * one row back from a Cursor. Writes run inside a transaction; the read closes its cursor and
 * releases its pooled statement in finally.
 */
package app.talnobex;

import android.database.Cursor;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FormPermissionsDaoImpl implements FormPermissionsDao {
  private final androidx.room.RoomDatabase __db;

  // Insert adapter; each object passed to insertAll is bound through its bind() override.
  private final androidx.room.EntityInsertionAdapter<FormPermissions> __insertionAdapterOfFormPermissions;

  public FormPermissionsDaoImpl(androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFormPermissions = new androidx.room.EntityInsertionAdapter<FormPermissions>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE removes any row that already has this FormInfoId before inserting, so the
        // last write wins, even inside one insertAll call. For example, passing two objects with
        // id 4 leaves only the second one's values.
        return "INSERT OR REPLACE INTO `FormPermissions` (`FormInfoId`,`ViewPermission`,`ContributePermission`,`EditPermission`,`DeletePermission`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, FormPermissions value) {
        // formInfoId is a primitive and never NULL; each permission string binds NULL when it is
        // null.
        stmt.bindLong(1, value.formInfoId);
        if (value.viewPermission == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.viewPermission);
        }
        if (value.contributePermission == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.contributePermission);
        }
        if (value.editPermission == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.editPermission);
        }
        if (value.deletePermission == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.deletePermission);
        }
      }
    };
    // deletion adapter; created but not used by this DAO
    new androidx.room.EntityDeletionOrUpdateAdapter<FormPermissions>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FormPermissions` WHERE `FormInfoId` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, FormPermissions value) {
        stmt.bindLong(1, value.formInfoId);
      }
    };
  }

  // Returns the row for formInfoId, or null when that form has no stored permissions. FormInfoId
  // is the primary key, so at most one row can match.
  @Override
  public FormPermissions getByFormInfoId(int formInfoId) {
    final String _sql = "SELECT * FROM formpermissions WHERE FormInfoId = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, formInfoId);
    // Fails fast if called inside a suspending transaction, where this blocking query is not
    // allowed.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name; a missing column throws before any row is read.
      final int _cursorIndexOfFormInfoId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "FormInfoId");
      final int _cursorIndexOfViewPermission = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ViewPermission");
      final int _cursorIndexOfContributePermission = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "ContributePermission");
      final int _cursorIndexOfEditPermission = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "EditPermission");
      final int _cursorIndexOfDeletePermission = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "DeletePermission");
      final FormPermissions _result;
      // Only the first row is mapped; an empty cursor yields null.
      if(_cursor.moveToFirst()) {
        _result = new FormPermissions();
        _result.formInfoId = _cursor.getInt(_cursorIndexOfFormInfoId);
        // Permission strings are copied as read, so a NULL column leaves the field null.
        _result.viewPermission = _cursor.getString(_cursorIndexOfViewPermission);
        _result.contributePermission = _cursor.getString(_cursorIndexOfContributePermission);
        _result.editPermission = _cursor.getString(_cursorIndexOfEditPermission);
        _result.deletePermission = _cursor.getString(_cursorIndexOfDeletePermission);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Writes every object in a single transaction, so if one insert fails the ones before it are
  // rolled back too. An empty array commits nothing.
  @Override
  public void insertAll(FormPermissions... formPermissions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All objects go to the insert adapter in one call; endTransaction() in finally runs whether or not that
      // call throws.
      __insertionAdapterOfFormPermissions.insert(formPermissions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
