/*
 * Room entity for one form definition, keyed by a FormInfoId that is supplied rather than
 * generated. fromProto() fills it from a FormDefinitionMessage, and toString() returns its name.
 */
package app.talnobex;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import app.proto.FormDefinitionMessage;

@Entity
public class FormInfo {

    @PrimaryKey
    @ColumnInfo(name = "FormInfoId")
    public int formInfoId;

    @ColumnInfo(name = "FormCode")
    public String formCode;

    @ColumnInfo(name = "FormName")
    public String formName;

    @ColumnInfo(name = "TypeName")
    public String typeName;

    @ColumnInfo(name = "ParentId")
    public Integer parentId;

    @ColumnInfo(name = "SortOrder")
    public int sortOrder;

    @ColumnInfo(name = "Version")
    public int version;

    @ColumnInfo(name = "formDescription")
    public String formDescription;

    @ColumnInfo(name = "active")
    public boolean active;


    /**
     * Copies code, description, id, name, active flag, sort order, version and parent id; typeName
     * stays null.
     */
    public static FormInfo fromProto(FormDefinitionMessage formDefinitionMessage) {
        FormInfo formInfo = new FormInfo();

        formInfo.formCode = formDefinitionMessage.getFormCode();
        formInfo.formDescription = formDefinitionMessage.getFormDescription();
        formInfo.formInfoId = formDefinitionMessage.getFormInfoId();
        formInfo.formName = formDefinitionMessage.getFormName();
        formInfo.active = formDefinitionMessage.getActive();
        formInfo.sortOrder = formDefinitionMessage.getSortOrder();
        formInfo.version = formDefinitionMessage.getVersion();

        formInfo.parentId = formDefinitionMessage.getParentId();
        return formInfo;
    }

    @Override
    public String toString() {
        // Never returns null: when formName is null it returns the literal "ERROR".
        return formName != null ? formName : "ERROR";
    }

}
