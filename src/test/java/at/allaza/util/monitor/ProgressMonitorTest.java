/*
 * Tests two progress monitors: one writes each step as a log line, and one publishes its state as
 * an MBean that is read back over the platform MBean server.
 */
package at.allaza.util.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import at.allaza.util.LogLines;
import org.junit.jupiter.api.Test;

class ProgressMonitorTest {

    @Test
    void consoleMonitorLogsEachStep() {
        List<String> lines = new ArrayList<String>();
        // The log lines are collected into the list so their exact text and order can be checked.
        ProgressMonitor monitor = new ConsoleProgressMonitor(LogLines.into(lines));
        monitor.beginTask("index", 4);
        monitor.subTask("docs");
        monitor.worked(3);
        monitor.done();
        // The console monitor's finish line shows the units actually worked (3/4). It does not
        // fill up to the total.
        assertEquals(List.of("Beginning task: index (0/4)", "Subtask: docs", "done (3/4)", "Finished task: index (3/4)"), lines);
    }

    @Test
    void mxBeanMonitorIsReadOverJmx() throws Exception {
        MxBeanProgressMonitor monitor = new MxBeanProgressMonitor("test", "mxBeanMonitorIsReadOverJmx");
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("Progress:type=test,name=mxBeanMonitorIsReadOverJmx");
        try {
            monitor.beginTask("index", 4);
            monitor.subTask("docs");
            monitor.worked(1);
            // 1 unit of 4 reads as 0.25.
            assertEquals(0.25f, server.getAttribute(name, "Percentage"));
            assertEquals("docs", server.getAttribute(name, "SubTask"));
            monitor.done();
            assertEquals(true, server.getAttribute(name, "Done"));
            // After done, Worked reports the full total of 4, even though only 1 unit was
            // reported.
            assertEquals(4, server.getAttribute(name, "Worked"));
        } finally {
            // The MBean is unregistered so that the name is free again for later registrations in
            // the same JVM.
            server.unregisterMBean(name);
        }
    }
}
