// Stands in for the user-log SDK (tv.pelbevex.logsdk.logSDK): sends each log record to the user log
// server (POST <server>/log?type=<n>, the record as the body).
package tv.pelbevex.logsdk;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class logSDK {
	private static logSDK mInstance;
	private String mServer;

	public static synchronized logSDK getInstance() {
		if (mInstance == null) {
			mInstance = new logSDK();
		}
		return mInstance;
	}

	public int initAres(Context context) {
		return 0;
	}

	public synchronized boolean sdkInit(String server, String channelCodeInt, String channelCode, String appKey, String appSecret) {
		mServer = server == null || server.isEmpty() ? null : server;
		return mServer != null;
	}

	/** @return 0 when the server took the record, -1 before sdkInit, else the HTTP status or -2 */
	public int logUpload(int type, String record) {
		String server;
		synchronized (this) {
			server = mServer;
		}
		return server == null ? -1 : post(server, type, record);
	}

	public static int post(String server, int type, String record) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server + "/log?type=" + type).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			try (OutputStream os = c.getOutputStream()) {
				os.write(String.valueOf(record).getBytes("UTF-8"));
			}
			int code = c.getResponseCode();
			c.disconnect();
			return code == 200 ? 0 : code;
		} catch (Exception e) {
			return -2;
		}
	}
}
