/*
 * Reads ProjectFolder rows from the ProjectFolder table through Room. getAll queries every row and
 * copies each one into a new ProjectFolder. It then closes the cursor and releases the pooled
 * query in finally, whether or not the reading succeeds.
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

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ProjectFolderDaoImpl implements ProjectFolderDao {
  /**
   * Database that the query in getAll runs against; set once in the constructor.
   */
  private final RoomDatabase __db;
  public ProjectFolderDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    new EntityInsertionAdapter<ProjectFolder>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ProjectFolder` (`ProjectFolderId`,`ParentFolderId`,`FolderName`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProjectFolder value) {
        stmt.bindLong(1, value.projectFolderId);
        if (value.parentFolderId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.parentFolderId);
        }
        if (value.folderName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.folderName);
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<ProjectFolder>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ProjectFolder` WHERE `ProjectFolderId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProjectFolder value) {
        stmt.bindLong(1, value.projectFolderId);
      }
    };
  }

  @Override
  public List<ProjectFolder> getAll() {
    // There is no ORDER BY, so the list comes back in whatever order SQLite returns; callers that
    // need sorted output must sort it themselves.
    final String _sql = "SELECT * FROM projectfolder";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room's guard against making this blocking call from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfProjectFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "ProjectFolderId");
      final int _cursorIndexOfParentFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "ParentFolderId");
      final int _cursorIndexOfFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "FolderName");
      // Sized to the row count; no rows give an empty list rather than null.
      final List<ProjectFolder> _result = new ArrayList<ProjectFolder>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ProjectFolder _item;
        _item = new ProjectFolder();
        _item.projectFolderId = _cursor.getInt(_cursorIndexOfProjectFolderId);
        // A NULL ParentFolderId becomes null rather than 0, so a folder without a parent stays
        // distinct from one whose parent id is 0.
        if (_cursor.isNull(_cursorIndexOfParentFolderId)) {
          _item.parentFolderId = null;
        } else {
          _item.parentFolderId = _cursor.getInt(_cursorIndexOfParentFolderId);
        }
        _item.folderName = _cursor.getString(_cursorIndexOfFolderName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
