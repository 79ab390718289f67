/*
 * Shared helpers for map images and chart values. copy fetches an image from a URL into a cache
 * file, and SendStreamToBrowser later streams such a file back as PNG; both use one buffered
 * transfer loop. deepClone copies an object graph by serialising it and reading it back, and
 * getMaxValue scans chart values.
 */
package com.velvalor.qlmap.utils;

import com.velvalor.qlmap.model.Chart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommUtil {
	protected static Logger logger = LoggerFactory.getLogger(CommUtil.class);

	/**
	 * 把地图服务器的图片取到本地缓存文件
	 * @param url 图片链接
	 * @param file 缓存文件
	 * @return 成功返回true
	 */
	public static boolean copy(String url, String file) {
		try (InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(file)) {
			transfer(in, out);
			return true;
		} catch (IOException e) {
			logger.error("取图片失败:" + url, e);
			// Removes a partly written file so a failed fetch leaves no cache entry that could
			// later be sent as if complete.
			new File(file).delete();
			return false;
		}
	}

	/**
	 * 把缓存的图片文件发送到浏览器
	 */
	public static void SendStreamToBrowser(HttpServletResponse response, String file) throws IOException {
		// The type is set before the body starts, since headers can no longer change once bytes
		// are written; every file is sent as PNG, whatever it holds.
		response.setContentType("image/png");
		try (InputStream in = new FileInputStream(file)) {
			transfer(in, response.getOutputStream());
		}
		response.getOutputStream().flush();
	}

	private static void transfer(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Copies in 8 KB chunks until read returns -1. Neither stream is closed here; callers own
		// both.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	/**
	 * 通过序列化深度复制对象
	 */
	public static Object deepClone(Object obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// Every object reached must be Serializable, or writeObject throws an IOException,
			// which is wrapped below.
			oos.writeObject(obj);
			oos.close();
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			return ois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new RuntimeException("复制对象失败", e);
		}
	}

	/**
	 * 统计图数据中的最大值
	 */
	public static double getMaxValue(List<Chart> charts) {
		// Starts at negative infinity, so an empty list, or charts with empty value lists, return
		// Double.NEGATIVE_INFINITY; values 3.0 and 7.5 give 7.5.
		double max = Double.NEGATIVE_INFINITY;
		for (Chart chart : charts) {
			for (Double value : chart.getValues()) {
				if (value > max) {
					max = value;
				}
			}
		}
		return max;
	}
}
