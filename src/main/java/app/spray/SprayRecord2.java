/*
 * Plain data holder that groups one application's identifiers, billing figures and adjusted
 * gallons with its lists of spray lines, no-spray lines, comments, applicators and weather
 * records.
 */
package app.spray;

import java.util.List;

public class SprayRecord2 {

	
	public Integer applicationNumber;
	public Integer serverNumber;
	public Integer projectId;
	public Integer tankMixId;
	public Double billingUnits;
	public Double billingRate;
	public Integer sprayUnitId;
	public Float adjustedGallons;
	public String billingBasis;
	public List<SprayRecord> noSprayLines;
	public List<CommentRecord> comments;
	public List<SprayReport> sprayLines;
	public List<SprayRecord3> applicators;
	public ApplicationSummary sprayUnit;
	public List<SprayRecord4> weatherRecords;

}
