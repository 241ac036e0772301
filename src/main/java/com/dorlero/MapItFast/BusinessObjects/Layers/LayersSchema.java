/*
 * Declares a Realm module whose schema holds only OfflineLayer.
 */
package com.dorlero.MapItFast.BusinessObjects.Layers;

import io.realm.annotations.RealmModule;

@RealmModule(classes= OfflineLayer.class)
public class LayersSchema {}
