/*
 * Starts a second JVM with remote JMX on a free localhost port and polls its heap and CPU with a
 * VmMonitor. The test checks the statistics and the CSV log it writes, then forces a dropped
 * connection to check that the poll timer keeps running.
 */
package at.allaza.util.vmmonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VmMonitorTest {

	/** The monitored JVM: runs until its standard input is closed, or stops at once when asked for a garbage collection. */
	public static class Monitored {
		/**
		 * Replaces the platform memory MXBean with a proxy that passes every call to the real
		 * bean, except gc, which halts the JVM at once. main then blocks on standard input.
		 */
		public static void main(String[] args) throws Exception {
			ObjectName name = new ObjectName(ManagementFactory.MEMORY_MXBEAN_NAME);
			MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
			ManagementFactory.getPlatformMBeanServer().unregisterMBean(name);
			ManagementFactory.getPlatformMBeanServer().registerMBean(Proxy.newProxyInstance(null, new Class<?>[] {MemoryMXBean.class}, (proxy, method, arguments) -> {
				if (method.getName().equals("gc"))
					Runtime.getRuntime().halt(0);
				return method.invoke(memory, arguments);
			}), name);
			System.in.read();
		}
	}

	@Test
	void pollsHeapAndCpuOfAJvmOnLocalhost(@TempDir File dir) throws Exception {
		int port;
		// Binding to port 0 asks the OS for a free port. The socket is closed again so that the
		// child JVM can take the port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String classes = Paths.get(Monitored.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		// The JMX registry and RMI use the same port and are bound to localhost, with
		// authentication and SSL off. Standard input is piped so that the parent can end the child
		// by closing it.
		Process jvm = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dcom.sun.management.jmxremote.port=" + port, "-Dcom.sun.management.jmxremote.rmi.port=" + port,
				"-Dcom.sun.management.jmxremote.host=localhost", "-Djava.rmi.server.hostname=localhost",
				"-Dcom.sun.management.jmxremote.authenticate=false", "-Dcom.sun.management.jmxremote.ssl=false",
				"-cp", classes, Monitored.class.getName()).inheritIO().redirectInput(ProcessBuilder.Redirect.PIPE).start();
		try {
			File log = new File(dir, "vm.log");
			VmMonitorSettings settings = new VmMonitorSettings("localhost", port, log.getPath(), 100, 0, 0);
			VmMonitor monitor = null;
			// Construction throws UnsupportedOperationException until the child's JMX is
			// reachable. It is retried every 100 ms and gives up after attempt 100.
			for (int i = 0; monitor == null; i++) {
				try {
					monitor = new VmMonitor(settings);
				} catch (UnsupportedOperationException e) {
					if (i == 100)
						throw e;
					Thread.sleep(100);
				}
			}
			// Waits so that some polls run before the statistics are read.
			Thread.sleep(500);
			VmMonitorStatisticBean statistic = monitor.getStatistic();
			monitor.close();

			assertEquals("localhost:" + port, statistic.getName());
			assertTrue(statistic.getCurMem() > 0);
			// The maximum memory must be a fractional value, not a whole number.
			assertNotEquals(Math.floor(statistic.getMaxMem()), statistic.getMaxMem());
			List<String> lines = Files.readAllLines(log.toPath());
			assertEquals("timestamp;mem [MB];cpu usage", lines.get(0));
			// Each log line is a timestamp, then memory and CPU usage with two decimals each,
			// separated by semicolons.
			assertTrue(lines.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d;\\d+\\.\\d\\d;\\d+\\.\\d\\d"), lines.get(1));

			// the connection drops during a garbage collection call, but the poll timer keeps running
			Set<Thread> threads = Thread.getAllStackTraces().keySet();
			VmMonitor gcMonitor = new VmMonitor(new VmMonitorSettings("localhost", port, null, 600000, 50, 0));
			Thread timer = Thread.getAllStackTraces().keySet().stream().filter(t -> !threads.contains(t) && t.getName().startsWith("Timer")).findFirst().get();
			// The child exits by halting once gc is called on it.
			jvm.waitFor();
			Thread.sleep(300);
			// The poll timer must outlive the dropped connection.
			assertTrue(timer.isAlive());
			try {
				gcMonitor.close();
			} catch (Exception e) {
				// closing the dropped connection fails, or the failed calls are reported
			}
		} finally {
			// Closing the child's input ends its blocking read. destroy and waitFor then make sure
			// it is gone even if a step above failed.
			jvm.getOutputStream().close();
			jvm.destroy();
			jvm.waitFor();
		}
	}
}
