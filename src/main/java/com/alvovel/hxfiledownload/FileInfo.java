package com.alvovel.hxfiledownload;

/**
 * One download: where it comes from, where it is saved, its total length, and the start offset and
 * bytes done that a stopped download resumes from.
 */
public class FileInfo {
    private String url;
    private String id;
    private String name;
    private String saveFolder;
    private String saveFilePath;
    private long length;
    private long start;
    private long now;

    public FileInfo(String url, String id, String name, String saveFolder, String saveFilePath, long length, long start, long now) {
        this.url = url;
        this.id = id;
        this.name = name;
        this.saveFolder = saveFolder;
        this.saveFilePath = saveFilePath;
        this.length = length;
        this.start = start;
        this.now = now;
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSaveFolder() {
        return saveFolder;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getStart() {
        return start;
    }

    public long getNow() {
        return now;
    }
}
