// Stands in for the VDS native library (libVDS with mv3_platform, mv3_common, acs_proxy) behind
// tv.pelbevex.vds.VideoDataService: a pass-through with no P2P cache, each program is played from the
// URL it was registered with.
package standin;

import android.net.ConnectivityManager;

import java.util.LinkedHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tv.pelbevex.vds.TransferData;
import tv.pelbevex.vds.VideoDataService;

@Implements(VideoDataService.class)
public class ShadowVideoDataService {
    static final String VERSION = "VDS stand-in 1.0 (pass-through)";
    /** the definition start() was given; startPlay offers the URL under it, marked chosen with "*" */
    private String definition = VideoDataService.VIDEO_DEFINITION_SD;

    @Implementation
    protected boolean start(String appKey, String appSecret, String version, String serviceAreaId, String userId,
                            String appName, String testCdnStrategy) {
        // the player passes (deviceId, uuid, appKey, channelId, resolution, cdnDispatchUrl, dynamicKeyUrl)
        if (serviceAreaId != null && !serviceAreaId.isEmpty()) {
            definition = serviceAreaId;
        }
        return true;
    }

    @Implementation
    protected boolean stop() {
        return true;
    }

    @Implementation
    protected int addProgram(String programCode, String verifyCode, int programType, TransferData response) {
        // verifyCode carries the program's (or ad's) URL; a pass-through plays it as given
        response.setResult(verifyCode);
        return 200;
    }

    @Implementation
    protected int removeProgram() {
        return 200;
    }

    @Implementation
    protected int startPlay(String baseUrl, LinkedHashMap<String, String> headerList) {
        headerList.put(definition + "*", baseUrl);
        return 200;
    }

    @Implementation
    protected int stopPlay(String playUrl) {
        return 200;
    }

    @Implementation
    protected int nativeInitAres(ConnectivityManager connectivityManager) {
        return 0;
    }

    @Implementation
    protected int getVersion(TransferData response) {
        response.setResult(VERSION);
        return 0;
    }
}
