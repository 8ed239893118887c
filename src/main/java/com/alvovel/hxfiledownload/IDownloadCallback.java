/*
 * Receives each download update as the JSON text built by DownloadInit.
 */
package com.alvovel.hxfiledownload;

public interface IDownloadCallback {
    void callBackItem(String info);
}
