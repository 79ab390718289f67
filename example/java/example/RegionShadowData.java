package example;

import com.velvalor.qlmap.service.ShadowData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A value per region code: the request's field (population, the default, or gdp) in its year
 * (default: the last year of the data).
 */
public class RegionShadowData implements ShadowData {

	public Map<String, Double> GetShadowData(HttpServletRequest request, String mapId) {
		List<String[]> rows = ExampleData.rows("regions.csv");
		String year = ExampleData.pick(request.getParameter("year"), rows, 1);
		// Any field other than "gdp", or none, reads column 2, population.
		int column = "gdp".equals(request.getParameter("field")) ? 3 : 2;
		Map<String, Double> values = new HashMap<String, Double>();
		for (String[] row : rows) {
			if (row[1].equals(year)) {
				// If a code appears twice in one year, its last row wins.
				values.put(row[0], Double.valueOf(row[column]));
			}
		}
		return values;
	}
}
