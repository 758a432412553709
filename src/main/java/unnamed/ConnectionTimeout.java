package unnamed;

// Monitors connection attempts and handles timeouts
// Closes the connection and notifies the client if timeout occurs
final class ConnectionTimeout implements Runnable {
	private SocketConnector connection;

	ConnectionTimeout(SocketConnector connection) {
		this.connection = connection;
	}

	/**
	 * An interrupt only ends the 20 s wait early; the check still runs. Errors while closing are
	 * ignored, so the flags are always reset and onConnectionFail is always called.
	 */
	public final void run() {
		try {
			Thread.sleep(20000L);
		} catch (InterruptedException e) {
		}

		if (this.connection.owner.connecting) {
			try {
				ConnectionUtil.getSocket(this.connection.owner).close();
				PacketPump.getQueue(ConnectionUtil.getPump(this.connection.owner)).removeAllElements();
			} catch (Exception e) {
			}
			ConnectionUtil.closing = true;
			connection.owner.connecting = false;
			connection.owner.connected = false;
			connection.owner.listener.onConnectionFail();
		}
	}
}
