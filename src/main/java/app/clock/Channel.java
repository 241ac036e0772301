package app.clock;

final class Channel {
	protected int failures;
	protected Connection connection;
	protected short id;
	ElapsedTimer queue;
	protected ElapsedTimer sent;
	protected ElapsedTimer ack;
	int limit;
	protected int minLevel;

	Channel(short id, Connection connection) {
		super();
		this.id = id;
		this.connection = connection;
		failures = 0;
		sent = null;
		ack = null;
		limit = 300000;
		minLevel = 0;
	}

	/**
	 * Milliseconds since the queue timer started, or 0 when none is set.
	 */
	public int queued() {
		int elapsed = 0;
		if( queue != null ) {
			elapsed = queue.elapsedMillis();
		}
		return elapsed;
	}

	/**
	 * Not a pure check, because it may clear ack. A channel with neither timer can always send.
	 */
	public boolean canSend() {
		boolean can = true;

		// after a send, wait two and a half limit intervals
		if( sent != null ) {
			// With the default limit of 300000 this is 750000 ms.
			int latency = limit * 2 + limit / 2;
			can = sent.elapsedMillis() >= latency;
		}

		// only send once at least minLevel has passed since the ack
		if( can && ack != null ) {
			can = ack.elapsedMillis() >= minLevel;
			// once this condition is met, the ack timer is cleared
			if( can ) ack = null;
		}

		return can;
	}

	public void send() {
		MessageBuffer buffer = new MessageBuffer();
		SizeBucket bkt = 
				new SizeBucket(connection.getDefaultInterval());
		buffer.port = buffer.destinationNodeId = id;
		buffer.messageType = 9;
		buffer.protocol = 0;
		buffer.expectMore = 1;
		// The payload is a zero byte, the size bucket of the default interval, then the time limit
		// as a short.
		buffer.writeByte((byte)0);
		buffer.writeByte(bkt.getBucket());
		buffer.writeShort(connection.getTimeLimit());
	
		connection.send(buffer);
	
		// stats
		connection.sentCount += 1;
	
		// a retry is counted separately
		if( failures > 0 )
			connection.retryCount += 1;
	}
}
