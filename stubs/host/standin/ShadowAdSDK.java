// Stands in for the native ad library (libadsdk) behind tv.pelbevex.adsdk.AdSDK: asks the ad server
// (the stand-in backend: GET /ad, POST /ad/report) and looks ads up in a local ad cache folder
// (setting ad.localCacheDir of the sign-in stand-in's settings).
package standin;

import android.net.ConnectivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import tv.pelbevex.adsdk.AdSDK;
import tv.pelbevex.adsdk.TransferData;
import tv.pelbevex.ottlogin.loginSDK;

@Implements(AdSDK.class)
public class ShadowAdSDK {
    private String host;
    private final Map<String, String> marks = new HashMap<>();

    /** WLDSLogin.AdInit passes the ad server in the first slot, init(host, ...) passes "" there and the host second. */
    @Implementation
    protected synchronized boolean initSdk(String livestatus, String host, String appId, String appKey, String appSecret) {
        this.host = livestatus != null && livestatus.startsWith("http") ? livestatus : host;
        return this.host != null && !this.host.isEmpty();
    }

    @Implementation
    protected static int initAres(ConnectivityManager connectivityManager) {
        return 0;
    }

    @Implementation
    protected void setNetInterfaceMac(int ethType) {
    }

    /** @return 0 with the server's answer in result, -1 when there is no host or the server can't answer */
    @Implementation
    protected int getAD(String adType, String platformId, String sourceId, String userId, String channelId,
                        String extend, TransferData result) {
        if (host == null) {
            return -1;
        }
        try {
            result.setResult(request("GET", host + "/ad?" + form("adType", adType, "platformId", platformId,
                    "sourceId", sourceId, "userId", userId, "channelId", channelId, "extend", extend), null));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** @return 0 with the path of the cached file named by the key's last path segment, -1 when there is none */
    @Implementation
    protected int getLocalAd(String key, TransferData result) {
        String dir = loginSDK.settings().getProperty("ad.localCacheDir");
        if (dir == null || key == null || key.isEmpty()) {
            return -1;
        }
        File f = new File(dir, key.substring(key.lastIndexOf('/') + 1));
        if (!f.isFile()) {
            return -1;
        }
        result.setResult(f.getAbsolutePath());
        return 0;
    }

    /** The arguments as PelbevexAdManager.reportAdEvent gives them. */
    @Implementation
    protected boolean adReport(String type, String adId, String materialId, String sourceId, String appKey,
                               String showTime, String startTime) {
        if (host == null) {
            return false;
        }
        try {
            request("POST", host + "/ad/report", form("type", type, "adId", adId, "materialId", materialId,
                    "sourceId", sourceId, "appKey", appKey, "showTime", showTime, "startTime", startTime));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected int updateHotAd() {
        return 0;
    }

    @Implementation
    protected int setMarkByKey(String key, String value) {
        marks.put(key, value);
        return 0;
    }

    /** name1, value1, name2, value2, ... as a URL-encoded form; null values are left out. */
    static String form(String... pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                sb.append(sb.length() == 0 ? "" : "&").append(pairs[i]).append('=')
                        .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
            }
        }
        return sb.toString();
    }

    /** @return the body of a 200 answer; other answers and failures throw */
    static String request(String method, String url, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try {
            if (c.getResponseCode() != 200) {
                throw new IOException(method + " " + url + ": " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } finally {
            c.disconnect();
        }
    }
}
