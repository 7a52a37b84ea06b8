package com.belribex.lolicam;

/**
 * One system download as CompatSystemDownloader reports it: its id and DownloadManager status.
 */
public class DownloadInfo {
    public long id;
    public int status;
}
