/*
 * Rebuilds a CodeBean from a Parcel by reading its ints and strings in a fixed order. Because a
 * Parcel carries no field names, the writer must use the same order and types, or every later
 * field is misread.
 */
package app.telvivex.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import ws.cysano.im.telvivex.bean.CodeBean;

public final class CodeBeanCreator implements Parcelable.Creator<CodeBean> {
    @Override
    public CodeBean createFromParcel(Parcel in) {
        CodeBean bean = new CodeBean();
        bean.countryCode = in.readInt();
        bean.areaCode = in.readInt();
        bean.phoneNumber = in.readString();
        bean.isoCountryName = in.readString();
        bean.providerId = in.readInt();
        bean.phoneType = in.readInt();
        bean.codeType = in.readInt();
        bean.retryCount = in.readInt();
        // Booleans travel as single bytes, and only 1 reads as true; any other byte gives false.
        bean.sent = (in.readByte() == 1);
        bean.note = in.readString();
        bean.verified = (in.readByte() == 1);
        bean.packageServiceId = in.readString();
        bean.cityName = in.readString();
        bean.category = in.readInt();
        return bean;
    }

    @Override
    public CodeBean[] newArray(int size) {
        return null;
    }
}
