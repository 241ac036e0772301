/*
 * Plain holder for one chemical line in a tank mix, linked by TankMixId and ChemicalId, with the
 * volume used, the per-unit rate and their unit abbreviations.
 */
package com.dorlero.MapItFast.BusinessObjects.TankMix;

public class Be_Tank_Mix_Item {
    public Integer TankMixItemId;
    public Integer TankMixId;
    public Integer ServerId;
    public String ChemicalName;
    public Integer ChemicalId;
    public Double TotalVolumnUsed;
    public String UnitAbbr;
    public Double PerUnits;
    public String UnitPerAbbr;
}
