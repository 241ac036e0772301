package com.dorlero.MapItFast.Tools;

import com.dorlero.MapItFast.BusinessObjects.Forms.FormTable;

/**
 * The arguments of a form entry launch (MapItemOverlay.launchFormEntry), kept by the main activity
 * while the external form app is open so its result (request codes 10, 11, 13) can be matched back
 * to the form and the map object it was started for.
 */
public class FormLaunchParams {
    public String path;
    public int id;
    public int mapObjectId;
    public FormTable formTable;
    public int formInfoId;
    public String formName;
    public Integer formId;

    public FormLaunchParams(String path, int id, int mapObjectId, FormTable formTable, int formInfoId, String formName, Integer formId) {
        this.path = path;
        this.id = id;
        this.mapObjectId = mapObjectId;
        this.formTable = formTable;
        this.formInfoId = formInfoId;
        this.formName = formName;
        this.formId = formId;
    }
}
