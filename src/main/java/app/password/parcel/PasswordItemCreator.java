/*
 * Rebuilds a PasswordItem from a Parcel by reading id, category, name, content, two longs and then
 * seven ints, in that fixed order. Parcel reads are positional, so the writer must use exactly the
 * same order and types. If it does not, every later field shifts.
 */
package app.password.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import ws.cysano.im.ui.passwordmanager.bean.PasswordItem;

public final class PasswordItemCreator implements Parcelable.Creator<PasswordItem> {
    @Override
    public PasswordItem createFromParcel(Parcel source) {
        PasswordItem item = new PasswordItem();
        item.id = source.readInt();
        item.category = source.readString();
        item.name = source.readString();
        item.content = source.readString();
        item.createdAt = source.readLong();
        item.updatedAt = source.readLong();
        item.type = source.readInt();
        item.groupId = source.readInt();
        item.labelIndex = source.readInt();
        item.iconIndex = source.readInt();
        item.sortOrder = source.readInt();
        item.status = source.readInt();
        item.flags = source.readInt();
        return item;
    }

    @Override
    public PasswordItem[] newArray(int size) {
        return null;
    }
}
