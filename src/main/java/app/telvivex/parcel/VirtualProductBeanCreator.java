/*
 * Rebuilds a VirtualProductBean from a Parcel: scalar fields first, then five int arrays, each
 * preceded by its own length. Like the scalar fields, the arrays are read in a fixed order, so the
 * writer must match it exactly.
 */
package app.telvivex.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppLogger;

import ws.cysano.im.telvivex.bean.VirtualProductBean;

public final class VirtualProductBeanCreator implements Parcelable.Creator<VirtualProductBean> {
    @Override
    public VirtualProductBean createFromParcel(Parcel in) {
        VirtualProductBean bean = new VirtualProductBean();
        bean.productId = in.readString();
        bean.name = in.readString();
        bean.minutes = in.readInt();
        bean.texts = in.readInt();
        bean.expiration = in.readInt();
        bean.enum_virtual_product_type = in.readInt();
        bean.isoCountryCode = in.readString();
        bean.amount = in.readLong();
        bean.subject = in.readString();
        bean.description = in.readString();
        bean.currency = in.readString();
        bean.price = in.readFloat();
        // A length above 0 allocates an array of that size and fills it with readIntArray, which
        // reads its own stored length and throws when that differs from the array's size. A length
        // of 0 or less reads nothing more and leaves the field at its default.
        int callScopeLength = in.readInt();
        AppLogger.verbose("ywj", "callScope length : " + callScopeLength);
        if (callScopeLength > 0) {
            bean.callScope = new int[callScopeLength];
            in.readIntArray(bean.callScope);
        }
        int textScopeLength = in.readInt();
        if (textScopeLength > 0) {
            bean.textScope = new int[textScopeLength];
            in.readIntArray(bean.textScope);
        }
        bean.baseRate = in.readFloat();
        bean.bundleID = in.readString();
        int countryCodeLength = in.readInt();
        if (countryCodeLength > 0) {
            bean.countryCodeScope = new int[countryCodeLength];
            in.readIntArray(bean.countryCodeScope);
        }
        int minutesLength = in.readInt();
        if (minutesLength > 0) {
            bean.minutesArrays = new int[minutesLength];
            in.readIntArray(bean.minutesArrays);
        }
        int textsLength = in.readInt();
        if (textsLength > 0) {
            bean.textsArrays = new int[textsLength];
            in.readIntArray(bean.textsArrays);
        }
        return bean;
    }

    @Override
    public VirtualProductBean[] newArray(int size) {
        // Returns an array of size elements, all null.
        return new VirtualProductBean[size];
    }
}
