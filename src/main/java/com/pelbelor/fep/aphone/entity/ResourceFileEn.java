/*
 * The fields match the type, id and url that ResourceDownloader.getLocalPath takes; there an id of
 * 0 lets the url decide the file name.
 */
package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * One file to download: its id, address, size in bytes (0 when unknown) and type (2 audio, 3 video).
 */
public class ResourceFileEn implements Serializable {

    public int                id;
    public String             url;
    public long               size;
    public int                type;
}
