/*
 * Decodes one item from a binary stream in this order: an int id, a flag byte, an optional int
 * count, then a double amount. Any read failure prints the stack trace and yields null.
 */
package app.spray;

import com.dorlero.MapItFast.Tools.StreamReader;

import java.io.DataInputStream;

public class ReportItem {
    public int id;
    public Integer count;
    public double amount;
    public Integer code;

    public static ReportItem read(DataInputStream dais) {
        try {

            ReportItem reportItem = new ReportItem();

            reportItem.id = StreamReader.readInt(dais);

            // Only a flag of 1 means a count follows; any other value leaves count null.
            byte b = dais.readByte();
            if (b == 1)
                reportItem.count = StreamReader.readInt(dais);

            reportItem.amount = StreamReader.readDouble(dais);

            return reportItem;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public Double weight;
}
