/*
 * Reads the station's ".TDF" file through repeated read requests of up to 512 bytes, each asking
 * from the current offset. The parts accumulate in content. When a part comes back short, the
 * whole file goes to the link through loadResponse and the owner is told 0. Station error codes
 * and link failures end the transfer with that code, reported once by finish.
 */
package app.clock;

import java.io.IOException;

/**
 * Reads the station's table definition file (".TDF") in parts and hands it to the link, which
 * builds its table list from it; the owner is told the outcome (0 = loaded).
 */
public class FileTransfer extends Transaction {
    private static final int SWATH = 512;
    private final LinkListener owner;
    private final MessageBuffer content = new MessageBuffer();
    private long offset = 0;
    private boolean finished = false;

    public FileTransfer(LinkListener owner) {
        this.owner = owner;
    }

    private void requestPart() {
        MessageBuffer request = new MessageBuffer();
        request.protocol = 1;
        request.messageType = 0x1D;
        request.writeShort(link.getCount());
        request.writeString(".TDF");
        request.writeByte((byte) 0);
        request.writeLong(offset);
        request.writeShort(SWATH);
        send(request);
    }

    private void finish(int status) {
        if (finished) return;
        finished = true;
        cancel();
        if (owner != null) owner.onTransferResult(this, status);
    }

    @Override
    public String describe() {
        return "FileTransfer(.TDF)";
    }

    @Override
    public void run() {
        requestPart();
    }

    @Override
    public void fail(int errorType) {
        finish(errorType);
    }

    @Override
    public void onReceive(MessageBuffer response) {
        if (response.protocol != 1 || response.messageType != 0x9D) return;
        try {
            clearState();
            byte code = response.readByte();
            if (code != 0) {
                finish(code & 0xFF);
                return;
            }
            // Four bytes of the response header are read and discarded before the data.
            response.readUnsignedInt();
            int count = response.remaining();
            content.writeBytes(response.readArray(count), count);
            offset += count;
            // A part shorter than SWATH ends the file. Example: 1100 bytes arrive as 512, 512 and
            // 76, and the third is loaded; a file of exactly 1024 bytes needs a fourth request,
            // which returns 0 bytes.
            if (count < SWATH) {
                link.loadResponse(content);
                finish(0);
            } else {
                // Each further request goes out under a new transaction id from the link.
                link.reassignId(this);
                requestPart();
            }
        } catch (IOException e) {
            // A malformed response ends the transfer with status 5.
            finish(5);
        }
    }
}
