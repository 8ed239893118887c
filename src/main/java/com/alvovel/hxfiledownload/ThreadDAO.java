package com.alvovel.hxfiledownload;

import java.util.List;

/**
 * Contract for storing and querying per-file download progress records, keyed by URL.
 */
public interface ThreadDAO{
    public void insert(FileInfo fileInfo);

    public void update(String url,long finished);

    public void delete(String url);

    public boolean isExits(String url);

    //查找文件的下载进度
    public List<FileInfo> get(String url);
}
