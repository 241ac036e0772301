/*
 * Lists eight kinds of map item: geometry types, picture, spray states, user and asset.
 */
package com.dorlero.MapItFast.Models;

public enum MapItemType {
    POINT, LINE, POLYGON, PICTURE, SPRAY, NO_SPRAY, USER, ASSET
}
