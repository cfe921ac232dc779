/*
 * Moves a byte array through a parcel by way of an Android shared memory region, so the parcel
 * carries the region rather than the bytes. Each method closes its own handle on the way out and
 * rethrows any failure unchecked.
 */
package app.parcel.values;

import android.os.Parcel;
import android.os.SharedMemory;
import android.system.OsConstants;

import kotlin.jvm.functions.Function1;
import kotlin.io.CloseableKt;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public final class SharedMemoryTransfer {

    public static final SharedMemoryTransfer INSTANCE = new SharedMemoryTransfer();

    @NotNull
    public final <U> U readFromSharedMemory(@NotNull Parcel source, @NotNull Function1<byte[], U> parser) {
        try {
            SharedMemory memory = SharedMemory.CREATOR.createFromParcel(source);
            U u;
            try {
                ByteBuffer buffer = memory.mapReadOnly();
                // remaining() covers the whole mapped region, so the array receives every byte
                // before parser runs; a 16-byte region yields a 16-element array.
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                u = parser.invoke(bytes);
            } catch (Throwable e) {
                try {
                    throw e;
                } catch (Throwable th) {
                    // closeFinally is handed e, so an exception raised while closing is added to e
                    // as suppressed instead of replacing it.
                    CloseableKt.closeFinally(memory, e);
                    throw th;
                }
            }
            CloseableKt.closeFinally(memory, null);
            return u;
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions from SharedMemory escape this method without a
            // throws clause.
            throw rethrow(thrown);
        }
    }

    public final void writeToSharedMemory(@NotNull String name, @NotNull byte[] bytes, @NotNull Parcel dest, int flags) {
        try {
            SharedMemory memory = SharedMemory.create(name, bytes.length);
            try {
                // Protection is opened for writing only long enough to copy the bytes, then
                // narrowed to read-only before the region is written to the parcel.
                memory.setProtect(OsConstants.PROT_WRITE | OsConstants.PROT_READ);
                memory.mapReadWrite().put(bytes);
                memory.setProtect(OsConstants.PROT_READ);
                memory.writeToParcel(dest, flags);
            } catch (Throwable e) {
                try {
                    throw e;
                } catch (Throwable th) {
                    CloseableKt.closeFinally(memory, e);
                    throw th;
                }
            }
            CloseableKt.closeFinally(memory, null);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
