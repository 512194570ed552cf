package userstories;

import config.Consts;
import io.JsonReport;
import io.PropertiesManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.CompareAttributes;
import util.SystemMemory;
import util.Utilities;

/**
 * #IT - Identify records with missing attributes in JSON snapshot files
 * 
 **/
public class F166833 {

	// --------------------------------------------------------------------
	// Logging
	// --------------------------------------------------------------------
	private static final Logger logger = LogManager.getLogger(F166833.class);

	// --------------------------------------------------------------------
	// Variables
	// --------------------------------------------------------------------
	private static final String VERSION = "1.1.2"; // update when a change is
												   // made
	private String feature; // the original F-number and description
	private String userstory; // the original US-number and description

	public static String getVersion() {
		return VERSION;
	}

	/**
	 * Execute the F166833 - #IT - Identify records with missing attributes in
	 * JSON snapshot files
	 */
	public static void main(String[] args) throws IOException {
		long start = System.currentTimeMillis();

		F166833 us = new F166833();
		// args[0] must name the properties file. Running without arguments ends with
		// ArrayIndexOutOfBoundsException before anything is loaded.
		us.loadProperties(args[0]);
		// Properties must be loaded first, since executeUserStory reads the defaults that
		// loadProperties fills in.
		String userstory = us.executeUserStory();

		long end = System.currentTimeMillis();
		String rt = Utilities.formatRuntime((end - start));

		// create a log for the totals
		logger.info(userstory +" - " + Consts.LBL_TOTAL_RUNTIME + ": " + rt);

		SystemMemory memory = new SystemMemory();
		logger.info(memory.getCurrentStats());
	}

	/**
	 * Execute the user story to be performed for this feature #
	 * 
	 * @return the user story id
	 * @throws IOException
	 */
	public String executeUserStory() throws IOException {
		String us = PropertiesManager.getProperty("userstory");
		logger.info("userstory: " + us);

		if (us == null) {
			logger.error("The user story number has not been defined");
			// Returns null, so the totals log below then prints "null" as the story.
			return us;
		}

		feature = "F166833 - #IT \u2013 Identify records with missing attributes in Json snapshot files";
		// Runs before the switch so that the report limits are set even for an unknown story. It
		// relies on loadProperties having supplied defaults, since Integer.valueOf fails on a
		// missing value.
		setReportDetails();

		switch (us) {

		case "US1001614":
			userstory = "US1001614: Validate a list of attributes for a given list Programs/Part master data files";
			us1001614();
			break;

		default:
			logger.info(us + " is not a valid User Story for feature: F166833");
		}
		return us;
	}

	private void us1001614() throws IOException {
		// Get file list or directory of input file(s)
		List<String> programList = Utilities.getListFromFile(PropertiesManager.getProperty(Consts.PROG_LIST_FILE));
		logger.info("Processing (" + programList.size() + ") data files");

		// Get the container name and the required attributes file
		ValidateRequiredAttributes validate = new ValidateRequiredAttributes(
				PropertiesManager.getProperty(Consts.REQ_ATTR_FILE), feature, userstory);
		// An absent report file has been set to the current directory by loadProperties.
		validate.validateProgramData(PropertiesManager.getProperty(Consts.REPORT_FILE), programList,
				VERSION);
	}

	/**
	 * Load the properties defined in the supplied properties file.
	 *
	 * @param fname
	 */
	private void loadProperties(String fname) {
		// The report file is optional. Each remaining step either halts with code 9 or fills a
		// default.
		PropertiesManager.loadProperties(fname);

		// Validate the report file path
		if (PropertiesManager.getProperty(Consts.REPORT_FILE) != null) {

			// The reports path may be just a directory folder or a file name.
			// If not a file name then report name created on the output
			if (PropertiesManager.getProperty(Consts.REPORT_FILE) != null) {
				try {
					Path path = Paths.get(PropertiesManager.getProperty(Consts.REPORT_FILE));
					Path directory = path.getParent();
					// A bare file name has no parent, so it is rejected the same as a directory
					// that does not exist.
					if (directory == null || !new File(directory.toString()).exists()) {
						String msg = "The path to the reports file does not exist: "
								+ PropertiesManager.getProperty(Consts.REPORT_FILE);

						Utilities.terminateProcess(9, msg);
					}
				} catch (Exception e) {
					logger.error(e);

					String msg = "The path to the reports file could not be determined: "
							+ PropertiesManager.getProperty(Consts.REPORT_FILE);

					Utilities.terminateProcess(9, msg);
				}
			} else {
				String msg = "The " + Consts.REPORT_FILE + " has not been defined\n" + Consts.REPORT_FILE + " = "
						+ PropertiesManager.getProperty(Consts.REPORT_FILE);
				Utilities.terminateProcess(9, msg);
			}
		} else {
			// An absent report file is made in the current directory, named by openReportStream.
			PropertiesManager.setProperty(Consts.REPORT_FILE, ".");
		}

		// Validate the container path
		if (PropertiesManager.getProperty(Consts.BOM_CONTAINER_NAME) == null) {
			String msg = "The property key/value defining the container name is undefined: "
					+ Consts.BOM_CONTAINER_NAME;
			Utilities.terminateProcess(9, msg);
		}

		// set this property to prevent errors from default settings processing
		if (PropertiesManager.getProperty(Consts.REPORT_LIMIT) == null) {
			// A value of 0 means no limit. The validation loop only applies limits above zero.
			PropertiesManager.setProperty(Consts.REPORT_LIMIT, "0");
		}

		// set this property to prevent errors from default settings processing
		if (PropertiesManager.getProperty(Consts.REPORT_DETAIL_LEVEL) == null) {
			PropertiesManager.setProperty(Consts.REPORT_DETAIL_LEVEL, "1");
		}

		// set this property to prevent errors from default settings processing
		if (PropertiesManager.getProperty(Consts.IGNORE_DATA_TYPES) == null) {
			PropertiesManager.setProperty(Consts.IGNORE_DATA_TYPES, "true");
		}

		// set this property to prevent errors from default settings processing
		if (PropertiesManager.getProperty(Consts.IGNORE_SUCCESSES) == null) {
			PropertiesManager.setProperty(Consts.IGNORE_SUCCESSES, "true");
		}

		// set this property to prevent errors from default settings processing
		if (PropertiesManager.getProperty(Consts.REPORT_ATTR_DETAILS) == null) {
			PropertiesManager.setProperty(Consts.REPORT_ATTR_DETAILS, "true");
		}

		// Set whether to report the specific attributes?
		CompareAttributes.setAttributeDetailLevel(Boolean.valueOf(PropertiesManager.getProperty(Consts.REPORT_ATTR_DETAILS)));

		// Turned on only after the defaults are filled, so that the lookups above for absent keys
		// do not end the process.
		PropertiesManager.setTerminateOnMissingKey(true);
	}

	private void setReportDetails() {
		// Identify the limitations to the process
		JsonReport.setReportLimit(Integer.valueOf(PropertiesManager.getProperty(Consts.REPORT_LIMIT)));
		JsonReport.setReportDetailLevel(Integer.valueOf(PropertiesManager.getProperty(Consts.REPORT_DETAIL_LEVEL)));
		JsonReport.setIgnoreDataTypes(Boolean.valueOf(PropertiesManager.getProperty(Consts.IGNORE_DATA_TYPES)));
		JsonReport.setIgnoreSuccesses(Boolean.valueOf(PropertiesManager.getProperty(Consts.IGNORE_SUCCESSES)));
		JsonReport.setAttributeDetailLevel(Boolean.valueOf(PropertiesManager.getProperty(Consts.REPORT_ATTR_DETAILS)));
	}
}
