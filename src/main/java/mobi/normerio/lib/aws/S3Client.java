/*
 * Static helpers that move files to and from HTTP URLs. Uploads go through an Apache HttpPut whose
 * body is a FileUploadEntity and count as success only on status 200. Downloads use a
 * HttpURLConnection GET and stream the body to a local path. Upload errors turn into a false
 * return, while download errors are rethrown. That lets FileDownloader and MediaReceiver treat a
 * destination that can't be opened (FileNotFoundException) differently from other failures.
 */
package mobi.normerio.lib.aws;

import com.google.protobuf.Descriptors;
import com.google.protobuf.MessageLite;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import mobi.normerio.lib.im.OutgoingMedia;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class S3Client {
	public Descriptors.Descriptor protoDescriptor;
	public MessageLite protoMessage;
	
	/**
	 * Every upload is sent as application/octet-stream, whatever the file holds.
	 */
	public static boolean uploadFile(File file, String uri, boolean reducedRedundancy,OutgoingMedia m, boolean logProgress){
	    String mimeType = "application/octet-stream";
	    return putEntity(uri, reducedRedundancy,  new FileUploadEntity(file, mimeType,m, logProgress));
	}
	public static boolean uploadFile(String filePath, String uri, boolean reducedRedundancy,OutgoingMedia m, boolean logProgress){
		return uploadFile(new File(filePath), uri, reducedRedundancy,m, logProgress);
	}
	public static boolean putEntity(String urlString, boolean reducedRedundancy, HttpEntity entity){
		boolean success =false;
		try {
			// The URL is parsed only to check its form, so a malformed string returns false before
			// any request is built.
			new URL(urlString);
		} catch (MalformedURLException e2) {
			return success;
		}
		HttpPut put = new HttpPut(urlString);
		put.setHeader("Connection", "close");
		put.setHeader("User-Agent", "VoxlyAndroidClient");
		put.setHeader("Content-Type", "application/octet-stream");
	    // When requested, the x-amz-storage-class header asks S3 to store the object with reduced
	    // redundancy.
	    if (reducedRedundancy){
	    	put.setHeader("x-amz-storage-class","REDUCED_REDUNDANCY");
	    }
		put.setEntity(entity);
		// Each call builds a new client and sends Connection: close, so no connection is reused
		// between uploads.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpResponse serverResponse;
		try {
			serverResponse = httpClient.execute(put);
			int code = serverResponse.getStatusLine().getStatusCode();
			new StringBuilder().append("S3 Response: ").append(serverResponse.getStatusLine().getReasonPhrase());
			// Reading the response entity to a string consumes the body before the status is acted
			// on.
			new StringBuilder().append("S3 Entity: ").append(EntityUtils.toString(serverResponse.getEntity(), "UTF-8"));
			// Only status 200 counts, so another 2xx such as 204 still returns false.
			if (code == 200){
				return true;
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (Exception e){
		}
		// Reached on any non-200 status and on every caught exception, with success still false.
		return success;
	}
	 
	/**
	 * Returns true only after a 200 response has been written to filePath, and false for any other
	 * status. A malformed URL, an output file that can't be opened, or an I/O error is thrown to
	 * the caller.
	 */
	public static boolean downloadFile(String urlString, String filePath) throws IOException
	{
		try {
			new URL(urlString);
		} catch (MalformedURLException e) {
			throw e;
		}
		try{
			HttpURLConnection c = (HttpURLConnection) new URL(urlString).openConnection();
			c.setRequestProperty("Connection", "close");
			c.setRequestProperty("User-Agent", "ChirpioAndroidClient");
			c.setRequestProperty("Content-Type", "application/octet-stream");
			c.setRequestMethod("GET");
			c.setDoInput(true);
			for (String key : c.getRequestProperties().keySet()){
				for (String val: c.getRequestProperties().get(key)){
					new StringBuilder().append(key).append(": ").append(val);
				}
			}
			new StringBuilder().append("I am making a ").append(c.getRequestMethod()).append(" request");
	
			c.connect();
	
			int code=c.getResponseCode();
			new StringBuilder().append("I am made a ").append(c.getRequestMethod()).append(" request");
			if (code==HttpURLConnection.HTTP_OK){
				int totalLength = 0;
				FileOutputStream f=null;
				try {
					// A FileNotFoundException from opening the destination propagates, and callers
					// use it to stop retrying.
					f = new FileOutputStream(new File(filePath));
				} catch (FileNotFoundException e) {
					throw e;
				}
				final BufferedInputStream in = new BufferedInputStream(c.getInputStream(), 8192);
				// The reported length may be -1 when the server gives none; it is used only in log
				// text.
				final int totalSize = c.getContentLength();
				new StringBuilder().append("Downloading totalSize of ").append(totalSize).append(" from url").append(urlString);
				byte[] buffer = new byte[1024];
				int len1 = 0;
				// Copies 1024-byte reads until read returns -1 at end of stream; totalLength
				// counts the bytes written.
				while ((len1 = in.read(buffer)) > 0) {
					f.write(buffer, 0, len1);
					totalLength += len1;
				}
				in.close();
				f.close();
				new StringBuilder().append("Download Success downloaded ").append(totalLength).append(" of ").append(totalSize);
				return true;
			}
			new StringBuilder().append("S3 get response code is not 200..returning false could not get file..").append(c.getResponseMessage());
			return false;
		} catch (MalformedURLException e){
			e.printStackTrace();
			throw e;
		} catch (FileNotFoundException e){
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e){
			throw e;
		}
	}
}
