/*
 * groupId is the ResourceDownloader group id; in ResourceDownloader only LOADING keeps a download
 * running, and the other three states end it.
 */
package com.pelbelor.fep.aphone.event;

/**
 * Posted when the state of a download group changed.
 */
public class DownloadEvent {

    public enum DownloadState {
        LOADING,
        FAILURE,
        PAUSE,
        SUCCESS
    }

    public int           groupId;
    public DownloadState state;

    public DownloadEvent(int groupId, DownloadState state) {
        this.groupId = groupId;
        this.state = state;
    }
}
