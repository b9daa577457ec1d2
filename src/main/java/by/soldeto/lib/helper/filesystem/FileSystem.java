/*
 * Static helpers for files under external storage and the app's private storage: deleting, sizing,
 * listing, checking existence, creating directories and writing bytes or text. Most paths are the
 * external storage root plus a folder name plus a file name. Most failures are swallowed and
 * become false, null or no action rather than an exception. The text readers join lines without
 * separators. readStringFromSd, writeStringToSd and the two private-storage methods are instance
 * methods; the rest are static.
 */
package by.soldeto.lib.helper.filesystem;

import android.app.Activity;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class FileSystem {
	/**
	 * Deletes depth first, so each subdirectory is emptied by the recursive call before it is
	 * deleted. Child results are ignored, so the return value reports only whether dir itself went
	 * away: false if dir is missing or anything inside it remained.
	 */
	public static boolean delDir(File dir){
		if (dir.exists()) {
		    File[] files = dir.listFiles();
		    for (int i = 0; i < files.length; i++) {
		        if (files[i].isDirectory()) {
		        	delDir(files[i]);
		        }
		        else {
		            files[i].delete();
		        }
		    }
		}
		return(dir.delete());
	}
    
    /**
     * Deletes root/foldName/fileName if it exists; a missing file or any exception leaves things
     * unchanged and reports nothing.
     */
    public static void delFile(String foldName, String fileName){
        // the mount state is queried but does not gate the deletion
        android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    
        try{
            // get path to SD card
            File sdPath = android.os.Environment.getExternalStorageDirectory();
            
            // add folder name to path
            sdPath = new File(sdPath.getAbsolutePath() + "/" + foldName);
    
            // add file name to path
            File sdFile = new File(sdPath, fileName);
            
            if(sdFile.exists()){
                sdFile.delete();
            }
        }
        catch (Exception e) {
        }
    }


	/**
	 * Sums file lengths in bytes over the whole tree; directories add nothing of their own. A
	 * folder with files of 10 and 20 bytes and a subfolder holding 5 bytes gives 35; a missing f
	 * gives 0.
	 */
	public static long getDirSize(File f) {
	    long size = 0;
	    if (f.exists()) {
            File[] files = f.listFiles();
    		for (int i = 0; i < files.length; i++) {
    		    size += files[i].isDirectory() ? getDirSize(files[i]) : files[i].length();
    		}
            return size;
        };
        
        return 0;
    }
    
    /**
     * Lists only the direct children of path, in listFiles order, and directories get a trailing
     * "/". A folder "img" and a file "a.txt" give ["img/", "a.txt"].
     */
    public static ArrayList<String> getDirAllFilesNames(String path){
        ArrayList<String> files = new ArrayList<String>();
        ArrayList<String> filenames = new ArrayList<String>();
        File f = new File(path);
        File[] file = f.listFiles();
        for (int i = 0; i < file.length; i++)
        {
            File lf = file[i];
            files.add(lf.getPath());
            
            if(lf.isDirectory()){
                filenames.add(lf.getName()+ "/");
            }
            else{
                filenames.add(lf.getName());
            }
        }
        
        return filenames;
    }
    
    public static File getExternalStorage(){
        return android.os.Environment.getExternalStorageDirectory();
    }
    
    /**
     * True only for a writable mount. A read-only mount sets isAvailable but not isWritable, so it
     * still returns false.
     */
    public static boolean isESAvailable()
    {
        String status = Environment.getExternalStorageState();
        
        boolean isAvailable = false;
        boolean isWritable = false;
        
        if (Environment.MEDIA_MOUNTED.equals(status))
        {
            isAvailable = isWritable = true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status))
        {
            isAvailable = true;
        }
        
        return isAvailable && isWritable;
    
    }

	/**
	 * True only when root/foldName/fileName exists; any exception while building the path gives
	 * false.
	 */
	public static Boolean isFileExist(String foldName, String fileName){
		// the mount state is queried but does not gate the lookup
		android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

    	try{
    		// get path to SD card
    		File sdPath = android.os.Environment.getExternalStorageDirectory();
    		
    		// add folder name to path
    		sdPath = new File(sdPath.getAbsolutePath() + "/" + foldName);

    		// add file name to path
    		File sdFile = new File(sdPath, fileName);
    		
    		if(sdFile.exists())	            
            	return true;
    		else return(false);
        }
        catch (Exception e) {
            return(false);
        }
	}

    /**
     * Creates dirName and any missing parents under the storage root, but only on a writable
     * mount; failure is silent.
     */
    public static void mDir(String dirName){
        if(isESAvailable()){
            try{
                File sdPath = android.os.Environment.getExternalStorageDirectory();
                File mDir = new File(sdPath, dirName);
                mDir.mkdirs();
            }
            catch (Exception e) {
                
            }
        }
    }


    /**
     * Returns false when the file can't be opened or written.
     */
    public static boolean writeToFile(byte[] data, String folderName, String folderAdditional, String fileName) {
        try {

            // The root and folderAdditional are joined with no separator, so folderAdditional
            // needs a leading "/": root "/sdcard" with "/app/img" and "a.png" gives
            // "/sdcard/app/img/a.png". folderName gets a directory but is not part of this path.
            String path = getExternalStorage() + folderAdditional + "/" + fileName;

            mDir(folderName);
            mDir(folderAdditional);


            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(data);
            } finally {
                // close runs even when write throws, and an IOException from either one returns
                // false.
                out.close();
            }
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Returns null unless the state is MEDIA_MOUNTED (a read-only mount also gives null), or if
     * reading fails. Line breaks are dropped, so "a\nb" reads as "ab", and an empty file gives
     * null, not "".
     */
    public String readStringFromSd(String foldName, String fileName) {
        String state = android.os.Environment.getExternalStorageState();
        if(!state.equals(android.os.Environment.MEDIA_MOUNTED))
            return null;

        File sdPath = android.os.Environment.getExternalStorageDirectory();
        sdPath = new File(sdPath.getAbsolutePath() + "/" + foldName);

        File sdFile = new File(sdPath, fileName);

        try {
            BufferedReader br = new BufferedReader(new FileReader(sdFile));
            String line;
            String FileContent = null;
            try {
                while ((line = br.readLine()) != null) {
                    FileContent = FileContent == null ? line : FileContent + line;
                }
            } finally {
                br.close();
            }
            return FileContent;
        }

     catch (IOException e) {
            return null;
        }
    }

    /**
     * Creates the folder if needed, replaces any existing content with dataToWrite and returns the
     * absolute path; null means there is no read-write mount or writing failed.
     */
    public String writeStringToSd(String foldName, String fileName, String dataToWrite) {
        String state = android.os.Environment.getExternalStorageState();
        if(!state.equals(android.os.Environment.MEDIA_MOUNTED))
            return null;

        File sdPath = android.os.Environment.getExternalStorageDirectory();
        // add folder name to path
        sdPath = new File(sdPath.getAbsolutePath() + "/" + foldName);
        sdPath.mkdirs();


        // add file name to path
        File sdFile = new File(sdPath, fileName);

        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(sdFile));

            bw.write(dataToWrite);
            bw.close();
        }

        catch (IOException e) {
            return null;
        }

        return sdFile.getAbsolutePath();
    }
	
	
	/**
	 * Reads through openFileInput and joins lines as readStringFromSd does: breaks are dropped,
	 * and an empty file or an I/O error gives null.
	 */
	private String readFile(Activity activity, String fileName){
	    try {
	        BufferedReader br = new BufferedReader(new InputStreamReader(activity.openFileInput(fileName)));
	        String line;
	        String FileContent = null;
  	        
	        try {
	            while ((line = br.readLine()) != null) {
	                FileContent = FileContent == null ? line : FileContent + line;
	            }
	        } finally {
	            br.close();
	        }
	        
	        return FileContent;
	    }
		catch (IOException e) {
	        return null;
	    }
	}
	
	/**
	 * status_write is passed as the openFileOutput mode, which picks, for example, overwrite or
	 * append; any failure gives false.
	 */
	private Boolean writeFile(Activity activity, String text, String fileName, int status_write) {
	    try {
	        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(activity.openFileOutput(fileName, status_write)));
	        bw.write(text);
	        bw.close();
	        return true;
	    }
	    catch (FileNotFoundException e) { // если файл не найден
            return false;
        }
	    catch (IOException e) {
            return false;
        }
    }
}
