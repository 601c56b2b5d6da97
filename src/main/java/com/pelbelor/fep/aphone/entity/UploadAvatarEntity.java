/*
 * image_id is a long, so ids beyond the int range fit.
 */
package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * Reply of an avatar upload: the stored image's id and address.
 */
public class UploadAvatarEntity implements Serializable {

    public long               image_id;
    public String             image_url;
}
