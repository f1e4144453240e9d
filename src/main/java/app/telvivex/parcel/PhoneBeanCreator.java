/*
 * Rebuilds a PhoneBean from a Parcel by reading its fields in a fixed sequence of ints, strings,
 * one double and byte-encoded flags. A Parcel holds no field names, so the writer must emit the
 * same sequence with the same types; one field out of place shifts every read after it.
 */
package app.telvivex.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import ws.cysano.im.telvivex.bean.PhoneBean;

public final class PhoneBeanCreator implements Parcelable.Creator<PhoneBean> {
    @Override
    public PhoneBean createFromParcel(Parcel in) {
        PhoneBean bean = new PhoneBean();
        bean.countryCode = in.readInt();
        bean.areaCode = in.readInt();
        bean.phoneNumber = in.readString();
        bean.payType = in.readInt();
        bean.expireTime = in.readDouble();
        bean.displayName = in.readString();
        // Each of the four flags takes one byte, and only 1 reads as true, so the writer must
        // store them as bytes and not as ints.
        bean.primaryFlag = (in.readByte() == 1);
        bean.silentFlag = (in.readByte() == 1);
        bean.suspendFlag = (in.readByte() == 1);
        bean.callForwardFlag = (in.readByte() == 1);
        bean.forwardNumber = in.readString();
        bean.forwardCountryCode = in.readInt();
        bean.forwardDestCode = in.readInt();
        bean.useVoicemail = in.readInt();
        bean.defaultGreetings = in.readInt();
        bean.autoSMSReply = in.readInt();
        bean.voicemailId = in.readString();
        bean.autoSMSContent = in.readString();
        bean.label = in.readString();
        bean.planCode = in.readString();
        bean.planName = in.readString();
        bean.status = in.readInt();
        bean.level = in.readInt();
        bean.count = in.readInt();
        bean.filterString = in.readString();
        return bean;
    }

    @Override
    public PhoneBean[] newArray(int size) {
        return null;
    }
}
