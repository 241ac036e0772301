/*
 * Holds a form definition: its ids, versions, name, description, encryption flag, local XML path,
 * raw bytes, flags and media files. Equality and hashing cover only the descriptive fields and the
 * two versions. Two instances that differ only in bytes, local path, flags or media therefore
 * compare equal. Both string methods return FormName.
 */
package com.dorlero.MapItFast.BusinessObjects.Forms;

public class FormXml {
    public String FormId;
    public Integer FormInfoId;
    public int ModelVersion;
    public Boolean IsEncryptedForm;
    public int UIVersion;
    public String FormName;
    public String FormDescription;
    public String LocalXmlLocation;
    public byte[] FormBytes;
    public Integer MapItFastFlags;
    public FormXmlMedia[] MediaFiles;

    public String ToString(){return FormName;}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass())
            return false;
        FormXml other = (FormXml) o;
        // Reference fields are compared null-safely, so null equals only null; the two int
        // versions are compared by value last.
        if (FormDescription == null) {
            if (other.FormDescription != null)
                return false;
        } else if (!FormDescription.equals(other.FormDescription))
            return false;
        if (FormId == null) {
            if (other.FormId != null)
                return false;
        } else if (!FormId.equals(other.FormId))
            return false;
        if (FormInfoId == null) {
            if (other.FormInfoId != null)
                return false;
        } else if (!FormInfoId.equals(other.FormInfoId))
            return false;
        if (FormName == null) {
            if (other.FormName != null)
                return false;
        } else if (!FormName.equals(other.FormName))
            return false;
        if (IsEncryptedForm == null) {
            if (other.IsEncryptedForm != null)
                return false;
        } else if (!IsEncryptedForm.equals(other.IsEncryptedForm))
            return false;
        if (ModelVersion != other.ModelVersion)
            return false;
        if (UIVersion != other.UIVersion)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, with each null counting as 0, so equal objects
        // always hash alike.
        final int prime = 31;
        int result = 1;
        result = prime
                * result
                + ((FormDescription == null) ? 0 : FormDescription
                .hashCode());
        result = prime * result + ((FormId == null) ? 0 : FormId.hashCode());
        result = prime * result
                + ((FormInfoId == null) ? 0 : FormInfoId.hashCode());
        result = prime * result
                + ((FormName == null) ? 0 : FormName.hashCode());
        result = prime
                * result
                + ((IsEncryptedForm == null) ? 0 : IsEncryptedForm.hashCode());
        result = prime * result + ModelVersion;
        result = prime * result + UIVersion;
        // Example: with all five reference fields null and both versions 0, the result is 31 to
        // the seventh power, 27512614111, which wraps in int arithmetic to 1742810335.
        return result;
    }

    @Override
    public String toString() {
        return FormName;
    }
}
