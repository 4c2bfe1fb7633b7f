/*
 * Writes fields into an Android Parcel as id-tagged records. Each record starts with a header int
 * whose low 16 bits hold the field id and whose high 16 bits hold the payload size. Fixed-size
 * values use beginHeader, while variable-size values write a 0xFFFF size marker and a placeholder
 * length that finishVariableData patches once the payload is written. A caller brackets its fields
 * with beginObjectHeader and finishObjectHeader, which wrap the whole object in the same kind of
 * length-prefixed record, and writeNestedParcelable gives each element of an array or list its own
 * length prefix.
 */
package safeparcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelWriter
{
    private static int beginVariableData(Parcel parcel, int parcelableId)
    {
        // Setting all high bits marks the size as stored in the next int rather than in the
        // header.
        parcel.writeInt(parcelableId | 0xFFFF0000);
        parcel.writeInt(0x0);
        // The returned position is just past the placeholder, where the payload begins.
        return parcel.dataPosition();
    }

    private static void finishVariableData(Parcel parcel, int startIndex)
    {
        int currentIndex = parcel.dataPosition();
        // Seeks back over the 4-byte placeholder and writes the payload length. For example, a
        // payload from 8 to 28 writes 20 at position 4, and the position then returns to 28.
        parcel.setDataPosition(startIndex - 4);
        parcel.writeInt(currentIndex - startIndex);
        parcel.setDataPosition(currentIndex);
    }


    // WRITER METHODS //


    public static void writeBoolean(Parcel parcel, int id, boolean value)
    {
        beginHeader(parcel, id, 0x4);
        // A boolean takes a full 4-byte int, either 1 or 0.
        parcel.writeInt(value ? 0x1 : 0x0);
    }

    public static void writeBundle(Parcel parcel, int id, Bundle value, boolean writeNull)
    {
        // With writeNull, a null value is written as a header with size 0; without it the field is
        // left out entirely. Every nullable writer below follows the same rule.
        if (value == null)
        {
            if (!writeNull)
            {
                return;
            }
            beginHeader(parcel, id, 0x0);
            return;
        }
        final int startIndex = beginVariableData(parcel, id);
        parcel.writeBundle(value);
        finishVariableData(parcel, startIndex);
    }

    public static void writeFloat(Parcel parcel, int id, float value)
    {
        beginHeader(parcel, id, 0x4);
        parcel.writeFloat(value);
    }

    public static void writeBinder(Parcel parcel, int id, IBinder value, boolean writeNull)
    {
        if (value == null)
        {
            if (!writeNull)
            {
                return;
            }
            beginHeader(parcel, id, 0x0);
            return;
        }
        final int startIndex = beginVariableData(parcel, id);
        parcel.writeStrongBinder(value);
        finishVariableData(parcel, startIndex);
    }

    public static void writeInt(Parcel parcel, int id, int value)
    {
        beginHeader(parcel, id, 0x4);
        parcel.writeInt(value);
    }

    public static void writeIntArray(Parcel parcel, int id, int[] values, boolean writeNull)
    {
        if (values == null)
        {
            if (!writeNull)
            {
                return;
            }
            beginHeader(parcel, id, 0x0);
            return;
        }
        final int startIndex = beginVariableData(parcel, id);
        parcel.writeIntArray(values);
        finishVariableData(parcel, startIndex);
    }

    public static void writeLong(Parcel parcel, int id, long value)
    {
        // Size 8 matches the two ints a long occupies.
        beginHeader(parcel, id, 0x8);
        parcel.writeLong(value);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull)
    {
        if (value == null)
        {
            if (!writeNull)
            {
                return;
            }
            beginHeader(parcel, id, 0x0);
            return;
        }
        final int startIndex = beginVariableData(parcel, id);
        value.writeToParcel(parcel, flags);
        finishVariableData(parcel, startIndex);
    }

    public static void writeString(Parcel parcel, int id, String value, boolean writeNull)
    {
        if (value == null)
        {
            if (!writeNull)
            {
                return;
            }
            beginHeader(parcel, id, 0x0);
            return;
        }
        final int startIndex = beginVariableData(parcel, id);
        parcel.writeString(value);
        finishVariableData(parcel, startIndex);
    }

    public static void writeStringList(Parcel parcel, int id, List<String> values, boolean writeNull)
    {
        if (values == null)
        {
            if (!writeNull)
            {
                return;
            }
            beginHeader(parcel, id, 0x0);
            return;
        }
        final int startIndex = beginVariableData(parcel, id);
        parcel.writeStringList(values);
        finishVariableData(parcel, startIndex);
    }
    public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int id, T[] values, final int flags, boolean writeNull)
    {
        if (values == null)
        {
            if (!writeNull)
            {
                return;
            }
            beginHeader(parcel, id, 0x0);
            return;
        }
        final int startIndex = beginVariableData(parcel, id);
        final int length = values.length;
        // The element count comes before the elements; a null element is written as a single 0 int
        // instead of a length-prefixed body.
        parcel.writeInt(length);
        for (int i = 0; i < length; ++i)
        {
            final Parcelable parcelable = values[i];
            if (parcelable == null)
            {
                parcel.writeInt(0x0);
            }
            else
            {
                writeNestedParcelable(parcel, parcelable, flags);
            }
        }
        finishVariableData(parcel, startIndex);
    }

    public static <T extends Parcelable> void writeParcelableList(Parcel parcel, int id, List<T> values, boolean writeNull)
    {
        if (values == null)
        {
            if (!writeNull)
            {
                return;
            }
            beginHeader(parcel, id, 0x0);
            return;
        }
        final int startIndex = beginVariableData(parcel, id);
        final int length = values.size();
        parcel.writeInt(length);
        for (int i = 0; i < length; ++i)
        {
            final Parcelable parcelable = values.get(i);
            if (parcelable == null)
            {
                parcel.writeInt(0x0);
            }
            else
            {
                // Unlike writeParcelableArray, list elements are always written with flags 0.
                writeNestedParcelable(parcel, parcelable, 0x0);
            }
        }
        finishVariableData(parcel, startIndex);
    }


    private static void writeNestedParcelable(Parcel parcel, Parcelable nestedParcelable, int flags)
    {
        final int markerIndex = parcel.dataPosition();
        // The 1 is a placeholder that is overwritten with the element's byte length once the
        // element has been written.
        parcel.writeInt(0x1);
        final int startIndex = parcel.dataPosition();
        nestedParcelable.writeToParcel(parcel, flags);
        final int endIndex = parcel.dataPosition();
        parcel.setDataPosition(markerIndex);
        parcel.writeInt(endIndex - startIndex);
        parcel.setDataPosition(endIndex);
    }

    public static int beginObjectHeader(Parcel parcel)
    {
        // The object record uses the fixed id 20293 in place of a field id.
        return beginVariableData(parcel, 20293);
    }

    public static void finishObjectHeader(Parcel parcel, int startIndex)
    {
        finishVariableData(parcel, startIndex);
    }

    private static void beginHeader(Parcel parcel, int id, int size)
    {
        // Shift binds tighter than OR, so id 3 with size 4 gives 0x00040003; an id above 0xFFFF
        // would overlap the size bits.
        parcel.writeInt(id | size << 16);
    }
}
