/*
 * Plain holder for one GeoLineForm row: the DAO fills and reads its 17 public fields directly, and
 * toDescriptor converts it into the shared FormRecord type.
 */
package app.talnobex;

import org.joda.time.DateTime;

import app.forms.FormRecord;

public class GeoLineFormRecord {
	public int localId;
	public int formInfoId;
	public Integer rowId;
	public int mapObjectId;
	public String formName;
	public String syncVersion;
	public String lastUser;
	public DateTime lastUpdate;
	public String creator;
	public DateTime createdOn;
	public String operation;
	public boolean isDirty;
	public Integer serverMapObjectId;
	public String fileLocation;
	public String fileName;
	public String syncError;
	public int geoLineId;

	/**
	 * Copies the identity, naming, file and sync-state fields into a new FormRecord; syncVersion,
	 * lastUser, lastUpdate, createdOn, syncError and geoLineId are not carried over.
	 */
	public FormRecord toDescriptor() {
		FormRecord formRecord = new FormRecord();
		formRecord.rowId = this.rowId;
		formRecord.mapObjectId = this.mapObjectId;
		formRecord.localId = this.localId;
		formRecord.formInfoId = this.formInfoId;
		formRecord.creator = this.creator;
		formRecord.fileLocation = this.fileLocation;
		formRecord.fileName = this.fileName;
		formRecord.formName = this.formName;
		formRecord.isDirty = this.isDirty;
		// A fresh copy is always marked unedited.
		formRecord.isEdited = false;
		formRecord.operation = this.operation;
		formRecord.serverMapObjectId = this.serverMapObjectId;

		return formRecord;
	}
}
