package example;

import com.velvalor.qlmap.service.RasterFile;
import com.velvalor.qlmap.utils.RasterUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The rainfall grid (an ESRI ASCII grid of the example) converted by RasterUtil into a coloured
 * .img and its .clr colour table; scale=N multiplies the values before the conversion.
 */
public class RainRasterFile implements RasterFile {

	/**
	 * Each getter runs convert on its own. The second call finds the .img the first one made.
	 */
	public String GetRasterFilePath(HttpServletRequest request, String mapId) {
		return convert(request).getPath();
	}

	public String GetRasterColorTabFilePath(HttpServletRequest request, String mapId) {
		String img = convert(request).getPath();
		// convert always returns a name ending in ".img". For example, "rain_2_0.img" becomes
		// "rain_2_0.clr".
		return img.substring(0, img.length() - ".img".length()) + ".clr";
	}

	private File convert(HttpServletRequest request) {
		String scale = request.getParameter("scale");
		// A missing or empty scale means 1. A value that is not a number throws
		// NumberFormatException.
		double factor = scale == null || scale.equals("") ? 1 : Double.parseDouble(scale);
		File dir = ExampleData.outputDir("raster");
		// RasterUtil names the .clr after the text before the first dot of the file name
		String name = "rain_" + String.valueOf(factor).replace('.', '_');
		File img = new File(dir, name + ".img");
		// Each factor is converted only once. Later requests reuse the .img already in the folder.
		if (!img.exists()) {
			File asc = new File(dir, name + ".asc");
			scaleGrid(asc, factor);
			new RasterUtil().ConvertRaster(asc.getPath(), img.getPath());
		}
		return img;
	}

	/** Writes the example's grid with its values times factor; the six header lines stay. */
	private void scaleGrid(File dest, double factor) {
		List<String[]> rows = ExampleData.rows("rain.asc");
		try (PrintWriter out = new PrintWriter(dest, "UTF-8")) {
			for (int i = 0; i < rows.size(); i++) {
				// Grid lines hold no commas, so cell 0 is the whole line.
				String line = rows.get(i)[0];
				if (i >= 6) {
					StringBuilder cells = new StringBuilder();
					for (String cell : line.trim().split("\\s+")) {
						// The text "-9999" is kept as it is, so no-data cells stay unscaled.
						// Written as "-9999.0", it would be multiplied.
						cells.append(cell.equals("-9999") ? cell : String.valueOf(Double.parseDouble(cell) * factor)).append(' ');
					}
					line = cells.toString().trim();
				}
				out.println(line);
			}
		} catch (IOException e) {
			throw new RuntimeException("写栅格文件失败:" + dest, e);
		}
	}
}
