/*
 * Plain holder for one tank mix: local and server ids, number, description, colour and a
 * gallon-mode flag.
 */
package com.dorlero.MapItFast.BusinessObjects.TankMix;

public class Be_Tank_Mix {
    public Integer TankMixId;
    public Integer ServerId;
    public Integer TankMixNumber;
    public String TankMixDescription;
    public Boolean CalModeGallon;
    public String Color;
}
