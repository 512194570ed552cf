package util;

/**
 * Reports the memory use of the Java virtual machine.
 **/
public class SystemMemory {

	private static final long MB = 1024 * 1024;

	/**
	 * Get the current memory statistics.
	 * 
	 * @return the used, free, total and max memory in MB
	 */
	public String getCurrentStats() {
		Runtime rt = Runtime.getRuntime();

		// Used is total minus free. Integer division truncates, so less than 1 MB shows 0.
		return "Memory(MB) - Used: " + (rt.totalMemory() - rt.freeMemory()) / MB + ", Free: " + rt.freeMemory() / MB
				+ ", Total: " + rt.totalMemory() / MB + ", Max: " + rt.maxMemory() / MB;
	}
}
