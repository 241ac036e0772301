/*
 * Plain holder of public fields tying an application number to an applicator, a project and
 * billing figures.
 */
package app.spray;

public class SprayRecord3
{
    public Integer applicationNumber;
    public Integer certifiedApplicatorId;
    public Integer projectId;
    public Double billingUnits;
    public Double billingRate;
    public ValnoToRecord certifiedApplicator;
}
