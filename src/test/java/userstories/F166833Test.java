/*
 * Writes a small attribute file, two program files and a program list into a fresh temporary
 * folder before each test, runs F166833 on a properties file built from base() plus extra lines,
 * and checks the JSON report it writes. The depth setting is static, so it is reset after each
 * test. Setup errors end the process through System.exit, so those cases run in a child Java
 * process and are checked by exit code and output.
 */
package userstories;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs F166833 on input files written to a temporary folder.
 **/
class F166833Test {

	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * JUnit gives each test a new empty folder, so files rewritten by one test never reach
	 * another.
	 */
	@TempDir
	Path dir;

	@BeforeEach
	void writeInput() throws IOException {
		// With raDelim=, each line splits into path and data type; the blank line is skipped and "
		// , " around dims/weight is trimmed away.
		write("attrs.txt", "partNumber,string\nname,string\n\ndims/weight , number\n");
		// Part A meets every attribute; B has a numeric partNumber, a null name and dims without
		// weight, so it fails each check once.
		write("data/P1.json", "{\"head\":{\"parts\":1},\"parts\":{\"P1\":{"
				+ "\"A\":{\"partNumber\":\"A\",\"name\":\"n\",\"dims\":{\"weight\":1}},"
				+ "\"B\":{\"partNumber\":7,\"name\":null,\"dims\":{}}}}}");
		// A name of one space is blank text, so C counts as empty, not missing.
		write("data/P2.json", "{\"parts\":{\"P2\":{\"C\":{\"partNumber\":\"C\",\"name\":\" \",\"dims\":{\"weight\":2}}}}}");
		// The blank line and the spaces around the second path must be dropped and trimmed for
		// exactly two programs to be processed.
		write("list.txt", dir.resolve("data/P1.json") + "\n\n " + dir.resolve("data/P2.json") + " \n");
	}

	@AfterEach
	void resetDepth() {
		// setDepthToObjects is static; without this reset a test's depth would carry into later
		// tests.
		ValidateRequiredAttributes.setDepthToObjects(3);
	}

	private Path write(String name, String text) throws IOException {
		Path file = dir.resolve(name);
		// Creates parent folders so names such as data/P1.json can be written.
		Files.createDirectories(file.getParent());
		return Files.writeString(file, text);
	}

	private String base() {
		// java.util.Properties keeps the last value read for a key, so extra lines from run()
		// override these.
		return "userstory=US1001614\ncontainername=parts\nraDelim=,\nrequiredattributes=" + dir.resolve("attrs.txt")
				+ "\nprogramlist=" + dir.resolve("list.txt") + "\nreportfile=" + dir.resolve("report.json") + "\n";
	}

	/** Run the tool with the base properties and the extra lines, and read its report. */
	private JsonNode run(String... extra) throws IOException {
		// Runs in this JVM, so only setups that do not end the process belong here.
		F166833.main(new String[] { write("run.properties", base() + String.join("\n", extra)).toString() });
		return mapper.readTree(dir.resolve("report.json").toFile());
	}

	@Test
	void validatesProgramsIntoReport() throws IOException {
		JsonNode report = run();

		assertEquals("2", report.get("Number of Programs Processed").asText());
		assertEquals(2, report.at("/P1/Info/Program Part Count").asInt());
		// Keys follow the attribute file order: name is checked before dims/weight, so "empty"
		// comes before "missing". partNumber 7 is not reported because data types are ignored by
		// default.
		assertEquals("{\"B\":{\"empty\":[\"name\"],\"missing\":[\"dims/weight\"]}}", report.at("/P1/Errors").toString());
		assertEquals("{\"dims/weight\":1}",
				report.at("/P1/Info/Required Attributes Mismatches: Entries only in the Attribute File (missing)").toString());
		assertEquals("{\"C\":{\"empty\":[\"name\"]}}", report.at("/P2/Errors").toString());

		// Without a report file the report is made in the current directory.
		F166833.main(new String[] { write("run.properties", base().replace("reportfile=", "report=")).toString() });
		// The name uses the user story's first space-separated word, which in this run ends with a
		// colon.
		File file = new File("multiprograms_US1001614:_results.json");
		try {
			assertEquals(report.at("/P2/Errors"), mapper.readTree(file).at("/P2/Errors"));
		} finally {
			file.delete();
		}
	}

	@Test
	void settingsShapeTheReport() throws IOException {
		// With a limit of 1 only part A is read, so it is the one success and no "Errors" object
		// is created.
		JsonNode p1 = run("reportLimit=1", "ignoreSuccesses=false").get("P1");
		assertEquals(1, p1.at("/Info/Program Part Count").asInt());
		assertEquals("[\"A\"]", p1.get("Successes").toString());
		assertNull(p1.get("Errors"));

		// At detail level 0 the node name is kept with a null value.
		assertEquals("{\"B\":null}", run("reportDetailLevel=0").at("/P1/Errors").toString());

		// A directory as program list is read as its sorted files; counts replace paths, so B has
		// one error of each kind.
		p1 = run("ignoreDataTypes=false", "reportAttrDetails=false", "programlist=" + dir.resolve("data")).get("P1");
		// datatype comes first because partNumber, the first attribute, is the first one B fails.
		assertEquals("{\"B\":{\"datatype\":1,\"empty\":1,\"missing\":1}}", p1.get("Errors").toString());
	}

	@Test
	void badInputIsReportedOrLogged() throws IOException {
		write("data/P1.json", "not json");
		JsonNode report = run("containername=other");
		assertEquals(0, report.at("/P1/Info/Program Usage Count").asInt());
		// P2 parses but has no "other" container; the error's value is the container name.
		assertEquals("other", report.at("/P2/Errors/Data Container NOT found").asText());

		// Deleting the earlier report lets the next check tell whether this run writes one.
		Files.delete(dir.resolve("report.json"));
		F166833.main(new String[] { write("run.properties", base() + "userstory=US0").toString() });
		assertFalse(Files.exists(dir.resolve("report.json")));
	}

	@Test
	void badSetupEndsWithCode9() throws Exception {
		String[][] cases = { { "none.properties", "none.properties" },
				{ base().replace("containername=parts", ""), "containername" },
				{ base().replace("programlist=", "list="), "programlist" },
				{ base() + "reportfile=" + dir.resolve("none/report.json"), "none/report.json" },
				{ base() + "requiredattributes=none.txt", "none.txt" },
				{ base() + "programlist=none.txt", "none.txt" } };

		for (String[] c : cases) {
			// Text with a line break is written as a properties file; other entries are paths that
			// do not exist.
			String props = c[0].contains("\n") ? write("bad.properties", c[0]).toString() : c[0];
			// Same Java and class path as this test, so System.exit(9) ends only the child.
			Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
					"-cp", System.getProperty("java.class.path"), F166833.class.getName(), props)
					.redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes());

			assertEquals(9, process.waitFor(), output);
			assertTrue(output.contains(c[1]), output);
			assertFalse(Files.exists(dir.resolve("report.json")), output);
		}
	}

	@Test
	void createReportNamesFileAfterProgram() throws IOException {
		run();
		ValidateRequiredAttributes validate = new ValidateRequiredAttributes(dir.resolve("attrs.txt").toString(), "F",
				"US1 story");
		validate.validateProgramData(dir.resolve("report.json").toString(), List.of(dir.resolve("data/P2.json").toString()),
				"v");
		// The report is expected in the working directory, named from the program and the user
		// story's first word.
		validate.createReport(null);

		File file = new File("P2_US1_results.json");
		try {
			JsonNode report = mapper.readTree(file);
			assertEquals("US1 story", report.get("UserStory").asText());
			assertEquals("[\"name\"]", report.at("/Errors/C/empty").toString());
		} finally {
			file.delete();
		}
	}

	@Test
	void createMultiReportWritesGatheredNodes() throws IOException {
		run();
		ValidateRequiredAttributes validate = new ValidateRequiredAttributes(dir.resolve("attrs.txt").toString(), "F",
				"US1 story");
		Map<String, ObjectNode> nodes = new LinkedHashMap<>();
		for (String prog : List.of("P1", "P2")) {
			validate.validateProgramData(dir.resolve("report.json").toString(),
					List.of(dir.resolve("data/" + prog + ".json").toString()), "v");
			// Each validation starts a new program node, so it is taken right after each run.
			nodes.put(prog, validate.getProgramReportNode());
		}
		validate.createMultiReport(dir.toString(), nodes, "00:00:01.000");

		JsonNode report = mapper.readTree(dir.resolve("multiprograms_US1_results.json").toFile());
		assertEquals("00:00:01.000", report.get("Total Runtime").asText());
		assertEquals(2, report.at("/P1/Info/Program Part Count").asInt());
		assertEquals(1, report.at("/P2/Info/Program Part Count").asInt());
	}

	@Test
	void depthToObjectsReadsObjectsUnderContainer() throws IOException {
		write("data/P1.json", "{\"parts\":{\"A\":{\"partNumber\":\"A\",\"name\":\"n\",\"dims\":{\"weight\":1}},\"B\":{}}}");
		ValidateRequiredAttributes.setDepthToObjects(2);

		JsonNode p1 = run().get("P1");
		assertEquals(2, p1.at("/Info/Program Part Count").asInt());
		// B is empty, so all three attributes are missing, in attribute file order.
		assertEquals("[\"partNumber\",\"name\",\"dims/weight\"]", p1.at("/Errors/B/missing").toString());
	}
}
