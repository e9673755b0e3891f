package com.bixolon.util;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Utility Class
 */
public class BXLUtility {
	
	/**
	 * 지정한 시간 동안 대기한다.
	 * @param millis 대기 시간
	 */
	public static void Sleep(long millis) {
		// An interrupt ends the wait early and is swallowed here, so callers cannot tell whether
		// the full time passed.
		try { 
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			
		}
	}
	
	/**
	 * 프로퍼티 항목을 읽어와 처리함
	 * @param uri 주소
	 * @param key 속성
	 * @param defaultValue 기본값
	 * @return the properties value
	 */
	public static String getPropertiesValue(String uri, String key, String defaultValue) {
		String retVal = defaultValue;
		Properties prop = null;
		try {
			// The context class loader must be a CustomClassLoader; otherwise the cast throws and
			// defaultValue is returned. A missing key returns null, not defaultValue.
			CustomClassLoader cl = (CustomClassLoader)Thread.currentThread().getContextClassLoader();
			prop = new Properties();
			prop.load(cl.getResourceAsStream(uri));
			retVal = prop.getProperty(key);
			
			cl = null;
			return retVal;
		} catch (IOException e) {
			
		} catch (Exception e) {
			
		}
		
		// This second, identical attempt runs only when the first one threw.
		try {
			CustomClassLoader cl = (CustomClassLoader) Thread.currentThread().getContextClassLoader();
			prop = new Properties();
			prop.load(cl.getResourceAsStream(uri));
			retVal = prop.getProperty(key);
			cl = null;
		} catch (IOException e) {
			
		} catch (Exception e) {
			
		}
		return retVal;
	}
	
	
	/**
	 * 프로퍼티 항목을 파일 쓰기 처리함
	 * @param uri 주소
	 * @param key 속성
	 * @param value 값
	 */ 
	public static void writeProperties( String uri, String key, String value ) {
		Properties prop = null;
		FileOutputStream fos = null;
		try {
			prop = new Properties();
			// FileOutputStream truncates the file, so afterwards it holds only this one key.
			fos = new FileOutputStream(uri);
			prop.setProperty(key, value);
			prop.store( fos, "" );
			
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {

		} finally {
			try {
				if (fos != null) { fos.close(); }
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * 16진수 문자열을 10진수 정수값으로 변환한다.
	 * @param hexStr : 16진수 문자열
	 * @exception	: 16진수가 아닌 값이 들어 왔을때
	 * @return 변환된 정수값
	 */
	public static int hexStringToInt(String hexStr) throws ClassCastException {
		int retVal = 0;
		try {
			// "0x1F" or "0X1F" gives 31, while "31" is read as decimal and also gives 31. Null or
			// unparsable input becomes ClassCastException.
			if(hexStr.startsWith("0x") || hexStr.startsWith("0X")) { 
				retVal = Integer.parseInt(hexStr.substring(2, hexStr.length()), 16);
			} else {
				retVal = Integer.parseInt(hexStr);
			}
			return retVal;
		} catch (Exception e) {
			throw new ClassCastException();
		}
	}
	
	/**
	 * 바이트 배열의 끝에 바이트 배열을 추가한다.
	 * @param source : 원 바이트 배열
	 * @param insert : 추가할 바이트 배열
	 * @return 처리된 바이트 배열
	 */
	public static byte[] insertTail(byte[] source, byte[] insert) {
		byte[] temp = null;
		// A null insert returns source itself. A null source returns a copy of insert. For
		// example, {1,2} plus {3} gives {1,2,3}.
		if (insert == null) {
			return source;
		}
		if (source == null) {
			temp = insert.clone();
			insert = null;
		} else {
			temp = new byte[source.length + insert.length];       		
		}
		if (source != null) {
			for (int i = 0; i < source.length; i++) {
				temp[i] = source[i];
			}
			for (int i = 0; i < insert.length; i++) {
				temp[i + source.length] = insert[i];
			}
			return temp;
		}
		return temp;
	}
	
	
	/**
	 * 바이트 배열을 지정한 시작위치와 길이만큼 잘라 새로운 바이트 배열로 만든다.
	 * @param source
	 * @param offset
	 * @param length
	 * @return 처리된 바이트 배열
	 */
	public static byte[] subBytes(byte[] source, int offset, int length) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// An out-of-range request gives an empty array instead of throwing. For a 4-byte source,
		// offset 2 with length 2 gives bytes 2..3, but length 3 gives {}.
		if ((source == null) || (source.length <= offset) || (source.length < (offset + length))) {
			return bos.toByteArray();
		}
		bos.write(source, offset, length);
		return bos.toByteArray();
	}

}
