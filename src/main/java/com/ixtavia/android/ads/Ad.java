package com.ixtavia.android.ads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad of the server's list: {"id": ..., "type": "Text" or "Banner", "text": ..., "image": picture URL}.
 */
public class Ad {
	final String id;
	private final AdType type;
	final String text;
	final String image;

	/**
	 * A missing id or type throws JSONException. valueOf accepts only "Banner" or "Text" exactly
	 * and throws for anything else. A missing text or image reads as an empty string.
	 */
	Ad(JSONObject json) throws JSONException {
		id = json.getString("id");
		type = AdType.valueOf(json.getString("type"));
		text = json.optString("text");
		image = json.optString("image");
	}

	public AdType getType() {
		return type;
	}

	/**
	 * The banner picture's name in the cache: the last part of its URL, so it holds no path separator.
	 */
	String getImageName() {
		// For example, img/a.png gives a.png; a string with no '/' is kept whole.
		return image.substring(image.lastIndexOf('/') + 1);
	}
}
