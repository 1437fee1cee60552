/*
 * Parcelable podcast entry with a title, description, thumbnail URL and stream URL, all nullable,
 * so it can be passed between Android components.
 */
package com.prinorel.core.models.view_models

import android.os.Parcel
import android.os.Parcelable

class Podcast(val title: String? = null, val desc: String? = null, val thumbnailUrl: String? = null, val streamUrl: String? = null) : Parcelable {

    /**
     * Reads the fields in the same order that writeToParcel writes them. Changing one order
     * without the other mixes up the fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(desc)
        parcel.writeString(thumbnailUrl)
        parcel.writeString(streamUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android looks up a static field with that name to rebuild the object
     * from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<Podcast> {
        override fun createFromParcel(parcel: Parcel): Podcast {
            return Podcast(parcel)
        }

        override fun newArray(size: Int): Array<Podcast?> {
            return arrayOfNulls(size)
        }
    }

}
