/*
 * Tests RMI export of a local object, calls through its stub until it is unexported, and waiting
 * for a port to come free.
 */
package at.allaza.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RmiHelperTest {

	public interface Echo extends Remote {
		String echo(String text) throws RemoteException;
	}

	static class EchoImpl implements Echo {
		public String echo(String text) {
			return text + "!";
		}
	}

	@Test
	void exportedObjectIsCalledOverLocalhostUntilUnexported() throws Exception {
		// The map ties the implementing class name to "localhost".
		RmiHelper helper = new RmiHelper(true, null, Map.of(EchoImpl.class.getName(), "localhost"));
		EchoImpl impl = new EchoImpl();
		helper.export(impl);
		Echo stub = (Echo) RemoteObject.toStub(impl);
		// The "!" added by EchoImpl shows the call went through the stub to the exported object.
		assertEquals("hi!", stub.echo("hi"));
		helper.unexport(impl);
		// Once unexported, the object has no stub and toStub throws.
		assertThrows(NoSuchObjectException.class, () -> RemoteObject.toStub(impl));
		helper.dispose();
	}

	@Test
	void waitUntilDisposedWaitsForThePortToBeFree() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
			final int held = port;
			// While the socket still holds the port, the wait with 200 as its limit fails.
			assertThrows(Exception.class, () -> RmiHelper.waitUntilDisposed(held, 200));
		}
		// With the socket closed the port is free, and the wait returns normally.
		RmiHelper.waitUntilDisposed(port, 200);
	}
}
