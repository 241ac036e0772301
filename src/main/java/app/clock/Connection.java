/*
 * Runs the link protocol for one station over a pair of byte streams. update() reads incoming
 * packets into per-channel StationHandlers, fires handler timers, flushes links, settles station
 * verification and then chooses which Transaction holds focus. dispatch() answers a received
 * message or forwards it to a link, takePacket() hands out queued outgoing packets, and write()
 * frames a packet onto the output. A Channel per station records its verify interval, and a
 * focused Transaction runs only once its station has a verify timer; otherwise that station is
 * verified first, so focus and verifying are never both set. An IOException on either stream tears
 * everything down through removeStation(0).
 */
package app.clock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Owns the byte streams, one StationHandler per channel or port, and one Channel verifier per
 * station. update() drives reading, verification and focus. The links map is also the lock for
 * link access.
 */
public class Connection {
    /**
     * This station's id, stamped as source and channel on every sent and written packet;
     * readPackets keeps only packets whose port is this id or 4095.
     */
    private short stationId;
    /**
     * Keyed by channel or port number; entries are created lazily wherever a packet needs a
     * handler, and removed by update, removeStation(0) and reset.
     */
    private Map<Short, StationHandler> handlers;
    /**
     * Ids whose handlers update should drop once idle; update clears the list at the end of every
     * pass, whether or not the handler was dropped.
     */
    private List<Short> pendingRemovals;
    private Map<Short, Link> links;
    /**
     * A single queue shared by all ports: send appends to it and takePacket picks from it per
     * port.
     */
    private List<MessageBuffer> outgoingPackets;
    private FrameDecoder parser;
    private List<FrameListener> loggers;
    protected int sentCount;
    protected int receivedCount;
    protected int lostCount;
    protected int retryCount;
    private InputStream input;
    private OutputStream output;
    protected Random random;
    protected boolean initialized;
    /**
     * Upper bound in seconds on any verify interval accepted from a peer; it is also sent back in
     * verify replies.
     */
    protected int timeLimit;
    /**
     * One Channel per station id, created on first sight in dispatch, the verify handlers,
     * handleRegister or updateFocus.
     */
    private Map<Short, Channel> verifiers;
    /**
     * Transactions offered for focus, in insertion order; a transaction leaves the list when it is
     * run, unfocused or detached.
     */
    private List<Transaction> focusCandidates;
    private Transaction focus;
    /**
     * The Channel whose verify request is outstanding; while it is set updateFocus does nothing
     * and focus stays null.
     */
    private Channel verifying;

    public Connection(short stationId, InputStream input, OutputStream output) {
        this.stationId = stationId;
        this.input = input;
        this.output = output;
        this.handlers = new HashMap();
        this.pendingRemovals = new LinkedList();
        this.links = new HashMap();
        this.outgoingPackets = new LinkedList();
        this.focusCandidates = new LinkedList();
        this.loggers = new LinkedList();
        this.parser = new FrameDecoder();
        this.verifiers = new HashMap();
        this.verifying = null;
        this.sentCount = 0;
        this.receivedCount = 0;
        this.random = new Random();
        this.initialized = false;
        // 65534 is above any interval the verify handlers accept, since they replace 65534 and up
        // with 300, so by default no interval is capped.
        this.timeLimit = 65534;
    }

    // Picks the candidate with the highest priority; its station is verified first if needed.
    private void updateFocus() {
        // Nothing is chosen while a transaction is focused or a station is being verified; callers
        // clear those first.
        if (this.focus == null && this.verifying == null) {
            Iterator candidates = this.focusCandidates.iterator();

            // Scans all candidates; a later one replaces focus only with strictly higher priority,
            // so among equal priorities the first in list order wins. E.g. priorities 2, 5, 5 pick
            // the second.
            while(true) {
                Transaction candidate;
                do {
                    if (!candidates.hasNext()) {
                        if (this.focus != null) {
                            Channel verifier = this.verifiers.get(this.focus.getLocalAddress());
                            if (verifier == null) {
                                verifier = new Channel(this.focus.getLocalAddress(), this);
                                this.verifiers.put(this.focus.getLocalAddress(), verifier);
                            }

                            // A null sent timer means the station has no verify interval yet:
                            // focus is dropped, the candidate stays in the list, and the station
                            // is verified; a later updateFocus can pick it again.
                            if (verifier.sent == null) {
                                this.focus = null;
                                this.verifying = verifier;
                                this.verifying.send();
                            } else {
                                // The winner leaves the candidate list and keeps focus while it
                                // runs; update clears focus once it is closed or its link no
                                // longer holds its sequence.
                                this.focusCandidates.remove(this.focus);
                                this.focus.run();
                            }
                        }

                        return;
                    }

                    candidate = (Transaction)candidates.next();
                } while(this.focus != null && candidate.priority <= this.focus.priority);

                this.focus = candidate;
            }
        }
    }

    private void readPackets() throws IOException {
        try {
            // Loops only while available() reports bytes, so the call returns as soon as the input
            // is drained.
            while(this.input.available() > 0) {
                MessageBuffer packet = this.parser.readPacket(this.input, this.loggers);
                // Packets addressed to other stations are dropped; port 4095 is accepted alongside
                // this station's id.
                if (packet != null && (packet.port == 4095 || packet.port == this.stationId)) {
                    // Kind 0 packets matter only after initialization: a final one marks its
                    // channel's handler FINISHED, and one with link state 9 is relabelled kind 1
                    // so the check below routes it to a handler.
                    if (this.initialized && packet.packetKind == 0) {
                        if (packet.isFinal()) {
                            StationHandler handler = this.handlers.get(packet.channel);
                            if (handler == null) {
                                handler = new StationHandler(this, packet.channel);
                                this.handlers.put(packet.channel, handler);
                            }

                            handler.setMode(StationHandler.FINISHED);
                        } else if (packet.linkState == 9) {
                            packet.packetKind = 1;
                        }
                    }

                    // Kinds 1 and 2 go to the handler for their channel, created on first use.
                    if (packet.packetKind == 1 || packet.packetKind == 2) {
                        StationHandler handler = this.handlers.get(packet.channel);
                        if (handler == null) {
                            handler = new StationHandler(this, packet.channel);
                            this.handlers.put(packet.channel, handler);
                        }

                        handler.receive(packet);
                    }
                }
            }

        } catch (IOException e) {
            // A read failure tears down every station through removeStation(0) before the caller
            // sees the exception.
            this.removeStation((short)0);
            throw e;
        }
    }

    private void writeByte(int value) throws IOException {
        this.output.write(value);
        Iterator iterator = this.loggers.iterator();

        while(iterator.hasNext()) {
            FrameListener logger = (FrameListener)iterator.next();
            // Every byte written to the stream is echoed to each logger with the flag set to true.
            logger.writeByte(value, true);
        }
    }

    private void handleReport(MessageBuffer packet) {
        // Runs under the links lock, the same lock addListener takes, so the link map cannot
        // change during routing.
        synchronized(this.links) {
            try {
                byte kind = packet.readByte();
                int sourceWord = packet.readUnsignedShort();
                int targetWord = packet.readUnsignedShort();
                // Each 16-bit word carries 4 flag bits above a 12-bit id; e.g. sourceWord 0x3012
                // gives flags 3 and sourceId 0x012, which is 18.
                byte flags = (byte)((61440 & sourceWord) >> 12);
                short sourceId = (short)(4095 & sourceWord);
                // Only reports aimed at this station with at least four bytes left are routed; the
                // two payload bytes are read even when no link is registered for the source.
                if ((short)(4095 & targetWord) == this.stationId && packet.remaining() >= 4) {
                    Link link = this.links.get(sourceId);
                    byte first = packet.readByte();
                    byte second = packet.readByte();
                    if (link != null) {
                        link.route(kind, flags, first, second);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private void handleInfoRequest(MessageBuffer request) {
        MessageBuffer reply = new MessageBuffer();
        short sourceId = request.sourceNodeId;
        short port = request.sourceNodeId;
        // Counted before skipping: bytes past the first eight are echoed. E.g. 12 bytes remaining
        // gives extraLength 4, so after skip(8) those 4 bytes are copied into the reply.
        int extraLength = request.remaining() - 8;
        reply.port = port;
        // The reply goes back to the requester, reusing its transaction number, with the current
        // time written before any echoed bytes.
        reply.destinationNodeId = sourceId;
        reply.transactionNumber = request.transactionNumber;
        reply.messageType = -123;
        reply.writeTime(Timestamp.now());
        if (extraLength > 0) {
            try {
                request.skip(8);
                if (request.remaining() > 0) {
                    reply.writeBytes(request.readArray(extraLength), extraLength);
                }
            } catch (Exception e) {
            }
        }

        // Queued through send, which stamps this station as source and pumps the port's handler.
        this.send(reply);
    }

    private void handleVerifyInterval(MessageBuffer packet) {
        try {
            // The interval is the unsigned 16-bit value after two skipped bytes, in seconds; 0 and
            // anything from 65534 up fall back to 300.
            packet.skip(2);
            int interval = packet.readUnsignedShort();
            if (interval <= 0 || interval >= 65534) {
                interval = 300;
            }

            // A positive timeLimit caps the interval; e.g. interval 600 with timeLimit 120 gives
            // 120, stored below as limit 120000.
            if (this.timeLimit > 0 && this.timeLimit < interval) {
                interval = this.timeLimit;
            }

            Channel verifier = this.verifiers.get(packet.channel);
            if (verifier == null) {
                verifier = new Channel(packet.channel, this);
                this.verifiers.put(packet.channel, verifier);
            }

            // A fresh sent timer marks the station as verified, which lets updateFocus run
            // transactions for it.
            verifier.sent = new ElapsedTimer();
            verifier.limit = interval * 1000;
            this.log("verify interval for " + verifier.id + " is " + interval + " seconds");
            // If this answer concludes the pending verification, verification ends and focus
            // selection resumes at once.
            if (this.verifying != null && this.verifying.id == verifier.id) {
                this.verifying = null;
                this.updateFocus();
            }
        } catch (Exception e) {
        }

    }

    private void handleVerifyRequest(MessageBuffer request) {
        try {
            request.skip(2);
            int interval = request.readUnsignedShort();
            // Same clamping as handleVerifyInterval, except that the cap applies for any non-zero
            // timeLimit.
            if (interval == 0 || interval >= 65534) {
                interval = 300;
            }

            if (this.timeLimit != 0 && this.timeLimit < interval) {
                interval = this.timeLimit;
            }

            // The reply carries false, a size bucket derived from getDefaultInterval() and this
            // station's own timeLimit, addressed back on the request's channel.
            MessageBuffer reply = new MessageBuffer();
            SizeBucket bucket = new SizeBucket(this.getDefaultInterval());
            reply.destinationNodeId = request.sourceNodeId;
            reply.port = request.channel;
            reply.transactionNumber = request.transactionNumber;
            reply.messageType = -119;
            reply.protocol = 0;
            reply.writeBool(false);
            reply.writeByte(bucket.getBucket());
            reply.writeShort(this.timeLimit);
            this.send(reply);
            // Answering also records the requester as verified with the requested interval,
            // exactly as handleVerifyInterval does.
            Channel verifier = this.verifiers.get(request.channel);
            if (verifier == null) {
                verifier = new Channel(request.channel, this);
                this.verifiers.put(request.channel, verifier);
            }

            verifier.sent = new ElapsedTimer();
            verifier.limit = interval * 1000;
            this.log("verify interval for " + verifier.id + " is " + interval + " seconds");
            if (this.verifying != null && this.verifying.id == verifier.id) {
                this.verifying = null;
                this.updateFocus();
            }
        } catch (Exception e) {
        }

    }

    private void handleRegister(MessageBuffer packet) {
        Channel verifier = this.verifiers.get(packet.channel);
        if (verifier == null) {
            verifier = new Channel(packet.channel, this);
            this.verifiers.put(packet.channel, verifier);
        }

        // Registration clears the verify timer, so the station must be verified again before its
        // transactions run.
        verifier.sent = null;
        // On port 4095 the ack timer and a random minLevel in 0..14999 are set only once; later
        // registrations keep the first values.
        if (packet.port == 4095 && verifier.ack == null) {
            verifier.ack = new ElapsedTimer();
            verifier.minLevel = this.random.nextInt(15000);
        }

    }

    public int countPackets(short port) {
        int count;
        // A station id of 0 counts the whole queue regardless of port.
        if (this.stationId != 0) {
            count = 0;
            Iterator iterator = this.outgoingPackets.iterator();

            while(iterator.hasNext()) {
                MessageBuffer packet = (MessageBuffer)iterator.next();
                if (packet.port == port) {
                    ++count;
                }
            }
        } else {
            count = this.outgoingPackets.size();
        }

        return count;
    }

    public void log(String message) {
        Iterator iterator = this.loggers.iterator();

        while(iterator.hasNext()) {
            FrameListener logger = (FrameListener)iterator.next();
            logger.writeLine(message);
        }

    }

    public void addLogger(FrameListener logger) {
        this.loggers.add(logger);
        // The banner goes only to the logger just added.
        logger.writeLine("\nLogging started: 1.2.7\n");
    }

    public void addListener(Link link) {
        synchronized(this.links) {
            // Links are keyed by remote id; a second link with the same id replaces the first.
            link.setContext(this);
            this.links.put(link.getRemoteId(), link);
        }
    }

    public int poll() throws IOException {
        return this.update(false);
    }

    public int update(boolean force) throws IOException {
        // The pass reads input first, then fires handler timers and flushes links, then settles
        // verification before focus is chosen, and finally prunes removed handlers and starts
        // handlers for queued ports.
        synchronized(this.links) {
            this.readPackets();
            Iterator handlerIterator = this.handlers.values().iterator();

            Iterator iterator;
            while(handlerIterator.hasNext()) {
                StationHandler handler = (StationHandler)handlerIterator.next();
                handler.onTimer(force);
            }

            iterator = this.links.values().iterator();

            while(iterator.hasNext()) {
                Link link = (Link)iterator.next();
                link.flush();
            }

            if (this.verifying != null) {
                // When queued() exceeds 5000 for the station being verified, that counts as a
                // failure; the third failure removes the station's handler, verifier and queue,
                // while earlier ones clear sent so it is tried again.
                if (this.verifying.queued() > 5000) {
                    Channel current = this.verifying;
                    current.failures += 1;
                    if (this.verifying.failures >= 3) {
                        short id = this.verifying.id;
                        this.handlers.remove(id);
                        this.verifiers.remove(id);
                        this.removeStation(id);
                    } else {
                        this.verifying.sent = null;
                    }

                    this.verifying = null;
                }
            } else if (this.focus == null) {
                // With nothing focused or verifying, the first sendable verifier is taken and
                // replaced only by one with strictly fewer failures; e.g. failures 1, 0, 0 pick
                // the second.
                iterator = this.verifiers.values().iterator();

                while(iterator.hasNext()) {
                    Channel verifier = (Channel)iterator.next();
                    if (verifier.canSend() && (this.verifying == null || verifier.failures < this.verifying.failures)) {
                        this.verifying = verifier;
                    }
                }

                if (this.verifying != null) {
                    this.verifying.send();
                }
            }

            if (this.focus != null) {
                // A focused transaction is dropped once closed or once its link no longer holds
                // its sequence number, so the next candidate can take focus below.
                if (this.focus.isClosed()) {
                    this.focus = null;
                } else if (!this.focus.link.transactions.containsKey(this.focus.sequence)) {
                    this.log("The current focus, " + this.focus.describe() + ", is no longer kept by its station");
                    this.focus = null;
                }
            }

            if (this.focus == null && this.verifying == null) {
                this.updateFocus();
            }

            iterator = this.loggers.iterator();

            while(iterator.hasNext()) {
                FrameListener logger = (FrameListener)iterator.next();
                logger.flushIfIdle();
            }

            // Handlers for removed ids are dropped only when idle; the list is cleared afterwards
            // in every case, so a busy handler stays until its id is added again.
            iterator = this.pendingRemovals.iterator();

            while(iterator.hasNext()) {
                short removedId = (Short)iterator.next();
                StationHandler handler = this.handlers.get(removedId);
                if (handler != null && handler.isIdle()) {
                    this.handlers.remove(removedId);
                }
            }

            this.pendingRemovals.clear();
            // Any queued packet whose port has no handler, for instance after a removal or reset,
            // gets a new handler that is pumped at once.
            iterator = this.outgoingPackets.iterator();

            while(iterator.hasNext()) {
                MessageBuffer packet = (MessageBuffer)iterator.next();
                StationHandler handler = this.handlers.get(packet.port);
                if (handler == null) {
                    handler = new StationHandler(this, packet.port);
                    this.handlers.put(packet.port, handler);
                    handler.pump();
                }
            }

        }
        // Returns the handler count, read after the lock is released.
        return this.handlers.size();
    }

    public Transaction getFocus() {
        return this.focus;
    }

    protected MessageBuffer takePacket(short port) {
        MessageBuffer selected = null;
        Iterator iterator = this.outgoingPackets.iterator();

        while(iterator.hasNext()) {
            MessageBuffer candidate = (MessageBuffer)iterator.next();
            // The packet with the highest priority for this port goes first. On equal priority the
            // earliest queued wins.
            if (candidate.port == port && (selected == null || candidate.priority > selected.priority)) {
                selected = candidate;
            }
        }

        // Only the chosen packet leaves the queue; null means nothing is queued for the port.
        if (selected != null) {
            // A verify request leaving while a verification is in progress restarts that
            // verifier's queue timer. Links are not notified.
            if (selected.messageType == 9 && this.verifying != null) {
                this.verifying.queue = new ElapsedTimer();
            } else {
                synchronized(this.links) {
                    // The link is found by the packet's destination node and is told of the send
                    // before the packet is handed out.
                    Link link = this.links.get(selected.destinationNodeId);
                    if (link != null) {
                        link.sendMessage(selected);
                    }
                }
            }

            this.outgoingPackets.remove(selected);
        }

        return selected;
    }

    public short getStationId() {
        return this.stationId;
    }

    public int getTimeLimit() {
        return this.timeLimit;
    }

    protected void removeStation(short id) {
        int index;
        Iterator iterator;
        // Id 0 stands for the whole connection: streams, queue, handlers and verifiers go, and
        // every link gets broadcastState(0). Focus and focus candidates are kept.
        if (id == 0) {
            this.input = null;
            this.output = null;
            this.outgoingPackets.clear();
            this.handlers.clear();
            this.verifiers.clear();
            this.verifying = null;

            synchronized(this.links) {
                iterator = this.links.values().iterator();

                while(iterator.hasNext()) {
                    Link link = (Link)iterator.next();
                    link.broadcastState(id);
                }
            }
        } else {
            // The station's verifier is removed only when it is the one being verified; otherwise
            // it stays in verifiers.
            if (this.verifying != null && this.verifying.id == id) {
                this.verifiers.remove(id);
                this.verifying = null;
            }

            index = 0;

            // The index advances only when nothing was removed, so consecutive packets for the id
            // are all dropped.
            while(index < this.outgoingPackets.size()) {
                if (this.outgoingPackets.get(index).port == id) {
                    this.outgoingPackets.remove(index);
                } else {
                    ++index;
                }
            }

            synchronized(this.links) {
                iterator = this.links.values().iterator();

                while(true) {
                    if (!iterator.hasNext()) {
                        break;
                    }

                    Link link = (Link)iterator.next();
                    // Only links whose local id is the removed station are notified.
                    if (link.getLocalId() == id) {
                        link.broadcastState(id);
                    }
                }
            }

            // The handler is not removed here; update drops it once it is idle.
            this.pendingRemovals.add(id);
        }

    }

    protected void markRemoved(short id) {
        // Schedules the handler for removal without purging queued packets or notifying links.
        this.pendingRemovals.add(id);
    }

    protected void dispatch(MessageBuffer packet) {
        boolean forward = true;
        short messageType;
        // Packets with protocol 0 and one of these message types are answered here and not passed
        // on to a link.
        if (packet.protocol == 0) {
            messageType = packet.messageType;
            switch(messageType) {
                case 5:
                    this.handleInfoRequest(packet);
                    forward = false;
                    break;
                default:
                    break;
                case 9:
                    this.handleVerifyRequest(packet);
                    forward = false;
                    break;
                case 14:
                    this.handleRegister(packet);
                    forward = false;
                    break;
                case 129:
                    this.handleReport(packet);
                    forward = false;
                    break;
                case 137:
                    this.handleVerifyInterval(packet);
                    forward = false;
            }
        }

        synchronized(this.links) {
            if (forward) {
                // Forwarded packets go to the link registered for their source node, if there is
                // one.
                Link link = this.links.get(packet.sourceNodeId);
                if (link != null) {
                    link.receive(packet);
                }
            }
        }

        // Every dispatched packet, answered here or forwarded, ensures its channel has a verifier
        // and restarts that verifier's sent timer when it is set.
        Channel verifier = this.verifiers.get(packet.channel);
        if (verifier == null) {
            verifier = new Channel(packet.channel, this);
            this.verifiers.put(packet.channel, verifier);
        }

        if (verifier.sent != null) {
            verifier.sent.restart();
        }
    }

    protected void detachFocusable(Transaction transaction) {
        int index = 0;

        // Removes every occurrence by identity, not just the first.
        while(index < this.focusCandidates.size()) {
            if (this.focusCandidates.get(index) == transaction) {
                this.focusCandidates.remove(index);
            } else {
                ++index;
            }
        }

        // Focus is cleared but not reassigned; a later update, unfocus or offerFocusable picks a
        // new one.
        if (this.focus == transaction) {
            this.focus = null;
        }

        // The transaction's tallies are folded into the connection totals: completions into
        // receivedCount, sends into sentCount, errors into lostCount.
        this.receivedCount += transaction.completions;
        this.sentCount += transaction.sends;
        this.lostCount += transaction.errors;
    }

    protected void send(MessageBuffer packet) {
        // Outgoing packets are stamped with this station as source node and channel, then queued until
        // their port's handler pumps them.
        packet.channel = packet.sourceNodeId = this.stationId;
        this.outgoingPackets.add(packet);
        StationHandler handler = this.handlers.get(packet.port);
        if (handler == null) {
            handler = new StationHandler(this, packet.port);
            this.handlers.put(packet.port, handler);
        }

        // The port's handler is pumped on every send, created first if none exists.
        handler.pump();
    }

    protected void unfocus(Transaction transaction) {
        // A focused transaction was already taken off the candidate list when it ran, so only
        // focus needs clearing.
        if (transaction == this.focus) {
            this.focus = null;
        } else {
            this.focusCandidates.remove(transaction);
        }

        this.updateFocus();
    }

    protected void offerFocusable(Transaction transaction) {
        this.focusCandidates.add(transaction);
        // Selection starts only when nothing is focused; updateFocus also returns at once while a
        // station is being verified.
        if (this.focus == null) {
            this.updateFocus();
        }

    }

    // Frames are delimited by 189; a data byte equal to 188 or 189 is sent as 188 followed by the byte plus 32.
    protected void write(MessageBuffer packet) {
        try {
            // Stamped here as well as in send, so the written frame always carries this station as
            // source and channel.
            packet.channel = packet.sourceNodeId = this.stationId;

            try {
                if (packet.packetKind == 0 || packet.packetKind == 1) {
                    byte[] bytes = packet.toBytes();
                    this.writeByte(189);

                    for(int index = 0; index < bytes.length; ++index) {
                        // Escaping example: data byte 189 goes out as 188, 221 and 188 as 188,
                        // 220.
                        int value = bytes[index] & 255;
                        if (value != 189 && value != 188) {
                            this.writeByte(value);
                        } else {
                            this.writeByte(188);
                            value += 32;
                            this.writeByte(value);
                        }
                    }

                    // The CRC16 of the unescaped bytes, passed through checksumPair, follows the
                    // data high byte first, each byte escaped like data.
                    int checksum = NumericUtil.checksumPair(NumericUtil.crc16(bytes, bytes.length));
                    int high = (checksum & '\uff00') >> 8;
                    int low = checksum & 255;
                    if (high != 188 && high != 189) {
                        this.writeByte(high);
                    } else {
                        this.writeByte(188);
                        high += 32;
                        this.writeByte(high);
                    }

                    if (low != 188 && low != 189) {
                        this.writeByte(low);
                    } else {
                        this.writeByte(188);
                        low += 32;
                        this.writeByte(low);
                    }

                    this.writeByte(189);
                } else if (packet.packetKind == 2) {
                    // Kind 2 uses a short form: 189, marker 240, the raw bytes with no escaping or
                    // checksum, then 189. Other kinds write nothing.
                    byte[] bytes = packet.toShortBytes();
                    this.writeByte(189);
                    this.writeByte(240);

                    for(int index = 0; index < bytes.length; ++index) {
                        this.writeByte(bytes[index] & 255);
                    }

                    this.writeByte(189);
                }

            } catch (IOException e) {
                // A write failure tears down all stations, then the IOException is rethrown
                // unchecked through sneakyThrow, so write declares no exception.
                this.removeStation((short)0);
                throw e;
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Only the parser, counters and handlers start fresh. Verifiers, links, queued packets,
     * lostCount and retryCount stay.
     */
    public void reset(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
        this.parser = new FrameDecoder();
        this.receivedCount = 0;
        this.sentCount = 0;
        // Handlers are recreated lazily by the next readPackets, send or update.
        this.handlers.clear();
    }

    public int getDefaultInterval() {
        // Fed to SizeBucket to build the bucket byte in verify replies.
        return 2500;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast never fails and the original exception propagates unchanged;
        // the return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
