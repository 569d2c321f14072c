/*
 * Performs blocking HTTP requests with HttpURLConnection: GET, URL-encoded form POST and a
 * single-file multipart upload. Each returns the response body as a String only for status 200,
 * and null for any other status or for a caught exception, which is printed. All three use a
 * 20-second connect and read timeout, and readStream gathers the body.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

public class HttpHelper
{
	private static final String TAG = "qc";

	private final static int TIMEOUT_MS = 20 * 1000;

	/**
	 * Static, so it applies to every instance; only get reads it.
	 */
	private static boolean splitPortEnabled = true;

	public HttpHelper()
	{
	}

	public String get(String url)
	{
		String result = null;
		HttpURLConnection conn;
		try
		{
			URL urlObj = new URL(url);
			if (splitPortEnabled)
			{
				// a host of the form "name:port" is split into host and port
				String[] hp = urlObj.getHost().split(":");
				if (hp.length == 2)
				{
					// The port part must parse as an integer, else parseInt throws and get returns
					// null; getFile keeps path and query.
					urlObj = new URL(urlObj.getProtocol(), hp[0],
							Integer.parseInt(hp[1]), urlObj.getFile());
				}
			}
			conn = (HttpURLConnection) urlObj.openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("GET");

			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK)
			{
				InputStream is = conn.getInputStream();
				byte[] data = readStream(is);
				// Decoded with the platform default charset.
				result = new String(data);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	public String postList(String url, List<String> paramNames,
			List<Object> paramValues)
	{
		String[] names = null;
		Object[] values = null;
		// Null or empty names leave both arrays null, which buildQuery turns into an empty body.
		if (paramNames != null && paramNames.size() > 0)
		{
			names = new String[paramNames.size()];
			values = new Object[paramValues.size()];
			paramNames.toArray(names);
			paramValues.toArray(values);
		}
		return postForm(url, names, values);
	}

	public String postForm(String url, String[] paramNames, Object[] paramValues)
	{
		String result = null;
		HttpURLConnection conn;
		OutputStream os;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);

			os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
					os, "UTF-8"));
			// The body is fully written, as UTF-8, before the response code is read.
			String formData = buildQuery(paramNames, paramValues);
			writer.write(formData);
			writer.close();
			os.close();

			conn.connect();
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK)
			{
				InputStream is = conn.getInputStream();
				byte[] data = readStream(is);
				result = new String(data);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Prints the body, or null, to standard output.
		System.out.println(result);
		return result;
	}

	/**
	 * Reads 1024-byte chunks until end of stream and closes the input afterwards, so callers must
	 * not reuse it.
	 */
	private byte[] readStream(InputStream is) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int chunk;
		while ((chunk = is.read(buffer)) != -1)
		{
			bos.write(buffer, 0, chunk);
		}
		bos.close();
		is.close();
		return bos.toByteArray();
	}

	private String buildQuery(String[] paramNames, Object[] paramValues)
			throws UnsupportedEncodingException
	{
		StringBuilder sb = new StringBuilder();
		// paramValues needs at least as many entries as paramNames, or indexing throws.
		if (paramNames != null && paramNames.length > 0)
		{
			for (int i = 0; i < paramNames.length; i++)
			{
				// Each pair is prefixed with '&' and the first one is stripped later: names
				// {"a","b"} with values {"x y", 3} give "a=x+y&b=3".
				sb.append("&").append(
						URLEncoder.encode(paramNames[i], "UTF-8")).append("=");
				if(paramValues[i] instanceof String)
				{
					sb.append(URLEncoder.encode(String.valueOf(paramValues[i]), "UTF-8"));	
				}else
				{
					// Non-String values are appended in their string form without encoding.
					sb.append(paramValues[i]);
				}
			}
			if (sb.length() > 0)
			{
				sb.delete(0, 1);
			}
		}
		return sb.toString();
	}
	
	public String upload(String url,File file)
	{
		 // A random UUID boundary separates the single part from the rest of the body.
		 String BOUNDARY = UUID.randomUUID().toString();  
		 String PREFIX = "--", LINEND = "\r\n";  
		 String MULTIPART_FROM_DATA = "multipart/form-data";
		 String CHARSET = "utf-8";  
		 HttpURLConnection conn;
		 try 
		 {
			conn = (HttpURLConnection) new URL(url).openConnection();
			  conn.setReadTimeout(TIMEOUT_MS);
	          conn.setConnectTimeout(TIMEOUT_MS);
	          conn.setDoInput(true);  
	          conn.setDoOutput(true);  
	          conn.setUseCaches(false);  
	          conn.setRequestMethod("POST");
	          conn.setRequestProperty("Charset", CHARSET);
	          conn.setRequestProperty("connection", "keep-alive");  
	          conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY); 
	          
	          // With a null file nothing is written and the method returns null.
	          if (file != null) 
	          {
	              OutputStream outputSteam=conn.getOutputStream();
	              DataOutputStream dos = new DataOutputStream(outputSteam);  
	              StringBuffer sb = new StringBuffer();  
	              sb.append(PREFIX);  
	              sb.append(BOUNDARY);  
	              sb.append(LINEND);  
	              // The file goes in a form field named img, keeping its own file name.
	              sb.append("Content-Disposition: form-data; name=\""+"img\"; filename=\""+file.getName()+"\""+LINEND);  
	              sb.append("Content-Type: application/octet-stream; charset="+CHARSET+LINEND);  
	              sb.append(LINEND);  
	              dos.write(sb.toString().getBytes());  
	              
	              InputStream is = new FileInputStream(file);  
	              byte[] buffer = new byte[1024];  
	              int len = 0;  
	              while ((len = is.read(buffer)) != -1) 
	              {  
	                  dos.write(buffer, 0, len);  
	              }  
	              is.close();  
	              dos.write(LINEND.getBytes());  
	              // The closing boundary is the boundary followed by two dashes.
	              byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();  
	              dos.write(end_data);  
	              dos.flush(); 
	              if(conn.getResponseCode() == 200)
	              {
	            	  InputStream finalIs=conn.getInputStream();
	            	  byte[] bytes=readStream(finalIs);
	            	  return new String(bytes);
	              }
	          }
		 } catch (MalformedURLException e) 
		 {
			e.printStackTrace();
		 } catch (IOException e) 
		 {
			e.printStackTrace();
		 }
		return null;
	}

}
