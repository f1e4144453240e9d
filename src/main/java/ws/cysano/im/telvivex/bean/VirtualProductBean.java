/*
 * Makes a purchasable virtual product Parcelable and orders products by their expiration value,
 * smallest first.
 */
package ws.cysano.im.telvivex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.telvivex.parcel.VirtualProductBeanCreator;

import ws.cysano.im.JucoreAdp.Types.DataStructs.VirtualProduct;

public class VirtualProductBean extends VirtualProduct implements Parcelable, Comparable<VirtualProductBean> {
	/**
	 * 比较两个实例的过期时间（由小到大），以排序
	 */
	@Override
	public int compareTo(VirtualProductBean another) {
		// Example: an expiration of 30 against 90 gives -60, so the 30 product sorts first.
		return this.expiration - another.expiration;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productId);
		dest.writeString(name);
		dest.writeInt(minutes);
		dest.writeInt(texts);
		dest.writeInt(expiration);
		dest.writeInt(enum_virtual_product_type);
		dest.writeString(isoCountryCode);
		dest.writeLong(amount);
		dest.writeString(subject);
		dest.writeString(description);
		dest.writeString(currency);
		dest.writeFloat(price);
		// callScope, textScope, countryCodeScope, minutesArrays and textsArrays all follow this
		// same null-or-length pattern.
		if (callScope == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(callScope.length);
			dest.writeIntArray(callScope);
		}
		if (textScope == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(textScope.length);
			dest.writeIntArray(textScope);
		}
		dest.writeFloat(baseRate);
		dest.writeString(bundleID);
		if (countryCodeScope == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(countryCodeScope.length);
			dest.writeIntArray(countryCodeScope);
		}
		if (minutesArrays == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(minutesArrays.length);
			dest.writeIntArray(minutesArrays);
		}
		if (textsArrays == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(textsArrays.length);
			dest.writeIntArray(textsArrays);
		}
	}

	public static final Creator<VirtualProductBean> CREATOR = new VirtualProductBeanCreator();
}
