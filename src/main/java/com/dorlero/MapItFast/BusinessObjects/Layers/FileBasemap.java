/*
 * Holds the settings of one file-backed basemap as public mutable fields, with value equality over
 * all eight of them. The equals and hashCode methods read the same fields in the same order, so
 * objects that compare equal always hash alike.
 */
package com.dorlero.MapItFast.BusinessObjects.Layers;

public class FileBasemap {
	
	/**
	 * Every field, this id included, feeds equals and hashCode, so changing one after the object
	 * is put in a hash-based set or map key makes it unfindable there.
	 */
	public Integer FileBasemapId;
	
	public String BasemapName;
	public Integer Minimum;
	public Integer Maximum;
	public Integer TileSizePixels;
	
	public String InternalRootFolder;
	public String ImageFileExtension;
	
	/**
	 * Compared as one exact string, so any difference in spacing or order makes two basemaps
	 * unequal.
	 */
	public String Files;

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means a subclass instance never equals a FileBasemap, which
		// keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		FileBasemap other = (FileBasemap) obj;
		// Two nulls count as a match, while null against a value does not.
		if (BasemapName == null) {
			if (other.BasemapName != null)
				return false;
		} else if (!BasemapName.equals(other.BasemapName))
			return false;
		if (FileBasemapId == null) {
			if (other.FileBasemapId != null)
				return false;
		} else if (!FileBasemapId.equals(other.FileBasemapId))
			return false;
		
		if (Files == null) {
			if (other.Files != null)
				return false;
		} else if (!Files.equals(other.Files))
			return false;
		
		if (ImageFileExtension == null) {
			if (other.ImageFileExtension != null)
				return false;
		} else if (!ImageFileExtension.equals(other.ImageFileExtension))
			return false;
		
		if (InternalRootFolder == null) {
			if (other.InternalRootFolder != null)
				return false;
		} else if (!InternalRootFolder.equals(other.InternalRootFolder))
			return false;
		
		if (Maximum == null) {
			if (other.Maximum != null)
				return false;
		} else if (!Maximum.equals(other.Maximum))
			return false;
		
		if (Minimum == null) {
			if (other.Minimum != null)
				return false;
		} else if (!Minimum.equals(other.Minimum))
			return false;
		
		if (TileSizePixels == null) {
			if (other.TileSizePixels != null)
				return false;
		} else if (!TileSizePixels.equals(other.TileSizePixels))
			return false;
		
		return true;
	}

	@Override
	public int hashCode() {
		// Each field folds in as result = 31 * result + fieldHash, with null adding 0. With all
		// fields null the result is 31 to the eighth power wrapped to int, which is -1807454463.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((BasemapName == null) ? 0 : BasemapName.hashCode());
		result = prime * result + ((FileBasemapId == null) ? 0 : FileBasemapId.hashCode());
		result = prime * result + ((Files == null) ? 0 : Files.hashCode());
		result = prime * result + ((ImageFileExtension == null) ? 0 : ImageFileExtension.hashCode());
		result = prime * result + ((InternalRootFolder == null) ? 0 : InternalRootFolder.hashCode());
		result = prime * result + ((Maximum == null) ? 0 : Maximum.hashCode());
		result = prime * result + ((Minimum == null) ? 0 : Minimum.hashCode());
		result = prime * result + ((TileSizePixels == null) ? 0 : TileSizePixels.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Null fields print as the text null.
		return "FileBasemap [FileBasemapId=" + FileBasemapId + ", BasemapName=" + BasemapName + ", Minimum=" + Minimum
				+ ", Maximum=" + Maximum + ", TileSizePixels=" + TileSizePixels + ", InternalRootFolder="
				+ InternalRootFolder + ", ImageFileExtension=" + ImageFileExtension + ", Files=" + Files + "]";
	}


}
