package app.spray;

/**
 * Every field is a boxed type, so each one can hold null.
 */
public class SprayRecord3
{
    public Integer areaId;
    public Integer cropId;
    public Integer tankMixId;
    public Double volume;
    public Double rate;
    public ValnoToRecord conditions;
}
