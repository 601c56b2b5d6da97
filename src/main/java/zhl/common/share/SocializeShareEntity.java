/*
 * Plain serializable fields that ShareHelper copies into a UMWeb: link, thumbnail, title and
 * description.
 */
package zhl.common.share;

import java.io.Serializable;

/**
 * What is shared: a web page with its title, text and picture.
 */
public class SocializeShareEntity implements Serializable {
    public String share_url;
    public String image_url;
    public String title;
    public String content;
}
