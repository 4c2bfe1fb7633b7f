/*
 * Writes fields with ParcelWriter into one Parcel, rewinds it and reads raw ints and values to
 * check the bytes. Each test uses the fresh Parcel held in the field.
 */
package safeparcel;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import play.common.Feature;

/**
 * The safe-parcel layout: a header int per field (id low, size high), 0xFFFF and a size int for
 * variable-length data.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelWriterTest {
	private final Parcel parcel = Parcel.obtain();

	@Test
	public void fixedSizeFieldsCarryIdAndSizeInTheirHeader() {
		ParcelWriter.writeInt(parcel, 3, 42);
		ParcelWriter.writeLong(parcel, 4, 7L);
		ParcelWriter.writeBoolean(parcel, 5, true);
		parcel.setDataPosition(0);
		// 0x00040003 is size 4 in the high half and id 3 in the low half; the long's header
		// carries size 8.
		assertEquals(0x00040003, parcel.readInt());
		assertEquals(42, parcel.readInt());
		assertEquals(0x00080004, parcel.readInt());
		assertEquals(7L, parcel.readLong());
		assertEquals(0x00040005, parcel.readInt());
		assertEquals(1, parcel.readInt());
	}

	@Test
	public void nullsAreLeftOutUnlessWriteNullAsksForAnEmptyField() {
		ParcelWriter.writeString(parcel, 6, null, false);
		ParcelWriter.writeParcelable(parcel, 7, null, 0, false);
		// With writeNull false, a null writes nothing at all.
		assertEquals(0, parcel.dataSize());
		ParcelWriter.writeString(parcel, 6, null, true);
		ParcelWriter.writeStringList(parcel, 8, null, true);
		parcel.setDataPosition(0);
		// With writeNull true, each null becomes a bare header of size 0, so the int is just the
		// id; two headers make 8 bytes.
		assertEquals(6, parcel.readInt());
		assertEquals(8, parcel.readInt());
		assertEquals(8, parcel.dataSize());
	}

	@Test
	public void variableLengthDataIsSizedAfterItsHeader() {
		int object = ParcelWriter.beginObjectHeader(parcel);
		ParcelWriter.writeString(parcel, 2, "abc", false);
		ParcelWriter.writeParcelableList(parcel, 9, Arrays.asList(null, new Feature("f", 1)), false);
		// finishObjectHeader fills in the size at the position that beginObjectHeader returned.
		ParcelWriter.finishObjectHeader(parcel, object);
		parcel.setDataPosition(0);
		assertEquals(0xFFFF0000 | 20293, parcel.readInt());
		// The object's size covers everything after its header and size ints, so it is 8 less than
		// the data size.
		assertEquals(parcel.dataSize() - 8, parcel.readInt());
		assertEquals(0xFFFF0002, parcel.readInt());
		int size = parcel.readInt();
		int start = parcel.dataPosition();
		assertEquals("abc", parcel.readString());
		assertEquals(parcel.dataPosition() - start, size);
		assertEquals(0xFFFF0009, parcel.readInt());
		// The list's size is read before its size int, so 4 is subtracted from the remaining
		// bytes.
		assertEquals(parcel.dataSize() - parcel.dataPosition() - 4, parcel.readInt());
		assertEquals(2, parcel.readInt());
		// The count 2 is followed by 0 for the null element, then the other element's size and its
		// fields.
		assertEquals(0, parcel.readInt());
		int nested = parcel.readInt();
		start = parcel.dataPosition();
		assertEquals("f", parcel.readString());
		assertEquals(1L, parcel.readLong());
		assertEquals(parcel.dataPosition() - start, nested);
	}
}
