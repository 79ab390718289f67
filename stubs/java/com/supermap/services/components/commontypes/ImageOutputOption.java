// Stand-in for SuperMap iServer's Java components (com.supermap.services):
// the output options of a map picture.
package com.supermap.services.components.commontypes;

public class ImageOutputOption {
	public OutputFormat format;

	public ImageOutputOption(OutputFormat format) {
		this.format = format;
	}
}
