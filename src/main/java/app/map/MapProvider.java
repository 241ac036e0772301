/*
 * Lists the map sources offered, each with a display title and the map type names it supports; the
 * OSM constant is titled "USGS".
 */
package app.map;

public enum MapProvider
{
	BING("Bing", new String[]{"Hybrid", "Aerial", "Street"}),
	GOOGLE("Google", new String[]{"Street"}),
	OSM("USGS",new String[]{"Street", "Topo", "Satellite"}),
	BLANK("Blank",new String[]{"Grid"}),
	CUSTOM("Custom", new String[]{"-- none available --"});
	
	public String title;
	public String[] types;
	
	private MapProvider(String title, String[] types)
	{
		this.title = title;
		this.types = types;
	}
}
