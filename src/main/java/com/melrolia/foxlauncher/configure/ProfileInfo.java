/*
 * Holds a device profile's brand, carrier and locale, and compares them field by field so
 * getConfigurePath can find the matching entry in profile_data.xml.
 */
package com.melrolia.foxlauncher.configure;

public class ProfileInfo {
	private final String mBrand;
	private final String mCarrier;
	private final String mLocale;
	
	ProfileInfo(String brand, String carrier, String locale) {
		mBrand = brand;
		mCarrier = carrier;
		mLocale = locale;
	}
	
	public String getBrand() {
		return mBrand;
	}
	
	public String getCarrier() {
		return mCarrier;
	}

	public String getLocale() {
		return mLocale;
	}
	
	/**
	 * All three fields must match through stringEqual; a null argument gives false.
	 */
	public boolean equals(ProfileInfo profile) {
		if (profile == null) {
			return false;
		}
		return stringEqual(mBrand, profile.mBrand)
			&& stringEqual(mCarrier, profile.mCarrier)
			&& stringEqual(mLocale, profile.mLocale);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Brand-").append(mBrand);
		builder.append(", Carrier-").append(mCarrier);
		builder.append(", Local-").append(mLocale);
		return builder.toString();
	}
	
	/**
	 * Two nulls count as equal; a single null on either side counts as unequal.
	 */
	private boolean stringEqual(String str, String another) {
		if (str == another) {
			return true;
		}
		
		if (str == null) {
			return false;
		}
		
		return str.equals(another);
	}
}
