/*
 * Decodes a two-byte little-endian unsigned field from record byte data; the text and float forms
 * both come from toInt().
 */
package app.clock;

public class UInt16LEField extends DataField
    {

    /** Constructor, call DataField constructor chain */
    protected UInt16LEField(RecordField field,int index)
        {
        super(field,index);
        }

    @Override
    public String asText()
        {
        return Integer.toString(toInt());
        }

    @Override
    protected Object clone()
        {
        return new UInt16LEField(field,indexInRecord);
        }

    @Override
    public float toFloat()
        {
        return toInt();
        }

    @Override
    public int toInt()
        {
        // The low byte comes first, so bytes 0x34, 0x12 give 0x1234 = 4660; the masks strip sign
        // extension and keep the result in 0 to 65535.
        return (0xff00 & (data[offset + 1] << 8)) |
               (0xff  &  data[offset + 0]);
        }

    @Override
    public int size()
        {
        return 2;
        }

    }
