// Stand-in for Android Image Cropper's options (com.theartofdev.edmodo.cropper, not served here):
// the settings the app writes, carried to the crop screen as a Parcelable extra.
package com.theartofdev.edmodo.cropper

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

/**
 * Carries the crop settings as a Parcelable, written and read field by field in one fixed order.
 */
class CropImageOptions() : Parcelable {
    @JvmField var allowRotation = true
    @JvmField var allowFlipping = true
    @JvmField var multiTouchEnabled = false
    /**
     * Minimum sizes start at 0 here, so none holds until set; the library starts them at nonzero
     * sizes.
     */
    @JvmField var minCropWindowWidth = 0
    @JvmField var minCropWindowHeight = 0
    @JvmField var minCropResultWidth = 0
    @JvmField var minCropResultHeight = 0
    @JvmField var outputRequestWidth = 0
    @JvmField var outputRequestHeight = 0
    @JvmField var outputRequestSizeOptions = CropImageView.RequestSizeOptions.NONE
    @JvmField var initialCropWindowRectangle: Rect? = null
    @JvmField var initialRotation = -1
    @JvmField var activityTitle: CharSequence = ""

    private constructor(parcel: Parcel) : this() {
        allowRotation = parcel.readInt() != 0
        allowFlipping = parcel.readInt() != 0
        multiTouchEnabled = parcel.readInt() != 0
        minCropWindowWidth = parcel.readInt()
        minCropWindowHeight = parcel.readInt()
        minCropResultWidth = parcel.readInt()
        minCropResultHeight = parcel.readInt()
        outputRequestWidth = parcel.readInt()
        outputRequestHeight = parcel.readInt()
        outputRequestSizeOptions = CropImageView.RequestSizeOptions.values()[parcel.readInt()]
        initialCropWindowRectangle = if (parcel.readInt() != 0) Rect.CREATOR.createFromParcel(parcel) else null
        initialRotation = parcel.readInt()
        activityTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (allowRotation) 1 else 0)
        dest.writeInt(if (allowFlipping) 1 else 0)
        dest.writeInt(if (multiTouchEnabled) 1 else 0)
        dest.writeInt(minCropWindowWidth)
        dest.writeInt(minCropWindowHeight)
        dest.writeInt(minCropResultWidth)
        dest.writeInt(minCropResultHeight)
        dest.writeInt(outputRequestWidth)
        dest.writeInt(outputRequestHeight)
        dest.writeInt(outputRequestSizeOptions.ordinal)
        val rect = initialCropWindowRectangle
        dest.writeInt(if (rect != null) 1 else 0)
        rect?.writeToParcel(dest, flags)
        dest.writeInt(initialRotation)
        TextUtils.writeToParcel(activityTitle, dest, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CropImageOptions> {
            override fun createFromParcel(source: Parcel) = CropImageOptions(source)
            override fun newArray(size: Int) = arrayOfNulls<CropImageOptions>(size)
        }
    }
}
