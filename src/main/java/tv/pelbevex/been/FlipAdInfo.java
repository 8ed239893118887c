/*
 * Holds one flip ad's ids, position, size, timing, axis and picture URLs as mutable fields behind
 * getters and setters. Ids start at -1; position, size and timing start at 0; axis starts at "x";
 * and the URL list starts empty.
 */
package tv.pelbevex.been;

import java.util.ArrayList;
import java.util.List;

/**
 * 翻版广告数据封装
 *
 */
public class FlipAdInfo {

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
     * Defaults to "x", whereas FlipAdSimpleInfo defaults to an empty string.
     */
    private String axis ="x";
    private List<String> picUrls = new ArrayList<>();

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public void setAxis(String axis) {
        this.axis = axis;
    }

    /**
     * Stores the given list itself, null included, in place of the default empty list.
     */
    public void setPicUrls(List<String> picUrls) {
        this.picUrls = picUrls;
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
     * Width and height have setters but no getters here, so they can be read only through
     * toString.
     */
    public void setWidth(int width) {
        this.width = width;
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

    public String getAxis() {
        return axis;
    }

    /**
     * Returns the held list itself, so a caller that adds to it changes this object's contents.
     */
    public List<String> getPicUrls() {
        return picUrls;
    }

    /**
     * Uses short keys such as aid, mid and w, and labels the class FlipADInfo.
     */
    @Override
    public String toString() {
        return "FlipADInfo{" +
                "aid=" + adId +
                ", mid=" + materialId +
                ", mtid=" + materialTypeId +
                ", x=" + posX +
                ", y=" + posY +
                ", w=" + width +
                ", h=" + height +
                ", before=" + beforeTime +
                ", interval=" + interval +
                ", duration=" + duration +
                ", axis='" + axis + '\'' +
                ", mPicUrl=" + picUrls +
                '}';
    }
}
