package io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The list of attributes each object of interest must have, loaded from the
 * required attributes file: one "attribute path[delimiter]data type" entry a
 * line, the data type optional.
 **/
public final class RequiredAttributes {

	/**
	 * One required attribute.
	 * 
	 * @param path
	 *            the attribute path as written in the file
	 * @param fields
	 *            the path split into its nested field names
	 * @param dataType
	 *            the expected data type, or null when none is given
	 */
	public record Attribute(String path, String[] fields, String dataType) {
	}

	// --------------------------------------------------------------------
	// Variables
	// --------------------------------------------------------------------
	private static List<Attribute> attributes = new ArrayList<>();

	// Avoid having this class instantiated.
	private RequiredAttributes() {
	}

	/**
	 * Load the required attribute entries, replacing any earlier list.
	 * 
	 * @param fname
	 *            the required attributes file
	 * @param delim
	 *            the delimiter between the attribute path and its data type
	 * @param pathSeparator
	 *            the separator between nested field names in a path
	 * @throws IOException
	 */
	public static void loadAttributeList(String fname, String delim, String pathSeparator) throws IOException {
		List<Attribute> list = new ArrayList<>();

		// The lines are read as UTF-8. A read error throws before the current list is touched.
		for (String line : Files.readAllLines(Paths.get(fname))) {
			if (line.isBlank()) {
				continue;
			}
			// The delimiter is quoted so that "|" or "." is taken literally. A limit of 2 keeps
			// any later delimiter in the data type. For example, "dims/weight , number" gives
			// "dims/weight" and "number".
			String[] entry = line.split(Pattern.quote(delim), 2);
			String path = entry[0].trim();
			String dataType = (entry.length > 1 && !entry[1].isBlank()) ? entry[1].trim() : null;

			// For example, "dims/weight" with "/" gives the fields ["dims", "weight"].
			list.add(new Attribute(path, path.split(Pattern.quote(pathSeparator)), dataType));
		}
		// The list is swapped in only after the whole file is read, so a failed load keeps the
		// earlier list.
		attributes = list;
	}

	/**
	 * @return the required attributes
	 */
	public static List<Attribute> getAttributes() {
		// The list itself is returned, not a copy.
		return attributes;
	}

	/**
	 * @return true - no required attributes are loaded
	 */
	public static boolean isEmpty() {
		return attributes.isEmpty();
	}

	/**
	 * @return the number of required attributes
	 */
	public static int size() {
		return attributes.size();
	}
}
