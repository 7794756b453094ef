package com.testin.agent.crash;

import com.testin.agent.base.AgentLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Single blocking HTTP POST that delivers crash reports. Every failure collapses into an empty
 * string, so a caller cannot tell a failure from an empty 200 answer.
 */
final class ReportSender {

	/**
	 * Posts data (JSON) to url with the report type, and gives the server's answer, or "" when
	 * the post fails or the server answers other than 200.
	 */
	static String send(String url, String data, String type, int timeoutMillis) {
		try {
			// The type is URL-encoded into the query: type "resubmit" on url U posts to
			// U?type=resubmit.
			HttpURLConnection connection = (HttpURLConnection) new URL(url + "?type=" + URLEncoder.encode(type, "UTF-8"))
					.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// The same timeout bounds both the connection and each read of the answer.
			connection.setConnectTimeout(timeoutMillis);
			connection.setReadTimeout(timeoutMillis);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		} catch (Exception e) {
			AgentLog.warn("ReportSender", "send failed: " + e);
			return "";
		}
	}
}
