package app.talnobex;

import android.database.Cursor;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FormPermissionsDaoImpl implements FormPermissionsDao {
  private final androidx.room.h_2 __db;

  private final l0.b_2<FormPermissions> __insertionAdapterOfFormPermissions;

  public FormPermissionsDaoImpl(androidx.room.h_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfFormPermissions = new l0.b_2<FormPermissions>(__db) {
      @Override
      public String d() {
        // REPLACE deletes any row with the same FormInfoId and inserts this one. Every column
        // comes from the new object, so a null permission overwrites a stored value.
        return "INSERT OR REPLACE INTO `FormPermissions` (`FormInfoId`,`ViewPermission`,`ContributePermission`,`EditPermission`,`DeletePermission`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void g(o0.f_2 stmt, FormPermissions value) {
        // Bind order follows the column list above: 1 FormInfoId, 2 View, 3 Contribute, 4 Edit, 5
        // Delete.
        stmt.q0(1, value.formInfoId);
        if (value.viewPermission == null) {
          stmt.T(2);
        } else {
          stmt.x(2, value.viewPermission);
        }
        if (value.contributePermission == null) {
          stmt.T(3);
        } else {
          stmt.x(3, value.contributePermission);
        }
        if (value.editPermission == null) {
          stmt.T(4);
        } else {
          stmt.x(4, value.editPermission);
        }
        if (value.deletePermission == null) {
          stmt.T(5);
        } else {
          stmt.x(5, value.deletePermission);
        }
      }
    };
    // deletion adapter; created but not used by this DAO
    new l0.a_2<FormPermissions>(__db) {
      @Override
      public String d() {
        return "DELETE FROM `FormPermissions` WHERE `FormInfoId` = ?";
      }

      @Override
      public void g(o0.f_2 stmt, FormPermissions value) {
        stmt.q0(1, value.formInfoId);
      }
    };
  }

  @Override
  public FormPermissions getByFormInfoId(int formInfoId) {
    final String _sql = "SELECT * FROM formpermissions WHERE FormInfoId = ?";
    final l0.d_2 _statement = l0.d_2.d(_sql, 1);
    int _argIndex = 1;
    _statement.q0(_argIndex, formInfoId);
    __db.b();
    final Cursor _cursor = n0.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFormInfoId = n0.b_2.b(_cursor, "FormInfoId");
      final int _cursorIndexOfViewPermission = n0.b_2.b(_cursor, "ViewPermission");
      final int _cursorIndexOfContributePermission = n0.b_2.b(_cursor, "ContributePermission");
      final int _cursorIndexOfEditPermission = n0.b_2.b(_cursor, "EditPermission");
      final int _cursorIndexOfDeletePermission = n0.b_2.b(_cursor, "DeletePermission");
      final FormPermissions _result;
      // FormInfoId is the primary key, so at most one row matches; the result is null when none
      // does.
      if(_cursor.moveToFirst()) {
        _result = new FormPermissions();
        _result.formInfoId = _cursor.getInt(_cursorIndexOfFormInfoId);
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

  @Override
  public void insertAll(FormPermissions... formPermissions) {
    __db.b();
    __db.c();
    try {
      // All objects go to the insert adapter in one call; g() in finally runs whether or not that
      // call throws.
      __insertionAdapterOfFormPermissions.h(formPermissions);
      __db.s();
    } finally {
      __db.g();
    }
  }
}
