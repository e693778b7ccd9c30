/*
 * Entity whose public fields SingleImageModelDao reads and writes directly, without the setters.
 * Serializable lets a whole model be passed as one extra.
 */
package com.quamevo.applockone.bean;

import java.io.Serializable;

/**
 * One hidden image (a row of SingleImageModelDao), also used for the images of a device album.
 */
public class SingleImageModel implements Serializable {
    public Long id;
    /** Original location of the image. */
    public String path;
    /** The copy under LockApplication.photoDir (column vaultPath). */
    public String uriThumb;
    /**
     * date and imageId are primitives stored in NOT NULL columns, so an unset model stores 0 for
     * both.
     */
    public long date;
    public long imageId;

    public void setPath(String path) {
        this.path = path;
    }

    public void setUriThumb(String uriThumb) {
        this.uriThumb = uriThumb;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }
}
