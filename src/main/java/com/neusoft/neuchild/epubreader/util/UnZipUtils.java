/*
 * Extracts zip archives into a directory in one of two ways: upZipFile reads a ZipFile on disk,
 * and unzip reads a stream and reports progress through an UpProgressTask. Both pass each entry's
 * destination through checkedFile, which resolves canonical paths and throws an IOException when
 * an entry would land outside the target folder. upZipFile rebuilds each file path segment by
 * segment in getRealFileName, re-encoding each segment, and creates parent directories as it goes.
 * unzip writes directly under folderPath and only creates directories for explicit directory
 * entries.
 */
package com.neusoft.neuchild.epubreader.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnZipUtils {
	
	/**
	 * Returns 0 once every entry has been written; any I/O or zip error propagates as an
	 * exception, so no other value is ever returned.
	 */
	public static int upZipFile(File zipFile, String folderPath)throws ZipException,IOException {  
		//zipFile 是源压缩文件，folderPath 是解压后的目标目录    
	    ZipFile zfile=new ZipFile(zipFile);       
	    Enumeration<? extends ZipEntry> zList=zfile.entries();   
	    ZipEntry ze=null;   
	    // One 1024-byte buffer is reused for every entry's copy loop.
	    byte[] buf=new byte[1024];   
	    while(zList.hasMoreElements()){   
	    	ze=(ZipEntry)zList.nextElement();       
	         if(ze.isDirectory()){   
	        	 Log.d("upZipFile","ze.getName() = "+ze.getName());   
	        	 // The check runs on the raw entry name before anything is created, so an entry
	        	 // such as ../x aborts the whole extraction with an IOException.
	        	 checkedFile(folderPath, new File(folderPath + File.separator + ze.getName()));
	        	 String dirstr = folderPath + ze.getName();   
	        	 //对乱码文件 进行解码
	        	 String str = new String((dirstr).getBytes("8859_1"),"");			        	
	             Log.d("upZipFile","str = "+str);
	        	 File f=new File(str);   
	        	 f.mkdir();   
	        	 continue; 
	         }
			Log.d("upZipFile","ze.getName() = "+ze.getName());   
	        // Checking the raw name first rejects an escaping entry before getRealFileName can
	        // create any of its parent directories.
	        checkedFile(folderPath, new File(folderPath + File.separator + ze.getName()));
	        // getRealFileName may create intermediate directories, and its segments are
	        // re-encoded, so the file it returns is checked again before it is opened for writing.
	        OutputStream os=new BufferedOutputStream(new FileOutputStream(checkedFile(folderPath, getRealFileName(folderPath, ze.getName()))));   
	        InputStream is=new BufferedInputStream(zfile.getInputStream(ze));   
	        int readLen=0;   
	        // Copies until read returns -1; readLen is the count actually read, so a short final
	        // chunk is written at its true length.
	        while ((readLen=is.read(buf, 0, 1024))!=-1) {   
	          os.write(buf, 0, readLen);   
	        }   
	       is.close();   
	        os.close();    
	    }   
	    zfile.close(); 
	    Log.d("upZipFile","finishssssssssssssssssssss");
		return 0;
	}

	/**
	 * Compares canonical paths so that .. segments and symbolic links are resolved before the
	 * test. A target equal to the base passes; otherwise it must start with the base plus a
	 * separator, so /data/outX is rejected for base /data/out even though the two share a prefix.
	 * Returns target unchanged so callers can check and use it in one expression.
	 */
	private static File checkedFile(String folderPath, File target) throws IOException {
		String basePath = new File(folderPath + File.separator).getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target dir: " + target.getPath());
		}
		return target;
	}
    /**
     * Splits an entry name on '/' and rebuilds it under baseDir one segment at a time, creating
     * missing parents. For example a/b/c.txt yields baseDir/a/b/c.txt, with a and b created; a
     * name with no '/' gives baseDir/name without re-encoding. A name like a/ also counts as one
     * segment, because split drops trailing empty strings.
     */
    public static File getRealFileName(String baseDir, String absFileName){  
       String[] dirs=absFileName.split("/");   //拆分文件路径
       File ret = new File(baseDir);   
       String substr = null;   
       if(dirs.length>1){
    	   
          for (int i = 0; i < dirs.length-1;i++) {
        	  substr = dirs[i]; 
                //对乱码文件 进行解码
            	try{
            	    substr = new String(substr.getBytes("8859_1"),"");			
            	}  catch (UnsupportedEncodingException e) {   
            			// A failed re-encoding is only printed; the segment keeps its raw value
            			// and the path is still built.
            			e.printStackTrace();   
            		}
              ret = new File(ret, substr);   

           }   
          Log.d("upZipFile", ""+ret);
          if(!ret.exists()){
        	  ret.mkdirs();
          }
          substr = dirs[dirs.length-1]; 
            //对乱码文件 进行解码
        	try{
        	    substr = new String(substr.getBytes("8859_1"),"");		
        	    Log.d("upZipFile", "substr = "+substr);
        	}  catch (UnsupportedEncodingException e) {   
        			e.printStackTrace();   
        		}
          ret = new File(ret,substr);
          Log.d("upZipFile", ""+ret);
          return ret;   
       }   
       	if(dirs.length == 1){
       		ret = new File(ret, absFileName);
       	}
       return ret;   
    }

	/**
	 * I/O errors are caught and printed here, so the caller gets no signal that extraction stopped
	 * partway.
	 */
	public static void unzip(InputStream is,String folderPath, UpProgressTask upProgress) {  
	    try {   
	        ZipInputStream Zin=new ZipInputStream(is);//输入源zip流   
	        File Fout=null;   
	        FileOutputStream out = null;  
	        byte[] b = new byte[1024];   
	        ZipEntry ze=Zin.getNextEntry();
	        // mFileSize comes from available(), which reports bytes readable without blocking
	        // rather than a guaranteed total.
	        upProgress.mFileSize = is.available();
	        
	        while (ze != null) {   
	          	// Creates only the top folder; nested parents must come from earlier directory
	          	// entries.
	          	new File(folderPath).mkdir();
	            if(!ze.isDirectory()){  
	                Fout=checkedFile(folderPath, new File(folderPath+File.separator+ze.getName()));   
	                Fout.createNewFile();   
	  
	                 out=new  FileOutputStream(Fout);   
	                int l;   
	                // ZipInputStream.read returns -1 at the end of the current entry, not of the
	                // whole archive, so this loop copies exactly one entry.
	                while ((l=Zin.read(b)) != -1) {   
	                    out.write(b,0,l);   
	                }   
	                out.close(); 
	            } else {
	          	  String temp = ze.getName();
	          	  // Drops the trailing '/' that zip directory names carry, for example img/
	          	  // becomes img.
	          	  String name = temp.substring(0, temp.length()-1);
	          	  checkedFile(folderPath, new File(folderPath+File.separator+name)).mkdir();
	            }
	            // Progress is counted in compressed bytes, and the callback fires once per entry.
	            upProgress.mReadCount += ze.getCompressedSize(); 
	            upProgress.ProgressPublish();
	              ze = Zin.getNextEntry(); 
	          }   
	          Zin.close();   
	    } catch (FileNotFoundException e) {   
	        e.printStackTrace();   
	    } catch (IOException e) {   
	        e.printStackTrace();   
	    }   
	}
}
