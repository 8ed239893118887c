/*
 * Android helpers that read the active network's DNS server list as one comma-joined string and
 * create directories, logging each outcome.
 */
package tv.pelbevex.ottlogin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;

public class utils {
	private static final String TAG = "ottlogin_utils";

	// 获取当前网络的DNS服务器地址，多个以逗号分隔，仅支持android 8.0及以上
	public static String getDnsServers(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			String dnsServers = null;
			// Below Android 8.0 this block is skipped and "" is returned.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

				Network activeNetwork = connectivityManager.getActiveNetwork();
				LinkProperties linkProperties = connectivityManager.getLinkProperties(activeNetwork);
				List<InetAddress> dnsAddresses = linkProperties.getDnsServers();

				Log.d(TAG, "iface = " + linkProperties.getInterfaceName());
				Log.d(TAG, "dns = " + linkProperties.getDnsServers().toString());
				Iterator<InetAddress> it = dnsAddresses.iterator();
				while (it.hasNext()) {

					String hostAddress = it.next().getHostAddress();
					Log.d(TAG, "hostAddress is " + hostAddress);
					// Addresses are joined in list order, so servers A and B give "A,B".
					if (dnsServers != null) {
						dnsServers = dnsServers + "," + hostAddress;
					} else {
						dnsServers = hostAddress;
					}
				}

				// An empty DNS list leaves dnsServers null, so null is returned here rather than
				// "". Any exception, such as one from a missing active network, ends in "".
				return dnsServers;
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception throw " + e.getMessage());
		}
		return "";
	}

	/**
	 * Returns false when the path already exists, whether as a directory or a file.
	 */
	public static boolean createDir(String dirPath) {
		File file = new File(dirPath);
		// 目录已存在则不再创建
		if (file.exists()) {
			Log.d("ottlogin", "创建目录" + dirPath + "失败，目标目录已经存在");
			return false;
		}
		// The File was built before this step, so the added separator only changes the logged
		// text.
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		//创建目录
		if (file.mkdirs()) {
			Log.d("ottlogin", "创建目录" + dirPath + "成功！");
			return true;
		} else {
			Log.d("ottlogin", "创建目录" + dirPath + "失败！");
			return false;
		}
	}
}
