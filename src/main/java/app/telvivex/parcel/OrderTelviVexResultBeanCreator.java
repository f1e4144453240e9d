/*
 * Rebuilds an OrderTelviVexResultBean from a Parcel: a string, an int, three doubles for the gain,
 * pay and expire times, then two ints. A Parcel carries no field names, so the writer must match
 * this order and these types exactly.
 */
package app.telvivex.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import ws.cysano.im.telvivex.bean.OrderTelviVexResultBean;

public final class OrderTelviVexResultBeanCreator implements Parcelable.Creator<OrderTelviVexResultBean> {
    @Override
    public OrderTelviVexResultBean createFromParcel(Parcel in) {
        OrderTelviVexResultBean bean = new OrderTelviVexResultBean();
        bean.phoneNumber = in.readString();
        bean.payType = in.readInt();
        bean.gainTime = in.readDouble();
        bean.payTime = in.readDouble();
        bean.expireTime = in.readDouble();
        bean.payYears = in.readInt();
        bean.provision = in.readInt();
        return bean;
    }

    @Override
    public OrderTelviVexResultBean[] newArray(int size) {
        return null;
    }
}
