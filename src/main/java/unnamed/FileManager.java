/*
 * Manages the app's files on external storage: baseDir is always the storage root followed by "/",
 * and the path getters build an "ierp_net" tree under it. It creates directories and files, writes
 * a text stream to a file, downloads a URL to a file with optional progress messages to a Handler,
 * copies with retries and deletes files or whole trees. Names passed to createFile,
 * ensureDirInBase, fileExistsInBase, the download helpers and findLatestXmlName are relative to
 * baseDir; ensureDir and the delete methods take full paths. Failures are mostly logged and not
 * thrown, so callers check the returned File, null or empty string.
 */
package unnamed;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileManager {
	/** 缓存的目录，这里为项目的所有目录 */
	private String baseDir;
	private int bufferSize = 4096;
	
	public FileManager() throws Exception {
		File sdCardDir = Environment.getExternalStorageDirectory();
		String sdcardPath = sdCardDir.getPath();
		String currState = Environment.getExternalStorageState();
		if (currState.equals(Environment.MEDIA_MOUNTED))
			baseDir = (Environment.getExternalStorageDirectory()) + "/";
		else
			baseDir = (Environment.getExternalStorageDirectory()) + "/";
	}

	public String getBaseDir() {
		return baseDir;
	}

	public String getAppSubPath(String subPath) {
		return File.separatorChar + "ierp_net" + File.separatorChar + subPath;
	}

	/**
	 * 创建文件
	 */
	public File createFile(String name) throws IOException {
		// createNewFile leaves an existing file untouched and throws IOException when the parent
		// directory is missing, which is why writeStreamToFile ensures the directory first.
		File file = new File(baseDir + name);
		file.createNewFile();
		return file;
	}
	
	/**
	 * Ends with a separator so folder names can be appended directly; crazy_english and img_cache
	 * paths also end with one, the others do not.
	 */
	public String getAppRootDir() {
		return baseDir + "ierp_net" + File.separatorChar;
	}

	public String getQuestionRecordPath() {
		return getAppRootDir() + "question_record";
	}

	public String getCourseCachePath() {
		return getAppRootDir() + "course_cache";
	}

	public String getNzksPath() {
		return getAppRootDir() + "nzks";
	}

	public String getCrazyEnglishPath() {
		return getAppRootDir() + "crazy_english/";
	}

	public String getDbPath() {
		return getAppRootDir() + "db";
	}

	public String getImgCachePath() {
		return getAppRootDir() + "img_cache" + File.separator;
	}

	public String getAfinalCachePath() {
		return getImgCachePath() + "afinal_cache";
	}


	/**
	 * 在项目跟目录中创建目录
	 */
	public File ensureDirInBase(String path) {
		File dir = new File(baseDir + path);
		if (dir.exists()) {
			return dir;
		} else {
			// The result of mkdirs is not checked, so the returned File may not exist if creation
			// failed.
			dir.mkdirs();
			return dir;
		}
	}

	/**
	 * 在给定的绝对路径上创建目录
	 */
	public File ensureDir(String path) {
		File dir = new File(path);
		if (dir.exists()) {
			return dir;
		} else {
			dir.mkdirs();
			return dir;
		}
	}

	public boolean fileExistsInBase(String filename) {
		File file = new File(baseDir + filename);
		return file.exists();
	}

	/**
	 * Reads the input as UTF-8 lines and writes each one followed by '\n', so any line endings
	 * become '\n'. The input stream is never closed here; that stays with the caller. It returns
	 * null if failure happens before the file is created, otherwise the File, which may hold
	 * partial content.
	 */
	public  File writeStreamToFile(String dirName, String fileName,
			InputStream in) {
		OutputStream os = null;
		File xmlFile = null;
		try {
			ensureDirInBase(dirName);
			xmlFile = createFile(dirName + File.separator + fileName);
			os = new FileOutputStream(xmlFile);
			BufferedReader xml = new BufferedReader(new InputStreamReader(in,
					"UTF-8"));
			String line;
			os = new FileOutputStream(xmlFile);
			while ((line = xml.readLine()) != null) {
				os.write(line.getBytes());
				os.write('\n');
			}
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null)
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return xmlFile;
	}

	/**
	 * 下载网络文件
	 * @param path 文件存储的目录
	 * @param filename 文件名
	 */
	public File downloadFile(String path, String filename,String url) {
		return downloadFileWithProgress(path,filename,url, null, null);
	}

	public  File downloadFileToDir(String dirName, String filename,
			String downloadUrl) {
		return downloadFileWithProgress(dirName,filename,downloadUrl, null, null);
	}

	public File downloadFileWithProgress(String path, String filename,String url,
			Handler handler, Integer what) {
		// The target is baseDir + path + separator + filename; downloadFile and downloadFileToDir
		// send no progress messages.
		File file = new File(baseDir + path + File.separator + filename);
		return  downloadUrlToFile(file,url,handler,what);
	}

	/**
	 * Progress messages use what as their code, so what must be non-null whenever handler is
	 * given. The returned File must be checked with exists(), because a failed or incomplete
	 * download is deleted in the finally block but still returned.
	 */
	public  File downloadUrlToFile(File file,String url,
			Handler handler, Integer what) {
		 Log.w("url",url);
		 // Connecting may take 3 seconds and each read may wait 5 seconds before an exception ends
		 // the download.
		 int timeoutConnection = 3000;
		 int timeoutSocket = 5000;
		 
		 HttpParams httpParameters = new BasicHttpParams();
		 HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		 HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient client = new DefaultHttpClient(httpParameters);
		ensureDir(file.getParentFile().getPath());
		long loadTotal = 0;
		long contentLength = 0;
		int percentInt = -1;
		try {
			HttpGet getRequest = new HttpGet(url);
			HttpResponse getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				throw new IOException("URL 不可达!!!");
			} else {
				HttpEntity getResponseEntity = getResponse.getEntity();
				contentLength = getResponseEntity.getContentLength();
				// One percent of the content length. For 10000 bytes, unit is 100, and after the
				// first 1024-byte read the message carries 1024/100 = 10. When the length is under
				// 100 bytes or unknown, unit is 0 and only the final 100 is sent.
				int unit = (int) (contentLength / 100d);
				long ct = 0;
				InputStream netStream = null;
				FileOutputStream fos = null;
				if ((netStream = getResponseEntity.getContent()) != null) {
					fos = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int ch = -1;

					while ((ch = netStream.read(buf)) != -1) {
						fos.write(buf, 0, ch);
						loadTotal += ch;
						if (handler != null && unit > 0 && (loadTotal - ct) > unit) {
							percentInt = (int) (loadTotal / unit);
							handler.obtainMessage(what, percentInt).sendToTarget();
							ct = loadTotal;
						}
					}
					if (handler != null && percentInt != 100)
						handler.obtainMessage(what, 100).sendToTarget();
				}
				fos.flush();
				if (fos != null) {
					fos.close();
				}
				// A missing Content-Length is reported as negative; the bytes received are then
				// accepted as the full size.
				if (contentLength < 0) {
					contentLength = loadTotal;
				}
				if (loadTotal != 0 && contentLength != 0) {
					if (loadTotal == contentLength) {
						return file;
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (loadTotal != 0 && contentLength != 0) {
				if (loadTotal == contentLength) {
					return file;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (loadTotal != 0 && contentLength != 0) {
				if (loadTotal == contentLength) {
					return file;
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			if (loadTotal != 0 && contentLength != 0) {
				if (loadTotal == contentLength) {
					return file;
				}
			}
		} finally {
			// This also runs after the successful return, but then the counts match and the file
			// is kept.
			if (loadTotal == 0 || contentLength == 0 || loadTotal != contentLength) {
				Log.i("DOWNLOAD", "下载异常，未能成功，即将删除!");
				file.delete();
			}
		}
		return file;
	}
	
	/**
	 * Returns null when the URL is malformed or the connection fails; the caller closes the
	 * returned stream.
	 */
	public  InputStream openUrlStream(String url) {
		URL u;
		try {
			u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			return conn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Picks the largest ".xml" name by string comparison, so "v2.xml" beats "v10.xml". Returns ""
	 * when there is none, and creates the folder if it is missing.
	 */
	public  String findLatestXmlName(String folder) {
		File dir = new File(baseDir + folder);
		String maxXmlFileName = "";
		if (dir.exists()) {
			File[] files = dir.listFiles();
			int len = files.length;
			if (len > 0) {
				for (File file : files) {
					String filename = file.getName();
					if (filename.endsWith(".xml")) {
						if (filename.compareTo(maxXmlFileName) > 0) {
							maxXmlFileName = filename;
						}
					}
				}
			}
		} else {
			ensureDirInBase(folder);
		}
		return maxXmlFileName;
	}
	
	public  void deleteDirectoryPath(String targetDirectoryPath) {
		deleteRecursively(new File(targetDirectoryPath));
	}

	/**
	 * Acts only on an existing directory: files inside are deleted, subdirectories are handled
	 * recursively, then the directory itself is removed. A plain file passed here is left alone,
	 * which is why deletePath checks isFile first.
	 */
	public  void deleteRecursively(File targetFile) {
		if (targetFile != null && targetFile.exists()
				&& targetFile.isDirectory()) {
			for (File f : targetFile.listFiles()) {
				if (f.isFile()) {
					f.delete();
				} else if (f.isDirectory()) {
					deleteRecursively(f);
				}
			}
			targetFile.delete();
		}
	}

	public  void deletePath(String targetPath) {
		File f = new File(targetPath);
		// A path that does not exist is neither a file nor a directory, so the call does nothing.
		if (f.isFile())
			deleteFilePath(targetPath);
		else
			deleteDirectoryPath(targetPath);
	}
	
	public  void copyFile(File source, File target,boolean overwrite) {

		if (overwrite || !target.exists()) {
			copyFileContents(source, target);
		} else {
			// 文件已经存在，这里不覆盖!!!
			Log.w("", "file is exists!!!,cannot overlay.");
		}
	}

	private  void copyFileContents(File source, File target) {
		boolean success = false;
		int tryTimes = 0;
		// Up to three attempts; an attempt succeeds only when the bytes copied equal the source
		// length, so an empty source fails all three.
		do {

			FileInputStream in = null;
			FileOutputStream out = null;
			byte[] buffer = null;
			int copyLength = 0;
			try {
				if (!target.exists()) {
					target.createNewFile();
				}
				in = new FileInputStream(source);
				out = new FileOutputStream(target);
				buffer = new byte[2048];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					copyLength += len;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			// an empty source or a short copy counts as a failed attempt
			if (source.length() == 0 || copyLength != source.length()) {
				Log.e("", "Copy Error again:");
				success = false;
				tryTimes++;
			} else
				success = true;
		} while (!success && (tryTimes < 3));
		if (!success) {
			Log.e("", "Copy Error!");
		}
	}
	
	public  void deleteFilePath(String filePath) {
		File fileToDelete = new File(filePath);
		deleteFileWithRetry(fileToDelete);
	}

	public  void deleteFileWithRetry(File fileToDelete) {
		int retryTimes = 0;
		do {
			if (fileToDelete.exists() == true) {
				try {
					fileToDelete.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} while (++retryTimes < 3);
		Log.i("deleteFile", "文件删除结果[" + fileToDelete.getName() + "]"
				+ fileToDelete.exists());
	}

	/**
	 * Ignores its argument and always returns an empty string.
	 */
	public  String getPlaceholder(String xmlName) {
		return "";
	}

}
