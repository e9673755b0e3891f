package com.bixolon.util;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * The context class loader that BXLUtility.getPropertiesValue reads its properties files
 * through: the parent's resources, then those of the given folders and jars.
 */
public class CustomClassLoader extends URLClassLoader {

	public CustomClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}
}
