package util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Common process, file and formatting functions.
 **/
public final class Utilities {

	// --------------------------------------------------------------------
	// Logging
	// --------------------------------------------------------------------
	private static final Logger logger = LogManager.getLogger(Utilities.class);

	// Avoid having this class instantiated.
	private Utilities() {
	}

	/**
	 * Log the message as an error and end the process.
	 * 
	 * @param code
	 *            the exit code
	 * @param msg
	 *            the reason
	 */
	public static void terminateProcess(int code, String msg) {
		logger.error(msg);
		// The message is logged first because System.exit does not return. Nothing after this call
		// runs in the caller.
		System.exit(code);
	}

	/**
	 * Check that a file exists and can be read.
	 * 
	 * @param fname
	 *            the file to check
	 * @param terminate
	 *            true - end the process with code 9 when it cannot be read
	 * @return true - the file can be read
	 */
	public static boolean checkForFile(String fname, boolean terminate) {
		File file = new File(fname);
		// A directory counts as not found.
		boolean found = file.isFile() && file.canRead();

		if (!found && terminate) {
			terminateProcess(9, "The file does not exist or cannot be read: " + fname);
		}
		return found;
	}

	/**
	 * Get the list of files named one a line in a list file, or the files in a
	 * directory, sorted.
	 * 
	 * @param fname
	 *            the list file or directory
	 * @return the file names
	 * @throws IOException
	 */
	public static List<String> getListFromFile(String fname) throws IOException {
		Path path = Paths.get(fname);

		if (Files.isDirectory(path)) {
			try (Stream<Path> files = Files.list(path)) {
				// Only regular files are taken, sorted by their full path string, so "P10" comes
				// before "P2".
				return files.filter(Files::isRegularFile).map(Path::toString).sorted().collect(Collectors.toList());
			}
		}

		// A path that is not a directory must be a readable file, or the process ends with code 9.
		checkForFile(fname, true);
		// Names are trimmed and blank lines dropped, so padded or empty lines do no harm.
		return Files.readAllLines(path).stream().map(String::trim).filter(line -> !line.isEmpty())
				.collect(Collectors.toList());
	}

	/**
	 * Format a runtime as hours, minutes, seconds and milliseconds.
	 * 
	 * @param millis
	 *            the runtime in milliseconds
	 * @return the runtime, e.g. 00:01:05.250
	 */
	public static String formatRuntime(long millis) {
		// Hours do not wrap at 24. For example, 65250 gives 00:01:05.250 and 90000000 gives
		// 25:00:00.000.
		return String.format("%02d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60,
				millis % 1000);
	}
}
