/*
 * Asks a play-check service whether a program may be played and collects its playback URLs.
 * playCheck gets the service base address from loginSDK and posts a JSON body built by getPostJson
 * through requestPlayCheckResult. It then hands the reply text to parsePlayCheckResult, which
 * fills playMedias from the first CDN entry. After a true result, getPlayMedias returns those
 * entries; after a non-zero errorCode, getErrorInfo holds the code and message. The HTTP request
 * is blocking and runs on the calling thread.
 */
package tv.pelbevex.icntvplayersdk;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.pelbevex.been.PelbevexPlayerInfo;
import tv.pelbevex.been.PlayCheckMedia;
import tv.pelbevex.ottlogin.loginSDK;

class PlayChecker {

    /**
     * Reused across checks and cleared only when a reply reaches the media loop, so a check that
     * fails earlier leaves the previous entries in place.
     */
    private ArrayList<PlayCheckMedia> playMedias = new ArrayList<>();
    private String playCheckUrl;
    /**
     * Set only for a non-zero errorCode and never cleared, so after other failures it may still
     * describe an earlier check.
     */
    private String errorInfo;

    /**
     * Returns true only for errorCode "0" with a data object whose first cdnurl entry has a
     * non-empty media array. Example:
     * {"errorCode":"0","data":{"cdnurl":[{"media":[{"mediaType":"a","playUrl":"b"}]}]}} yields one
     * media and true. optString gives "" for missing keys and turns a numeric 0 into "0".
     */
    private boolean parsePlayCheckResult(String playCheckData) {
        Log.i("PlayCheck", "parsePlayCheckResult: ");

        try {
            JSONObject jsonObject = new JSONObject(playCheckData);
            String errorCode = jsonObject.optString("errorCode");
            String errorMessage = jsonObject.optString("errorMessage");
            Log.i("PlayCheck", "errorCode=" + errorCode);
            if (TextUtils.equals(errorCode, "0")) {
                Log.i("PlayCheck", "errorCode is 0");
                JSONObject dataInfo = jsonObject.optJSONObject("data");
                if (dataInfo == null) {
                    Log.i("PlayCheck", "parsePlayCheckResult: data == null");
                    return false;
                }

                JSONArray cdnArray = dataInfo.optJSONArray("cdnurl");
                if (cdnArray == null || cdnArray.length() <= 0) {
                    Log.i("PlayCheck", "parsePlayCheckResult: cdnurl == null");
                    return false;
                }
                // Only the first CDN entry is read; any further entries are ignored.
                JSONObject cdnObject = cdnArray.optJSONObject(0);
                JSONArray mediaArray = cdnObject.optJSONArray("media");
                if (mediaArray == null || mediaArray.length() <= 0) {
                    Log.i("PlayCheck", "parsePlayCheckResult: media == null");
                    return false;
                }
                PlayCheckMedia media;
                JSONObject mediaObject;
                playMedias.clear();
                for (int i = 0; i < mediaArray.length(); i++) {
                    mediaObject = mediaArray.optJSONObject(i);
                    media = new PlayCheckMedia();
                    media.setMediaType(mediaObject.optString("mediaType"));
                    media.setPlayUrl(mediaObject.optString("playUrl"));
                    playMedias.add(media);
                }

                if (playMedias != null && playMedias.size() > 0) {
                    return true;
                } else {
                    Log.i("PlayCheck", "parsePlayCheckResult: mPlayCheckResultMedias.size() <= 0");
                    return false;
                }
            } else {
                errorInfo = errorCode + " " + errorMessage;
                return false;
            }

        } catch (JSONException e) {
            // Malformed JSON ends in false without setting errorInfo.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Appends the API path to the base address and POSTs JSON. The response body is read only on
     * HTTP 200, with lines joined without separators. Any exception is logged, and whatever was
     * read so far, often an empty string, is returned, which playCheck treats as failure.
     */
    private String requestPlayCheckResult(PelbevexPlayerInfo pelbevexPlayerInfo) {
        Log.i("PlayCheck", "requestPlayCheckResult: ");
        StringBuffer playCheckResult = new StringBuffer();
        BufferedReader reader = null;

        try {
            URL url = new URL(playCheckUrl + "/goldenpheasant/api/orders/check");/*域名*/
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("accept", "application/json");
            String postJson = getPostJson(pelbevexPlayerInfo);
            Log.d("PlayCheck", "requestPlayCheckResult: postJson=" + postJson);
            if (!TextUtils.isEmpty(postJson)) {
                // Content-Length comes from the same getBytes() result that is written, so the
                // header matches the body.
                connection.setRequestProperty("Content-Length", String.valueOf(postJson.getBytes().length));
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(postJson.getBytes());
                outputStream.flush();
                outputStream.close();
                Log.d("requestPlayCheckResult", "responseCode = " + connection.getResponseCode());
            }

            if (connection.getResponseCode() == 200) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    playCheckResult.append(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return playCheckResult.toString();
    }

    /**
     * Returns null for null input or on a JSON error, in which case requestPlayCheckResult sends
     * no body. terminalDTO carries a fixed versionNo of "3.1".
     */
    private String getPostJson(PelbevexPlayerInfo pelbevexPlayerInfo) {
        Log.i("PlayCheck", "getPostJson: ");
        if (pelbevexPlayerInfo == null) {
            Log.i("PlayCheck", "getPostJson: pelbevexPlayerInfo==null");
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", pelbevexPlayerInfo.getProgramID());
            jsonObject.put("albumId", pelbevexPlayerInfo.getProgramListID());
            jsonObject.put("source", pelbevexPlayerInfo.getSource());
            jsonObject.put("appKey", pelbevexPlayerInfo.getAppKey());
            jsonObject.put("channelId", pelbevexPlayerInfo.getChannalId());
            JSONObject terminalJsonObject = new JSONObject();
            terminalJsonObject.put("versionNo", "3.1");
            jsonObject.put("terminalDTO", terminalJsonObject);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArrayList<PlayCheckMedia> getPlayMedias() {
        return playMedias;
    }



    public boolean playCheck(PelbevexPlayerInfo pelbevexPlayerInfo) {
        Log.i("PlayCheck", "playCheck: ");
        if (pelbevexPlayerInfo == null) {
            Log.i("PlayCheck", "playCheck: pelbevexPlayerInfo==null");
            return false;
        }

        StringBuffer serverAddress = new StringBuffer();
        // loginSDK writes the base address for the "PLAY_CHECK" key into the buffer; an empty
        // result stops the check before any network call.
        loginSDK.getInstance().getServerAddress("PLAY_CHECK", serverAddress);
        this.playCheckUrl = serverAddress.toString();
        if (TextUtils.isEmpty(this.playCheckUrl)) {
            Log.i("PlayCheck", "playCheck: mPlayCheckUrl=null");
            return false;
        }

        String playCheckResultString = requestPlayCheckResult(pelbevexPlayerInfo);
        if (!TextUtils.isEmpty(playCheckResultString)) {
            return parsePlayCheckResult(playCheckResultString);
        }

        Log.i("PlayCheck", "playCheck: playCheckResultString==null");
        return false;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
