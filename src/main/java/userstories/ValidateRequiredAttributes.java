package userstories;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MappingJsonFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import config.Consts;
import io.JsonReport;
import io.JsonStreamReport;
import io.PropertiesManager;
import io.RequiredAttributes;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import util.CompareAttributes;
import util.Utilities;

/**
 * Validate the required attributes of a Program Structure JSON input file
 **/
public class ValidateRequiredAttributes {

	// --------------------------------------------------------------------
	// Logging
	// --------------------------------------------------------------------
	private static final Logger logger = LogManager.getLogger(ValidateRequiredAttributes.class);

	// --------------------------------------------------------------------
	// Variables
	// --------------------------------------------------------------------
	private static int depthToObjects = 3; // depth in JSON to get to the
												// objects of interest
	private JsonStreamReport report;
	/**
	 * The feature and user story texts are written into every program report.
	 */
	private final String feature;
	private final String userstory;
	private String programFileName = null; // the input BOM structure JSON file
											// to process
	private String progCode = null;
	/**
	 * Reset for each program by setProgramDataFile, so the count covers one file only.
	 */
	private int errorPartCount; // the total # of Nodes containing errors
	private long runtime = 0; // runtime variable
	private CompareAttributes compareAttributes;
	private NumberFormat nf = NumberFormat.getInstance();
	private boolean ignoreDataTypes = true;

	public ValidateRequiredAttributes(String attributeFile, String feature, String userstory) {
		this.feature = feature;
		this.userstory = userstory;

		this.report = new JsonStreamReport(feature, userstory);
		nf.setMaximumFractionDigits(2);

		// Exits with code 9 when the attribute file is missing or unreadable. No instance is left
		// without a loaded list.
		setRequiredAttributes(attributeFile);
		// Read once at construction. setReportDetails must already have run.
		ignoreDataTypes = JsonReport.getIgnoreDataTypes();
	}

	/**
	 * Create the RequiredAttributesFile object and load the required attribute
	 * file entries
	 * 
	 * @param fname
	 *            the file defining the required attributes.
	 */
	private void setRequiredAttributes(String fname) {
		Utilities.checkForFile(fname, true);

		try {
			RequiredAttributes.loadAttributeList(fname, PropertiesManager.getProperty(Consts.REQ_ATTR_DELIM), "/");
		} catch (IOException e) {
			Utilities.terminateProcess(9, e.getMessage());
		}
	}

	/**
	 * Compare node to this RequiredAttributes entries
	 * 
	 * @param nodeName
	 *            the name identifying the node
	 * @param node
	 *            the node to compare against
	 * @param count
	 *            the number of nodes processed
	 * 
	 * @return true - no missing attributes; false - missing attributes found
	 */
	private boolean compareNodesAttributes(String nodeName, JsonNode node, int count) {
		ObjectNode diffNode = compareAttributes.compare(node, ignoreDataTypes);

		// Check for any node data
		// An empty object serialises as "{}". A length of 2 therefore means no differences were
		// found.
		boolean state = (diffNode.toString().length() - 2 == 0);

		if (state) {
			// Is success to be reported?
			if (!JsonReport.getIgnoreSuccesses()) {
				report.addSuccess(nodeName);
			}
		} else { // report the node
			errorPartCount++;
			report.addError(nodeName, diffNode);
		}

		// Show the progress
		if ((count % 10000) == 0) {
			System.out.println(" " + nf.format(count));
		} else if ((count % 250) == 0) {
			System.out.print(".");
		}

		return state;
	}

	/**
	 * Create a report from the accumulated program nodes
	 * 
	 * @param reportfile
	 *            the name of the file to contain the report
	 */
	public void createMultiReport(String reportfile, Map<String, ObjectNode> programNodeList, String runtime) {
		logger.info("Creating the Multi-Program Report: " + reportfile);

		if (reportfile == null) {
			// The first word of the user story names the file. For example "US1001614:
			// Validate..." gives "US1001614:".
			String usNum = userstory.split(" ")[0];
			reportfile = "multiprograms" + "_" + usNum + "_results.json";
		}

		try {
			report.openReportStream(reportfile);
		} catch (IOException e) {
			logger.error("Unable to Create the report: " + reportfile, e);
			// Closed even on a failed open, then nothing is written.
			report.closeReportStream();
			return;
		}

		// Save the runtime for all programs
		if (runtime != null) {
			report.addObjectInfoToStream(Consts.LBL_TOTAL_RUNTIME, runtime);
		}

		for (Map.Entry<String, ObjectNode> entry : programNodeList.entrySet()) {
			try {
				report.setProgramName(entry.getKey());
				report.streamObjToReport(entry.getValue());
			} catch (IOException e) {
				logger.error(e);
			}
		}

		report.closeReportStream();
	}

	/**
	 * Create a report node for this BOM structure nodes comparison
	 * 
	 * @param reportfile
	 *            the name of the file to contain the report
	 */
	public void createReport(String reportfile) {
		if (reportfile == null) {
			String usNum = userstory.split(" ")[0];
			// progCode is null until validateProgramData has run, which yields "null_..." names.
			reportfile = progCode + "_" + usNum + "_results.json";
		}

		report.createReport(reportfile);
	}

	/**
	 * Get the completed Program(s) Object node for all programs.
	 * 
	 * @return the program root document for all program elements
	 */
	public ObjectNode getProgramReportNode() {
		return report.getProgramNode();
	}

	/**
	 * Set the program data file to be certified and initialize report variables
	 * 
	 * @param progfile
	 *            the program data file to be certified.
	 */
	public void setProgramDataFile(String progfile) {
		runtime = 0;
		long start = System.currentTimeMillis();
		// Clears the per-program report before new info is added, so each program's node holds
		// only its own entries.
		report.initReport();

		// A null argument keeps the previous file name.
		if (progfile != null) {
			this.programFileName = progfile;
		}

		// initialize the # of errors for this part file
		this.errorPartCount = 0;

		report.addInfo("Date", new Date().toString());

		if (JsonReport.getReportLimit() > 0) {
			report.addInfo("Report Limit",
					"The process has been limited to a max of " + JsonReport.getReportLimit() + " issue");
		}

		// Identify any detailed report limitations
		if (JsonReport.getReportDetailLevel() == 0)
			report.addInfo("Report Detail Level", JsonReport.getReportDetailLevel());

		report.addInfo("Ignore Successes", JsonReport.getIgnoreSuccesses());
		report.addInfo("Ignore Datatype Errors", JsonReport.getIgnoreDataTypes());

		if (JsonReport.isAttributeDetailLevel()) {
			report.addInfo("Attribute Detail Level", "Show attributes with issues");
		} else {
			report.addInfo("Attribute Detail Level", "Show attrubute issue counts ONLY");
		}
		report.addInfo("Program File", progfile);

		runtime += System.currentTimeMillis() - start;
	}

	/**
	 * Process nodes of interest from the supplied program data files. Any
	 * attributes missing from the required attribute list will be flagged as an
	 * error and the part or document included in the created report.
	 * 
	 * @param rptName
	 *            the name of the report output file
	 * @param progList
	 *            the list of program data files to process
	 * @param ver
	 *            the version identifier of the tool request the data
	 * @throws IOException
	 */
	public void validateProgramData(String rptName, List<String> progList, String ver) throws IOException {
		int progCnt = progList.size();
		JsonNode node = null;
		JsonFactory factory = new MappingJsonFactory();
		String containername = PropertiesManager.getProperty(Consts.BOM_CONTAINER_NAME);
		// Any container name containing "part", in any case, is labelled "Part". All others are
		// labelled "Usage".
		String containerRefName = (containername.toLowerCase().contains("part")) ? "Part" : "Usage";

		report.openReportStream(rptName);
		report.addObjectInfoToStream("Analysis Tool Version", ver);
		report.addObjectInfoToStream("Feature", feature);
		report.addObjectInfoToStream("UserStory", userstory);
		report.addObjectInfoToStream("Number of Programs Processed", Integer.toString(progCnt));
		report.addObjectInfoToStream("Data Container Processed", containername);

		for (String prog : progList) {
			long start = System.currentTimeMillis();
			int programPartCount = 0; // the total # of object to be certified
			int depth = 0; // the depth within the object structure
			double searchTime = 0.0;
			double compareTime = 0.0;

			setProgramDataFile(prog);
			compareAttributes = new CompareAttributes();
			logger.info((progCnt--) + " - Validating the program Attributes: " + programFileName);

			// Strips only the last extension. For example "a.b.json" gives "a.b".
			progCode = (new File(programFileName)).getName().split("\\.(?=[^\\.]+$)")[0];

			// A parse or read failure is logged, and the loop goes on to the next program. The
			// totals below then reflect whatever had been read.
			try (JsonParser parser = factory.createParser(new File(programFileName));) {
				JsonToken token = parser.nextToken();
				if (token != JsonToken.START_OBJECT) {
					throw new JsonParseException(parser, "Invalid Json file - root should be object!");
				}

				boolean foundContainer = false;

				// Search for the container
				while (parser.nextToken() != null) {
					// token still holds the root START_OBJECT here, not the current token. So
					// skipChildren is called on every non-matching token, and it only skips when
					// the parser sits on a start token.
					if (!containername.equals(parser.getCurrentName())) {
						if (JsonToken.START_OBJECT.equals(token)) {
							parser.skipChildren();
						}
						continue;
					}

					foundContainer = true;
					// Advances depthToObjects tokens past the container field name to reach the
					// first object of interest. With the default of 3, the structure inside the
					// container must be exactly that deep.
					for (int i = 0; i < ValidateRequiredAttributes.depthToObjects; i++) {
						parser.nextToken();
					}

					// the terminating condition
					break;
				}

				if (!foundContainer) {
					report.addError("Data Container NOT found", containername);
					logger.error("Data Container NOT found: " + containername);
				}

				// Keep processing the nodes regardless of the token type.
				String nodeName = null;

				// readValueAsTree consumes each whole object, so depth rises to match the count
				// only on START_OBJECT. The loop stops at the first token that breaks that match,
				// such as the container's closing token, or once the limit is reached when it is
				// above 0.
				while (foundContainer && (depth == programPartCount) && (token = parser.nextToken()) != null
						&& ((JsonReport.getReportLimit() <= 0) || (programPartCount != JsonReport.getReportLimit()))) {

					long startTime = System.currentTimeMillis();

					if (JsonToken.START_OBJECT.equals(token)) {
						depth++;
						programPartCount++;
						nodeName = parser.getCurrentName();

						// Reads the full subtree and leaves the parser after its END_OBJECT.
						node = parser.readValueAsTree();
						long endTime = System.currentTimeMillis();
						searchTime += endTime - startTime;

						// Process next node - returns true when passed
						long compareStart = System.nanoTime();
						compareNodesAttributes(nodeName, node, programPartCount);
						compareTime += (System.nanoTime() - compareStart) / 1e6;

					} else if (JsonToken.END_OBJECT.equals(token)) {
						depth--;
					}

				} // end of while for nodes

				System.out.println("");
			} catch (IOException e) {
				logger.error(e);
			}

			report.addInfo("Program " + containerRefName + " Count", programPartCount);
			if (!RequiredAttributes.isEmpty()) {
				report.addInfo("Required Attributes", RequiredAttributes.size());
			}
			// compareAttributes is created fresh per program, so the mismatch indexes are per
			// program too.
			report.addInfo(containerRefName + "Id's with Attribute Errors", errorPartCount);

			try {
				report.addInfo("Required Attributes Mismatches: " + "Entries only in the Attribute File (missing)",
						compareAttributes.getErrorIndex(CompareAttributes.MISSING));
			} catch (Exception e) {
				report.addInfo("Required Attributes Mismatches: " + "Entries only in the Attribute File", e.toString());
			}

			try {
				report.addInfo("Required Attributes Mismatches: Entries with EMPTY values",
						compareAttributes.getErrorIndex(CompareAttributes.EMPTY));
			} catch (Exception e) {
				report.addInfo("Required Attributes Mismatches: Entries with EMPTY values", e.toString());
			}

			if (programPartCount > 0) {
				report.addInfo("Average " + containerRefName + " Search Time(ms)", (searchTime / programPartCount));
				report.addInfo("Average Node Compare Time(ms)", (compareTime / programPartCount));
			}

			// Adds the loop time to the setup time already recorded by setProgramDataFile.
			runtime += System.currentTimeMillis() - start;
			report.addInfo(Consts.LBL_TOTAL_RUNTIME, Utilities.formatRuntime(runtime));
			report.addRootNodeInfo(Consts.LBL_TOTAL_RUNTIME, Utilities.formatRuntime(runtime));

			// save this program's results for later
			report.streamObjToReport(progCode, report.getProgramNode());
		}

		report.closeReportStream();
	}

	/**
	 * Set the level where the objects of interest exist
	 * 
	 * @param depthToObjects
	 *            the depthToObjects to set
	 */
	public static void setDepthToObjects(int depthToObjects) {
		// Static, so a change affects every instance and every later run in the same JVM.
		ValidateRequiredAttributes.depthToObjects = depthToObjects;
	}
}
