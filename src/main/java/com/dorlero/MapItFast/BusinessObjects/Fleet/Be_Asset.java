/*
 * Holds one tracked asset in public fields: ids, name, icon and line styling, group, type, and
 * last reported position and GPS time.
 */
package com.dorlero.MapItFast.BusinessObjects.Fleet;

import java.util.Calendar;

public class Be_Asset {
    public Integer AssetId;
    public Integer TrackingDeviceId;
    public String Name;
    public String ExtraInfo;
    public Integer IconId;
    public String LineColor;
    public Double LineWidth;
    public String LineStyle;
    public String GroupId;
    public String AssetType;
    public double LastLatitude;
    public double LastLongitude;
    public Calendar LastGpsTime;

	@Override
	public String toString() {
		// Null fields print as the text null; the last position and GPS time are left out of the
		// result.
		return "Be_Asset{" +
				"AssetId=" + AssetId +
				", TrackingDeviceId=" + TrackingDeviceId +
				", Name='" + Name + '\'' +
				", ExtraInfo='" + ExtraInfo + '\'' +
				", IconId=" + IconId +
				", LineColor='" + LineColor + '\'' +
				", LineWidth=" + LineWidth +
				", LineStyle='" + LineStyle + '\'' +
				", GroupId='" + GroupId + '\'' +
				", AssetType='" + AssetType + '\'' +
				'}';
	}
}
