/*
 * Makes an order result Parcelable and copies a plain order result into a new bean holding the
 * same seven fields.
 */
package ws.cysano.im.telvivex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.telvivex.parcel.OrderTelviVexResultBeanCreator;

import ws.cysano.im.JucoreAdp.Types.DataStructs.OrderTelviVexResult;

/**
 * 这个类与OrderTelviVexResult是继承关系
 */
public class OrderTelviVexResultBean extends OrderTelviVexResult implements Parcelable {

	/**
	 * Returning 0 means the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This order is the parcel layout read by OrderTelviVexResultBeanCreator. gainTime,
	 * payTime and expireTime are doubles.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(phoneNumber);
		dest.writeInt(payType);
		dest.writeDouble(gainTime);
		dest.writeDouble(payTime);
		dest.writeDouble(expireTime);
		dest.writeInt(payYears);
		dest.writeInt(provision);
	}

	public static final Creator<OrderTelviVexResultBean> CREATOR = new OrderTelviVexResultBeanCreator();

	/**
	 * Builds and returns a new bean from order and leaves this instance untouched. The copied
	 * fields are exactly the seven fields that writeToParcel writes.
	 */
	public OrderTelviVexResultBean copyFrom(OrderTelviVexResult order) {
		OrderTelviVexResultBean orderBean = new OrderTelviVexResultBean();
		orderBean.phoneNumber = order.phoneNumber;
		orderBean.payType = order.payType;
		orderBean.gainTime = order.gainTime;
		orderBean.payTime = order.payTime;
		orderBean.expireTime = order.expireTime;
		orderBean.payYears = order.payYears;
		orderBean.provision = order.provision;
		return orderBean;
	}
}
