/*
 * Finds files relative to the classes root instead of through the class path, so a relative path
 * may climb above that root.
 */
package com.velvalor.qlmap.utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class ClassLoaderUtil {

	/**
	 * 取得相对于类路径根目录的资源，"../" 可以到根目录之上
	 * @param relativePath 如 "../../mapConfig.xml"
	 * @return
	 * @throws MalformedURLException
	 */
	public static URL getExtendResource(String relativePath) throws MalformedURLException {
		try {
			URL root = ClassLoaderUtil.class.getProtectionDomain().getCodeSource().getLocation();
			// Going through File turns an existing directory into a URI that ends in a slash, so
			// "../" steps up from the root folder itself.
			return new File(root.toURI()).toURI().resolve(relativePath).toURL();
		} catch (URISyntaxException e) {
			throw new MalformedURLException(e.getMessage());
		}
	}
}
