/*
 * Rebuilds a HistoryBean from a Parcel: three strings, then four ints, in that order. A Parcel
 * carries no field names, so the writing side must use exactly the same order and types.
 */
package app.telvivex.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import ws.cysano.im.telvivex.bean.HistoryBean;

public final class HistoryBeanCreator implements Parcelable.Creator<HistoryBean> {
    @Override
    public HistoryBean createFromParcel(Parcel in) {
        HistoryBean bean = new HistoryBean();
        bean.number = in.readString();
        bean.alias = in.readString();
        bean.displayName = in.readString();
        bean.countryCode = in.readInt();
        bean.areaCode = in.readInt();
        bean.callCount = in.readInt();
        bean.duration = in.readInt();
        return bean;
    }

    @Override
    public HistoryBean[] newArray(int size) {
        return null;
    }
}
