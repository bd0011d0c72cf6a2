/*
 * Loads the "res.ResourceBundle" bundle for the default locale once, when the class loads. l looks
 * up one key and throws MissingResourceException when the key is absent, and getAll joins every
 * pair into one debug string.
 */
package com.evvalio.appinbox.utils;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

public class I18N {
	
	final static ResourceBundle labels = ResourceBundle.getBundle("res.ResourceBundle", Locale.getDefault()); 
	
	public static String l(String key){
		return labels.getString(key); 
	}
	
	public static String getAll(){
		String msg = "";
		
		Enumeration<String> bundleKeys = labels.getKeys();
        while (bundleKeys.hasMoreElements()) {
            String key = bundleKeys.nextElement();
            String value = labels.getString(key);
            // Pairs appear in the bundle's enumeration order, each followed by " ::::: ".
            msg += "key = " + key + ", " + "value = " + value + " ::::: ";
        }
        
        return msg;
	}
}
