package tv.pelbevex.been;

/**
 * 广告素材 (one medium of an ad category item, as AdResponseParser fills it)
 */
public class AdMedia {
    /** "video" or "image" */
    public String type = "";
    public String url = "";
    /** 时长, seconds */
    public int length;
    /** 图片展示时长, seconds */
    public int playTime;
    public int materialTypeId;
    /** 1 when the medium is played from the local ad cache, else 0 */
    public int localCached;
}
