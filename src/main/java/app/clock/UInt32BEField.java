/*
 * Decodes a four-byte big-endian unsigned field from record byte data; asLong() builds the value,
 * and the text, float and int forms derive from it.
 */
package app.clock;

public class UInt32BEField extends DataField
    {

    /** Constructor, call DataField constructor chain */
    protected UInt32BEField(RecordField field,int index)
        {
        super(field,index);
        }

    @Override
    public String asText()
        {
        return Long.toString(asLong());
        }

    @Override
    protected Object clone()
        {
        return new UInt32BEField(field,indexInRecord);
        }

    @Override
    public float toFloat()
        {
        return asLong();
        }

    @Override
    public int toInt()
        {
        // The narrowing cast turns values above 0x7FFFFFFF negative, so 0xFFFFFFFF gives -1.
        return (int)asLong();
        }

    public long asLong()
        {
        // Each byte is shifted as an int, widened with sign extension, then masked, so bytes 0x00,
        // 0x00, 0x01, 0x02 give 258.
        return (0xff000000L & (long)(data[offset + 0] << 24)) |
               (0x00ff0000L & (long)(data[offset + 1] << 16)) |
               (0x0000ff00L & (long)(data[offset + 2] << 8)) |
               (0x000000ffL & (long)(data[offset + 3]));
        }

    @Override
    public int size()
        {
        return 4;
        }
    }
