// Stands in for the sign-in SDK (tv.pelbevex.ottlogin.loginSDK): device login, device id, app key,
// configured values and the services' server table, read from a settings file
// (stubs/settings/login.properties, or the file the System property "loginsdk.settings" names).
package tv.pelbevex.ottlogin;

import android.content.Context;

import com.prisaren.happyfamily.utils.DeviceUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import tv.pelbevex.logsdk.logSDK;

public class loginSDK {
	private static final String STATUS_NOT_INIT = "0";
	private static final String STATUS_LOGGED_IN = "1";
	private static final String STATUS_NO_DEVICE_ID = "2";

	private static loginSDK mInstance;
	private boolean mInit;
	private String mAppKey = "";
	private String mStatus = STATUS_NOT_INIT;

	public static synchronized loginSDK getInstance() {
		if (mInstance == null) {
			mInstance = new loginSDK();
		}
		return mInstance;
	}

	/** The settings (also read by the ad SDK stand-in), read on every call so that a test may point the property at another file. */
	public static Properties settings() {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("loginsdk.settings", "stubs/settings/login.properties"))) {
			p.load(in);
		} catch (Exception e) {
			System.err.println("loginSDK: no settings: " + e);
		}
		return p;
	}

	public synchronized boolean sdkInit(int type, String channelCode, String appKey, String appSecret, Context context) {
		mInit = appKey != null && !appKey.isEmpty() && appSecret != null && !appSecret.isEmpty();
		mAppKey = mInit ? appKey : "";
		mStatus = STATUS_NOT_INIT;
		return mInit;
	}

	public synchronized String deviceLogin() {
		if (!mInit) {
			mStatus = STATUS_NOT_INIT;
		} else {
			mStatus = getDeviceID(new StringBuffer()) == 0 ? STATUS_LOGGED_IN : STATUS_NO_DEVICE_ID;
		}
		return mStatus;
	}

	public synchronized String getLoginStatus() {
		return mStatus;
	}

	public String loginStatusToMsg(String status) {
		if (STATUS_LOGGED_IN.equals(status)) return "logged in";
		if (STATUS_NO_DEVICE_ID.equals(status)) return "no device id";
		if (STATUS_NOT_INIT.equals(status)) return "not initialised";
		return "unknown status " + status;
	}

	public int getDeviceID(StringBuffer out) {
		String id = settings().getProperty("deviceId", DeviceUtil.getStandardizationMacAddress());
		return fill(id, out);
	}

	public synchronized int getAppKey(StringBuffer out) {
		return fill(mAppKey, out);
	}

	public int getValueByKey(String key, StringBuffer out) {
		return fill(settings().getProperty("value." + key), out);
	}

	public int getServerAddress(String name, StringBuffer out) {
		return fill(settings().getProperty("server." + name), out);
	}

	private static int fill(String value, StringBuffer out) {
		if (value == null || value.isEmpty()) {
			return -1;
		}
		out.append(value);
		return 0;
	}

	/** Sends the sign-in record (device id and status) to the user log server: 0, or non-zero when it could not. */
	public int logUpload() {
		StringBuffer server = new StringBuffer();
		StringBuffer id = new StringBuffer();
		if (getServerAddress("USER_LOG", server) != 0) {
			return -1;
		}
		getDeviceID(id);
		return logSDK.post(server.toString(), 0, "login," + id + "," + getLoginStatus());
	}
}
