/*
 * Declares an inner class pairing a file list with a type string.
 */
package com.telritra.urouter.utils;

import java.io.File;
import java.util.List;

public class FTPUtils {

	class TypeFileList { 
	    private List<File> fileList;   
	    private String sType;  
	}  
}
