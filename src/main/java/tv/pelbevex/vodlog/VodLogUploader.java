/*
 * Builds comma-separated playback event records and sends each one through logSDK with log type 4.
 * Each record begins with a numeric event code, then contentId and assetId, then event-specific
 * flags and positions, and ends with playId. setPlayId needs to run before the log methods, since
 * playId starts null and release sets it back to null, and StringBuffer appends a null String as
 * the text null. The singleton shares appKey and playId across all callers, and none of the log
 * methods are synchronized.
 */
package tv.pelbevex.vodlog;

import android.util.Log;

import tv.pelbevex.icntvplayersdk.Constants;
import tv.pelbevex.logsdk.logSDK;

public class VodLogUploader {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static VodLogUploader instance;
    /**
     * Only read by the log line in setPlayId; cleared by release.
     */
    private String appKey;
    /**
     * Last field of every record; set by setPlayId and cleared by release.
     */
    private String playId;

    private VodLogUploader() {
    }

    public static synchronized VodLogUploader getInstance() {
        if (null == VodLogUploader.instance) {
            Log.i("UploadVodLogClass", "getInstance: mUploadLogClass == null");
            VodLogUploader.instance = new VodLogUploader();
        }
        return VodLogUploader.instance;
    }

    /**
     * The type 4 passed to logUpload is the same for every record this class sends; the local log
     * line is written only after logUpload returns.
     */
    private void uploadLogByService(String log) {
        logSDK.getInstance().logUpload(4, log);
        Log.i("UploadVodLogClass", "uploadLogByService: log=" + 4 + " " + log);
    }

    public void setPlayId(String key) {
        appKey = key;
        // random number between 1000 and 9999 appended to the timestamp
        int randomSuffix = (int) ((Math.random() * 9.0D + 1.0D) * 1000.0D);
        playId = String.valueOf(System.currentTimeMillis()) + '-' + String.valueOf(randomSuffix);
        // Also written to the static Constants.vodPlayId, which changes on each setPlayId call and
        // is not cleared by release.
        Constants.vodPlayId = playId;
        Log.i("UploadVodLogClass", "setPlayId: mPlayId=" + playId + " appkey=" + appKey);
    }

    public void logPauseEnd(String contentId, String assetId, float price, String drmStatus, long startHeadPosition, long standardDuration) {
        // Code 2, seven fields. Example with contentId c1, assetId a1, price 2.5, drmStatus SD,
        // positions 1200 and 5400 and playId P gives 2,c1,a1,1,1,1200,5400,P.
        StringBuffer logVodBuffer = new StringBuffer();
        logVodBuffer.append(2);
        logVodBuffer.append(",");
        logVodBuffer.append(contentId);
        logVodBuffer.append(",");
        logVodBuffer.append(assetId);
        logVodBuffer.append(",");
        // Paid flag: 1 when price is above zero, 0 for zero, negative or NaN.
        logVodBuffer.append(price > 0.0F ? 1 : 0);
        logVodBuffer.append(",");
        // The flag is 0 only for exactly HD, compared case-sensitively, and 1 for any other value;
        // a null drmStatus throws NullPointerException.
        logVodBuffer.append(!drmStatus.equals("HD") ? 1 : 0);
        logVodBuffer.append(",");
        logVodBuffer.append(startHeadPosition);
        logVodBuffer.append(",");
        logVodBuffer.append(standardDuration);
        logVodBuffer.append(",");
        logVodBuffer.append(playId);
        // The record reaches logcat before upload, so it is visible even if logUpload throws.
        Log.d("UploadVodLogClass", "vodPlayLog201T4N2_PauseEnd-------------->vod pause end log report!" + logVodBuffer.toString());
        uploadLogByService(logVodBuffer.toString());
    }

    /**
     * Same layout as logPauseEnd with code 3, plus currentEnd before playId. currentEnd is an int,
     * unlike the other position fields.
     */
    public void logVodEnd(String contentId, String assetId, float price, String drmStatus, long currentStart,
                  long standardDuration, int currentEnd) {
        StringBuffer logVodBuffer = new StringBuffer();
        // Code 3, eight fields, with currentEnd placed between standardDuration and playId.
        logVodBuffer.append(3);
        logVodBuffer.append(",");
        logVodBuffer.append(contentId);
        logVodBuffer.append(",");
        logVodBuffer.append(assetId);
        logVodBuffer.append(",");
        logVodBuffer.append(price > 0.0F ? 1 : 0);
        logVodBuffer.append(",");
        logVodBuffer.append(!drmStatus.equals("HD") ? 1 : 0);
        logVodBuffer.append(",");
        logVodBuffer.append(currentStart);
        logVodBuffer.append(",");
        logVodBuffer.append(standardDuration);
        logVodBuffer.append(",");
        logVodBuffer.append(currentEnd);
        logVodBuffer.append(",");
        logVodBuffer.append(playId);
        Log.d("UploadVodLogClass", "vodPlayLog201T4N3_VodEnd-------------->vod end log report!" + logVodBuffer.toString());
        uploadLogByService(logVodBuffer.toString());
    }

    public void logVodRealStart(String contentId, String assetId, float price, String drmStatus,
                    long currentStart, long standardDuration, long realStart) {
        // Code 7, eight fields; realStart takes the slot that logVodEnd uses for currentEnd, here
        // as a long.
        StringBuffer logVodBuffer = new StringBuffer();
        logVodBuffer.append(7);
        logVodBuffer.append(",");
        logVodBuffer.append(contentId);
        logVodBuffer.append(",");
        logVodBuffer.append(assetId);
        logVodBuffer.append(",");
        logVodBuffer.append(price > 0.0F ? 1 : 0);
        logVodBuffer.append(",");
        logVodBuffer.append(!drmStatus.equals("HD") ? 1 : 0);
        logVodBuffer.append(",");
        logVodBuffer.append(currentStart);
        logVodBuffer.append(",");
        logVodBuffer.append(standardDuration);
        logVodBuffer.append(",");
        logVodBuffer.append(realStart);
        logVodBuffer.append(",");
        logVodBuffer.append(playId);
        Log.d("UploadVodLogClass", "vodPlayLog201T4N7_VodStart-------------->vod real start log report!" + logVodBuffer.toString());
        uploadLogByService(logVodBuffer.toString());
    }

    public void logRealDuration(String contentId, String assetId, long realDuration) {
        // Code 18 carries no price or DRM flags: only the two ids, realDuration and playId, five
        // fields in all.
        StringBuffer logVodBuffer = new StringBuffer();
        logVodBuffer.append(18);
        logVodBuffer.append(",");
        logVodBuffer.append(contentId);
        logVodBuffer.append(",");
        logVodBuffer.append(assetId);
        logVodBuffer.append(",");
        logVodBuffer.append(realDuration);
        logVodBuffer.append(",");
        logVodBuffer.append(playId);
        Log.d("UploadVodLogClass", "vodPlayLog201T4N18_RealDuration-------------->vod realDuration log report!" + logVodBuffer.toString());
        uploadLogByService(logVodBuffer.toString());
    }

    /**
     * Takes a boxed Float, as logSeekEnd does. A null price throws NullPointerException at
     * floatValue(), while the other methods use primitive floats.
     */
    public void logStart(String contentId,
                  String assetId,
                  Float price,
                  String drmStatus,
                  long currentStart) {
        // Code 0, six fields; it has no duration field, unlike most other events.
        StringBuffer logVodBuffer = new StringBuffer();
        logVodBuffer.append(0);
        logVodBuffer.append(",");
        logVodBuffer.append(contentId);
        logVodBuffer.append(",");
        logVodBuffer.append(assetId);
        logVodBuffer.append(",");
        logVodBuffer.append(price.floatValue() > 0.0F ? 1 : 0);
        logVodBuffer.append(",");
        logVodBuffer.append(!drmStatus.equals("HD") ? 1 : 0);
        logVodBuffer.append(",");
        logVodBuffer.append(currentStart);
        logVodBuffer.append(",");
        logVodBuffer.append(playId);
        Log.d("UploadVodLogClass", "vodPlayLog201T4N0_Start-------------->vod start log report!" + logVodBuffer.toString());
        uploadLogByService(logVodBuffer.toString());
    }

    public void logSeekEnd(String contentId,
                      String assetId,
                      Float price,
                      String drmStatus,
                      long currentStart,
                      long standardDuration) {
        // Code 1 with the same seven-field layout as logPauseEnd.
        StringBuffer logVodBuffer = new StringBuffer();
        logVodBuffer.append(1);
        logVodBuffer.append(",");
        logVodBuffer.append(contentId);
        logVodBuffer.append(",");
        logVodBuffer.append(assetId);
        logVodBuffer.append(",");
        logVodBuffer.append(price.floatValue() > 0.0F ? 1 : 0);
        logVodBuffer.append(",");
        logVodBuffer.append(!drmStatus.equals("HD") ? 1 : 0);
        logVodBuffer.append(",");
        logVodBuffer.append(currentStart);
        logVodBuffer.append(",");
        logVodBuffer.append(standardDuration);
        logVodBuffer.append(",");
        logVodBuffer.append(playId);
        Log.d("UploadVodLogClass", "vodPlayLog201T4N1_SeekEnd-------------->seek end log report!" + logVodBuffer.toString());
        uploadLogByService(logVodBuffer.toString());
    }

    /**
     * Records sent after this end in null until setPlayId runs again; Constants.vodPlayId keeps
     * its old value.
     */
    public void release() {
        Log.i("UploadVodLogClass", "release: ");
        appKey = null;
        playId = null;
    }

    public void logBufferEnd(String contentId, String assetId, float price, String drmStatus,
                     long curPositionHeadStart, long standardDuration){
        // Code 4 with the seven-field layout of logPauseEnd.
        StringBuffer logVodBuffer = new StringBuffer();
        logVodBuffer.append(4);
        logVodBuffer.append(",");
        logVodBuffer.append(contentId);
        logVodBuffer.append(",");
        logVodBuffer.append(assetId);
        logVodBuffer.append(",");
        logVodBuffer.append(price > 0.0F ? 1 : 0);
        logVodBuffer.append(",");
        logVodBuffer.append(!drmStatus.equals("HD") ? 1 : 0);
        logVodBuffer.append(",");
        logVodBuffer.append(curPositionHeadStart);
        logVodBuffer.append(",");
        logVodBuffer.append(standardDuration);
        logVodBuffer.append(",");
        logVodBuffer.append(playId);
        Log.d("UploadVodLogClass", "vodPlayLog201T4N4_BufferEnd-------------->vod bufferend log report!" + logVodBuffer.toString());
        uploadLogByService(logVodBuffer.toString());
    }

    public void logSeekStart(String contentId, String assetId, float price, String drmStatus,
                    long curPositionHeadStart, long standardDuration) {
        // Code 11 with the seven-field layout of logPauseEnd.
        StringBuffer logVodBuffer = new StringBuffer();
        logVodBuffer.append(11);
        logVodBuffer.append(",");
        logVodBuffer.append(contentId);
        logVodBuffer.append(",");
        logVodBuffer.append(assetId);
        logVodBuffer.append(",");
        logVodBuffer.append(price > 0.0F ? 1 : 0);
        logVodBuffer.append(",");
        logVodBuffer.append(!drmStatus.equals("HD") ? 1 : 0);
        logVodBuffer.append(",");
        logVodBuffer.append(curPositionHeadStart);
        logVodBuffer.append(",");
        logVodBuffer.append(standardDuration);
        logVodBuffer.append(",");
        logVodBuffer.append(playId);
        Log.d("UploadVodLogClass", "vodPlayLog201T4N11_SeekStart-------------->seek start log report!" + logVodBuffer.toString());
        uploadLogByService(logVodBuffer.toString());
    }

    public void logPauseStart(String contentId, String assetId, float price, String drmStatus,
                     long curPositionHeadStart, long standardDuration) {
        // Code 12 with the seven-field layout of logPauseEnd.
        StringBuffer logVodBuffer = new StringBuffer();
        logVodBuffer.append(12);
        logVodBuffer.append(",");
        logVodBuffer.append(contentId);
        logVodBuffer.append(",");
        logVodBuffer.append(assetId);
        logVodBuffer.append(",");
        logVodBuffer.append(price > 0.0F ? 1 : 0);
        logVodBuffer.append(",");
        logVodBuffer.append(!drmStatus.equals("HD") ? 1 : 0);
        logVodBuffer.append(",");
        logVodBuffer.append(curPositionHeadStart);
        logVodBuffer.append(",");
        logVodBuffer.append(standardDuration);
        logVodBuffer.append(",");
        logVodBuffer.append(playId);
        Log.d("UploadVodLogClass", "vodPlayLog201T4N12_PauseStart-------------->vod pause start log report!" + logVodBuffer.toString());
        uploadLogByService(logVodBuffer.toString());
    }

    public void logBufferStart(String contentId, String assetId, float price, String drmStatus, long curPositionHeadStart, long standardDuration) {
        // Code 13 with the seven-field layout of logPauseEnd; like the other primitive-float
        // methods, a null contentId or assetId is written as the text null.
        StringBuffer logVodBuffer = new StringBuffer();
        logVodBuffer.append(13);
        logVodBuffer.append(",");
        logVodBuffer.append(contentId);
        logVodBuffer.append(",");
        logVodBuffer.append(assetId);
        logVodBuffer.append(",");
        logVodBuffer.append(price > 0.0F ? 1 : 0);
        logVodBuffer.append(",");
        logVodBuffer.append(!drmStatus.equals("HD") ? 1 : 0);
        logVodBuffer.append(",");
        logVodBuffer.append(curPositionHeadStart);
        logVodBuffer.append(",");
        logVodBuffer.append(standardDuration);
        logVodBuffer.append(",");
        logVodBuffer.append(playId);
        Log.d("UploadVodLogClass", "vodPlayLog201T4N13_BufferStart-------------->vod bufferstart log report!" + logVodBuffer.toString());
        uploadLogByService(logVodBuffer.toString());
    }
}
