/*
 * Serializable record of one photo: its source type code, URLs, platform identifiers, metadata and
 * upload progress. The type code drives isRemote, isLocal and the JSON form built by toJson, while
 * equals and hashCode key a photo on its url. The volatile fields make writes from one thread
 * visible to reads on others.
 */
package com.dorderio.app.model;

import com.dorderio.app.text.TextChecks;
import com.dorderio.core.logging.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Photo implements Serializable {
    public static final long serialVersionUID = 1L;
    /**
     * Type codes; no constant here uses the value 1.
     */
    public static int TYPE_NONE = -1;
    public static int TYPE_LOCAL = 0;
    public static int TYPE_INKIVE = 2;
    public static int TYPE_FACEBOOK = 3;
    public static int TYPE_INSTAGRAM = 4;
    public static int TYPE_OTHER = 5;

    public String url;
    public String layoutSize;
    public int type;
    public long epochDate;
    public Size size;
    public String comment;
    public String photoId;
    public volatile String platformPhotoId;
    public String platformPhotoSizes;
    public String thumbUrl;
    public String fileUrl;
    public String assetId;
    public int orientation;
    public String confirmedExtension;
    public String willReplaceSvgId;

    public String uploadAsyncResponse;

    public int badge = 0;
    public boolean selected, unsuitableImage;

    public volatile float progress;
    public volatile float lastProgress;
    public volatile int uploadedSize;

    public Photo(int type) {
        this.type = type;
    }

    /**
     * True for Facebook, Instagram, Inkive and other; false for TYPE_LOCAL, TYPE_NONE and any
     * unlisted value.
     */
    public boolean isRemote() {
        return type == TYPE_FACEBOOK || type == TYPE_INSTAGRAM || type == TYPE_INKIVE || type == TYPE_OTHER;
    }

    public boolean isLocal() {
        return type == TYPE_LOCAL;
    }

    public JSONObject toJson() throws JSONException {
        final JSONObject jData = new JSONObject();
        // Placeholder type; every branch below overwrites this key.
        jData.put("type", "ANDROID");
        jData.put("id", photoId);
        // The epoch value is written as a decimal string, not as a JSON number.
        jData.put("date", String.valueOf(epochDate));
        if (TextChecks.hasText(comment)) jData.put("comment", comment);

        // Inkive photos carry no data object; all other types need platformPhotoSizes.
        if (type == Photo.TYPE_INKIVE) {
            jData.put("type", "INKIVE");
        } else {
            Logger.debug("desc: " + platformPhotoSizes);
            Logger.debug("platformPS to string: " + platformPhotoSizes);
            // platformPhotoSizes must hold JSON object text, or this throws JSONException out of
            // toJson.
            JSONObject ppsPhoto = new JSONObject(platformPhotoSizes);
            Logger.debug("platformPS to string2: " + ppsPhoto);
            jData.put("data", ppsPhoto);
            // Every non-Inkive type except Facebook is written as INSTAGRAM.
            jData.put("type", type == Photo.TYPE_FACEBOOK ? "FACEBOOK" : "INSTAGRAM");
        }
        return jData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Photo.class != o.getClass()) return false;

        Photo photo = (Photo) o;

        if (type != photo.type) return false;
        return url.equals(photo.url);
    }

    @Override
    public int hashCode() {
        // Hashes only url, which stays consistent with equals because equal photos share a url.
        return url.hashCode();
    }
}
