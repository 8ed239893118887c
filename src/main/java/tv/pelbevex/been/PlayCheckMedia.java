/*
 * Holds a media type and a play URL. Only the URL has a getter, so the type can be read only
 * through toString, which labels itself PlayCheckResultMedia.
 */
package tv.pelbevex.been;

public class PlayCheckMedia {
    private String mediaType;//媒介类型
    private String playUrl;//播放地址

    public String getPlayUrl() {
        return playUrl;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    @Override
    public String toString() {
        return "PlayCheckResultMedia{" +
                "mediaType='" + mediaType + '\'' +
                ", playUrl='" + playUrl + '\'' +
                '}';
    }
}
