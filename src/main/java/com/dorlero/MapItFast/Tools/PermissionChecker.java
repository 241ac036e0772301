/*
 * Decides whether the current user may view, edit, delete or contribute to a form. Both public
 * entry points normalize the key, load the form's permission row, or all-"A" defaults when none is
 * stored, and then dispatch on the tag string. Most tags go to checkLevel, which compares the key
 * against a self value or a group list kept in preferences. Contribute only asks whether the level
 * is public. checkPermission opens its own database and loads the row inside a transaction, while
 * checkPermissionWithDatabase reads directly from a database the caller supplies.
 */
package com.dorlero.MapItFast.Tools;

import android.content.SharedPreferences;

import com.dorlero.MapItFast.MapItFastMobile;
import com.dorlero.MapItFast.Models.MapItFastDatabase;
import app.talnobex.FormPermissions;

import java.util.ArrayList;

/**
 * Checks a form's view, edit, delete and contribute permissions.
 *
 * Permission string conventions:
 *   "A" = any user allowed (public)
 *   "S" = only the self user
 *   "G" = members of a named group
 *   <anything else> = denied
 */
public class PermissionChecker {

    /**
     * Used only for contribute checks, with no self or group matching, so an "S" or "G" contribute
     * level always yields false.
     */
    private static boolean isPublicLevel(String level) {
        return level.equals("A");
    }

    /**
     * level must be non-null, since switching on a null String throws; callers check it first. A
     * null required key passes "S" and "G" without reading preferences. Otherwise "S" needs an
     * exact, case-sensitive match with the stored self_permission value, and "G" needs one with a
     * group entry.
     */
    private static boolean checkLevel(String level, String required, MapItFastMobile mobile) {
        switch (level) {
            case "A":
                return true;
            case "S":
                if (required == null) return true;
                // A missing self_permission entry comes back as null and so denies.
                String selfPermission = mobile.getPrefs().getString("self_permission", null);
                return selfPermission != null
                        && selfPermission.equals(required);
            case "G":
                if (required == null) return true;
                ArrayList<String> groups = loadGroupPermissions(mobile);
                for (String group : groups) {
                    if (group.equals(required)) return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Queries MapItFastDatabase for the form's permission row by form_info_id and
     * looks up the relevant field by permission tag.
     */
    public static boolean checkPermission(Integer formInfoId, String includedKey, MapItFastMobile mobile, String tag) {
        // Keys containing the marker text are reduced by ValueConverter.extractGuid before
        // matching, so comparisons use the extracted form rather than the wrapped text.
        String requiredKey = includedKey;
        if (requiredKey != null && requiredKey.contains("bcl.Bcl$Guid")) {
            requiredKey = ValueConverter.extractGuid(requiredKey);
        }
        // formInfoId 0 means that no usable row was loaded. The load overwrites it, so it stays 0
        // only when the stored row's id or the passed id is 0, and the check after the load treats
        // that as denial.
        FormPermissions permissions = new FormPermissions();
        permissions.formInfoId = 0;
        MapItFastDatabase dbMisc = MapItFastDatabase.getDatabaseWithFallback(mobile.getApplicationContext());
        // The lambda writes into the local permissions object. Java allows it to capture dbMisc
        // and permissions because neither is reassigned.
        dbMisc.runInTransaction(() -> loadPermissionRow(dbMisc, formInfoId, permissions));
        if (permissions.formInfoId == 0) return false;
        // The tag selects the field, and an unrecognized tag denies. A null level also denies. tag
        // itself must be non-null, because switching on a null String throws NullPointerException.
        switch (tag) {
            case "check_view_permissions":
                // Example: viewPermission "G", key "team1" and g_permission "team1;team2" split
                // into [team1, team2], the match is found, and the result is true.
                return permissions.viewPermission == null ? false : checkLevel(permissions.viewPermission, requiredKey, mobile);
            case "check_edit_permissions":
                return permissions.editPermission == null ? false : checkLevel(permissions.editPermission, requiredKey, mobile);
            case "check_delete_permissions":
                return permissions.deletePermission == null ? false : checkLevel(permissions.deletePermission, requiredKey, mobile);
            case "check_contribute_permissions":
                return permissions.contributePermission == null ? false : isPublicLevel(permissions.contributePermission);
            default:
                return false;
        }
    }

    /**
     * Variant of {@link #checkPermission(Integer, String, MapItFastMobile, String)} that reads
     * the permission row directly from the given {@link MapItFastDatabase}.
     */
    public static boolean checkPermissionWithDatabase(Integer formInfoId, String includedKey, MapItFastMobile mobile,
            String tag, MapItFastDatabase dbMisc) {
        String requiredKey = includedKey;
        if (requiredKey != null && requiredKey.contains("bcl.Bcl$Guid")) {
            requiredKey = ValueConverter.extractGuid(requiredKey);
        }
        FormPermissions permissions = new FormPermissions();
        permissions.formInfoId = 0;
        // Without a stored row, fall back to permissive defaults ("A" = Any user allowed).
        FormPermissions row = dbMisc.getFormPermissionsDao().getByFormInfoId(formInfoId);
        // Unlike checkPermission, this read runs outside any transaction. The copy-or-default
        // logic duplicates loadPermissionRow, so any change to the defaults has to be made in both
        // places.
        if (row != null) {
            permissions.formInfoId = row.formInfoId;
            permissions.viewPermission = row.viewPermission;
            permissions.editPermission = row.editPermission;
            permissions.deletePermission = row.deletePermission;
            permissions.contributePermission = row.contributePermission;
        } else {
            permissions.formInfoId = formInfoId;
            permissions.viewPermission = "A";
            permissions.editPermission = "A";
            permissions.deletePermission = "A";
            permissions.contributePermission = "A";
        }
        // With the defaults, the id is the requested one. A missing row for a non-zero id
        // therefore reaches the tag check, where "A" grants view, edit, delete and contribute.
        if (permissions.formInfoId == 0) return false;
        switch (tag) {
            case "check_view_permissions":
                return permissions.viewPermission == null ? false : checkLevel(permissions.viewPermission, requiredKey, mobile);
            case "check_edit_permissions":
                return permissions.editPermission == null ? false : checkLevel(permissions.editPermission, requiredKey, mobile);
            case "check_delete_permissions":
                return permissions.deletePermission == null ? false : checkLevel(permissions.deletePermission, requiredKey, mobile);
            case "check_contribute_permissions":
                return permissions.contributePermission == null ? false : isPublicLevel(permissions.contributePermission);
            default:
                return false;
        }
    }

    /**
     * Load the permission row for the given form_info_id from the given database into
     * {@code permissions}, falling back to "A" defaults if no row exists.
     */
    private static void loadPermissionRow(MapItFastDatabase dbMisc, Integer formInfoId, FormPermissions permissions) {
        // Fields are copied rather than the object replaced, because the caller's reference was
        // captured by the transaction lambda and cannot be reassigned.
        FormPermissions row = dbMisc.getFormPermissionsDao().getByFormInfoId(formInfoId);
        if (row != null) {
            permissions.formInfoId = row.formInfoId;
            permissions.viewPermission = row.viewPermission;
            permissions.editPermission = row.editPermission;
            permissions.deletePermission = row.deletePermission;
            permissions.contributePermission = row.contributePermission;
        } else {
            // A missing row makes every action public, so checks on forms with no stored row
            // succeed for any non-zero id.
            permissions.formInfoId = formInfoId;
            permissions.viewPermission = "A";
            permissions.editPermission = "A";
            permissions.deletePermission = "A";
            permissions.contributePermission = "A";
        }
    }

    /**
     * Opens the named "MapItFastMobile" preferences file directly, whereas the self check reads
     * through mobile.getPrefs().
     */
    private static ArrayList<String> loadGroupPermissions(MapItFastMobile mobile) {
        SharedPreferences prefs = mobile.getSharedPreferences("MapItFastMobile", android.content.Context.MODE_PRIVATE);
        ArrayList<String> groups = new ArrayList<>();
        String raw = prefs.getString("g_permission", null);
        if (raw != null) {
            // split drops trailing empty strings, so "a;b;" gives [a, b], while "a;;b" keeps an
            // empty middle entry.
            for (String s : raw.split(";")) {
                groups.add(s);
            }
        }
        return groups;
    }
}
