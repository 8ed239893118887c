// Stands in for the native upgrade library (libupgradesdk) behind tv.newtv.upgradesdk.upgradeSDK:
// asks the app upgrade server (the stand-in backend: GET /upgrade) for upgrade info.
package standin;

import android.net.ConnectivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

import tv.newtv.upgradesdk.TransferData;
import tv.newtv.upgradesdk.upgradeSDK;

@Implements(upgradeSDK.class)
public class ShadowUpgradeSDK {

    @Implementation
    protected boolean sdkInit(int macType) {
        return true;
    }

    @Implementation
    protected static int initAres(ConnectivityManager connectivityManager) {
        return 0;
    }

    @Implementation
    protected static void setNetInterfaceMac(int macType) {
    }

    @Implementation
    protected void test() {
    }

    /** @return 0 with the upgrade JSON in result, 1 when the server has none, -1 when it can't be reached */
    @Implementation
    protected int getAppUpgradeInfo(String server, String appKey, String channelCode, String versionCode, TransferData result) {
        try {
            String answer = ShadowAdSDK.request("GET", server + "/upgrade?" + ShadowAdSDK.form("appKey", appKey,
                    "channelCode", channelCode, "versionCode", versionCode), null);
            if (answer.isEmpty()) {
                return 1;
            }
            result.setResult(answer);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** The stand-in backend keeps no ROM upgrade info: 1 (none). */
    @Implementation
    protected int getRomUpgradeInfo(String baseInfo, String deviceInfo, String updateInfo, String checkLevel, TransferData result) {
        return 1;
    }
}
