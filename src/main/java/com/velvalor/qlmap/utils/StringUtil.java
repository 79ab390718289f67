package com.velvalor.qlmap.utils;

public class StringUtil {
	
	/**
	 * 验证数组是否是合法的utf8字符序列
	 * 
	 * @param b
	 * @param aMaxCount 最多检查的字符数
	 * @return
	 */
	public static boolean isValidUtf8(byte[] b, int aMaxCount) {
		int lLen = b.length;
		int lCharCount = 0;
		// aMaxCount limits the number of characters checked, not bytes, because one character can
		// advance i by several bytes.
		for (int i = 0; i < lLen
				&& lCharCount < aMaxCount; ++lCharCount) // 注意这里的i可能增长的不是一，所以限定循环次数，是为了避免统计个数偏小
		{
			byte lByte = b[i++]; // 特别注意，此处执行了一次i++
			if (lByte >= 0) // >=0 的是单字节字符0xxxxxxx
				continue;
			// Bytes from -64 to -3 (0xC0..0xFD) can lead a sequence; continuation bytes
			// (-128..-65) and 0xFE or 0xFF cannot.
			if (lByte < -64 || lByte > -3) // 不可能是多字节字符的第一个字节
				return false;
			// Counts continuation bytes from the lead byte: 110xxxxx gives 1, 1110xxxx gives 2, up
			// to 1111110x giving 5.
			int lCount = lByte >= -4 ? 5 : lByte >= -8 ? 4 : lByte >= -16 ? 3
					: lByte >= -32 ? 2 : 1;
			// lCount 为首字节之后的后续字节数
			if (i + lCount > lLen)
				return false;
			for (int j = 0; j < lCount; ++j, ++i)
				if (b[i] >= -64) // -65>=b>=-128才符合规则
					return false;
		}
		return true;
	}
	
	/**
	 * 取文件所在目录（含末尾的 "/"）
	 * @param fileName c:\\20500\\20599.sdf  or c:/20500/20599
	 * @return <b>c:/20500/ </b>
	 */
	public static String ExtractPath(String fileName){
		fileName=fileName.replace("\\","/");//windows dir "/"
		int p = fileName.lastIndexOf("/");
		// With no separator p is -1, and the result is "".
		return fileName.substring(0,p+1);
	}
	
	/**
	 * 取文件名（含扩展名）
	 * @param fileName
	 * @return
	 */
	public static String ExtractFileName(String fileName){
		fileName=fileName.replace("\\","/");
		int p = fileName.lastIndexOf("/");
		return fileName.substring(p+1,fileName.length());
	}
	
	/**
	 * 取不含扩展名的文件名
	 * @param fileName
	 * @return
	 */
	public static String ExtractFileNameNoExt(String fileName){
		fileName=fileName.replace("\\","/");
		int p = fileName.lastIndexOf("/");
		String name="";
		// A name whose only slash is at index 0 keeps that slash. The extension is cut at the
		// first dot, so "a.b.c" becomes "a", while a leading-dot name stays unchanged.
		if(p>0)name = fileName.substring(p+1,fileName.length());
		else name = fileName;
		p=name.indexOf(".");
		if(p>0){
			name=name.substring(0,p);
		}
		return name;
	}
}
