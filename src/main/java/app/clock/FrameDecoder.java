package app.clock;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Parses one byte at a time. States 2, 4 and 6 collect escaped frames, and each escape state is
 * one higher, which ++state relies on. States 8 and 9 read a length-prefixed frame.
 */
public class FrameDecoder {
	private int state;
	byte buffer[];
	int position;
	int frameLength;

	public FrameDecoder() {
		super();
		state = 0;
		buffer = new byte[1026];
		position = 0;
	}

	/**
	 * Returns null when parsing throws. Escaped frames are passed without their two trailing CRC
	 * bytes.
	 */
	private MessageBuffer buildPacket() {
		MessageBuffer packet = new MessageBuffer();
		try {
			switch( state ) {
			case 2:
				packet.parseBuffer(buffer, position-2);
				break;
			case 4:
				packet.parseExtended(buffer, position-2);
				break;
			case 6:
				packet.parseDevConfig(buffer, position-2);
				break;
			case 9:
				packet.parseHeader(buffer, position);
				break;
			}
		}
		catch( Exception e ) {
			packet = null;
		}
		return packet;
	}

	/**
	 * Reads only bytes already available, so it never blocks, and returns at most one packet per
	 * call. Later bytes stay in the stream, and state carries over to the next call.
	 */
	public MessageBuffer readPacket(InputStream in, List<FrameListener> listeners) throws IOException {
		MessageBuffer received = null;
		int count = in.available(); 
		for(int i = 0; received == null && i < count; ++i) {
			int meta, c = in.read();

			meta = (c & 0xF0) >> 4;
			for(FrameListener f: listeners)
				f.writeByte(c, false);

			switch( state ) {
			case 0: // idle
				// check for a start-of-packet
				if( c == 0xBD ) 
					state = 1;
				break;
			case 1: // saw start of packet
				if( c == 0xBD ) break; // keep scanning

				// check packet type
				if( meta == 9 || meta == 13 || meta == 14 ) {
					state = 4; // extended type
					position = 1;
					// The type byte stays at buffer[0] so the CRC covers it and the parser
					// receives it.
					buffer[0] = (byte)c;
				}
				else if( meta == 8 || meta == 10 || meta == 11 || meta == 12 ) {
					state = 2; // short packet type
					position = 1;
					buffer[0] = (byte)c;
				}
				else if( c == 0xF0 ) {
					state = 8; // early dispatch packet type
					position = 0;
				}	
				else if( c == 0xF2 ) {
					state = 6; // device config packet type
					position = 1;
					buffer[0] = (byte)c;
				}
				else // unknown packet type
					state = 0;
				break;
			case 2: // short packet
			case 4: // extended type
			case 6: // devconfig packet
			try {
				switch(c) {
					case 0xBC:
						++state; // switch to escaped state
						break;
					case 0xBD:
						// The CRC runs over the frame including its own two bytes, so a correct
						// frame yields zero.
						if( NumericUtil.crc16(buffer, position) == 0 )
							received = buildPacket();
						state = 0; // packet completed
						break;
					default:
						if( position < buffer.length )
							buffer[position++] = (byte)c;
						else state = 0; // buffer overflow
						break;
					}
				} catch( Exception e ) {
					state = 0;
					received = null;
				}
				break;
			case 3: // short packet escape
			case 5: // extended packet escape
			case 7: // devconfig packet escape
				if( position < buffer.length ) {
					// An escaped byte arrives 0x20 higher, so a stored 0xBD arrives as 0xDD after
					// 0xBC.
					buffer[position++] = (byte)(c - 0x20);
					if( state == 3 )
						state = 2; // short packet
					else if( state == 5 )
						state = 4; // extended packet
					else if( state == 7 )
						state = 6; // devconfig packet
				}
				else state = 0; // buffer overflow
				break;
			case 8: // header of early dispatch packet
				// first, capture the length of the packet buffer
				buffer[position++] = (byte)c;
				if( position == 2 ) { // got length, switch to body of packet
					state = 9;
					position = 0;
					// resolve the packet length
					int len = (buffer[0] & 0xFF) << 8;
					len += (buffer[1] & 0xFF);
					frameLength = len;
					if( len < 8 || len > buffer.length ) // bounds check
						state = 0; // buffer overflow
				}
				break;
			case 9: // early dispatch packet
				buffer[position++] = (byte)c;
				if( position == frameLength ) {
					received = buildPacket();
					state = 0; // packet completed
				}
				break;
			}
		}
		return received;
	}
}
