/*
 * Declares a parcel read and written in keyed sections. Subclasses supply typed read and write
 * pairs for booleans, ints, strings, byte arrays, char sequences and Parcelables. writeHeader and
 * closeHeader frame a section under an int key, skipToKey finds a section when reading, and
 * createChild handles nested sections. The three maps given to the constructor are kept as public
 * final fields for subclasses.
 */
package app.parcel;

import android.os.Parcelable;

import java.lang.reflect.Method;

import androidx.collection.ArrayMap;

/**
 * A parcel of sections, each under an int key.
 */
public abstract class BaseParcel {
    public final ArrayMap<String, Method> readMethods;
    public final ArrayMap<String, Method> writeMethods;
    public final ArrayMap<String, Class> readClasses;

    public BaseParcel(ArrayMap<String, Method> readMethods,
                      ArrayMap<String, Method> writeMethods,
                      ArrayMap<String, Class> readClasses) {
        this.readMethods = readMethods;
        this.writeMethods = writeMethods;
        this.readClasses = readClasses;
    }

    public abstract boolean readBoolean();

    public abstract void writeBoolean(boolean boolField);

    public abstract void writeInt(int intField);

    public abstract int readInt();

    public abstract void writeString(String string);

    public abstract String readString();

    public abstract void writeParcelable(Parcelable parcelable);

    public abstract <T extends Parcelable> T readParcelable();

    public abstract byte[] readByteArray();

    public abstract void writeByteArray(byte[] bytes);

    public abstract CharSequence readCharSequence();

    public abstract void writeCharSequence(CharSequence charSequence);

    public abstract void writeHeader(int key);

    public abstract void closeHeader();

    public abstract BaseParcel createChild();

    /**
     * ParcelWriterTest expects false for a key that was never written, and expects later keys to
     * stay reachable after such a miss.
     */
    public abstract boolean skipToKey(int key);
}
