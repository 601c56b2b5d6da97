/*
 * Holds a titled resource with image, page and video URLs, a time value and two type numbers. Its
 * strings start empty rather than null, and its numbers start at zero.
 */
package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

public class JsonEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String             title           = "";
    public String             image_url       = "";
    public int                time            = 0;
    public String             url             = "";
    public int                resource_type   = 0;
    public String             video_url       = "";
    public int ttype=0;
}
