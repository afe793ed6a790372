/*
 * Adapts a raw Android Parcel to the BaseParcel interface: values are written and read directly on
 * the parcel, and byte arrays carry a length prefix, with -1 standing for null. Keyed sections are
 * framed by writeHeader and closeHeader. Each header records its start offset and writes a length
 * slot and the key, and the length is patched in later. On the read side, skipToKey walks those
 * headers from cursor toward limit. createChild shares the parcel and the method and class maps,
 * so nested objects use the same stream.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

import androidx.collection.ArrayMap;

/**
 * The {@link BaseParcel} Implementation for raw {@link Parcel} object.
 * Headers are implemented by writing a fixed amount of placeholder,
 * then writing the data, and then going back and writing the actual
 * header size.
 */
public class ParcelWriter extends BaseParcel {
    /**
     * Wrapped parcel, shared with every child created from this instance.
     */
    public final Parcel parcel;
    /**
     * Bounds for skipToKey: the scan starts at startPos and stops once cursor reaches limit.
     */
    public final int startPos, limit;
    public final String prefix;
    /**
     * Maps each header key to the parcel offset where its length slot begins, so closeHeader can
     * seek back to it.
     */
    public final SparseIntArray positions = new SparseIntArray();

    /**
     * Key of the section currently being written; -1 means no header has been opened yet.
     */
    public int headerKey = -1;
    /**
     * Offset of the next header that skipToKey will read.
     */
    public int cursor = 0;
    /**
     * Key most recently read by skipToKey; -1 before any header has been read.
     */
    public int lastKey = -1;

    public ParcelWriter(Parcel parcel, int startPos, int limit, String prefix,
                        ArrayMap<String, Method> readMethods,
                        ArrayMap<String, Method> writeMethods,
                        ArrayMap<String, Class> readClasses) {
        super(readMethods, writeMethods, readClasses);
        this.parcel = parcel;
        this.startPos = startPos;
        this.limit = limit;
        this.cursor = startPos;
        this.prefix = prefix;
    }

    /**
     * Convenience form: the scan covers the current position up to the parcel's data size, the
     * prefix is empty, and the three lookup maps start empty.
     */
    public ParcelWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "",
                new ArrayMap<String, Method>(), new ArrayMap<String, Method>(),
                new ArrayMap<String, Class>());
    }

    @Override
    public boolean readBoolean() {
        return parcel.readInt() != 0;
    }

    @Override
    public void writeBoolean(boolean boolField) {
        parcel.writeInt(boolField ? 1 : 0);
    }

    @Override
    public void writeInt(int intField) {
        parcel.writeInt(intField);
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public void writeString(String string) {
        parcel.writeString(string);
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public void writeParcelable(Parcelable parcelable) {
        parcel.writeParcelable(parcelable, 0);
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return parcel.readParcelable(ParcelWriter.class.getClassLoader());
    }

    @Override
    public byte[] readByteArray() {
        int size = parcel.readInt();
        // A negative size is the null marker written by writeByteArray.
        if (size < 0) return null;
        byte[] result = new byte[size];
        parcel.readByteArray(result);
        return result;
    }

    @Override
    public void writeByteArray(byte[] bytes) {
        if (bytes != null) {
            parcel.writeInt(bytes.length);
            parcel.writeByteArray(bytes);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    @Override
    public void writeCharSequence(CharSequence charSequence) {
        TextUtils.writeToParcel(charSequence, parcel,0);
    }

    @Override
    public void writeHeader(int key) {
        closeHeader();
        headerKey = key;
        positions.put(key, parcel.dataPosition());
        // write header placeholder length and header key.
        parcel.writeInt(0);
        parcel.writeInt(key);
    }

    @Override
    public void closeHeader() {
        if (headerKey >= 0) {
            // The stored length spans from the start of the length slot to the current position,
            // so it includes the 8-byte length-and-key header; for a header at 100 with data
            // ending at 140, 40 is written, and 100 + 40 lands on the next header.
            int position = positions.get(headerKey);
            int currentPosition = parcel.dataPosition();
            // headerKey is not cleared, so a later call rewrites the same slot with the newer end
            // position.
            parcel.setDataPosition(position);
            // write the header size, and then reset the position to what it was.
            parcel.writeInt(currentPosition - position);
            parcel.setDataPosition(currentPosition);
        }
    }

    @Override
    public BaseParcel createChild() {
        // The child begins at the current data position; its limit is the parent's cursor once the
        // parent has scanned past its start, otherwise the parent's limit. Its prefix gains two
        // spaces.
        return new ParcelWriter(parcel, parcel.dataPosition(), cursor == startPos ? limit : cursor,
                prefix + "  ", readMethods, writeMethods, readClasses);
    }

    @Override
    public boolean skipToKey(int key) {
        // The match is checked at the top of each pass, so a hit leaves the parcel positioned
        // right after that header's key, at the section's data.
        while (cursor < limit) {
            if (lastKey == key) return true;
            // Keys are compared as decimal strings: with lastKey 5 and key 3, "5" sorts after "3",
            // so the call returns false without reading further; the initial -1 sorts before any
            // non-negative key.
            if (String.valueOf(lastKey).compareTo(String.valueOf(key)) > 0) return false;
            parcel.setDataPosition(cursor);
            // each header holds its length followed by its key
            int length = parcel.readInt();
            lastKey = parcel.readInt();
            // Advancing by the stored length jumps past the whole section to the next header.
            cursor += length;
        }
        return lastKey == key;
    }
}
