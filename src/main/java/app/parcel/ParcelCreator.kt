/*
 * Builds parcelled objects from a Parcel for several unrelated types through one creator, with the
 * constructor argument kind choosing which type createFromParcel reads and which element type
 * newArray allocates. Each branch reads fields in a fixed order that must match how that type
 * writes itself, so reordering a single read shifts every later value. Kind 2 rebuilds a compat
 * media description from the framework one and strips helper keys out of its extras. Any kind
 * outside 0 to 11 falls to the IntSavedState branch in both methods, so the two when blocks must
 * keep the same numbering.
 */
package app.parcel

import android.content.Intent
import android.content.IntentSender
import android.media.MediaDescription
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.a_2
import android.support.v4.os.e_2

import androidx.recyclerview.widget.h0_2
import androidx.recyclerview.widget.i0_2
import androidx.recyclerview.widget.x_2
import androidx.versionedparcelable.ParcelImpl

import result.ActivityResult
import result.IntentSenderRequest

import state.FlagSavedState

import saved.IntSavedState

/**
 * Parcelable creator shared by several types; [kind] selects which type is read or allocated.
 */
class ParcelCreator(val kind: Int) : Parcelable.Creator<Any?> {
    override fun createFromParcel(source: Parcel): Any? = when (kind) {
        0 -> ParcelImpl(source)
        1 -> MediaItem(source)
        2 -> run {
            val description = MediaDescription.CREATOR.createFromParcel(source)
            // A null framework description yields a null result instead of a compat object.
            if (description != null) {
                val mId = a_2.g(description)
                val mTitle = a_2.i(description)
                val mSubtitle = a_2.h(description)
                val mDescription = a_2.c(description)
                val mIcon = a_2.e(description)
                val mIconUri = a_2.f(description)
                var mExtras = a_2.d(description)
                if (mExtras != null) {
                    mExtras = android.support.v4.media.session.b_2.S(mExtras)
                }
                // The media URI may travel inside the extras under this key rather than as a field
                // of its own.
                val mediaUri = mExtras?.getParcelable<Uri>("android.support.v4.media.description.MEDIA_URI")
                if (mediaUri != null) {
                    // The URI key and the null-bundle flag add two entries, so a size of exactly 2
                    // means the extras held nothing else. An extras bundle holding only MEDIA_URI
                    // and NULL_BUNDLE_FLAG has size 2 and becomes null, while one with a third key
                    // keeps that key and loses the other two.
                    if (mExtras != null && mExtras.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG") && mExtras.size() == 2) {
                        mExtras = null
                    } else {
                        mExtras?.let {
                            it.remove("android.support.v4.media.description.MEDIA_URI")
                            it.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                        }
                    }
                }
                // A URI found in the extras wins, and only when it is absent is the value from
                // b_2.a used.
                val uri = mediaUri ?: android.support.v4.media.b_2.a(description)
                MediaDescriptionCompat(
                    mId, mTitle, mSubtitle, mDescription, mIcon, mIconUri,
                    mExtras, uri
                ).also { it.j = description }
            } else {
                null
            }
        }
        3 -> MediaMetadataCompat(source)
        4 -> {
            val ratingStyle = source.readInt()
            val rating = source.readFloat()
            RatingCompat(ratingStyle, rating)
        }
        5 -> e_2(source)
        6 -> {
            val it = x_2()
            it.b = source.readInt()
            it.c = source.readInt()
            // The flag was written as an int, and only 1 reads as true, so 0 or any other value
            // gives false.
            it.d = source.readInt() == 1
            it
        }
        7 -> {
            val it = h0_2()
            it.b = source.readInt()
            it.c = source.readInt()
            it.e = source.readInt() == 1
            // A length of zero or less reads no array and leaves d as the constructor left it.
            val length = source.readInt()
            if (length > 0) {
                it.d = IntArray(length)
                source.readIntArray(it.d)
            }
            it
        }
        8 -> {
            val it = i0_2()
            it.b = source.readInt()
            it.c = source.readInt()
            it.d = source.readInt()
            // The count d read just before sizes array e, and f sizes g the same way, so each
            // array is read only when its count is positive.
            if (it.d > 0) {
                it.e = IntArray(it.d)
                source.readIntArray(it.e)
            }
            it.f = source.readInt()
            if (it.f > 0) {
                it.g = IntArray(it.f)
                source.readIntArray(it.g)
            }
            it.i = source.readInt() == 1
            it.j = source.readInt() == 1
            it.k = source.readInt() == 1
            // Elements of the list are loaded with the class loader of h0_2.
            it.h = source.readArrayList(h0_2::class.java.classLoader)
            it
        }
        9 -> {
            val requestCode = source.readInt()
            // An int marker comes before the optional intent, and 0 means no intent was written.
            val data = if (source.readInt() == 0) null else Intent.CREATOR.createFromParcel(source)
            ActivityResult(requestCode, data)
        }
        10 -> {
            // The sender must be present, because !! throws if it was written as null, while the
            // fill-in intent may be null.
            val intentSender = source.readParcelable<IntentSender>(IntentSender::class.java.classLoader)!!
            val fillInIntent = source.readParcelable<Intent>(Intent::class.java.classLoader)
            val flagsMask = source.readInt()
            val flagsValues = source.readInt()
            IntentSenderRequest(intentSender, fillInIntent, flagsMask, flagsValues)
        }
        11 -> {
            // The constructor reads the parent state first, and the flag byte follows it, with any
            // nonzero byte meaning true.
            val it = FlagSavedState(source)
            it.flag = source.readByte() != 0.toByte()
            it
        }
        else -> {
            val it = IntSavedState(source)
            it.value = source.readInt()
            it
        }
    }

    /**
     * Each typed array is returned as Array<Any?>, which succeeds because JVM object arrays are
     * covariant, and this keeps the real element type for callers.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<Any?> = (when (kind) {
        0 -> arrayOfNulls<ParcelImpl>(size)
        1 -> arrayOfNulls<MediaItem>(size)
        2 -> arrayOfNulls<MediaDescriptionCompat>(size)
        3 -> arrayOfNulls<MediaMetadataCompat>(size)
        4 -> arrayOfNulls<RatingCompat>(size)
        5 -> arrayOfNulls<e_2>(size)
        6 -> arrayOfNulls<x_2>(size)
        7 -> arrayOfNulls<h0_2>(size)
        8 -> arrayOfNulls<i0_2>(size)
        9 -> arrayOfNulls<ActivityResult>(size)
        10 -> arrayOfNulls<IntentSenderRequest>(size)
        11 -> arrayOfNulls<FlagSavedState>(size)
        else -> arrayOfNulls<IntSavedState>(size)
    }) as Array<Any?>
}
