/*
 * Reads one spray line and target pest pair from a binary stream as two ints in that order, and
 * returns null if the read fails.
 */
package app.spray;

import com.dorlero.MapItFast.Tools.StreamReader;

import java.io.DataInputStream;

public class SprayLineWeedRecord {
    public Integer sprayLineId;
    public Integer targetPestId;

    /**
     * Callers must check for a null result.
     */
    public static SprayLineWeedRecord read(DataInputStream dis)
    {
        try {
            SprayLineWeedRecord record = new SprayLineWeedRecord();
            record.sprayLineId = StreamReader.readInt(dis);
            record.targetPestId = StreamReader.readInt(dis);
            return record;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
