package tv.pelbevex.vodlog;

import android.util.Log;

import tv.pelbevex.icntvplayersdk.Constants;
import tv.pelbevex.logsdk.logSDK;

/**
 * Singleton that turns ad events into comma-separated records, after VodLogUploader's pattern: the
 * event code first (20 prepared, 21 start, 22 end), the play id last, each sent through logSDK with
 * log type 4.
 */
public class AdLogUploader {
    private static AdLogUploader instance;
    private String playId;

    private AdLogUploader() {
    }

    public static synchronized AdLogUploader getInstance() {
        if (instance == null) {
            instance = new AdLogUploader();
        }
        return instance;
    }

    /**
     * The ad records carry the play id VodLogUploader.setPlayId made for this play (called just
     * before), so ad and vod records of one play share it.
     */
    public void setPlayId(String key) {
        playId = Constants.vodPlayId;
        Log.i("AdLogUploader", "setPlayId: playId=" + playId + " appkey=" + key);
    }

    /**
     * 20,contentId,assetId,loadTime(ms),mid,aid,mtid,playId
     */
    public void reportAdPrepared(String contentId, String assetId, Long loadTime, int mid, int aid, int mtid) {
        upload(20 + "," + contentId + "," + assetId + "," + loadTime + "," + mid + "," + aid + "," + mtid + "," + playId);
    }

    /**
     * 21,contentId,assetId,position,mid,aid,mtid,localCached,playId
     */
    public void reportAdStart(String contentId, String assetId, int position, int mid, int aid, int mtid, int localCached) {
        upload(21 + "," + contentId + "," + assetId + "," + position + "," + mid + "," + aid + "," + mtid + "," + localCached + "," + playId);
    }

    /**
     * 22,contentId,assetId,duration,mid,aid,mtid,localCached,playId
     */
    public void reportAdEnd(String contentId, String assetId, int duration, int mid, int aid, int mtid, int localCached) {
        upload(22 + "," + contentId + "," + assetId + "," + duration + "," + mid + "," + aid + "," + mtid + "," + localCached + "," + playId);
    }

    public void release() {
        playId = null;
    }

    private void upload(String log) {
        logSDK.getInstance().logUpload(4, log);
        Log.i("AdLogUploader", "upload: log=" + 4 + " " + log);
    }
}
