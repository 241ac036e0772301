/*
 * Receives raw frame bytes and text lines for logging; t marks transmitted bytes.
 */
package app.clock;

public interface FrameListener {
	void flushIfIdle();
	void writeLine(String s);
	void writeByte(int c, boolean t);
}
