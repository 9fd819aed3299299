package com.pspdfkit.internal.ui.documentinfo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * This class represents each row item of the document info view inside a {@link DocumentInfoGroup}.
 */
public class DocumentInfoItem implements Parcelable {

    public enum Type {
        TITLE,
        AUTHOR,
        SUBJECT,
        KEYWORDS,
        CREATOR,
        PRODUCER,
        CREATION_DATE,
        MODIFICATION_DATE,
        NUMBER_OF_PAGES,
        FILE_SIZE,
        FILE_PATH,
        SIGNING_STATUS,
        PASSWORD,
        PERMISSIONS,
        PAGE_BINDING,
        CUSTOM
    }

    /** Specifies the type of this item. */
    @NonNull private final Type type;

    /** The title of this item. */
    @NonNull private final String labelTitle;

    /** The value of this item. */
    @NonNull private String labelValue;

    /** if this item can also be edited. */
    private final boolean isEditable;

    public DocumentInfoItem(@NonNull final Type type, @NonNull final String labelTitle, @NonNull final String labelValue, final boolean isEditable) {
        this.type = type;
        this.labelTitle = labelTitle;
        // Goes through setLabelValue so KEYWORDS values are normalized at construction too. type
        // must already be assigned, because setLabelValue reads it.
        this.setLabelValue(labelValue);
        this.isEditable = isEditable;
    }

    /**
     * Retrieves the name of this item representing metadata key.
     *
     * @return The name.
     */
    @NonNull
    public String getLabelTitle() {
        return labelTitle;
    }

    /**
     * Retrieves the value of this item as String.
     *
     * @param context The {@link Context}.
     * @return The value.
     */
    @NonNull
    public String getLabelValue(@SuppressWarnings("unused") @NonNull Context context) {
        return labelValue;
    }

    /**
     * Use {@link #getType()} to differentiate between item types.
     * @return The {@link Type} of this item.
     */
    @NonNull
    public Type getType() {
        return type;
    }

    /**
     * Whether this item can be also edited.
     * @return True if this item is editable.
     */
    public boolean isEditable() {
        return this.isEditable;
    }

    /**
     * Whether this item is hidden or not.
     * @return True if this item has an empty value.
     */
    public boolean isHidden() {
        // An empty value hides the item. TextUtils.isEmpty also treats null as empty.
        return TextUtils.isEmpty(labelValue);
    }

    /**
     * Sets a new value of this item.
     *
     * @param labelValue The new {@link String} representing the value of this item.
     */
    public void setLabelValue(@NonNull final String labelValue) {

        // Keywords are normalized to be separated by a comma and a single space.
        if (type == Type.KEYWORDS) {
            // Whitespace around each comma collapses to ", ". For example, "a ,b,  c" becomes "a,
            // b, c". Whitespace not next to a comma, such as leading spaces, is kept. An empty
            // string stays empty.
            this.labelValue = labelValue.replaceAll("\\s*,\\s*", ", ");
        } else {
            this.labelValue = labelValue;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Same ordinal encoding as DocumentInfoGroup: -1 means null, and reordering Type constants
        // breaks stored parcels. The editable flag is written as one byte, 1 or 0.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.labelTitle);
        dest.writeString(this.labelValue);
        dest.writeByte((byte) (this.isEditable ? 1 : 0));
    }

    public DocumentInfoItem(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        this.labelTitle = in.readString();
        // Assigned directly, without setLabelValue, so the value is restored exactly as it was
        // written, with no normalization.
        this.labelValue = in.readString();
        this.isEditable = in.readByte() != 0;
    }

    public static final Creator<DocumentInfoItem> CREATOR = new Creator<DocumentInfoItem>() {
        @Override
        public DocumentInfoItem createFromParcel(Parcel source) {
            return new DocumentInfoItem(source);
        }

        @Override
        public DocumentInfoItem[] newArray(int size) {
            return new DocumentInfoItem[size];
        }
    };
}
