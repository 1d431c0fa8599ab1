/*
 * Carries one immutable snapshot of a monitored VM's memory and CPU figures, each as minimum,
 * maximum, current and average, together with a name.
 */
package at.allaza.util.vmmonitor;

import java.io.Serializable;

/**
 * The statistic of a {@link VmMonitor}: memory in MB and CPU usage in percent.
 */
public class VmMonitorStatisticBean implements Serializable {

	private static final long serialVersionUID = -1906270870232716465L;

	private final String name;
	private final double minMem;
	private final double maxMem;
	private final double curMem;
	private final double avgMem;
	private final double minCpu;
	private final double maxCpu;
	private final double curCpu;
	private final double avgCpu;

	/**
	 * Every figure is a double in the same min, max, cur, avg order, memory first and then CPU.
	 * Swapped arguments compile without error, so call sites must keep this order.
	 */
	public VmMonitorStatisticBean(String name, double minMem, double maxMem, double curMem, double avgMem,
			double minCpu, double maxCpu, double curCpu, double avgCpu) {
		this.name = name;
		this.minMem = minMem;
		this.maxMem = maxMem;
		this.curMem = curMem;
		this.avgMem = avgMem;
		this.minCpu = minCpu;
		this.maxCpu = maxCpu;
		this.curCpu = curCpu;
		this.avgCpu = avgCpu;
	}

	public String getName() {
		return name;
	}

	public double getMinMem() {
		return minMem;
	}

	public double getMaxMem() {
		return maxMem;
	}

	public double getCurMem() {
		return curMem;
	}

	public double getAvgMem() {
		return avgMem;
	}

	public double getMinCpu() {
		return minCpu;
	}

	public double getMaxCpu() {
		return maxCpu;
	}

	public double getCurCpu() {
		return curCpu;
	}

	public double getAvgCpu() {
		return avgCpu;
	}

	@Override
	public String toString() {
		// Prints the fields in constructor order, one labelled group for memory and one for CPU.
		return "VmMonitorStatisticBean{" +
				"name='" + name + '\'' +
				", mem [MB] min=" + minMem + ", max=" + maxMem + ", cur=" + curMem + ", avg=" + avgMem +
				", cpu [%] min=" + minCpu + ", max=" + maxCpu + ", cur=" + curCpu + ", avg=" + avgCpu +
				'}';
	}
}
