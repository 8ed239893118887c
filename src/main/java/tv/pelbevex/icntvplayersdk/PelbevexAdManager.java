/*
 * Requests ad schedules for on-demand or live playback from the AdSDK singleton and turns the
 * reply into a map of ready-to-use ad entries keyed by slot name. requestADInfo stores the
 * caller's identifiers and context in fields and builds a comma-separated slot list. It calls
 * getAD, parses the reply with AdResponseParser and passes the category nodes to
 * parseADResponseData. That method fills adMap with lists of BeforeAdItem, MiddleAdItem or
 * PauseAdItem and with float and flip placement objects, registering video ads with the
 * VideoDataService so their URLs point at the service. reportAdEvent reuses the sourceId and
 * appKey stored by the last requestADInfo call.
 */
package tv.pelbevex.icntvplayersdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.pelbevex.adsdk.AdSDK;
import tv.pelbevex.been.AdMedia;
import tv.pelbevex.been.CategoryItem;
import tv.pelbevex.been.CategoryNode;
import tv.pelbevex.been.FlipAdInfo;
import tv.pelbevex.been.FlipAdSimpleInfo;
import tv.pelbevex.vds.VideoDataService;
import tv.pelbevex.vodlog.AdResponseParser;
import tv.pelbevex.vodlog.DisplayUtil;

public class PelbevexAdManager {
    /**
     * videoType and imageType are compared case-insensitively with AdMedia.type: video media get
     * VDS registration, and image media become pause views or float and flip pictures.
     */
    private final String videoType = "video";
    private final String imageType = "image";
    private final String floatImageViewTag = "floatImageView";
    /**
     * These identifiers are overwritten by every requestADInfo call that passes the SDK null
     * check; reportAdEvent later reads sourceId and appKey from here, which are empty strings
     * until then.
     */
    private String userId = "";
    private String sourceId = "";
    private String platformId = "";
    private String appKey = "";
    private String channelId = "";
    private String extendInfo = "";

    /**
     * Sums of AdMedia.length for the pre-roll and mid-roll slots of the last parsed reply. They
     * are reset only inside parseADResponseData after its empty checks, so an empty reply leaves
     * the previous totals in place.
     */
    private int beforeAdLength = 0;//广告时长
    private int middleAdLength = 0;//广告时长
    private Context context;
    private Map<String, String> extendMap;
    private VideoDataService videoService;
    private String logTag = PelbevexAdManager.class.getSimpleName();
    /**
     * 初始化广告sdk
     */
    private AdSDK adSdk = AdSDK.getInstance();

    public int getBeforeAdLength() {
        return beforeAdLength;
    }

    public int getMiddleAdLength() {
        return middleAdLength;
    }

    /**
     * 这个方法处理了点播和直播的广告请求
     *
     * @param adType  0---点播
     *                1---直播
     * @param sdkUser 用户ID
     */
    public Map<String, Object> requestADInfo(Context argContext, String adType, String sdkUser, String argPlatformId, String argSource, String argAppKey, String argChannelId, String argExtendInfo, VideoDataService argVideoService) {
        // The returned map is the adMap field itself, so the caller holds the same instance that
        // the next request clears; copy it if it must survive another call. adType must be
        // non-null, because equalsIgnoreCase is called on it.
        context = argContext;
        // Clearing before any early return means a rejected or failed request returns an empty map
        // rather than the previous request's entries.
        if (adMap == null) {
            adMap = new HashMap<String, Object>();
        }
        adMap.clear();

        // On this path none of the identifier fields are updated, so reportAdEvent keeps using the
        // values from an earlier request.
        if (adSdk == null) {
            Log.d(logTag, "requestADInfo----------> mAdSDK is null!     isInitAdSDK:" + isInitAdSDK);
            return adMap;
        }
        this.platformId = argPlatformId;
        this.sourceId = argSource;
        this.appKey = argAppKey;
        this.userId = sdkUser;
        this.channelId = argChannelId;
        this.extendInfo = argExtendInfo;
        // extendMap may be null, so every later read of it is guarded.
        this.extendMap = DisplayUtil.parseExtendInfo(argExtendInfo);
        this.videoService = argVideoService;

        // "0" selects on-demand and "1" selects live. Any other value returns the empty map, but
        // the identifier fields have already been overwritten.
        String sAdType = null;
        if (adType.equalsIgnoreCase("0")) {
            // beforeAdType decides both the requested pre-roll slot and the node title that
            // parseADResponseData treats as pre-roll, so it must be set before parsing. Example:
            // prefectureid=12 with isfirstrequestprefecturead=false yields
            // "middle_prefecture,after,buffer,float,middle,pause"; any other flag value gives
            // "before_prefecture"; a missing flag keeps "before".
            beforeAdType = "before";

            if (extendMap != null && extendMap.get("prefectureid") != null && !extendMap.get("prefectureid").equals("")) {
                //如果是地级市
                if (extendMap.get("isfirstrequestprefecturead") != null) {
                    String isBeforePrefectureAd = extendMap.get("isfirstrequestprefecturead");
                    if (isBeforePrefectureAd.equals("false")) {
                        beforeAdType = "middle_prefecture";
                    } else {
                        beforeAdType = "before_prefecture";
                    }
                }
            }

            // parseADResponseData builds entries only for the pre-roll variant, middle, pause and
            // float titles, so after and buffer nodes in the reply are ignored.
            sAdType = beforeAdType + ",after,buffer,float,middle,pause";
            Log.i(logTag, "vod adType = " + sAdType);
        } else if (adType.equalsIgnoreCase("1")) {
            // Live requests leave beforeAdType as it is, so a later parse still compares node
            // titles against the last on-demand value.
            sAdType = "before_live,float";
        } else {
            return adMap;
        }


        // getAD writes its reply into this buffer rather than returning it.
        StringBuffer receiveADInfo = new StringBuffer();
        // With a non-empty prefecture id, only the slot list and a "ct=prefectureId:<id>" string
        // are sent, and platform, source, user and channel are passed as null. Otherwise every
        // caller identifier and the raw extendInfo go to the SDK.
        if (null != extendMap && extendMap.get("prefectureid") != null && !extendMap.get("prefectureid").equals("")) {
            Log.i(logTag, "requestADInfo---prefectureid != null");
            adSdk.getAD(sAdType, null, null, null, null, "ct=prefectureId:" + extendMap.get("prefectureid"), receiveADInfo);
        } else {
            if (null != extendMap) {
                Log.i(logTag, "requestADInfo---prefectureid == null");
            } else {
                Log.i(logTag, "requestADInfo---mExtendMap == null");
            }
            adSdk.getAD(sAdType, platformId, sourceId, sdkUser, channelId, extendInfo, receiveADInfo);
        }

        // The buffer itself can't be null here; only an empty reply matters, and it leaves adMap
        // empty and the length totals unchanged.
        if (receiveADInfo != null && !receiveADInfo.toString().equals("")) {
            Log.d(logTag, "requestADInfo----------------->" + receiveADInfo.toString());
            List<CategoryNode> infos = AdResponseParser.parseAdResponse(receiveADInfo.toString());
            parseADResponseData(infos);
        } else {
            Log.d(logTag, "requestADInfo----------------->result is null");
        }
        return adMap;
    }

    /**
     * 上报广告事件
     *
     * @param type 上报类型
     * @param adId 广告ID
     * @param materialId 物料ID
     * @param showTime 显示时长
     */
    public void reportAdEvent(int type, int adId, int materialId, int showTime) {
        // All numeric arguments are sent as decimal strings. Nothing is reported when the SDK is
        // null.
        if (adSdk != null) {
            adSdk.report(type + "", adId + "", materialId + "", sourceId, appKey, showTime
                    + "", "");
        }
    }

    /**
     * Possible keys are "before", "middle", "before_live", "pause", "float" and "flip". Slot lists
     * are Lists of item objects, while float and flip hold single objects that may be null.
     */
    private Map<String, Object> adMap;


    private boolean isInitAdSDK = false;//广告sdk是否初始化

    private String adUrl = "";
    private String adTitle = "";
    /**
     * Stays null until the first on-demand request, and no node title matches it before then.
     */
    private String beforeAdType;

    /**
     * Returns the view at once, while the picture arrives later through onLoadingComplete, so a
     * caller can show an empty view first. It relies on context having been set by requestADInfo.
     */
    private ImageView loadImageView(String sBitmapUrl) {
        final ImageView imageView = new ImageView(context);
        imageView.setTag("imageView");//标识
        ImageLoader.getInstance().displayImage(sBitmapUrl, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Log.d(logTag, "loadImageView---------------------onLoadingCancelled");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.d(logTag, "loadImageView---------------------onLoadingComplete");
                imageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed load is only logged, and the view stays without a bitmap.
                Log.d(logTag, "loadImageView---------------------onLoadingFailed:" + imageUri.toString());
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.d(logTag, "loadImageView---------------------onLoadingStarted");
            }
        });

        return imageView;
    }


    /**
     * Null or empty input returns before adMap or the totals are touched; requestADInfo has
     * already cleared adMap by then. Each node is matched by its title against a fixed set of slot
     * names, and a node that matches none is skipped.
     */
    private void parseADResponseData(List<CategoryNode> infos) {
        if (infos == null) {
            return;
        }
        if (infos.size() <= 0) {
            return;
        }

        if (adMap == null) {
            adMap = new HashMap<String, Object>();
        }
        adMap.clear();
        // Totals restart from zero here and then accumulate over every matching node in this
        // reply.
        beforeAdLength = 0;
        middleAdLength = 0;
        for (CategoryNode categoryNode : infos) {

            String title = categoryNode.title;
            List<CategoryItem> items = categoryNode.children;

            // Whichever pre-roll variant matched (before, before_prefecture or middle_prefecture),
            // the result is stored under "before". Every media becomes an item, not only video,
            // with item.id stored as the end time and item.type as the start time.
            if (title.equals(beforeAdType)) {//before
                Log.i(logTag, "mBeforeADType=" + beforeAdType);
                List<BeforeAdItem> beforeInfos = new ArrayList<BeforeAdItem>();
                BeforeAdItem beforeAdItem;
                for (CategoryItem item : items) {
                    List<AdMedia> ads = item.items;
                    for (AdMedia ad : ads) {
                        beforeAdItem = new BeforeAdItem();
                        // Example: two media of length 15 and 30 give beforeAdLength 45. If the
                        // reply holds two nodes with the same title, both add to the total, but
                        // the later list replaces the earlier one in adMap.
                        beforeAdLength += ad.length;
                        beforeAdItem.setAdMedia(ad);
                        beforeAdItem.setEndTime(item.id);
                        beforeAdItem.setStartTime(item.type);
                        beforeAdItem.setAdMedia(ad);
                        // getLocalAd >= 0 means a local copy exists, which is registered as a
                        // direct program. Otherwise the remote URL is registered as a VOD program.
                        // Either way ad.url is overwritten with the VDS URL and localCached
                        // records which path was taken. The item holds this same AdMedia object,
                        // so it sees the new URL. videoService must be non-null.
                        if (ad.type.equalsIgnoreCase(videoType)) {
                            Log.d(logTag, "VDS------ADInfo.m_filePath----------->" + "AD URL:" + ad.url);
                            StringBuffer sLocalUrl = new StringBuffer();//本地广告地址
                            if (adSdk.getLocalAd(ad.url, sLocalUrl) >= 0) { //成功获得广告本地地址
                                Log.d(logTag, "VDS----------------->get local address success");
                                StringBuffer sVDSUrl = new StringBuffer();
                                Log.d(logTag, "VDS------LocalUrl----------->" + "LocalUrl:" + sLocalUrl.toString());
                                videoService.addProgram(Constants.key, sLocalUrl.toString(), VideoDataService.PROGRAM_TYPE_DIRECT, sVDSUrl);
                                Log.d(logTag, "VDS------addProgram----------->" + "VDSURL" + sVDSUrl.toString());
                                ad.url = sVDSUrl.toString();
                                ad.localCached = 1;
                                Log.d(logTag, "------->float ad url:" + ad.url + " " + "    length:" + ad.length + " localCached=" + ad.localCached);
                            } else {
                                Log.d(logTag, "VDS----------------->get local address falled");
                                StringBuffer sVDSUrl = new StringBuffer();
                                videoService.addProgram(Constants.key, ad.url, VideoDataService.PROGRAM_TYPE_VOD, sVDSUrl);
                                Log.d(logTag, "VDS------addProgram----------->" + "VDSURL:" + sVDSUrl.toString());
                                ad.url = sVDSUrl.toString();
                                ad.localCached = 0;
                                Log.d(logTag, "------->float ad url:" + ad.url + " " + "    length:" + ad.length + " localCached=" + ad.localCached);
                            }
                        }

                        beforeInfos.add(beforeAdItem);
                    }

                }

                adMap.put("before", beforeInfos);
            }

            // Mid-roll items follow the same steps as the pre-roll ones, with their lengths summed
            // into middleAdLength instead.
            if (title.equals("middle")) {//middle
                List<MiddleAdItem> middleInfos = new ArrayList<MiddleAdItem>();
                MiddleAdItem middleAdItem;
                for (CategoryItem item : items) {
                    List<AdMedia> ads = item.items;
                    for (AdMedia ad : ads) {
                        middleAdItem = new MiddleAdItem();
                        middleAdLength += ad.length;
                        middleAdItem.setAdMedia(ad);
                        middleAdItem.setEndTime(item.id);
                        middleAdItem.setStartTime(item.type);
                        middleAdItem.setAdMedia(ad);
                        if (ad.type.equalsIgnoreCase(videoType)) {
                            Log.d(logTag, "VDS------ADInfo.m_filePath----------->" + "AD URL:" + ad.url);
                            StringBuffer sLocalUrl = new StringBuffer();//本地广告地址
                            if (adSdk.getLocalAd(ad.url, sLocalUrl) >= 0) { //成功获得广告本地地址
                                Log.d(logTag, "VDS----------------->get local address success");
                                StringBuffer sVDSUrl = new StringBuffer();
                                Log.d(logTag, "VDS------LocalUrl----------->" + "LocalUrl:" + sLocalUrl.toString());
                                videoService.addProgram(Constants.key, sLocalUrl.toString(), VideoDataService.PROGRAM_TYPE_DIRECT, sVDSUrl);
                                Log.d(logTag, "VDS------addProgram----------->" + "VDSURL" + sVDSUrl.toString());
                                ad.url = sVDSUrl.toString();
                                ad.localCached = 1;
                                Log.d(logTag, "------->float ad url:" + ad.url + " " + "    length:" + ad.length);
                            } else {
                                Log.d(logTag, "VDS----------------->get local address falled");
                                StringBuffer sVDSUrl = new StringBuffer();
                                videoService.addProgram(Constants.key, ad.url, VideoDataService.PROGRAM_TYPE_VOD, sVDSUrl);
                                Log.d(logTag, "VDS------addProgram----------->" + "VDSURL:" + sVDSUrl.toString());
                                ad.url = sVDSUrl.toString();
                                ad.localCached = 0;
                                Log.d(logTag, "------->float ad url:" + ad.url + " " + "    length:" + ad.length);
                            }
                        }
                        middleInfos.add(middleAdItem);
                    }

                }

                adMap.put("middle", middleInfos);
            }

            // For live pre-roll, non-video media are skipped entirely, so they neither appear in
            // the list nor add to beforeAdLength.
            if (title.equals("before_live")) {//直播before
                List<BeforeAdItem> beforeInfos = new ArrayList<BeforeAdItem>();
                BeforeAdItem beforeAdItem;
                for (CategoryItem item : items) {
                    List<AdMedia> ads = item.items;
                    for (AdMedia ad : ads) {
                        if (ad.type.equalsIgnoreCase(videoType)) {
                            beforeAdItem = new BeforeAdItem();
                            beforeAdLength += ad.length;
                            beforeAdItem.setAdMedia(ad);
                            beforeAdItem.setEndTime(item.id);
                            beforeAdItem.setStartTime(item.type);
                            Log.d(logTag, "VDS------ADInfo.m_filePath----------->" + "AD URL:" + ad.url);
                            StringBuffer sLocalUrl = new StringBuffer();//本地广告地址
                            if (adSdk.getLocalAd(ad.url, sLocalUrl) >= 0) { //成功获得广告本地地址
                                Log.d(logTag, "VDS----------------->get local address success");
                                StringBuffer sVDSUrl = new StringBuffer();
                                Log.d(logTag, "VDS------LocalUrl----------->" + "LocalUrl:" + sLocalUrl.toString());
                                videoService.addProgram(Constants.key, sLocalUrl.toString(), VideoDataService.PROGRAM_TYPE_DIRECT, sVDSUrl);
                                Log.d(logTag, "VDS------addProgram----------->" + "VDSURL" + sVDSUrl.toString());
                                ad.url = sVDSUrl.toString();
                                ad.localCached = 1;
                                Log.d(logTag, "------->float ad url:" + ad.url + " " + "    length:" + ad.length);
                            } else {
                                Log.d(logTag, "VDS----------------->get local address failed");
                                StringBuffer sVDSUrl = new StringBuffer();
                                videoService.addProgram(Constants.key, ad.url, VideoDataService.PROGRAM_TYPE_VOD, sVDSUrl);
                                Log.d(logTag, "VDS------addProgram----------->" + "VDSURL:" + sVDSUrl.toString());
                                ad.url = sVDSUrl.toString();
                                ad.localCached = 0;
                                Log.d(logTag, "------->float ad url:" + ad.url + " " + "    length:" + ad.length);
                            }
                            beforeInfos.add(beforeAdItem);
                        }
                    }

                }

                Log.i(logTag, "AD_Type_before_live beforeInfos size:" + beforeInfos.size());
                adMap.put("before_live", beforeInfos);
            }


            // Only image media are kept. item.id becomes y, item.type becomes x and materialTypeId
            // becomes the display time. Each entry gets its own asynchronously loading ImageView
            // and starts with showing false.
            if (title.equals("pause")) {//pause
                List<PauseAdItem> pauseAds = new ArrayList<PauseAdItem>();
                PauseAdItem pauseAdItem;
                for (CategoryItem item : items) {
                    List<AdMedia> ads = item.items;
                    for (AdMedia ad : ads) {
                        if (ad.type.equalsIgnoreCase(imageType)) {
                            Log.d(logTag, "------->pause ad url:" + ad.url);
                            pauseAdItem = new PauseAdItem();
                            pauseAdItem.setView(loadImageView(ad.url));//图片地址
                            pauseAdItem.setY(item.id);
                            pauseAdItem.setX(item.type);
                            pauseAdItem.setDisplayTime(ad.materialTypeId);
                            pauseAdItem.setShowing(false);
                            pauseAds.add(pauseAdItem);
                        }
                    }

                }
                adMap.put("pause", pauseAds);
            }


            // Each item's url holds a pipe-separated layout string whose first field picks the
            // form. Every field is "key:value", and only the part after the first colon is used.
            if (title.equals("float")) {//float广告
                FlipAdInfo flipAdInfo = null;
                FlipAdSimpleInfo simpleFlipAdInfo = null;

                String[] adInfoItems;
                for (CategoryItem item : items) {
                    String url = item.url;

                    if (url != null && !url.equals("")) {
                        // The pipe is escaped because String.split takes a regular expression.
                        adInfoItems = url.split("\\|");
                        String layoutType = adInfoItems[0];

                        // Flip layout has nine fields in fixed order: type, x, y, width, height,
                        // duration, beforeTime, interval, axis. Position and size pass through
                        // DisplayUtil scaling with the stored context, while duration, beforeTime
                        // and interval are stored as parsed integers.
                        if (layoutType.equals("type:clock")) {//翻页广告
                            Log.i(logTag, "parseADResponseData: flipAD");
                            flipAdInfo = new FlipAdInfo();
                            List<String> adUrls = new ArrayList<String>();
                            flipAdInfo.setAdId(item.id);
                            flipAdInfo.setMaterialId(item.type);
                            String xInfo = adInfoItems[1];
                            String xValue = xInfo.split(":")[1];
                            int x = DisplayUtil.scaleX(context, Integer.parseInt(xValue));
                            flipAdInfo.setPosX(x);
                            String yInfo = adInfoItems[2];
                            String yValue = yInfo.split(":")[1];
                            int y = DisplayUtil.scaleY(context, Integer.parseInt(yValue));
                            flipAdInfo.setPosY(y);
                            String widthInfo = adInfoItems[3];
                            String widthValue = widthInfo.split(":")[1];
                            int width = DisplayUtil.scaleWidth(context, Integer.parseInt(widthValue));
                            flipAdInfo.setWidth(width);
                            String heightInfo = adInfoItems[4];
                            String heightValue = heightInfo.split(":")[1];
                            int height = DisplayUtil.scaleHeight(context, Integer.parseInt(heightValue));
                            flipAdInfo.setHeight(height);
                            Log.d(logTag, "-------------------------->x:" + x + "  y:" + y + " width:" + width + " height:" +
                                    height);

                            String durationInfo = adInfoItems[5];
                            String durationValue = durationInfo.split(":")[1];
                            flipAdInfo.setDuration(Integer.parseInt(durationValue));

                            String beforeTimeInfo = adInfoItems[6];
                            String beforeTimeValue = beforeTimeInfo.split(":")[1];
                            flipAdInfo.setBeforeTime(Integer.parseInt(beforeTimeValue));

                            String intervalInfo = adInfoItems[7];
                            String intervalValue = intervalInfo.split(":")[1];
                            flipAdInfo.setInterval(Integer.parseInt(intervalValue));

                            String axisInfo = adInfoItems[8];
                            String axisValue = axisInfo.split(":")[1];
                            flipAdInfo.setAxis(axisValue);
                            // Only image media supply pictures, and materialTypeId ends up from
                            // the last image in the item.
                            for (AdMedia ad : item.items) {
                                if (ad.type.equalsIgnoreCase(imageType)) {
                                    flipAdInfo.setMaterialTypeId(ad.materialTypeId);
                                    adUrls.add(ad.url);
                                }
                            }
                            flipAdInfo.setPicUrls(adUrls);
                        } else {//悬浮广告
                            Log.i(logTag, "parseADResponseData: floatAD");
                            // The float layout must have exactly seven fields, ordered beforeTime,
                            // interval, duration, x, y, width, height, with no type field, so
                            // index 0 is the before time. Strings of any other length create
                            // nothing.
                            if (adInfoItems.length > 0 && adInfoItems.length == 7) {
                                simpleFlipAdInfo = new FlipAdSimpleInfo();
                                simpleFlipAdInfo.setAdId(item.id);
                                simpleFlipAdInfo.setMaterialId(item.type);
                                String beforeInfo = adInfoItems[0];
                                String beforeValue = beforeInfo.split(":")[1];
                                simpleFlipAdInfo.setBeforeTime(Integer.parseInt(beforeValue));

                                String intervalInfo = adInfoItems[1];
                                String intervalValue = intervalInfo.split(":")[1];
                                simpleFlipAdInfo.setInterval(Integer.parseInt(intervalValue));

                                String durationInfo = adInfoItems[2];
                                String durationValue = durationInfo.split(":")[1];
                                simpleFlipAdInfo.setDuration(Integer.parseInt(durationValue));

                                String xInfo = adInfoItems[3];
                                String xValue = xInfo.split(":")[1];
                                int x = DisplayUtil.scaleX(context, Integer.parseInt(xValue));
                                simpleFlipAdInfo.setPosX(x);
                                String yInfo = adInfoItems[4];
                                String yValue = yInfo.split(":")[1];
                                int y = DisplayUtil.scaleY(context, Integer.parseInt(yValue));
                                simpleFlipAdInfo.setPosY(y);
                                String widthInfo = adInfoItems[5];
                                String widthValue = widthInfo.split(":")[1];
                                int width = DisplayUtil.scaleWidth(context, Integer.parseInt(widthValue));
                                simpleFlipAdInfo.setWidth(width);
                                String heightInfo = adInfoItems[6];
                                String heightValue = heightInfo.split(":")[1];
                                int height = DisplayUtil.scaleHeight(context, Integer.parseInt(heightValue));
                                simpleFlipAdInfo.setHeight(height);
                                Log.d(logTag, "-------------------------->x:" + x + "  y:" + y + " width:" + width + " height:" +
                                        height);
                                // The last image's materialTypeId and URL win; the URL is stored
                                // through setAxis.
                                for (AdMedia ad : item.items) {
                                    if (ad.type.equalsIgnoreCase(imageType)) {
                                        simpleFlipAdInfo.setMaterialTypeId(ad.materialTypeId);
                                        simpleFlipAdInfo.setAxis(ad.url);
                                    }
                                }
                            }
                        }
                    }
                }

                // Both keys are always written when a float node exists, possibly as null, so
                // consumers must null-check. Within one node, a later item of the same form
                // replaces the earlier one.
                adMap.put("float", simpleFlipAdInfo);
                adMap.put("flip", flipAdInfo);
            }
        }
    }



    /**
     * Fields start at -1 until set by the parser. showing has a setter only here.
     */
    public static class PauseAdItem {
        ImageView view;
        int x = -1;
        int y = -1;
        int displayTime = -1;
        boolean showing = false;

        public ImageView getView() {
            return view;
        }

        public void setView(ImageView view) {
            this.view = view;
        }

        public void setShowing(boolean showing) {
            this.showing = showing;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getX() {
            return x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getY() {
            return y;
        }

        public void setDisplayTime(int displayTime) {
            this.displayTime = displayTime;
        }

        public int getDisplayTime() {
            return displayTime;
        }
    }

    /**
     * Wraps one ad media with start and end times that are -1 until set. The parser fills only
     * adMedia and the two times, so read the media through getAdMedia.
     */
    public static class BeforeAdItem extends AdMedia {
        int startTime = -1;
        int endTime = -1;
        AdMedia adMedia;

        public int getStartTime() {
            return startTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public void setAdMedia(AdMedia adMedia) {
            this.adMedia = adMedia;
        }

        public int getEndTime() {
            return endTime;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        public AdMedia getAdMedia() {
            return adMedia;
        }
    }

    /**
     * Same shape as BeforeAdItem, used for the "middle" list.
     */
    public static class MiddleAdItem extends AdMedia {
        int startTime = -1;
        int endTime = -1;
        AdMedia adMedia;

        public int getStartTime() {
            return startTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public void setAdMedia(AdMedia adMedia) {
            this.adMedia = adMedia;
        }

        public int getEndTime() {
            return endTime;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        public AdMedia getAdMedia() {
            return adMedia;
        }
    }
}
