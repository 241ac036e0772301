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
    public int edring;
    public FormTable formTable;
    public int ediline;
    public String action2;
    public Integer formId;

    public FormLaunchParams(String path, int id, int edring, FormTable formTable, int ediline, String action2, Integer formId) {
        this.path = path;
        this.id = id;
        this.edring = edring;
        this.formTable = formTable;
        this.ediline = ediline;
        this.action2 = action2;
        this.formId = formId;
    }
}
