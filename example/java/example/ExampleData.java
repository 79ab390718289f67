package example;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The example deployment's data: the text files beside its classes, and a folder for what it makes.
 */
class ExampleData {

	/** The rows of a CSV file of the example, without its # comment lines. */
	static List<String[]> rows(String name) {
		// Lines starting with # and blank lines are skipped, so a row's position in the list is
		// not its line number in the file.
		List<String[]> rows = new ArrayList<String[]>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				ExampleData.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.startsWith("#") && !line.trim().equals("")) {
					// The limit -1 keeps trailing empty fields, so "a,b," gives three columns and
					// column indexes stay fixed.
					rows.add(line.split(",", -1));
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("读取示例数据失败:" + name, e);
		}
		return rows;
	}

	/** The value of a request parameter, or the last value of the column when none is given. */
	static String pick(String requested, List<String[]> rows, int column) {
		if (requested != null && !requested.equals("")) {
			return requested;
		}
		// The last row of the file sets the default, so the file's order matters. An empty file
		// throws IndexOutOfBoundsException.
		return rows.get(rows.size() - 1)[column];
	}

	/** The folder for the files the example makes. */
	static File outputDir(String name) {
		File dir = new File(System.getProperty("java.io.tmpdir"), "qlmap-example/" + name);
		dir.mkdirs();
		return dir;
	}
}
