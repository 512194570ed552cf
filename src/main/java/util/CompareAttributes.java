package util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.RequiredAttributes;

/**
 * Compare a node with the required attributes: each one must be present, not
 * empty and, unless data types are ignored, of its data type.
 **/
public class CompareAttributes {

	// --------------------------------------------------------------------
	// Variables
	// --------------------------------------------------------------------
	private static final String[] ERROR_NAMES = { "datatype", "missing", "empty" };
	/**
	 * These indexes select both ERROR_NAMES and errorIndex, so all three must stay aligned.
	 */
	private static final int DATATYPE = 0;
	public static final int MISSING = 1;
	public static final int EMPTY = 2;
	/**
	 * This is static and shared by every instance. It is separate from JsonReport's flag.
	 */
	private static boolean attributeDetailLevel = true; // report the attribute
														// paths, or counts only
	// for each error kind: each attribute path with its number of nodes
	private final ObjectNode[] errorIndex = { JsonNodeFactory.instance.objectNode(),
			JsonNodeFactory.instance.objectNode(), JsonNodeFactory.instance.objectNode() };

	/**
	 * Set whether the differences name the attributes or count them only.
	 * 
	 * @param showAttributes
	 *            true - name the attributes with errors
	 */
	public static void setAttributeDetailLevel(boolean showAttributes) {
		attributeDetailLevel = showAttributes;
	}

	/**
	 * Compare the node with every required attribute.
	 * 
	 * @param node
	 *            the node to compare
	 * @param ignoreDataTypes
	 *            true - do not check the data types
	 * @return the differences found by error kind; empty when none
	 */
	public ObjectNode compare(JsonNode node, boolean ignoreDataTypes) {
		ObjectNode diff = JsonNodeFactory.instance.objectNode();

		for (RequiredAttributes.Attribute attribute : RequiredAttributes.getAttributes()) {
			// path() gives a missing node for an absent field, and keeps doing so on a missing
			// node or a non-object. An absent level anywhere gives MISSING.
			JsonNode value = node;
			for (String field : attribute.fields()) {
				value = value.path(field);
			}

			// Checks run in this order: missing, then empty (JSON null or blank text), then data
			// type. Each attribute gives at most one error.
			int error;
			if (value.isMissingNode()) {
				error = MISSING;
			} else if (value.isNull() || (value.isTextual() && value.asText().isBlank())) {
				error = EMPTY;
			} else if (!ignoreDataTypes && attribute.dataType() != null
					&& !attribute.dataType().equalsIgnoreCase(value.getNodeType().name())) {
				// The type is matched case-insensitively to the Jackson node type name. "string"
				// matches STRING, so a number where "string" is required lands here.
				error = DATATYPE;
			} else {
				continue;
			}

			// Counts add up over every compare call on this instance and are never reset. An
			// absent path reads as 0, so the first hit stores 1.
			errorIndex[error].put(attribute.path(), errorIndex[error].path(attribute.path()).asInt() + 1);
			if (attributeDetailLevel) {
				diff.withArrayProperty(ERROR_NAMES[error]).add(attribute.path());
			} else {
				// In count mode, three missing attributes give {"missing":3}.
				diff.put(ERROR_NAMES[error], diff.path(ERROR_NAMES[error]).asInt() + 1);
			}
		}
		return diff;
	}

	/**
	 * Get the attributes with an error kind in the nodes compared so far.
	 * 
	 * @param index
	 *            the error kind: 0 data type, 1 missing, 2 empty
	 * @return each attribute path with the number of nodes that had the error
	 */
	public ObjectNode getErrorIndex(int index) {
		// Indexes outside 0 to 2 throw.
		return errorIndex[index];
	}
}
