/*
 * Decodes a four-byte little-endian unsigned field from record byte data; asLong() builds the
 * value, and the text, float and int forms derive from it.
 */
package app.clock;

public class UInt32LEField extends DataField
    {

    /** Constructor, call DataField constructor chain */
    protected UInt32LEField(RecordField field,int index)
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
        return new UInt32LEField(field,indexInRecord);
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
        // Lowest byte first: bytes 0x02, 0x01, 0x00, 0x00 give 258, and the masks keep the result
        // in 0 to 4294967295.
        return (0xff000000L & (long)(data[offset + 3] << 24)) |
               (0x00ff0000L & (long)(data[offset + 2] << 16)) |
               (0x0000ff00L & (long)(data[offset + 1] << 8)) |
               (0x000000ffL & (long)(data[offset + 0]));
        }

    @Override
    public int size()
        {
        return 4;
        }

    }
