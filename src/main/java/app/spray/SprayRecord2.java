package app.spray;

import java.util.List;

/**
 * This is a plain holder of public fields, and every field starts null until a caller assigns it.
 */
public class SprayRecord2 {

	
	public Integer tankId;
	public Integer sprayCount;
	public Integer cropId;
	public Integer locationId;
	public Double areaSize;
	public Double volume;
	public Integer chemicalId;
	public Float pressure;
	public String notes;
	public List<SprayRecord> crops;
	public List<CommentRecord> areas;
	public List<SprayReport> tanks;
	public List<SprayRecord3> chemicals;
	public ApplicationSummary location;
	public List<SprayRecord4> notesList;

}
