package io;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The report settings, and one program's report: its "Info", "Errors" and
 * "Successes".
 **/
public class JsonReport {

	// --------------------------------------------------------------------
	// Logging
	// --------------------------------------------------------------------
	private static final Logger logger = LogManager.getLogger(JsonReport.class);

	// --------------------------------------------------------------------
	// Settings
	// --------------------------------------------------------------------
	private static int reportLimit = 0; // max # of nodes to process, 0 - none
	/**
	 * Every setting here is static and shared by all reports in the process. Detail level 0 makes
	 * addError store the node name with a null value.
	 */
	private static int reportDetailLevel = 1; // 0 - error node names only
	private static boolean ignoreDataTypes = true;
	private static boolean ignoreSuccesses = true;
	/**
	 * This is separate from CompareAttributes' own flag. Setting one does not set the other.
	 */
	private static boolean attributeDetailLevel = true;

	// --------------------------------------------------------------------
	// Variables
	// --------------------------------------------------------------------
	protected static final ObjectMapper mapper = new ObjectMapper();
	protected final String feature;
	protected final String userstory;
	/**
	 * The root values outlive initReport. Only the program node is replaced for each program.
	 */
	private final ObjectNode rootNode = mapper.createObjectNode(); // values for
																   // the report
																   // root
	private ObjectNode programNode = mapper.createObjectNode();

	/**
	 * @param feature
	 *            the feature written into the report
	 * @param userstory
	 *            the user story written into the report
	 */
	public JsonReport(String feature, String userstory) {
		this.feature = feature;
		this.userstory = userstory;
	}

	/** @return the max # of nodes to process, 0 - no limit */
	public static int getReportLimit() {
		return reportLimit;
	}

	/** @param limit the max # of nodes to process, 0 - no limit */
	public static void setReportLimit(int limit) {
		reportLimit = limit;
	}

	/** @return the report detail level, 0 - error node names only */
	public static int getReportDetailLevel() {
		return reportDetailLevel;
	}

	/** @param level the report detail level, 0 - error node names only */
	public static void setReportDetailLevel(int level) {
		reportDetailLevel = level;
	}

	/** @return true - data type errors are ignored */
	public static boolean getIgnoreDataTypes() {
		return ignoreDataTypes;
	}

	/** @param ignore true - ignore data type errors */
	public static void setIgnoreDataTypes(boolean ignore) {
		ignoreDataTypes = ignore;
	}

	/** @return true - successes are not reported */
	public static boolean getIgnoreSuccesses() {
		return ignoreSuccesses;
	}

	/** @param ignore true - do not report successes */
	public static void setIgnoreSuccesses(boolean ignore) {
		ignoreSuccesses = ignore;
	}

	/** @return true - the attributes with issues are shown, not only counts */
	public static boolean isAttributeDetailLevel() {
		return attributeDetailLevel;
	}

	/** @param showAttributes true - show the attributes with issues */
	public static void setAttributeDetailLevel(boolean showAttributes) {
		attributeDetailLevel = showAttributes;
	}

	/**
	 * Start an empty report for the next program.
	 */
	public void initReport() {
		// A new node is made instead of clearing the old one. A node returned earlier by
		// getProgramNode keeps its content.
		programNode = mapper.createObjectNode();
	}

	/** Add an entry to the program's "Info". */
	public void addInfo(String key, String value) {
		// "Info" is created on first use and reused after that. Adding the same key again replaces
		// its value.
		programNode.withObjectProperty("Info").put(key, value);
	}

	/** Add an entry to the program's "Info". */
	public void addInfo(String key, int value) {
		programNode.withObjectProperty("Info").put(key, value);
	}

	/** Add an entry to the program's "Info". */
	public void addInfo(String key, boolean value) {
		programNode.withObjectProperty("Info").put(key, value);
	}

	/** Add an entry to the program's "Info". */
	public void addInfo(String key, double value) {
		programNode.withObjectProperty("Info").put(key, value);
	}

	/** Add an entry to the program's "Info". */
	public void addInfo(String key, JsonNode value) {
		programNode.withObjectProperty("Info").set(key, value);
	}

	/**
	 * Add a node with its differences to the program's "Errors"; with report
	 * detail level 0 the node name only.
	 * 
	 * @param nodeName
	 *            the name of the node
	 * @param diff
	 *            the node's differences
	 */
	public void addError(String nodeName, JsonNode diff) {
		// Jackson stores a null value as a JSON null, giving e.g. {"B":null}. Adding the same node
		// name again replaces the earlier entry.
		programNode.withObjectProperty("Errors").set(nodeName, (reportDetailLevel == 0) ? null : diff);
	}

	/**
	 * Add an error with its text to the program's "Errors".
	 * 
	 * @param label
	 *            the error
	 * @param text
	 *            what the error is about
	 */
	public void addError(String label, String text) {
		addError(label, mapper.getNodeFactory().textNode(text));
	}

	/**
	 * Add a node name to the program's "Successes".
	 * 
	 * @param nodeName
	 *            the name of the node
	 */
	public void addSuccess(String nodeName) {
		// "Successes" is an array, so a name added twice appears twice, in order.
		programNode.withArrayProperty("Successes").add(nodeName);
	}

	/**
	 * Add a value to the report's root.
	 * 
	 * @param key
	 *            the name of the value
	 * @param value
	 *            the value
	 */
	public void addRootNodeInfo(String key, String value) {
		rootNode.put(key, value);
	}

	/**
	 * @return the current program's report
	 */
	public ObjectNode getProgramNode() {
		// This is the live node. Later adds show in it until initReport replaces it.
		return programNode;
	}

	/**
	 * Write the feature, user story, root values and the current program's
	 * report to a file.
	 * 
	 * @param reportfile
	 *            the report output file
	 */
	public void createReport(String reportfile) {
		ObjectNode report = mapper.createObjectNode();
		report.put("Feature", feature);
		report.put("UserStory", userstory);
		// Root values come after "Feature" and "UserStory", and program keys come last. A later
		// key with the same name replaces the earlier one.
		report.setAll(rootNode);
		report.setAll(programNode);

		try {
			// A write failure is only logged, so the caller cannot tell that no file was made.
			mapper.writerWithDefaultPrettyPrinter().writeValue(new File(reportfile), report);
			logger.info("Report created: " + reportfile);
		} catch (IOException e) {
			logger.error("Unable to create the report: " + reportfile, e);
		}
	}
}
