/*
 * Filesystem helpers that delete, measure, copy and rename files or whole directory trees by
 * recursing into children, plus an MD5 digest of an app-private file and validation of a new
 * folder name. The recursive methods ignore results from children and report only on the top-level
 * path. The copy helpers signal failure by returning -1 rather than throwing.
 */
package com.mivivik.util;

import android.content.Context;

import com.mivivik.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.List;

public class FilesUtil {
	private static final String TAG = "FilesHandler";
	/**
	 * Matches one or more characters, none of which is a slash, backslash, <, >, *, ?, | or double
	 * quote.
	 */
	private static final String NAME_REG = "[^/\\\\<>*?|\"]+";
	
	public static boolean cleanFolder(String strFolderPath)
	{
		LogUtil.debug(TAG, "started to cleanFolder, path:" + strFolderPath);
		File folder = new File(strFolderPath);
		// Deletes every child through delete but leaves the folder itself, and returns true even
		// if some children could not be removed.
		if(folder.isDirectory())
		{
			File[] list = folder.listFiles();
			for (int i = 0; i < list.length; i++)
			{
				LogUtil.debug(TAG, "<Func: cleanFolder>path is : " + list[i].getPath());
				LogUtil.debug(TAG, "<Func: cleanFolder>absolute path is : " + list[i].getAbsolutePath());
				delete(list[i].getPath());
			}
			return true;
		}
		LogUtil.trace(TAG, "it is not directory, just return. folderPath:" + strFolderPath);
		return false;
	}
	
	/**
	 * delete file or directory (recursively)
	 * @param path
	 * @return
	 */
	public static boolean delete(String path)
	{
		LogUtil.trace(TAG, "started to delete, path:" + path);
		File file = new File(path);
		// A missing path counts as already deleted.
		if(!file.exists())
		{
			LogUtil.warn(TAG, "path:" + path + "  unexists, nothing to be deleted, just return.");
			return true;
		}
		
		// Children are removed first because File.delete fails on a non-empty directory; the
		// result reflects only this path's own deletion.
		if(file.isDirectory())
		{
			File[] list = file.listFiles();
			for (int i = 0; i < list.length; i++)
			{
				LogUtil.debug(TAG, "<Func: delete>path is : " + list[i].getPath());
				LogUtil.debug(TAG, "<Func: delete>absolute path is : " + list[i].getAbsolutePath());
				delete(list[i].getPath());
			}
			return file.delete();
		}

		return file.delete();
	}
	
	/**
	 * 生成本地文件校验码，内部文件使用
	 * @param context
	 * @param filename 文件名称
	 */
	public static String getFileMD5(Context context , String filename){	
		LogUtil.trace(TAG,"<Func: getFileMD5> context : " + context + "  filename : " + filename);
		MessageDigest md5 = null;			
		byte[] buffer = new byte[1024] ;
		int numRead = 0;		
		try {		
			// openFileInput reads from the app's private files directory, so filename is a bare
			// name, not a path; any failure returns null.
			InputStream fis = context.openFileInput(filename);
			md5 = MessageDigest.getInstance("MD5");
			while ((numRead = fis.read(buffer)) > 0) {
			    md5.update(buffer, 0, numRead);
			}			
			fis.close();
		} catch ( Exception e){
			LogUtil.error(TAG, "<Func: getFileMD5> failed.  e : " + e.getMessage());
			return null;
		}
		
		byte[] byteArray = md5.digest() ;
		StringBuffer md5StrBuff = new StringBuffer();
		for(int i=0 ; i < byteArray.length ; i++){
			// Each byte is masked to 0..255 and padded to two hex digits, so 0x0A becomes "0a" and
			// -1 becomes "ff", giving 32 lowercase characters.
			if(  Integer.toHexString(0xFF & byteArray[i]).length() == 1  )
			    md5StrBuff.append( "0" ).append( Integer.toHexString(0xFF & byteArray[i]));
			else
			    md5StrBuff.append( Integer.toHexString(0xFF & byteArray[i]));
		}
		
		return md5StrBuff.toString();		
	}
	
	public static long getFilesSize(String path)
	{
		LogUtil.debug(TAG, "started to getFilesSize, path:" + path);
		long lSize = 0;
		File file = new File(path);
		if(!file.exists())
		{
			LogUtil.warn(TAG, "path:" + path + "  unexists, just return.");
			return lSize;
		}
		// Directories contribute only the summed lengths of their contents, and a missing path
		// gives 0.
		if(!file.isDirectory())
		{
			lSize = file.length();
		}
		else
		{
			File[] list = file.listFiles();
			for(int i = 0 ; i < list.length ; i++) 
			{
				lSize += getFilesSize(list[i].getPath());
			}
		}
		return lSize;
	
	}
	
	public static boolean renameFile(String srcFile, String dstFile)
	{
		LogUtil.trace(TAG, "<func: renameFile> enter, srcFile:" + srcFile + " dstFile:" + dstFile);				
		File from = new File(srcFile);
		File to = new File(dstFile);
		return from.renameTo(to);
	}
	
	
	
	public static int copy(String fromPath, String toPath)
	{				
		LogUtil.debug(TAG, "copy from:" + fromPath + " to:" + toPath);
		File rootFile = new File(fromPath);
		if (!rootFile.exists())
		{
			LogUtil.error(TAG, "failed to copy, path: " + fromPath + "  is not exist."); 
			return -1;
		} 
		
		// Creates the target directory when absent and copies each child to the same name under
		// toPath. Child failures are not reported, and the method returns 0.
		if (rootFile.isDirectory())
		{	
			File toPathFile = new File(toPath);
			if(!toPathFile.exists())
			{
				toPathFile.mkdirs();
			}
			File[] fileList = rootFile.listFiles();
			for (int i = 0; i < fileList.length; i++)
			{
				copy(fileList[i].getPath(), toPath + File.separator + fileList[i].getName());
			}
		} 
		else
		{				
			return copyFile(fromPath , toPath);
		}				
		return 0;
	}
	
	public static int copyFile(String fromFile, String toFile)
	{
		LogUtil.debug(TAG, "copyFile from:" + fromFile + " to:" + toFile);
		try 
		{
			InputStream fin = new FileInputStream(fromFile);
			// Creates or overwrites toFile; any exception is logged and mapped to -1.
			OutputStream fout = new FileOutputStream(toFile);
			byte[] bytes = new byte[1024];
			int num;
			while ((num = fin.read(bytes)) > 0) 
			{
				fout.write(bytes, 0, num);
			}
			fin.close();
			fout.close();
		}
		catch (Exception e) 
		{
			LogUtil.error(TAG, "failed to copy file, erroInfo:" + e.toString());
			return -1;
		}
		return 0;
	}
	
    /**
     * Returns null when the name is acceptable, otherwise the localized message for the first
     * failed check, in this order: rejected by StringUtil.isNull, longer than 255 characters,
     * containing a character outside NAME_REG, or equal after trimming to an entry of nameList.
     */
    public static String checkNameValid(String name, List<String> nameList){
    	String errorInfo = null;
    	if(StringUtil.isNull(name)){
			errorInfo = StringUtil.getResourcesString(R.string.folder_null_error);
		}else if(name.length() > 255){
			errorInfo = StringUtil.getResourcesString(R.string.folder_too_long_error);
		}else if(!name.matches(NAME_REG)){
			errorInfo =  StringUtil.getResourcesString(R.string.folder_special_symbol_error);
		}else if(nameList != null){
			for (String string : nameList) {
				if(string != null && string.equals(name.trim())){
					errorInfo = StringUtil.getResourcesString(R.string.ftp_addfolder_repeat_error);
					break;
				}
			}		
		} 
		return errorInfo ;
    }
}
