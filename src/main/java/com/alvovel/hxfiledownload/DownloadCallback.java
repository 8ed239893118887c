/*
 * No-op IDownloadCallback that ignores every JSON update it receives.
 */
package com.alvovel.hxfiledownload;

public class DownloadCallback implements IDownloadCallback {
    @Override
    public void callBackItem(String json) {

    }
}
