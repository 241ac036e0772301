/*
 * Plain holder of one spray unit's name, width, orientation and boom id.
 */
package app.spray;

public class SprayUnitDetail
{
	public Integer sprayUnitId;
	public String name;
	public Double width;
	public Integer boomId;
	public String orientation;
}
