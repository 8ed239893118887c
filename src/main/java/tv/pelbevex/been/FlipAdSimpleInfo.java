/*
 * Holds the same ids, position, size, timing and axis as FlipAdInfo, with the same defaults, but
 * has no picture URLs and its axis starts empty.
 */
package tv.pelbevex.been;

/**
 * 翻版广告数据封装
 *
 */
public class FlipAdSimpleInfo {

    private int adId = -1;
    private int materialId = -1;
    private int materialTypeId = -1;
    private int posX = 0;
    private int posY = 0;
    private int width = 0;
    private int height = 0;
    private int beforeTime = 0;
    private int interval = 0;
    private int duration = 0;
    /**
     * With no default direction, getAxis returns "" until setAxis is called.
     */
    private String axis ="";




    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public void setAxis(String axis) {
        this.axis = axis;
    }



    public int getMaterialId() {
        return materialId;
    }

    public void setMaterialId(int materialId) {
        this.materialId = materialId;
    }

    public int getMaterialTypeId() {
        return materialTypeId;
    }

    public void setMaterialTypeId(int materialTypeId) {
        this.materialTypeId = materialTypeId;
    }

    public int getPosX() {
        return posX;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    /**
     * Unlike in FlipAdInfo, width and height can be read back here.
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getBeforeTime() {
        return beforeTime;
    }

    public void setBeforeTime(int beforeTime) {
        this.beforeTime = beforeTime;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The class defines no toString, so printing an instance gives Object's default class-and-hash
     * form rather than its field values.
     */
    public String getAxis() {
        return axis;
    }

}
