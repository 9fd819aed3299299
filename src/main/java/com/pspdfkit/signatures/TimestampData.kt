/*
 * Holds a URL with an optional username and password and makes them Parcelable, so they can pass
 * through an Android Parcel; fields are written and read in the same order: url, username,
 * password.
 */
package com.pspdfkit.signatures

import android.os.Parcel
import android.os.Parcelable

data class TimestampData constructor(
    val url: String,
    val username: String? = null,
    val password: String? = null
) : Parcelable {

  /**
   * Must read in the exact order that writeToParcel writes. A null url is replaced with an empty
   * string because url is non-nullable.
   */
  constructor(parcel: Parcel) : this(
      url = parcel.readString() ?: "",
      username = parcel.readString(),
      password = parcel.readString()
  )

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.run {
      writeString(url)
      writeString(username)
      writeString(password)
    }
  }

  /**
   * Naming the companion CREATOR exposes the static field that Android looks up to rebuild
   * instances from a Parcel.
   */
  companion object CREATOR : Parcelable.Creator<TimestampData> {
    override fun createFromParcel(parcel: Parcel): TimestampData {
      return TimestampData(parcel)
    }

    override fun newArray(size: Int): Array<TimestampData?> {
      return arrayOfNulls(size)
    }
  }
}
