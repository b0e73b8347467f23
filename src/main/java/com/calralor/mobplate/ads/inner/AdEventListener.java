package com.calralor.mobplate.ads.inner;

/**
 * Takes the values of one ad event through separate setters.
 */
public interface AdEventListener {

	public void setMessage(String message);

	public void setIntValue(int intValue);

	public void setPayload(AnimationType payload);

	public void setLongValue(long longValue);

	public void setTimeout(long mobplateTimeout);

	public void setDuration(long duration);
}
