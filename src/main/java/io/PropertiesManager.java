package io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import util.Utilities;

/**
 * Holds the key/value settings loaded from a properties file for the whole process.
 **/
public final class PropertiesManager {

	// --------------------------------------------------------------------
	// Variables
	// --------------------------------------------------------------------
	private static Properties properties = new Properties();
	/**
	 * This is static, so the process holds one set of properties.
	 */
	private static boolean terminateOnMissingKey = false; // end the process on
														  // an absent key?

	// Avoid having this class instantiated.
	private PropertiesManager() {
	}

	/**
	 * Load the properties file, dropping the keys of any earlier load. The
	 * process ends with code 9 when the file cannot be read.
	 * 
	 * @param fname
	 *            the properties file
	 */
	public static void loadProperties(String fname) {
		// A new instance drops the keys of an earlier file. The flag is reset too, so
		// setTerminateOnMissingKey must follow each load.
		properties = new Properties();
		terminateOnMissingKey = false;

		try (InputStream in = new FileInputStream(fname)) {
			properties.load(in);
		} catch (IOException e) {
			Utilities.terminateProcess(9, "Unable to load the properties file: " + fname + " - " + e.getMessage());
		}
	}

	/**
	 * Get the value of a key. An absent key gives null, or ends the process
	 * with code 9 once setTerminateOnMissingKey(true) is set.
	 * 
	 * @param key
	 *            the property key
	 * @return the value of the key
	 */
	public static String getProperty(String key) {
		String value = properties.getProperty(key);

		// A key that is present but set to an empty string is returned as is, not treated as
		// absent.
		if (value == null && terminateOnMissingKey) {
			Utilities.terminateProcess(9, "The property key has not been defined: " + key);
		}
		return value;
	}

	/**
	 * Set the value of a key.
	 * 
	 * @param key
	 *            the property key
	 * @param value
	 *            the value to set
	 */
	public static void setProperty(String key, String value) {
		// A value set here is lost on the next loadProperties.
		properties.setProperty(key, value);
	}

	/**
	 * Set whether an absent key ends the process.
	 * 
	 * @param terminate
	 *            true - end the process with code 9 on an absent key
	 */
	public static void setTerminateOnMissingKey(boolean terminate) {
		terminateOnMissingKey = terminate;
	}
}
