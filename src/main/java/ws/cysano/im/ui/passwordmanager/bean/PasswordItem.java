package ws.cysano.im.ui.passwordmanager.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.password.parcel.PasswordItemCreator;

/**
 * A password manager row: a category (parentId 0, with itemCount entries) or an entry of one, and
 * on the detail screen one field of an entry (name : value). A parcel carries the fields
 * PasswordItemCreator reads, in its order.
 */
public class PasswordItem implements Parcelable {
	public static final Parcelable.Creator<PasswordItem> CREATOR = new PasswordItemCreator();

	public int id;
	public int parentId;
	public int categoryId;
	public String category;
	public String name;
	/** The name the first row of the select list switches to ("name@altName"). */
	public String altName;
	public String title;
	public String content;
	public String value;
	public String website;
	public String iconName;
	public int iconIndex;
	public int itemCount;
	public long createdAt;
	public long updatedAt;
	public int type;
	public int groupId;
	public int sortOrder;
	public int status;
	public int flags;
	/** The string array of the entry's field labels, "Label_..._h" or "Label_..._w". */
	public int columnsArrayId;
	/** The field's label in getFieldLabels, -1 for none (the name is the label). */
	public int labelIndex = -1;
	public int cellIndex = -1;
	public int columnIndex;
	/** columnIndex while the typed name is that column's default name, else -1. */
	public int matchedColumn = -1;
	public int restrictInput;
	public int restrictValue;
	public int hasDetail;
	public int hasPhoto;
	public int hasHidden;
	public int hasWebsite;

	/** The drawable named iconName, 0 when there is none. */
	public int getIconRes(Context context) {
		if (iconName == null) {
			return 0;
		}
		return context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
	}

	public String[] getFieldLabels(Context context) {
		if (columnsArrayId == 0) {
			return new String[0];
		}
		return context.getResources().getStringArray(columnsArrayId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(category);
		dest.writeString(name);
		dest.writeString(content);
		dest.writeLong(createdAt);
		dest.writeLong(updatedAt);
		dest.writeInt(type);
		dest.writeInt(groupId);
		dest.writeInt(labelIndex);
		dest.writeInt(iconIndex);
		dest.writeInt(sortOrder);
		dest.writeInt(status);
		dest.writeInt(this.flags);
	}
}
