/*
 * Round-trips values through ParcelWriter over one android Parcel. A writer frames each value
 * under an int key with writeHeader and finishes with closeHeader. The parcel is then rewound, and
 * a second ParcelWriter on the same Parcel reads the values back by key. The second test nests a
 * child's sections inside the parent's key 1 and checks that the two levels stay apart.
 */
package app.parcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelWriterTest {

    @Test
    public void sectionsAreReadBackByKey() {
        Parcel parcel = Parcel.obtain();
        ParcelWriter writer = new ParcelWriter(parcel);
        writer.writeHeader(1);
        writer.writeBoolean(true);
        writer.writeHeader(2);
        writer.writeInt(-7);
        writer.writeHeader(3);
        writer.writeString("olá");
        writer.writeHeader(4);
        writer.writeByteArray(new byte[] {1, 2, 3});
        writer.writeHeader(5);
        writer.writeByteArray(null);
        writer.writeHeader(6);
        writer.writeCharSequence("texto");
        writer.writeHeader(8);
        writer.writeParcelable(new Point(3, 4));
        // closeHeader is called only once, after the last section, so each later writeHeader is
        // expected to end the section before it.
        writer.closeHeader();

        // A Parcel reads from its current data position, and writing left that position at the end
        // of the data.
        parcel.setDataPosition(0);
        ParcelWriter reader = new ParcelWriter(parcel);
        assertTrue(reader.skipToKey(1));
        assertTrue(reader.readBoolean());
        assertTrue(reader.skipToKey(2));
        assertEquals(-7, reader.readInt());
        assertTrue(reader.skipToKey(3));
        assertEquals("olá", reader.readString());
        assertTrue(reader.skipToKey(4));
        assertArrayEquals(new byte[] {1, 2, 3}, reader.readByteArray());
        assertTrue(reader.skipToKey(5));
        assertNull(reader.readByteArray());
        assertTrue(reader.skipToKey(6));
        assertEquals("texto", reader.readCharSequence().toString());
        // Key 7 was never written. The miss returns false, and the following call still reaches
        // key 8 because keys are asked for in the same rising order they were written.
        assertFalse(reader.skipToKey(7));
        assertTrue(reader.skipToKey(8));
        assertEquals(new Point(3, 4), reader.<Point>readParcelable());
        // A key past the last one written, 8, also fails.
        assertFalse(reader.skipToKey(9));
    }

    @Test
    public void childReadsANestedSection() {
        Parcel parcel = Parcel.obtain();
        ParcelWriter writer = new ParcelWriter(parcel);
        writer.writeHeader(1);
        BaseParcel child = writer.createChild();
        child.writeHeader(1);
        child.writeString("dentro");
        // The child closes its own section before the parent opens key 2, so key 2 belongs to the
        // parent rather than the child.
        child.closeHeader();
        writer.writeHeader(2);
        writer.writeInt(99);
        writer.closeHeader();

        parcel.setDataPosition(0);
        ParcelWriter reader = new ParcelWriter(parcel);
        assertTrue(reader.skipToKey(1));
        BaseParcel nested = reader.createChild();
        assertTrue(nested.skipToKey(1));
        assertEquals("dentro", nested.readString());
        // The nested reader sees only the child's sections. The parent's key 2 is invisible
        // through it, yet the parent reader finds that key right afterwards.
        assertFalse(nested.skipToKey(2));
        assertTrue(reader.skipToKey(2));
        assertEquals(99, reader.readInt());
    }
}
