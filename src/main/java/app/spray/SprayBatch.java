/*
 * Named group of SprayUnitDetail entries under a group id.
 */
package app.spray;

import java.util.List;

public class SprayBatch
{
	public Integer groupId;
	public String name;
	public List<SprayUnitDetail> units;
}
