/*
 * Stores Project objects in the Project table through Room, keyed by LocalProjectId. Three
 * adapters built in the constructor handle insert, delete and update. Each is called inside its
 * own transaction, which is marked successful only after the statement runs and is always ended in
 * finally, so an exception rolls the change back. Reads use pooled RoomSQLiteQuery objects and
 * cursors that are released in finally. lastChildUpdate passes through DateConverter in both
 * directions and CanContribute is stored as 1 or 0. Every write and every read must keep the same
 * order of eleven columns.
 */
package app.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.converters.DateConverter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ProjectDaoImpl implements ProjectDao {
  /**
   * Database shared by all three adapters and by every query.
   */
  private final RoomDatabase __db;
  /**
   * Used by insert, which gets back the id of the new row.
   */
  private final EntityInsertionAdapter<Project> __insertionAdapterOfProject;
  /**
   * Used by delete; it binds only localProjectId, so the other fields of the passed object do not
   * affect which row goes.
   */
  private final EntityDeletionOrUpdateAdapter<Project> __deletionAdapterOfProject;
  /**
   * Used by update; it writes every column of the row whose LocalProjectId matches.
   */
  private final EntityDeletionOrUpdateAdapter<Project> __updateAdapterOfProject;
  public ProjectDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProject = new EntityInsertionAdapter<Project>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL instead of 0, so a new Project whose localProjectId is still 0
        // does not store 0 as its key; any other value is stored as given. OR ABORT makes a
        // duplicate key throw instead of replacing the row.
        return "INSERT OR ABORT INTO `Project` (`LocalProjectId`,`ProjectId`,`Title`,`Description`,`LastChildUpdate`,`Creator`,`ProjectFolderId`,`SessionId`,`CanContribute`,`EditPermission`,`DeletePermission`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Project value) {
        stmt.bindLong(1, value.localProjectId);
        // projectId is boxed: null binds NULL, and getAll and get map a stored NULL back to null.
        if (value.projectId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.projectId);
        }
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.description == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.description);
        }
        // The DateTime goes through DateConverter, and whenever the resulting string is null, slot
        // 5 binds NULL.
        final String _tmp = DateConverter.toStoredString(value.lastChildUpdate);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        if (value.creator == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.creator);
        }
        if (value.projectFolderId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.projectFolderId);
        }
        if (value.sessionId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.sessionId);
        }
        // canContribute is stored as 1 for true and 0 for false.
        final int _tmp_1 = value.canContribute ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        stmt.bindLong(10, value.editPermission);
        stmt.bindLong(11, value.deletePermission);
      }
    };
    this.__deletionAdapterOfProject = new EntityDeletionOrUpdateAdapter<Project>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Project` WHERE `LocalProjectId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Project value) {
        stmt.bindLong(1, value.localProjectId);
      }
    };
    this.__updateAdapterOfProject = new EntityDeletionOrUpdateAdapter<Project>(__db) {
      @Override
      public String createQuery() {
        // Slot 1 sets LocalProjectId and slot 12 matches it in the WHERE clause, both from the
        // same field, so update never changes a project's key. A project with no stored row
        // changes nothing and is not inserted.
        return "UPDATE OR ABORT `Project` SET `LocalProjectId` = ?,`ProjectId` = ?,`Title` = ?,`Description` = ?,`LastChildUpdate` = ?,`Creator` = ?,`ProjectFolderId` = ?,`SessionId` = ?,`CanContribute` = ?,`EditPermission` = ?,`DeletePermission` = ? WHERE `LocalProjectId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Project value) {
        stmt.bindLong(1, value.localProjectId);
        if (value.projectId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.projectId);
        }
        if (value.title == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.title);
        }
        if (value.description == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.description);
        }
        final String _tmp = DateConverter.toStoredString(value.lastChildUpdate);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        if (value.creator == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.creator);
        }
        if (value.projectFolderId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.projectFolderId);
        }
        if (value.sessionId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.sessionId);
        }
        final int _tmp_1 = value.canContribute ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        stmt.bindLong(10, value.editPermission);
        stmt.bindLong(11, value.deletePermission);
        stmt.bindLong(12, value.localProjectId);
      }
    };
  }

  @Override
  public long insert(final Project project) {
    // Room's guard against making this blocking call from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId returns the new row's id. On a duplicate key, OR ABORT throws, the
      // success mark is skipped and endTransaction rolls back.
      long _result = __insertionAdapterOfProject.insertAndReturnId(project);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Project project) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes the row whose LocalProjectId equals project.localProjectId; if no row matches,
      // nothing is deleted and no error is raised.
      __deletionAdapterOfProject.handle(project);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Project project) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the full-row UPDATE for this project inside the transaction; matching zero rows is
      // not an error.
      __updateAdapterOfProject.handle(project);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Project> getAll() {
    // Ordered by Title ascending. SQLite matches table names case-insensitively, so project here
    // refers to the Project table.
    final String _sql = "SELECT * FROM project ORDER BY Title ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is found by name once, before the loop; a missing column throws rather
      // than reading a wrong slot.
      final int _cursorIndexOfLocalProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalProjectId");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfLastChildUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "LastChildUpdate");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
      final int _cursorIndexOfProjectFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectFolderId");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "SessionId");
      final int _cursorIndexOfCanContribute = CursorUtil.getColumnIndexOrThrow(_cursor, "CanContribute");
      final int _cursorIndexOfEditPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "EditPermission");
      final int _cursorIndexOfDeletePermission = CursorUtil.getColumnIndexOrThrow(_cursor, "DeletePermission");
      // Sized to the row count; an empty table gives an empty list rather than null.
      final List<Project> _result = new ArrayList<Project>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Project _item;
        _item = new Project();
        _item.localProjectId = _cursor.getInt(_cursorIndexOfLocalProjectId);
        // ProjectId and ProjectFolderId are checked with isNull, so a stored NULL becomes null
        // instead of 0.
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _item.projectId = null;
        } else {
          _item.projectId = _cursor.getInt(_cursorIndexOfProjectId);
        }
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfLastChildUpdate);
        // DateConverter turns the stored string back into a DateTime, the reverse of the write
        // path.
        _item.lastChildUpdate = DateConverter.fromStoredString(_tmp);
        _item.creator = _cursor.getString(_cursorIndexOfCreator);
        if (_cursor.isNull(_cursorIndexOfProjectFolderId)) {
          _item.projectFolderId = null;
        } else {
          _item.projectFolderId = _cursor.getInt(_cursorIndexOfProjectFolderId);
        }
        _item.sessionId = _cursor.getString(_cursorIndexOfSessionId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCanContribute);
        // Any nonzero CanContribute value reads as true.
        _item.canContribute = _tmp_1 != 0;
        _item.editPermission = _cursor.getInt(_cursorIndexOfEditPermission);
        _item.deletePermission = _cursor.getInt(_cursorIndexOfDeletePermission);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Integer> getAllLocalIds() {
    // Only one column is selected, so it is read at index 0 without a lookup by name.
    final String _sql = "SELECT LocalProjectId FROM project";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // A NULL LocalProjectId would come back as a null entry in the list, not as 0.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Project get(final int localId) {
    // One bound argument, so acquire is asked for a pooled query sized for one slot.
    final String _sql = "SELECT * FROM project WHERE LocalProjectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // localId is a primitive int, so no null case is needed here; it is bound as a long.
    _statement.bindLong(_argIndex, localId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalProjectId");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfLastChildUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "LastChildUpdate");
      final int _cursorIndexOfCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "Creator");
      final int _cursorIndexOfProjectFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectFolderId");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "SessionId");
      final int _cursorIndexOfCanContribute = CursorUtil.getColumnIndexOrThrow(_cursor, "CanContribute");
      final int _cursorIndexOfEditPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "EditPermission");
      final int _cursorIndexOfDeletePermission = CursorUtil.getColumnIndexOrThrow(_cursor, "DeletePermission");
      final Project _result;
      // Only the first row is read. An empty result returns null, so callers must handle a project
      // that is not stored.
      if (_cursor.moveToFirst()) {
        _result = new Project();
        _result.localProjectId = _cursor.getInt(_cursorIndexOfLocalProjectId);
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _result.projectId = null;
        } else {
          _result.projectId = _cursor.getInt(_cursorIndexOfProjectId);
        }
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.description = _cursor.getString(_cursorIndexOfDescription);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfLastChildUpdate);
        _result.lastChildUpdate = DateConverter.fromStoredString(_tmp);
        _result.creator = _cursor.getString(_cursorIndexOfCreator);
        if (_cursor.isNull(_cursorIndexOfProjectFolderId)) {
          _result.projectFolderId = null;
        } else {
          _result.projectFolderId = _cursor.getInt(_cursorIndexOfProjectFolderId);
        }
        _result.sessionId = _cursor.getString(_cursorIndexOfSessionId);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCanContribute);
        _result.canContribute = _tmp_1 != 0;
        _result.editPermission = _cursor.getInt(_cursorIndexOfEditPermission);
        _result.deletePermission = _cursor.getInt(_cursorIndexOfDeletePermission);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
