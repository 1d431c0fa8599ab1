/*
 * Polls a remote JVM over JMX on a daemon Timer and keeps min, max, current and averaged heap use
 * and CPU percentage, readable through getStatistic(). The constructor connects, opens the
 * optional CSV log and starts the timer; close() stops everything. Each poll reads memory and
 * per-thread CPU times, turns the CPU change since the previous poll into a percentage, updates
 * the statistics and appends a log row. Exceptions from timer tasks are not thrown there but
 * handed to exceptionHandler and thrown later by close().
 */
package at.allaza.util.vmmonitor;

import at.allaza.ExceptionHandler;
import at.allaza.util.MiscTools;
import at.allaza.util.Pair;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.ThreadMXBean;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Monitor a Java Virtual Machine over JMX.
 */
public class VmMonitor {

	private final VmMonitorSettings settings;
	
	private Timer timer;

	private JMXConnector vmConnector;

	private MBeanServerConnection remoteMBeanConnector;
	private final Object jmxSyncObject = new Object();
	
	private FileWriter fileWriter;

	private double minMemUsage;

	private double maxMemUsage;

	private double currentMemUsage;

	private double avgMemUsage;

	private double minCpuUsage;

	private double maxCpuUsage;

	private double currentCpuUsage;

	private double avgCpuUsage;

	private long savePointTime;

	private Map<Long, Long> savePointCpuUsage;
	
	private ExceptionHandler exceptionHandler;
	
	/**
	 * A null settings argument is rejected with UnsupportedOperationException; otherwise the
	 * result of MiscTools.makeDeepClone is kept instead of the caller's object.
	 */
	public VmMonitor(VmMonitorSettings settings) throws IOException {
		if(settings == null) {
			throw new UnsupportedOperationException("Argument settings may not be null");
		}
		
		this.settings = MiscTools.makeDeepClone(settings);				
		initialize();
	}		

	private void initialize() throws IOException {
		exceptionHandler = new ExceptionHandler();
		
		// Clears any timer, log writer or JMX connection before all statistics are reset to zero.
		dispose();
		minMemUsage = 0;
		maxMemUsage = 0;
		currentMemUsage = 0;
		avgMemUsage = 0;
		
		minCpuUsage = 0;
		maxCpuUsage = 0;
		currentCpuUsage = 0;
		avgCpuUsage = 0;			

		if(settings.getLogFilename() != null) {
			String filename = new File(settings.getLogFilename()).getAbsolutePath();
			fileWriter = new FileWriter(filename, false);
			fileWriter.append("timestamp;mem [MB];cpu usage\n");
		}
		// JMX must be connected before the timer starts, as the poll task runs immediately with
		// delay 0. If it fails, the log file opened above is closed again.
		try {
			initJmx();
		} catch(UnsupportedOperationException e) {
			dispose();
			throw e;
		}
		initTimer();

		savePointTime = currentTimeNanos();
		savePointCpuUsage = new HashMap<Long, Long>();
	}
	

	private void initJmx() {
		String host = settings.getHost();
		int port = settings.getPort();
		String serviceURL = "service:jmx:rmi:///jndi/rmi://"+host+":"+port+"/jmxrmi";

		try {			
			JMXServiceURL jmxURL = new JMXServiceURL(serviceURL);
			
			// Both connectors are assigned under jmxSyncObject, the same lock the poll task and
			// dispose() hold.
			synchronized(jmxSyncObject) {
				vmConnector = JMXConnectorFactory.connect(jmxURL, null);
				remoteMBeanConnector = vmConnector.getMBeanServerConnection();
			}			
			
		} catch (Exception e) {
			throw new UnsupportedOperationException("Unable to connect to JMX service '"+serviceURL+"'", e);
		} 
	}


	private void initTimer() {
		// The timer thread is a daemon, so it does not keep the monitoring process alive.
		timer = new Timer(true);
		
		TimerTask pollTask = new TimerTask() {
			@Override
			public void run() {
				try {
					executePollTask();
				} catch(Exception e) {
					exceptionHandler.addError(e);
				}
			}
		};
		long intervalMS = settings.getUpdateInterval(); //default is 1000 
		// Polling starts at once and repeats every updateInterval ms with fixed delay; the GC and
		// console tasks below first run after one full interval, and only when their interval is
		// above zero.
		timer.schedule(pollTask, 0, intervalMS);
		
		if(settings.getGcInterval() > 0) {
			TimerTask gcTask = new TimerTask() {
				@Override
				public void run() {
					try {
						executeGcTask();
					} catch(Exception e) {
						exceptionHandler.addError(e);
					}
				}
			};
			long interval = settings.getGcInterval();
			timer.schedule(gcTask, interval, interval);
		}
		
		if(settings.getConsoleLogInterval() > 0) {
			TimerTask consoleTask = new TimerTask() {
				@Override
				public void run() {
					try {
						executeConsoleTask();
					} catch(IOException e) {
						exceptionHandler.addError(e);
					}
				}
			};
			long interval = settings.getConsoleLogInterval();
			timer.schedule(consoleTask, interval, interval);
		}
	}
	
	private MBeanServerConnection getBeanConnector() {
		return remoteMBeanConnector;
	}
	
	
	/**
	 * Holds jmxSyncObject for the whole poll, so dispose() cannot drop the connection midway; with
	 * no connection the poll does nothing.
	 */
	private void executePollTask() throws IOException {
		synchronized(jmxSyncObject) {
			MBeanServerConnection beanConnector = getBeanConnector();
			if(beanConnector != null) {
				MemoryMXBean memory = ManagementFactory.newPlatformMXBeanProxy(
						beanConnector, 
						ManagementFactory.MEMORY_MXBEAN_NAME, 
						MemoryMXBean.class);
				
				ThreadMXBean threadMXBean = ManagementFactory.newPlatformMXBeanProxy(
						beanConnector, 
						ManagementFactory.THREAD_MXBEAN_NAME, 
						ThreadMXBean.class);
				
				long usedMemBytes = memory.getHeapMemoryUsage().getUsed(); 
				// The unit is 10^6 bytes, not MiB.
				double usedMemMB = usedMemBytes / 1000000d;
				
				Pair<Double, String> result = getCpuUsage(threadMXBean);
				double usedCpuPercentage = result.getFirst();
				if(result.getSecond() != null) {
					writeToLog(result.getSecond() + "\n"); //write message if something went wrong with percentage
				}
				
				//update memory values [MB]
				minMemUsage = (usedMemMB < minMemUsage) || (minMemUsage == 0) ? usedMemMB : minMemUsage;
				maxMemUsage = (usedMemMB > maxMemUsage) ? usedMemMB : maxMemUsage;
				currentMemUsage = usedMemMB;
				// calcAvg gets only the old average and the new sample, so this is the midpoint of
				// the two: old 40, sample 60 gives 50.
				avgMemUsage = calcAvg(avgMemUsage, usedMemMB);
				
				//update cpu values [%]
				minCpuUsage = (usedCpuPercentage < minCpuUsage) || (minCpuUsage == 0) ? usedCpuPercentage : minCpuUsage;
				maxCpuUsage = (usedCpuPercentage > maxCpuUsage) ? usedCpuPercentage : maxCpuUsage;
				currentCpuUsage = usedCpuPercentage;
				avgCpuUsage = calcAvg(avgCpuUsage, usedCpuPercentage);
				
				updateLogFile();
			}
		}
	}

	/**
	 * Sums the rise in CPU time of every thread present in both this and the previous snapshot,
	 * skipping non-rising values, and divides by elapsed wall time. Two threads using 400 ms each
	 * over 1000 ms give 80%; the value is per core, so it can exceed 100. A time of -1 excludes a
	 * thread. The new snapshot and time always replace the saved ones, and the returned message is
	 * non-null only for a negative percentage.
	 */
	private Pair<Double,String> getCpuUsage(ThreadMXBean threadMXBean) {
		double cpuPercent = 0;
		Map<Long, Long> cpuSumTimeNanos = new HashMap<Long, Long>();
		
		if(threadMXBean.isThreadCpuTimeSupported()) {
			if(!threadMXBean.isThreadCpuTimeEnabled()) {
				// Per-thread CPU time is turned on in the remote JVM if it is supported but off.
				threadMXBean.setThreadCpuTimeEnabled(true);
			}
			
			long[] ids = threadMXBean.getAllThreadIds();
			for (long id : ids) {
				long cpuTimeNanos = threadMXBean.getThreadCpuTime(id);
				if(cpuTimeNanos > -1) {
					cpuSumTimeNanos.put(id, cpuTimeNanos);
				}
			}
		}
		
		long currentTime = currentTimeNanos();
		long timeDiff = 0;
		long cpuDiff = 0;
		Iterator<Map.Entry<Long, Long>> it = cpuSumTimeNanos.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Long, Long> next = it.next();
			long id = next.getKey();
			Long savedValue = savePointCpuUsage.get(id);
			if(savedValue != null) {
				long tempDiff = next.getValue() - savedValue;
				if(tempDiff > 0) {
					cpuDiff += tempDiff;
				}
			}			
		}
		
		if(cpuDiff > 0) {
			timeDiff = currentTime - savePointTime;
			if(timeDiff != 0) {
				cpuPercent = (double) cpuDiff / (double) timeDiff * 100.0;
			}			
		}
		
		savePointCpuUsage = cpuSumTimeNanos;
		savePointTime = currentTime;
		
		String msg = cpuPercent<0 
			? "CPU usage value is less then zero! cpuPercent=" + cpuPercent + ", timeDiff=" + timeDiff + ", cpuDiff=" + cpuDiff + ", cpu-Slices=" + cpuSumTimeNanos 
			: null;
		
		return new Pair<Double, String>(cpuPercent, msg);			
	}
	
	/**
	 * The statistic is named "host:port" and holds the values of the latest completed poll.
	 */
	public VmMonitorStatisticBean getStatistic() {
		String name = settings.getHost() + ":" + settings.getPort();
		return new VmMonitorStatisticBean(name, minMemUsage, maxMemUsage, currentMemUsage, avgMemUsage, minCpuUsage, maxCpuUsage, currentCpuUsage, avgCpuUsage);
	}
	
	/**
	 * Appends one row like "<time>;52.43;12.50", using the header columns written in initialize().
	 */
	private void updateLogFile() throws IOException {
		String timestamp = currentTimeAsString();
		String memStr = MiscTools.formatFloat(currentMemUsage, 2);
		String cpuStr = MiscTools.formatFloat(currentCpuUsage, 2);
		
		StringBuilder msg = new StringBuilder();
		msg.append(timestamp).append(";")
			.append(memStr).append(";")
			.append(cpuStr).append("\n");
		writeToLog(msg.toString());
	}

	private void writeToLog(String msg) throws IOException {
		if(fileWriter != null) { //this could happen if a call to timer event before the scheduled timer is canceled in the dispose method.
			synchronized (fileWriter) {
				if(fileWriter != null) {
					fileWriter.append(msg);
				}				
			}
		}		
	}
	
	private String currentTimeAsString() {
		return MiscTools.formatDate(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
	}
	
	private long currentTimeNanos() {		
		return System.nanoTime();
	}

	/**
	 * Returns the plain mean of its arguments, or 0 when none are given.
	 */
	private double calcAvg(double ... numbers) {
		double tempValue = 0;
		for(double next : numbers) {
			tempValue += next;
		}		
		return numbers.length == 0 ? 0 : tempValue / numbers.length;
	}

	
	/**
	 * Asks the remote JVM to run its garbage collector through the MemoryMXBean proxy.
	 */
	private void executeGcTask() throws IOException {		
		MBeanServerConnection beanConnector = getBeanConnector();
		if(beanConnector != null) {		
			MemoryMXBean memory = ManagementFactory.newPlatformMXBeanProxy(
					beanConnector, 
					ManagementFactory.MEMORY_MXBEAN_NAME, 
					MemoryMXBean.class);
			
			memory.gc(); //call garbage collector of remote jvm
		} else {
			System.err.println("remote vm jmx bean connecotor is null. Skipping garbage collector call");
		}				
	}

	/**
	 * Prints one line like "<time>] Mem [MB]: current=..., min=..., max=... | CPU [Percent]:
	 * current=..., min=..., max=..." to standard out.
	 */
	private void executeConsoleTask() throws IOException {
		StringBuilder str = new StringBuilder();
		String memStr = "Mem [MB]: current="+format(currentMemUsage)+", min="+format(minMemUsage)+", max="+format(maxMemUsage);
		String cpuStr = "CPU [Percent]: current="+format(currentCpuUsage)+", min="+format(minCpuUsage)+", max="+format(maxCpuUsage);
		
		str.append(currentTimeAsString()).append("] ");
		str.append("").append(memStr).append(" | ");
		str.append("").append(cpuStr).append("");		
		System.out.println(str.toString());				
	}

	private String format(double number) {
		return MiscTools.formatFloat(number, 2);
	}


	/**
	 * Stops monitoring first, then has exceptionHandler throw the errors gathered from timer
	 * tasks.
	 */
	public void close() throws Exception {		
		dispose();
		exceptionHandler.throwExceptionOnError();		
	}
	
	/**
	 * Cancels the timer, closes the log writer and the JMX connector, and nulls each field, so
	 * calling it twice does no harm; vmConnector is nulled even when close() fails.
	 */
	private synchronized void dispose() throws IOException {
		if(timer != null) {
			timer.cancel();
			timer = null;
		}	
		
		if(fileWriter != null) {
			synchronized (fileWriter) {
				fileWriter.close();
				fileWriter = null;
			}			
		}		
		
		synchronized (jmxSyncObject) {
			remoteMBeanConnector = null;
			if(vmConnector != null) {
				try {
					vmConnector.close();
				} finally {
					vmConnector = null;
				}				
			}
		}
	}
}
