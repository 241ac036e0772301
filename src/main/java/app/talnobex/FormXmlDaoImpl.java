package app.talnobex;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps FormInfo objects to and from the FormXML table; each method below opens and closes its own
 * statement or cursor.
 */
public final class FormXmlDaoImpl implements FormInfoDao {
    private final androidx.room.h_2 database;
    private final l0.b_2<FormInfo> insertAdapter;

    private final l0.a_2<FormInfo> deleteAdapter;

    public FormXmlDaoImpl(androidx.room.h_2 database) {
        this.database = database;
        this.insertAdapter = new l0.b_2<FormInfo>(database) {
            @Override
            public void g(o0.f_2 statement, FormInfo form) {
                // Positions 1 to 9 must follow the column list in the INSERT text below; moving a
                // column in either place shifts every later value into the wrong column.
                statement.q0(1, form.formInfoId);
                String formId = form.formId;
                if (formId == null) {
                    statement.T(2);
                } else {
                    statement.x(2, formId);
                }
                statement.q0(3, form.modelVersion);
                statement.q0(4, form.uiVersion);
                String formName = form.formName;
                if (formName == null) {
                    statement.T(5);
                } else {
                    statement.x(5, formName);
                }
                String formDescription = form.formDescription;
                if (formDescription == null) {
                    statement.T(6);
                } else {
                    statement.x(6, formDescription);
                }
                // The flag is stored as 1 or 0, and reads treat any nonzero value as true.
                statement.q0(7, (long) (form.isEncryptedForm ? 1 : 0));
                String localXmlLocation = form.localXmlLocation;
                if (localXmlLocation == null) {
                    statement.T(8);
                } else {
                    statement.x(8, localXmlLocation);
                }
                Integer mapItFastFlags = form.mapItFastFlags;
                // The null branch keeps "no flags" distinct from a stored value of 0.
                if (mapItFastFlags == null) {
                    statement.T(9);
                } else {
                    statement.q0(9, mapItFastFlags.intValue());
                }
            }

            @Override
            public String d() {
                // With OR REPLACE, a row that collides on a key is overwritten instead of failing
                // the whole batch.
                return "INSERT OR REPLACE INTO `FormXML` (`FormInfoId`,`FormId`,`ModelVersion`,`UIVersion`,`FormName`,`FormDescription`,`IsEncryptedForm`,`LocalXmlLocation`,`MapItFastFlags`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deleteAdapter = new l0.a_2<FormInfo>(database) {
            @Override
            public void g(o0.f_2 statement, FormInfo form) {
                // Only the FormInfoId of each passed form is bound, so its other fields play no
                // part in what gets deleted.
                statement.q0(1, form.formInfoId);
            }

            @Override
            public String d() {
                return "DELETE FROM `FormXML` WHERE `FormInfoId` = ?";
            }
        };
    }

    @Override // app.talnobex.FormInfoDao
    public void insert(FormInfo... forms) {
        this.database.b();
        this.database.c();
        try {
            this.insertAdapter.h(forms);
            // This is reached only when every form was handled without throwing; g() below runs
            // either way, including after an exception.
            this.database.s();
        } finally {
            this.database.g();
        }
    }

    @Override // app.talnobex.FormInfoDao
    public void delete(FormInfo... forms) {
        this.database.b();
        this.database.c();
        try {
            this.deleteAdapter.i(forms);
            this.database.s();
        } finally {
            this.database.g();
        }
    }

    @Override // app.talnobex.FormInfoDao
    public FormInfo getById(int formInfoId) {
        boolean isEncrypted;
        FormInfo form;
        // SQLite table names ignore case, so formxml is the same table as FormXML in the adapters.
        l0.d_2 query = l0.d_2.d("SELECT * FROM formxml WHERE FormInfoId = ?", 1);
        query.q0(1, formInfoId);
        this.database.b();
        Cursor cursor = n0.c_2.b(this.database, query, false, null);
        try {
            int formInfoIdIndex = n0.b_2.b(cursor, "FormInfoId");
            int formIdIndex = n0.b_2.b(cursor, "FormId");
            int modelVersionIndex = n0.b_2.b(cursor, "ModelVersion");
            int uiVersionIndex = n0.b_2.b(cursor, "UIVersion");
            int formNameIndex = n0.b_2.b(cursor, "FormName");
            int formDescriptionIndex = n0.b_2.b(cursor, "FormDescription");
            int isEncryptedFormIndex = n0.b_2.b(cursor, "IsEncryptedForm");
            int localXmlLocationIndex = n0.b_2.b(cursor, "LocalXmlLocation");
            int mapItFastFlagsIndex = n0.b_2.b(cursor, "MapItFastFlags");
            // Only the first row is read. When nothing matches, the result is null, so callers
            // must check for it.
            if (cursor.moveToFirst()) {
                form = new FormInfo();
                form.formInfoId = cursor.getInt(formInfoIdIndex);
                form.formId = cursor.getString(formIdIndex);
                form.modelVersion = cursor.getInt(modelVersionIndex);
                form.uiVersion = cursor.getInt(uiVersionIndex);
                form.formName = cursor.getString(formNameIndex);
                form.formDescription = cursor.getString(formDescriptionIndex);
                if (cursor.getInt(isEncryptedFormIndex) != 0) {
                    isEncrypted = true;
                } else {
                    isEncrypted = false;
                }
                form.isEncryptedForm = isEncrypted;
                form.localXmlLocation = cursor.getString(localXmlLocationIndex);
                // This check comes first because getInt on a NULL column gives 0, which would turn
                // "no flags" into a flags value of 0.
                if (cursor.isNull(mapItFastFlagsIndex)) {
                    form.mapItFastFlags = null;
                } else {
                    form.mapItFastFlags = Integer.valueOf(cursor.getInt(mapItFastFlagsIndex));
                }
            } else {
                form = null;
            }
            return form;
        } finally {
            // Runs on both the normal return and any exception, so the cursor and query are always
            // let go.
            cursor.close();
            query.release();
        }
    }

    @Override // app.talnobex.FormInfoDao
    public List<FormInfo> getAll() {
        // In ascending order SQLite puts NULL names first and compares by byte value unless the
        // column declares another collation.
        l0.d_2 query = l0.d_2.d("SELECT * FROM formxml ORDER BY FormName ASC", 0);
        this.database.b();
        Cursor cursor = n0.c_2.b(this.database, query, false, null);
        try {
            int formInfoIdIndex = n0.b_2.b(cursor, "FormInfoId");
            int formIdIndex = n0.b_2.b(cursor, "FormId");
            int modelVersionIndex = n0.b_2.b(cursor, "ModelVersion");
            int uiVersionIndex = n0.b_2.b(cursor, "UIVersion");
            int formNameIndex = n0.b_2.b(cursor, "FormName");
            int formDescriptionIndex = n0.b_2.b(cursor, "FormDescription");
            int isEncryptedFormIndex = n0.b_2.b(cursor, "IsEncryptedForm");
            int localXmlLocationIndex = n0.b_2.b(cursor, "LocalXmlLocation");
            int mapItFastFlagsIndex = n0.b_2.b(cursor, "MapItFastFlags");
            // An empty table yields an empty list, never null.
            ArrayList<FormInfo> arrayList = new ArrayList<>(cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits every row, the first
            // included.
            while (cursor.moveToNext()) {
                FormInfo form = new FormInfo();
                form.formInfoId = cursor.getInt(formInfoIdIndex);
                form.formId = cursor.getString(formIdIndex);
                form.modelVersion = cursor.getInt(modelVersionIndex);
                form.uiVersion = cursor.getInt(uiVersionIndex);
                form.formName = cursor.getString(formNameIndex);
                form.formDescription = cursor.getString(formDescriptionIndex);
                boolean isEncrypted = true;
                if (cursor.getInt(isEncryptedFormIndex) == 0) {
                    isEncrypted = false;
                }
                form.isEncryptedForm = isEncrypted;
                form.localXmlLocation = cursor.getString(localXmlLocationIndex);
                if (cursor.isNull(mapItFastFlagsIndex)) {
                    form.mapItFastFlags = null;
                } else {
                    form.mapItFastFlags = Integer.valueOf(cursor.getInt(mapItFastFlagsIndex));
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
