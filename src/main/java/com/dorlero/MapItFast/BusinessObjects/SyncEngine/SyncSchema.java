/*
 * Realm module limiting this schema to the SyncErrors model class.
 */
package com.dorlero.MapItFast.BusinessObjects.SyncEngine;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {
        SyncErrors.class
})
public class SyncSchema {
}
