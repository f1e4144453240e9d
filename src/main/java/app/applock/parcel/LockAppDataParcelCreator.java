/*
 * Rebuilds a LockAppData from a Parcel by reading one int, three strings and then five ints,
 * storing each through LockAppData's static setters. Parcel reads are positional, so the writing
 * side must emit the same nine values in exactly this order, or every later field takes a
 * neighbour's value.
 */
package app.applock.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import ws.cysano.im.model.applockmanager.LockAppData;

/**
 * Construct LockAppData From Parcel.
 */
public final class LockAppDataParcelCreator implements
        Parcelable.Creator<LockAppData> {

    @Override
    public LockAppData createFromParcel(Parcel source) {
        LockAppData data = new LockAppData();

        LockAppData.setFirstInt(data, source.readInt());
        LockAppData.setFirstString(data, source.readString());
        LockAppData.setSecondString(data, source.readString());
        LockAppData.setThirdString(data, source.readString());
        LockAppData.setSecondInt(data, source.readInt());
        LockAppData.setThirdInt(data, source.readInt());
        LockAppData.setFourthInt(data, source.readInt());
        LockAppData.setFifthInt(data, source.readInt());
        LockAppData.setSixthInt(data, source.readInt());
        return data;
    }

    @Override
    public LockAppData[] newArray(int size) {
        // Returns an array of the requested length whose slots are all null, as Parcelable.Creator
        // needs for typed array unmarshalling.
        return new LockAppData[size];
    }
}
