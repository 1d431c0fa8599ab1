/*
 * Supplies RMI client sockets that always connect to the host fixed at construction, ignoring the
 * host RMI asks for, with a connect timeout of ten seconds by default. Connection failures are
 * logged and rethrown as an unchecked UnsupportedOperationException. Equality and hash depend only
 * on the configured host, so factories that differ only in description or timeout compare equal.
 */
package at.allaza.util;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.rmi.server.RMIClientSocketFactory;
import java.util.logging.Logger;

public class FlexibleRmiClientSocketFactory implements RMIClientSocketFactory, Serializable {

	private static final long serialVersionUID = 2L;

	private static volatile Logger logger = Logger.getLogger("RMI");

	private final int socketTimeoutMillis;
	private final String hostName;
	private final String description;

	public FlexibleRmiClientSocketFactory(String description, String hostName) {
		this(description, hostName, 10 * 1000);
	}

	public FlexibleRmiClientSocketFactory(String description, String hostName, int socketTimeoutMillis) {
		this.hostName = hostName;
		this.socketTimeoutMillis = socketTimeoutMillis;
		this.description = description;

		logger
				.finest("use extra client factory for host '" + hostName + "'. Socket timeout is " + socketTimeoutMillis
						+ " ms");
	}

	public Socket createSocket(String host, int port) throws IOException {
		final StringBuilder msg = new StringBuilder();
		msg
				.append(description + ": client socket requested for host '").append(host).append("'. Generating socket for ").append(
						hostName).append("':").append(port);

		Socket socket = new Socket();
		// The requested port is kept; only the host is replaced.
		final SocketAddress address = new InetSocketAddress(hostName, port);
		try {
			// The timeout limits only the connect; no read timeout is set on the returned socket
			// here.
			socket.connect(address, socketTimeoutMillis);
		} catch (Exception e) {
			msg.append("... ERROR");
			logger.warning(msg.toString());
			throw new UnsupportedOperationException("Unable to create RMI socket for " + "'" + hostName + "(requested host="
					+ host + "') on port " + port + "'.", e);
		}
		msg.append("... Done");

		logger.finest(msg.toString());
		return socket;
	}

	@Override
	public int hashCode() {
		return hostName.hashCode();
	}

	public boolean equals(Object object) {
		if (object == null) return false;
		return getClass() == object.getClass() && this.hostName.equals(((FlexibleRmiClientSocketFactory) object).hostName);
	}
}
