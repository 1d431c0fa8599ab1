package at.allaza.util.vmmonitor;

import java.io.Serializable;

/**
 * Settings for keep a watch on a JavaVM.
 */
public class VmMonitorSettings implements Serializable {

    private String host; //connection host, e.g. "localhost"

	/**
	 * Used in the JMX service URL as the RMI registry port; the remote JVM must expose JMX on it.
	 */
	private int port = 5555; //JVM jmx port, default is 5555

	/**
	 * The file is overwritten, not appended, each time a monitor starts.
	 */
	private String logFilename = null; //log filename if you want to log data, e.g. "vmMonitor.log", null -> no log is written to file

	/**
	 * Passed to Timer.schedule as the period, so it must be above zero or scheduling throws.
	 */
	private long updateInterval = 1000; //monitor update interval (collect data), in ms

	private long gcInterval = 0; //interval for triggering the garbage collector of the remote VM (<=0 means no trigger), in ms

	private long consoleLogInterval = 0; //print monitor values to console (<=0 means no print), in ms

    /**
     * Field defaults apply only to the field initializers; this constructor overwrites every
     * field, so port 5555 and 1000 ms are not used unless passed in.
     */
    public VmMonitorSettings(String host, int port, String logFilename, long updateInterval, long gcInterval, long consoleLogInterval) {
        this.host = host;
        this.port = port;
        this.logFilename = logFilename;
        this.updateInterval = updateInterval;
        this.gcInterval = gcInterval;
        this.consoleLogInterval = consoleLogInterval;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getLogFilename() {
        return logFilename;
    }

    public void setLogFilename(String logFilename) {
        this.logFilename = logFilename;
    }

    public long getUpdateInterval() {
        return updateInterval;
    }

    public void setUpdateInterval(long updateInterval) {
        this.updateInterval = updateInterval;
    }

    public long getGcInterval() {
        return gcInterval;
    }

    public void setGcInterval(long gcInterval) {
        this.gcInterval = gcInterval;
    }

    public long getConsoleLogInterval() {
        return consoleLogInterval;
    }

    public void setConsoleLogInterval(long consoleLogInterval) {
        this.consoleLogInterval = consoleLogInterval;
    }

    @Override
    public String toString() {
        return "VmMonitorSettings{" +
                "host='" + host + '\'' +
                ", port=" + port +
                ", logFilename='" + logFilename + '\'' +
                ", updateInterval=" + updateInterval +
                ", gcInterval=" + gcInterval +
                ", consoleLogInterval=" + consoleLogInterval +
                '}';
    }
}
