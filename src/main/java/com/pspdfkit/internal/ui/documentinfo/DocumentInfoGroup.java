package com.pspdfkit.internal.ui.documentinfo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a group of {@link DocumentInfoItem} items that belong together.
 */
public class DocumentInfoGroup implements Parcelable {

    public enum Type {
        CONTENT,
        CHANGES,
        SIZE
    }

    /** Specifies the type of this group. */
    @NonNull private final Type type;

    /** The title set for this group. */
    @NonNull private String title;

    /** The {@link DrawableRes} id for the icon of this group. */
    @DrawableRes private int iconResourceId;

    /** The list of {@link DocumentInfoItem} items this group contains. */
    @NonNull private List<DocumentInfoItem> items;

    public DocumentInfoGroup(@NonNull final Type type, @NonNull final String title, @DrawableRes final int iconResourceId, @NonNull final List<DocumentInfoItem> items) {
        this.type = type;
        this.title = title;
        this.iconResourceId = iconResourceId;
        this.items = items;
    }

    /**
     * @return An {@link DrawableRes} id of this group .
     */
    @DrawableRes
    public int getIconResourceId() {
        return iconResourceId;
    }

    /**
     * The list of {@link DocumentInfoItem} items that this group contains.
     * @return The list of items for this group.
     */
    @NonNull
    public List<DocumentInfoItem> getItems() {
        // Returns the stored list itself, not a copy, so changes to it change this group.
        return items;
    }

    /**
     * Gets the title of this group.
     * @return The title of this group.
     */
    @NonNull
    public String getTitle() {
        return title;
    }

    /**
     * Get the type of this group.
     * @return The {@link Type} of this group.
     */
    @NonNull
    public Type getType() {
        return type;
    }

    /**
     * Set the icon resource of this group.
     * @param iconResourceId The new resource id.
     */
    public void setIconResourceId(@DrawableRes final int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    /**
     * Sets the list of {@link DocumentInfoItem} items belonging to this group.
     * @param items The new list of items.
     */
    public void setItems(@NonNull final List<DocumentInfoItem> items) {
        this.items = items;
    }

    /**
     * Sets the title of this group.
     * @param title The new title.
     */
    public void setTitle(@NonNull final String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Type is written as its ordinal, or -1 for null. Reordering or inserting Type constants
        // changes how parcels written before the change decode. The write order must match the
        // Parcel constructor.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.title);
        dest.writeInt(this.iconResourceId);
        dest.writeList(this.items);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: type, title, icon id, items.
     */
    public DocumentInfoGroup(final Parcel in) {
        final int tmpType = in.readInt();
        // -1 restores a null type. Any other value indexes Type.values(), so an ordinal outside
        // 0..2 throws ArrayIndexOutOfBoundsException.
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        this.title = in.readString();
        this.iconResourceId = in.readInt();
        this.items = new ArrayList<>();
        // Items always come back in a new ArrayList, whatever list type was written, and are read
        // with DocumentInfoItem's class loader.
        in.readList(this.items, DocumentInfoItem.class.getClassLoader());
    }

    public static final Creator<DocumentInfoGroup> CREATOR = new Creator<DocumentInfoGroup>() {
        @Override
        public DocumentInfoGroup createFromParcel(final Parcel source) {
            return new DocumentInfoGroup(source);
        }

        @Override
        public DocumentInfoGroup[] newArray(final int size) {
            return new DocumentInfoGroup[size];
        }
    };
}
