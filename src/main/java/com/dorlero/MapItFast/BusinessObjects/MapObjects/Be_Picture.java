/*
 * Holds one picture record: ids, a local FileName and a ServerFile, text, a FileSize, its content
 * as raw fileBytes or as a FileData string, an ItemDateTime, a position and the creator. ToString
 * summarises the ids, file names and size, time, position and text. It leaves out Tracking,
 * fileBytes, FileData and Creator, so no picture content reaches the output.
 */
package com.dorlero.MapItFast.BusinessObjects.MapObjects;

import com.dorlero.MapItFast.BusinessObjects.Tracking.Be_PictureTracking;

import java.util.Calendar;

public class Be_Picture
{
	public Integer PictureId;
    public Integer ProjectId;
    public Integer GeometryTypeId;
    public String FileName;
    public String ServerFile;
    public String Title;
    public String Description;
    public Be_PictureTracking Tracking;
    public Integer FileSize;
    /**
     * Only this field starts in lowercase, so code that reads it must use the name fileBytes
     * exactly. FileSize is a separate Integer and is not derived from this array's length.
     */
    public byte[] fileBytes;
    public String FileData;
    public Calendar ItemDateTime;
    public Double Latitude;
    public Double Longitude;
    public Double Elevation;
    public String Creator;

	/**
	 * This does not override Object.toString because of its spelling. Title and Description print
	 * last, after the coordinates, although they are declared earlier.
	 */
	public String ToString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Picture");
		if (PictureId == null)
			sb.append(String.format("%s: null ", "PictureId"));
		else
			sb.append(String.format("%s: %s ", "PictureId", PictureId.toString()));
		if (ProjectId == null)
			sb.append(String.format("%s: null ", "ProjectId"));
		else
			sb.append(String.format("%s: %s ", "ProjectId", ProjectId.toString()));
		if (GeometryTypeId == null)
			sb.append(String.format("%s: null ", "GeometryTypeId"));
		else
			sb.append(String.format("%s: %s ", "GeometryTypeId", GeometryTypeId.toString()));
		if (FileName == null)
			sb.append(String.format("%s: null ", "FileName"));
		else
			sb.append(String.format("%s: %s ", "FileName", FileName));
		if (ServerFile == null)
			sb.append(String.format("%s: null ", "ServerFile"));
		else
			sb.append(String.format("%s: %s ", "ServerFile", ServerFile));
		if (FileSize == null)
			sb.append(String.format("%s: null ", "FileSize"));
		else
			sb.append(String.format("%s: %s ", "FileSize", FileSize.toString()));
		// ItemDateTime prints via Calendar.toString, which gives a dump of its internal fields
		// rather than a readable date.
		if (ItemDateTime == null)
			sb.append(String.format("%s: null ", "ItemDateTime"));
		else
			sb.append(String.format("%s: %s ", "ItemDateTime", ItemDateTime.toString()));
		if (Latitude == null)
			sb.append(String.format("%s: null ", "Latitude"));
		else
			sb.append(String.format("%s: %s ", "Latitude", Latitude.toString()));
		if (Longitude == null)
			sb.append(String.format("%s: null ", "Longitude"));
		else
			sb.append(String.format("%s: %s ", "Longitude", Longitude.toString()));
		if (Elevation == null)
			sb.append(String.format("%s: null ", "Elevation"));
		else
			sb.append(String.format("%s: %s ", "Elevation", Elevation.toString()));
		if (Title == null)
			sb.append(String.format("%s: null ", "Title"));
		else
			sb.append(String.format("%s: %s ", "Title", Title));
		if (Description == null)
			sb.append(String.format("%s: null ", "Description"));
		else
			sb.append(String.format("%s: %s ", "Description", Description));
		return sb.toString();
	}
}
