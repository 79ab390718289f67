/*
 * Turns the stations.csv rows for one date into icon markers. The date is the request's, or else
 * the one in the file's last row. Each matching row gives a station's code, rainfall and
 * coordinates. The legend HTML shows the same two icons and the 25 mm threshold used in
 * getMarkerInfo, so a change to one needs the same change in the other.
 */
package example;

import com.velvalor.qlmap.model.Marker;
import com.velvalor.qlmap.model.MarkerTypeEnum;
import com.velvalor.qlmap.service.MarkerInfo;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Rainfall markers of the stations on the request's date (default: the last date of the data).
 */
public class StationMarkerInfo implements MarkerInfo {

	public List<Marker> getMarkerInfo(HttpServletRequest request, String mapId) {
		List<String[]> rows = ExampleData.rows("stations.csv");
		String date = ExampleData.pick(request.getParameter("date"), rows, 1);
		List<Marker> markers = new ArrayList<Marker>();
		for (String[] row : rows) {
			if (row[1].equals(date)) {
				double rain = Double.parseDouble(row[2]);
				Marker marker = new Marker();
				marker.setCode(row[0]);
				marker.setPointX(row[3]);
				marker.setPointY(row[4]);
				marker.setMarkerType(MarkerTypeEnum.icon);
				// 25 or more gets the heavy icon, so 25.0 is heavy and 24.9 is plain.
				marker.setIcon(rain >= 25 ? "images/rain_heavy.png" : "images/rain.png");
				marker.setWidth(16);
				marker.setHeight(16);
				marker.setLabel(row[2] + "mm");
				marker.setInfo(date + " 雨量 " + row[2] + "mm");
				// The JSON holds the parsed double, so a cell of 5 becomes 5.0 here, while the
				// label and info keep the text 5.
				marker.setJsonData("{\"rain\":" + rain + "}");
				marker.setClickEvent("showStation('" + row[0] + "')");
				markers.add(marker);
			}
		}
		return markers;
	}

	public String getMarkerLegend(HttpServletRequest request, String mapId) {
		return "<table><tr><td><img src='images/rain.png'/></td><td>雨量 &lt; 25mm</td></tr>"
				+ "<tr><td><img src='images/rain_heavy.png'/></td><td>雨量 &gt;= 25mm</td></tr></table>";
	}
}
