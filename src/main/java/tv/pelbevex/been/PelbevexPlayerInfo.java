/*
 * Mutable holder for playback, device and account values, each behind a plain getter and setter
 * that stores whatever it is given without checks. Every String field starts empty except source,
 * which starts null. duration starts at 0, and price is 0.0f by the Java default.
 */
package tv.pelbevex.been;

public class PelbevexPlayerInfo {

    private String key = "";
    private String appSecret = "";
    private String deviceID = "";
    private String programID = "";
    private String programListID = "";
    /**
     * Kept as a long, the only integral value here; this class attaches no unit to it.
     */
    private long duration = 0L;
    private String resolution = "";
    private String columnId = "";
    /**
     * Not initialised explicitly, so getPrice returns 0.0f until setPrice is called.
     */
    private float price;
    private String retain1 = "";
    private String retain2 = "";
    private String retain3 = "";
    private String retain4 = "";
    private String retain5 = "";
    private String extend = "";
    private String uuid = "";
    private String appKey = "";
    private String channalId = "";
    //cnd调度地址
    private String cndDispatchArress = "";
    private String dynamicKeyUrl = "";

    //来源
    private String source;

    /**
     * Getters and then setters are ordered alphabetically rather than in field order; each one
     * touches only its own field.
     */
    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getChannalId() {
        return channalId;
    }

    public String getCndDispatchArress() {
        return cndDispatchArress;
    }

    public String getColumnId() {
        return columnId;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public long getDuration() {
        return duration;
    }

    public String getDynamicKeyUrl() {
        return dynamicKeyUrl;
    }

    public String getExtend() {
        return extend;
    }

    public String getKey() {
        return key;
    }

    public float getPrice() {
        return price;
    }

    public String getProgramID() {
        return programID;
    }

    public String getProgramListID() {
        return programListID;
    }

    public String getResolution() {
        return resolution;
    }

    public String getRetain1() {
        return retain1;
    }

    public String getRetain2() {
        return retain2;
    }

    public String getRetain3() {
        return retain3;
    }

    public String getRetain4() {
        return retain4;
    }

    public String getRetain5() {
        return retain5;
    }

    public String getSource() {
        return source;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Like every setter here it accepts null, which then replaces the empty default and prints as
     * null in toString.
     */
    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setChannalId(String channalId) {
        this.channalId = channalId;
    }

    public void setCndDispatchArress(String cndDispatchArress) {
        this.cndDispatchArress = cndDispatchArress;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDynamicKeyUrl(String dynamicKeyUrl) {
        this.dynamicKeyUrl = dynamicKeyUrl;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setProgramID(String programID) {
        this.programID = programID;
    }

    public void setProgramListID(String programListID) {
        this.programListID = programListID;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setRetain1(String retain1) {
        this.retain1 = retain1;
    }

    public void setRetain2(String retain2) {
        this.retain2 = retain2;
    }

    public void setRetain3(String retain3) {
        this.retain3 = retain3;
    }

    public void setRetain4(String retain4) {
        this.retain4 = retain4;
    }

    public void setRetain5(String retain5) {
        this.retain5 = retain5;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Lists every field, appSecret and key included, quoting the strings. A null source
        // appears as source='null', because string concatenation turns null into "null".
        return "PelbevexPlayerInfo{" +
                "key='" + key + '\'' +
                ", appSecret='" + appSecret + '\'' +
                ", deviceID='" + deviceID + '\'' +
                ", programID='" + programID + '\'' +
                ", programListID='" + programListID + '\'' +
                ", duration=" + duration +
                ", resolution='" + resolution + '\'' +
                ", columnId='" + columnId + '\'' +
                ", price=" + price +
                ", retain1='" + retain1 + '\'' +
                ", retain2='" + retain2 + '\'' +
                ", retain3='" + retain3 + '\'' +
                ", retain4='" + retain4 + '\'' +
                ", retain5='" + retain5 + '\'' +
                ", extend='" + extend + '\'' +
                ", uuid='" + uuid + '\'' +
                ", appKey='" + appKey + '\'' +
                ", channalId='" + channalId + '\'' +
                ", cndDispatchArress='" + cndDispatchArress + '\'' +
                ", dynamicKeyUrl='" + dynamicKeyUrl + '\'' +
                ", source='" + source + '\'' +
                '}';
    }
}
