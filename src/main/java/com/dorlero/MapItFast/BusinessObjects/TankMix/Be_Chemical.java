/*
 * Chemical record with unit, EPA and cost fields; ToString builds a one-line debug text from four
 * of them.
 */
package com.dorlero.MapItFast.BusinessObjects.TankMix;

public class Be_Chemical {

    public Integer ChemicalId;
    public String ChemicalName;
    public String ActiveIngredient;
    public String UnitAbbre;
    public String UnitName;
    public String UnitType;
    public String EPA;
    public Double CostOfUnit;
    public Double Conversion;

    public String ToString(){
        String rtn = "Chemical";

        // A null ChemicalId throws NullPointerException, while nulls in the other fields print as
        // null. Example: ChemicalChemicalId: 7 ChemicalName: X ...
        rtn += String.format("%s: %s ", "ChemicalId", ChemicalId.toString());
        rtn += String.format("%s: %s ", "ChemicalName", ChemicalName);
        rtn += String.format("%s: %s ", "ActiveIngredient", ActiveIngredient);
        rtn += String.format("%s: %s ", "UnitName", UnitName);

        return rtn;

    }
}
