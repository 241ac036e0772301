/*
 * Room entity holding four permission strings for one form, built from a FormPermissionMessage by
 * fromProto(). It is keyed by FormInfoId, so each form has at most one row.
 */
package app.talnobex;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import app.proto.FormPermissionMessage;

@Entity
public class FormPermissions {

    @PrimaryKey
    @ColumnInfo(name = "FormInfoId")
    public int formInfoId;

    @ColumnInfo(name = "ViewPermission")
    public String viewPermission;

    @ColumnInfo(name = "ContributePermission")
    public String contributePermission;

    @ColumnInfo(name = "EditPermission")
    public String editPermission;

    @ColumnInfo(name = "DeletePermission")
    public String deletePermission;


    /**
     * Builds from a FormPermissionMessage. Each call returns a new object with all
     * five fields copied.
     */
    public static FormPermissions fromProto(FormPermissionMessage formPermissionMessage) {

        FormPermissions formPermissions = new FormPermissions();
        formPermissions.formInfoId = formPermissionMessage.getFormInfoId();
        formPermissions.contributePermission = formPermissionMessage.getContributePermission();
        formPermissions.deletePermission = formPermissionMessage.getDeletePermission();
        formPermissions.editPermission = formPermissionMessage.getEditPermission();
        formPermissions.viewPermission = formPermissionMessage.getViewPermission();

        return formPermissions;
    }
}
