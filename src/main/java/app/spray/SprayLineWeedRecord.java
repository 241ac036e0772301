package app.spray;

import com.dorlero.MapItFast.Tools.BinaryReader;

import java.io.DataInputStream;

/**
 * One spray line's target pest, as read from a binary stream.
 */
public class SprayLineWeedRecord {
    public Integer sprayLineId;
    public Integer targetPestId;

    /**
     * Reads sprayLineId, then targetPestId. Returns null if either read fails, so callers must
     * check for null.
     */
    public static SprayLineWeedRecord read(DataInputStream dis)
    {
        try {
            SprayLineWeedRecord record = new SprayLineWeedRecord();
            record.sprayLineId = BinaryReader.readInteger(dis);
            record.targetPestId = BinaryReader.readInteger(dis);
            return record;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
