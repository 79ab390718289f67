/*
 * Builds chart data from the example's regions.csv. GetChartData keeps the rows whose second
 * column equals the requested year, or the year in the file's last row when none is given, and
 * makes one chart per matching row. GetChartType and GetOnClick answer from the request alone.
 */
package example;

import com.velvalor.qlmap.model.Chart;
import com.velvalor.qlmap.service.ChartData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Population and GDP of each region in the request's year (default: the last year of the data);
 * type=pie asks for pie charts.
 */
public class RegionChartData implements ChartData {

	public List<Chart> GetChartData(HttpServletRequest request, String mapId) {
		List<String[]> rows = ExampleData.rows("regions.csv");
		String year = ExampleData.pick(request.getParameter("year"), rows, 1);
		List<Chart> charts = new ArrayList<Chart>();
		for (String[] row : rows) {
			// Years are compared as exact text, so a year written differently from the file (say
			// with spaces) matches no row and the list comes back empty.
			if (row[1].equals(year)) {
				Chart chart = new Chart();
				chart.setCD(row[0]);
				// Columns 2 and 3 are parsed in this order so the values line up with the names
				// and units below; a non-numeric cell throws NumberFormatException.
				chart.setValues(Arrays.asList(Double.valueOf(row[2]), Double.valueOf(row[3])));
				chart.setNames(Arrays.asList("人口", "GDP"));
				chart.setUnits(Arrays.asList("万人", "亿元"));
				charts.add(chart);
			}
		}
		return charts;
	}

	public int GetChartType(HttpServletRequest request, String mapId) {
		// Any other value, including a missing parameter, gives a bar chart.
		return "pie".equals(request.getParameter("type")) ? CT_PIE : CT_BAR;
	}

	public String GetOnClick(HttpServletRequest request, String mapId) {
		return "showRegion";
	}
}
