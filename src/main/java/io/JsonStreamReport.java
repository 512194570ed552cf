package io;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A report of many programs, written to its file as one JSON object while the
 * programs are processed.
 **/
public class JsonStreamReport extends JsonReport {

	// --------------------------------------------------------------------
	// Logging
	// --------------------------------------------------------------------
	private static final Logger logger = LogManager.getLogger(JsonStreamReport.class);

	// --------------------------------------------------------------------
	// Variables
	// --------------------------------------------------------------------
	private JsonGenerator generator = null; // null when no stream is open
	/**
	 * Set this before the one-argument streamObjToReport, which writes under it.
	 */
	private String programName = null;

	/**
	 * @param feature
	 *            the feature written into the report
	 * @param userstory
	 *            the user story written into the report
	 */
	public JsonStreamReport(String feature, String userstory) {
		super(feature, userstory);
	}

	/**
	 * Open the report file and start its JSON object. For a directory the file
	 * is created in it as multiprograms_[user story #]_results.json.
	 * 
	 * @param reportfile
	 *            the report file or directory
	 * @throws IOException
	 */
	public void openReportStream(String reportfile) throws IOException {
		File file = new File(reportfile);
		if (file.isDirectory()) {
			// The name uses the user story's first space-separated word. For example, "US1 story"
			// gives multiprograms_US1_results.json.
			file = new File(file, "multiprograms_" + userstory.split(" ")[0] + "_results.json");
		}
		logger.info("Writing the report: " + file);

		// An existing file is overwritten. A missing parent directory makes this throw.
		generator = mapper.getFactory().createGenerator(file, JsonEncoding.UTF8).useDefaultPrettyPrinter();
		// The object must be started before any field is written. closeReportStream ends it.
		generator.writeStartObject();
	}

	/**
	 * Write a text field to the report.
	 * 
	 * @param name
	 *            the field name
	 * @param value
	 *            the field value
	 */
	public void addObjectInfoToStream(String name, String value) {
		try {
			// Call this only between openReportStream and closeReportStream. Unlike
			// streamObjToReport, a write error here is logged, not thrown.
			generator.writeStringField(name, value);
		} catch (IOException e) {
			logger.error(e);
		}
	}

	/**
	 * @param programName
	 *            the name the next streamed program node is written under
	 */
	public void setProgramName(String programName) {
		this.programName = programName;
	}

	/**
	 * Write a program node to the report under the last program name set.
	 * 
	 * @param node
	 *            the program node
	 * @throws IOException
	 */
	public void streamObjToReport(ObjectNode node) throws IOException {
		streamObjToReport(programName, node);
	}

	/**
	 * Write a node to the report.
	 * 
	 * @param name
	 *            the field name
	 * @param node
	 *            the node
	 * @throws IOException
	 */
	public void streamObjToReport(String name, ObjectNode node) throws IOException {
		generator.writeFieldName(name);
		// The node is serialised now, so later changes to it do not reach the file. The field name
		// and its value must stay paired.
		mapper.writeTree(generator, node);
	}

	/**
	 * End the report's JSON object and close the file, if one is open.
	 */
	public void closeReportStream() {
		// Closing twice, or without opening, does nothing.
		if (generator == null) {
			return;
		}
		try {
			generator.writeEndObject();
			generator.close();
		} catch (IOException e) {
			logger.error(e);
		}
		// This is cleared even when ending the object failed, so a second close does not try
		// again.
		generator = null;
	}
}
