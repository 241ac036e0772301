/*
 * Reads and writes FormInfo objects in the FormXML table through Room. The constructor builds two
 * prepared-statement adapters: one inserts-or-replaces all nine columns, the other deletes by
 * FormInfoId. insert and delete wrap those adapters in a transaction. findByFormInfoId and getAll
 * run raw SELECTs and copy each cursor row back into a FormInfo field by field, using the same
 * column-to-field pairing the insert adapter uses.
 */
package app.talnobex;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class FormXmlDaoImpl implements FormInfoDao {
    /**
     * Shared by every call; all queries and transactions go through this database.
     */
    private final androidx.room.RoomDatabase database;
    private final androidx.room.EntityInsertionAdapter<FormInfo> insertAdapter;

    private final androidx.room.EntityDeletionOrUpdateAdapter<FormInfo> deleteAdapter;

    public FormXmlDaoImpl(androidx.room.RoomDatabase database) {
        this.database = database;
        // Each bind position matches the column order in createQuery, so a column added to the SQL
        // needs its binding added at the same index.
        this.insertAdapter = new androidx.room.EntityInsertionAdapter<FormInfo>(database) {
            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, FormInfo form) {
                statement.bindLong(1, form.formInfoId);
                String formId = form.formCode;
                // Nullable strings are bound with bindNull because bindString does not take a null
                // value.
                if (formId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, formId);
                }
                // The field names differ from the column names: sortOrder is stored in
                // ModelVersion, version in UIVersion, typeName in LocalXmlLocation and parentId in
                // MapItFastFlags, and the readers below undo the same mapping.
                statement.bindLong(3, form.sortOrder);
                statement.bindLong(4, form.version);
                String formName = form.formName;
                if (formName == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, formName);
                }
                String formDescription = form.formDescription;
                if (formDescription == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, formDescription);
                }
                // SQLite has no boolean type, so active is stored as 1 or 0.
                statement.bindLong(7, (long) (form.active ? 1 : 0));
                String localXmlLocation = form.typeName;
                if (localXmlLocation == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, localXmlLocation);
                }
                // A null parentId is stored as SQL NULL, not 0, which lets the readers give null
                // back.
                Integer mapItFastFlags = form.parentId;
                if (mapItFastFlags == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, mapItFastFlags.intValue());
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE means a row that breaks a uniqueness constraint of an existing row
                // replaces it rather than making the insert fail.
                return "INSERT OR REPLACE INTO `FormXML` (`FormInfoId`,`FormId`,`ModelVersion`,`UIVersion`,`FormName`,`FormDescription`,`IsEncryptedForm`,`LocalXmlLocation`,`MapItFastFlags`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
        // Only FormInfoId is bound, so a delete matches rows by that id alone and ignores every
        // other field of the passed object.
        this.deleteAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<FormInfo>(database) {
            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, FormInfo form) {
                statement.bindLong(1, form.formInfoId);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `FormXML` WHERE `FormInfoId` = ?";
            }
        };
    }

    @Override // app.talnobex.FormInfoDao
    public void insert(FormInfo... forms) {
        // Room check made before doing blocking work on the database directly.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // All forms are inserted in one transaction, so if any of them throws, none are kept.
            this.insertAdapter.insert(forms);
            // This is reached only when every form was handled without throwing; endTransaction() below runs
            // either way, including after an exception.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // app.talnobex.FormInfoDao
    public void delete(FormInfo... forms) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Runs the delete statement once per form inside the same transaction; a form with no
            // matching row changes nothing.
            this.deleteAdapter.handleMultiple(forms);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // app.talnobex.FormInfoDao
    public FormInfo findByFormInfoId(int formInfoId) {
        boolean isEncrypted;
        FormInfo form;
        // Acquires a pooled query with one bind argument; it must be released in the finally block
        // or the pooled object is not returned.
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM formxml WHERE FormInfoId = ?", 1);
        query.bindLong(1, formInfoId);
        this.database.assertNotSuspendingTransaction();
        // The false argument asks Room not to copy the cursor into memory first, and no
        // cancellation signal is passed.
        Cursor cursor = androidx.room.util.DBUtil.query(this.database, query, false, null);
        try {
            // Indexes are looked up by name because SELECT * does not fix the column order; a
            // missing column throws instead of giving -1.
            int formInfoIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "FormInfoId");
            int formIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "FormId");
            int modelVersionIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "ModelVersion");
            int uiVersionIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "UIVersion");
            int formNameIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "FormName");
            int formDescriptionIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "FormDescription");
            int isEncryptedFormIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "IsEncryptedForm");
            int localXmlLocationIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "LocalXmlLocation");
            int mapItFastFlagsIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "MapItFastFlags");
            // Only the first row is read; if no row has this id the method returns null rather
            // than throwing.
            if (cursor.moveToFirst()) {
                form = new FormInfo();
                form.formInfoId = cursor.getInt(formInfoIdIndex);
                form.formCode = cursor.getString(formIdIndex);
                form.sortOrder = cursor.getInt(modelVersionIndex);
                form.version = cursor.getInt(uiVersionIndex);
                form.formName = cursor.getString(formNameIndex);
                form.formDescription = cursor.getString(formDescriptionIndex);
                // Any nonzero value counts as true, so a stored 2 would also read as active.
                if (cursor.getInt(isEncryptedFormIndex) != 0) {
                    isEncrypted = true;
                } else {
                    isEncrypted = false;
                }
                form.active = isEncrypted;
                form.typeName = cursor.getString(localXmlLocationIndex);
                // Checked before reading because getInt cannot give null, which would turn a
                // stored NULL into a value that looks like a real flag.
                if (cursor.isNull(mapItFastFlagsIndex)) {
                    form.parentId = null;
                } else {
                    form.parentId = Integer.valueOf(cursor.getInt(mapItFastFlagsIndex));
                }
            } else {
                form = null;
            }
            return form;
        } finally {
            // The cursor is closed before the query is released, and both steps run even if
            // mapping a row throws.
            cursor.close();
            query.release();
        }
    }

    @Override // app.talnobex.FormInfoDao
    public List<FormInfo> getAll() {
        // Rows come back sorted by FormName; in SQLite, NULL names sort ahead of all others in
        // ascending order.
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM formxml ORDER BY FormName ASC", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(this.database, query, false, null);
        try {
            int formInfoIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "FormInfoId");
            int formIdIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "FormId");
            int modelVersionIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "ModelVersion");
            int uiVersionIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "UIVersion");
            int formNameIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "FormName");
            int formDescriptionIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "FormDescription");
            int isEncryptedFormIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "IsEncryptedForm");
            int localXmlLocationIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "LocalXmlLocation");
            int mapItFastFlagsIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "MapItFastFlags");
            // Sized from the row count so adding the rows does not need to grow the list.
            ArrayList<FormInfo> arrayList = new ArrayList<>(cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits every row; an empty
            // table gives an empty list, not null.
            while (cursor.moveToNext()) {
                FormInfo form = new FormInfo();
                form.formInfoId = cursor.getInt(formInfoIdIndex);
                form.formCode = cursor.getString(formIdIndex);
                form.sortOrder = cursor.getInt(modelVersionIndex);
                form.version = cursor.getInt(uiVersionIndex);
                form.formName = cursor.getString(formNameIndex);
                form.formDescription = cursor.getString(formDescriptionIndex);
                // Same mapping as findByFormInfoId written the other way round: a stored 0 gives
                // false and any other value gives true.
                boolean isEncrypted = true;
                if (cursor.getInt(isEncryptedFormIndex) == 0) {
                    isEncrypted = false;
                }
                form.active = isEncrypted;
                form.typeName = cursor.getString(localXmlLocationIndex);
                if (cursor.isNull(mapItFastFlagsIndex)) {
                    form.parentId = null;
                } else {
                    form.parentId = Integer.valueOf(cursor.getInt(mapItFastFlagsIndex));
                }
                arrayList.add(form);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
