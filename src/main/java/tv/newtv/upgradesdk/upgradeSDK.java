/*
 * Wraps the native "upgradesdk" library, which is loaded when the class is first initialized, and
 * exposes one shared instance. Init and the ROM and app upgrade queries are forwarded to native
 * methods. The J_ query wrappers clear the caller's StringBuffer, pass a fresh TransferData to the
 * native call, copy its result text back and return the native status code. On Android 7.0 and
 * later, every getInstance call also probes the wlan0 and eth0 interfaces and reports each one
 * present to the native layer.
 */
package tv.newtv.upgradesdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;

import tv.newtv.utils.UpgradeManager;

public class upgradeSDK {

	private static final String TAG = "upgrade";

	private static upgradeSDK mInstance = null;

	private String JAR_VERSION = "V1.0.7";

	private boolean mIsLoadLib = false;
	private int mNotLoadLib = -100;

	private upgradeSDK() {}

	static
	{
		Log.i(TAG,"loadLibrary upgradesdk");
		// Runs once, during class initialization, so the library is in place before any native
		// method here can be called. If loading fails, the error escapes class initialization and
		// the class cannot be used.
		System.loadLibrary("upgradesdk");
	}

	private void loadLib(String soPath) {
		if (!mIsLoadLib) {
			try {
				System.load(soPath);
				mIsLoadLib = true;
				Log.d(TAG,"loadLib OK " + soPath);
			} catch (Exception e) {
				Log.d(TAG,"loadLib: " + e.toString());
			}
		}
	}

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance. setMac
     * runs on every call, not only the first.
     */
    public static synchronized upgradeSDK getInstance() {
        if (mInstance == null) {
            mInstance = new upgradeSDK();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0
        	setMac("");
        }
        return mInstance;
    }

	/**
	 * The log lines list the macType codes: 0 ethernet, 1 wireless, 2 Bluetooth. The boolean
	 * returned is whatever the native sdkInit reports.
	 */
	public boolean init(int macType) {
		Log.i(TAG,"===upgrade mac use : " + macType);
		Log.i(TAG,"===macType :");
		Log.i(TAG,"===0 : MAC_TYPE_ETH | 有线mac地址");
		Log.i(TAG,"===1 : MAC_TYPE_WLAN | 无线mac地址");
		Log.i(TAG,"===2 : MAC_TYPE_BLUETOOTH | 蓝牙mac地址");

		return sdkInit(macType);
	}


	// non-public method
	private synchronized native boolean sdkInit(int macType);

	/**
	 * 查询rom升级信息
	 *
	 * @param baseInfo
	 * @param deviceInfo
	 * @param updateInfo
	 * @param checkLevel 0:只检查小版本号,其他检查大和小版本号
	 * @return 0:有升级信息;-1:没有升级信息且打印跟踪信息;1:没有升级信息
	 */
	private synchronized native int getRomUpgradeInfo(String baseInfo, String deviceInfo, String updateInfo, String checkLevel, TransferData result);

	public int J_getRomUpgradeInfo(String baseInfo,String deviceInfo,String updateInfo,String checkLevel,StringBuffer result) {
		int retInt = -1;
		if (result == null) {
			result = new StringBuffer();
		}
		// The buffer is emptied first so it holds only this call's text. If the caller passed
		// null, the text goes into a local buffer the caller never sees, and only the code comes
		// back.
		result.delete(0, result.length());
		TransferData response = new TransferData();
		retInt = getRomUpgradeInfo( baseInfo, deviceInfo, updateInfo, checkLevel, response);
		if (response == null || response.getResult() == null) {
			result.append("");
		} else {
			result.append(response.getResult());
		}
		return retInt;
	} // getRomUpgradeInfo

	/**
	 * 查询app升级信息
	 *
	 * @param baseInfo
	 * @param deviceInfo
	 * @param updateInfo
	 * @param checkLevel 0:只检查小版本号,其他检查大和小版本号
	 * @return 0:有升级信息;-1:没有升级信息且打印跟踪信息;1:没有升级信息
	 */
	private synchronized native int getAppUpgradeInfo(String baseInfo, String deviceInfo, String updateInfo, String checkLevel, TransferData result);

	public int J_getAppUpgradeInfo(String baseInfo,String deviceInfo,String updateInfo,String checkLevel,StringBuffer result) {
		int retInt = -1;
		if (result == null) {
			result = new StringBuffer();
		}
		// The same flow as the ROM query; a null result from the native side leaves the buffer
		// empty.
		result.delete(0, result.length());
		TransferData response = new TransferData();
		retInt = getAppUpgradeInfo(baseInfo, deviceInfo, updateInfo, checkLevel, response);
		if (response == null || response.getResult() == null) {
			result.append("");
		} else {
			result.append(response.getResult());
		}
		return retInt;
	} // getAppUpgradeInfo

	/**
	 * 升级app
	 *
	 * @param serverInfo
	 * @param context
	 */
	private void J_appUpgradeAndInstall(Context context, String serverInfo) {
		// Null or empty server info returns at once without building an UpgradeManager. The
		// upgrade thread starts only when handleServerInfo accepts the info.
		if (serverInfo == null || serverInfo.equals("")) {
			return;
		}
		UpgradeManager updateMgr = new UpgradeManager(context);
		if (updateMgr.handleServerInfo(serverInfo)) {
			updateMgr.upgradeTread();
		} else {
			Log.e(TAG,"error");
		}
	} // J_appUpgradeAndInstall

	/**
	 * 必须初始化
	 *
	 * @param context
	 */
	public int initAres(Context context) {
		// Looks up the ConnectivityManager from the context and hands it to the static native
		// overload, returning its code unchanged.
		return initAres((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	private static native void setNetInterfaceMac(int macType);

	// 依次检查各网卡，存在的网卡交给native层设置mac
	private static void setMac(String mac)
	{
		// The array index is what setNetInterfaceMac receives: 0 for wlan0, 1 for eth0.
		String[] netInterfaces = {"wlan0", "eth0"};
		if (TextUtils.isEmpty(mac)) {
			// A SocketException from getByName ends the loop, so any interface after it is not
			// probed.
			try {
				for (int i = 0; i < netInterfaces.length; i++) {
					NetworkInterface networkInterface = NetworkInterface.getByName(netInterfaces[i]);
					if (networkInterface != null) {
						setNetInterfaceMac(i);
					} else {
						Log.e(TAG,"get NetworkInterface mac " + netInterfaces[i] + " method fail");
					}
				}
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
	}

	public native static int  initAres(ConnectivityManager connectivityManager);
	public native void test();

}
