/*
 * Holds one media file's bytes, content type, length, hash, and name.
 */
package com.dorlero.MapItFast.BusinessObjects.Forms;

public class FormXmlMedia {

    public byte[] FileBytes;
    public String ContentType;
    public long ContentLength;
    public String ContentHash;
    public String FileName;

}
