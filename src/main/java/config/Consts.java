package config;

/**
 * The configuration keys used to run the processes.
 **/
public final class Consts {
	/**
	 * Each value is a key looked up in the properties file, not the setting itself. Renaming a
	 * value breaks every properties file that uses the old key.
	 */
	public static final String REPORT_FILE = "reportfile"; // the report output
															// file
	public static final String REQ_ATTR_FILE = "requiredattributes";
														   // the required
														   // attributes
														   // file
	public static final String REQ_ATTR_DELIM = "raDelim";
														   // the delimiter for
														   // an entry in the
														   // attribute file
	public static final String REPORT_LIMIT = "reportLimit";
														   // limit for the
														   // number of errors
														   // in a report
	public static final String REPORT_DETAIL_LEVEL = "reportDetailLevel";// limit
																		 // attribute
																		 // entries
																		 // displayed
																		 // for
																		 // each
																		 // error
	public static final String IGNORE_DATA_TYPES = "ignoreDataTypes";
														   // ignore datatype
														   // errors?
	public static final String IGNORE_SUCCESSES = "ignoreSuccesses";
														   // ignore success
														   // logs?
	public static final String REPORT_ATTR_DETAILS = "reportAttrDetails";
														   // report details on
														   // specific
														   // attributes?
	public static final String PROG_LIST_FILE = "programlist"; // for multiple
															   // program
															   // operations,
															   // the
															   // list of files
															   // to process
	public static final String BOM_CONTAINER_NAME = "containername";
														   // the container
														   // name that
														   // contains the bom
														   // structure data
	public static final String LBL_TOTAL_RUNTIME = "Total Runtime";

	// Avoid having this class instantiated.
	private Consts() {
		// Thrown so that even a reflective call to this private constructor fails, keeping the
		// class a holder of constants only.
		throw new AssertionError("No instances for you!");
	}
}
