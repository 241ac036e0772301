package app.clock;

/**
 * Static functions for bit or byte level computations used in device communication.
 */
public final class NumericUtil
    {
    /**
     * Calculate a 2-byte CRC
     * @param	bytes	Data bytes to check
     * @param	len	Number of bytes to check from the start
     * @return	The computed integer CRC
     */
    public final static int crc16(byte[] bytes,int len)
        {
        // Uses a fixed seed; crc16Update with the returned value continues over more bytes.
        return crc16Update(bytes,len,0xAAAA);
        }

    /**
     * Update a previous checksum
     * @param	bytes	Data bytes to check
     * @param	len	Number of bytes to check from the start
     * @param	init	Incoming checksum used as a starting seed
     * @return	The computed unsigned 16-bit checksum
     */
    public final static int crc16Update(byte[] bytes,int len,int init)
        {
        int crchigh;
        int crc16 = init;
        int idx;
        // Stops at len or the array's end; with no bytes the seed is returned masked to 16 bits.
        for(idx = 0; idx < len && idx < bytes.length; ++idx)
            {
            // crc16 keeps growing to the left, and signed data bytes add extra high bits, but each
            // use masks them away, so only the low 16 bits matter.
            crchigh=(crc16<<1)&0x1FF;
            if(crchigh >= 0x100) ++crchigh;
            crc16 = (crc16 << 8) | ((crchigh + (crc16 >> 8) + bytes[idx]) & 0xff);
            }
        return (0xFFFF & crc16);
        }

    /**
     * Compute the two check bytes that complement a 16-bit checksum.
     * @param	val	Checksum to compute the complement bytes for
     * @return	The two complement bytes, first in the high byte
     */
    public final static int checksumPair(int val)
        {
        int memcrc = val;

        // Compute the first complement byte
        int crchigh = (memcrc << 1)&0x1FF;
        if(crchigh >= 256) ++crchigh;
        // Chosen so the next low byte becomes (crchigh + high + b) & 0xff = 0.
        byte[] crccheck = new byte[] {(byte)(256 - (crchigh + (memcrc >> 8)))};

        // After the first byte, the old low byte moves high and the low byte is 0.
        int crc8 = NumericUtil.crc16Update(crccheck,1,memcrc);

        // Compute the second complement byte
        crchigh = (crc8 << 1)&0x1FF;
        if(crchigh >= 256) ++crchigh;
        crchigh = 256 - (crchigh + (crc8 >> 8));
        // Appending both bytes, high one first, to the data makes crc16Update over the whole data
        // return 0.
        return ((0xFF & crccheck[0]) << 8) + (crchigh &0xff);
        }

    /**
     * Format a double precision floating point value with the given precision.
     * @param	val	Value to format in text with printf
     * @param	width	Precision of the formatted value
     * @param   bQuote true to quote NAN and INF values for proper JSON
     * @param   bSafety true if NAN and INF values are to be replaced with "7999"
     * @return	value as a string
     */
    public static String formatReal(double val,int width,boolean bQuote,boolean bSafety)
        {
        StringBuilder ss = new StringBuilder();
        long vi = Double.doubleToLongBits(val);
        // Both ranges cover every NaN bit pattern, with either sign.
        if((vi>=0xFFF0000000000001L && vi<= 0xFFFFFFFFFFFFFFFFL) || (vi>=0x7FF0000000000001L && vi<= 0x7FFFFFFFFFFFFFFFL)) {
            if(!bSafety)
                {
                if(bQuote) ss.append('"');
                ss. append("NAN");
                if(bQuote) ss.append('"');
                } else ss.append("7999");
        } else if(vi == 0x7FF0000000000000L) {
            if(!bSafety)
                {
                if(bQuote) ss.append('"');
                ss. append("INF");
                if(bQuote) ss.append('"');
                } else ss.append("7999");
        } else if(vi == 0XFFF0000000000000L) {
            if(!bSafety)
                {
                if(bQuote) ss.append('"');
                ss. append("-INF");
                if(bQuote) ss.append('"');
                } else ss.append("-7999");
        } else
            ss.append(String.format("%1$." + width + "G",val));

        return ss.toString();
        }

    /**
     * Parse a double precision value that may be given as INF, -INF or NAN
     * @param   text  text of a floating point number
     * @throws  NumberFormatException if the text cannot be a double precision value
     */
    public static Double parseReal(String text)
        {
        // The special words match in any case; anything else goes to Double.parseDouble, and null
        // text throws.
        return text.compareToIgnoreCase("INF")==0
            ? Double.POSITIVE_INFINITY
            : text.compareToIgnoreCase("-INF")==0
                ? Double.NEGATIVE_INFINITY
                : text.compareToIgnoreCase("NAN")==0
                    ? Double.NaN 
                    : Double.parseDouble(text);
        }

    /**
     * Divide two integers and compute the positive modulus of the value.
     * @param	dividend	Dividend of the integer division
     * @param	divisor	Divisor of the integer division
     * @return	An array of two elements, with the result of the division and modulus
     */
    public static final long[] divModPositive(long dividend,long divisor)
        {
            // A zero divisor throws ArithmeticException.
            long[] result = new long[2];
            result[0] = dividend / divisor; // quotient
            result[1] = dividend % divisor; // remainder

            // make sure the remainder is a positive number
            if (result[1]<0)
                {
                result[0]-=1;
                result[1]+=divisor;
                }

        return result;
        }
}
