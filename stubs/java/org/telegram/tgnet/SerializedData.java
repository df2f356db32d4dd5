package org.telegram.tgnet;

import java.io.ByteArrayOutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Telegram client's byte buffer: little-endian ints and longs, and strings as a
 * length (-1 for null) followed by their UTF-8 bytes. Writes grow the buffer; reads walk the bytes
 * it was built from.
 */
public class SerializedData {
    private ByteArrayOutputStream out;
    private ByteBuffer in;

    public SerializedData() {
        out = new ByteArrayOutputStream();
    }

    public SerializedData(byte[] data) {
        in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void writeInt32(int x) {
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(x).array(), 0, 4);
    }

    public void writeInt64(long x) {
        out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(x).array(), 0, 8);
    }

    public void writeString(String s) {
        if (s == null) {
            writeInt32(-1);
            return;
        }
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeInt32(b.length);
        out.write(b, 0, b.length);
    }

    public int readInt32(boolean exception) {
        try {
            return in.getInt();
        } catch (BufferUnderflowException e) {
            if (exception) {
                throw new RuntimeException("read int32 error", e);
            }
            return 0;
        }
    }

    public long readInt64(boolean exception) {
        try {
            return in.getLong();
        } catch (BufferUnderflowException e) {
            if (exception) {
                throw new RuntimeException("read int64 error", e);
            }
            return 0;
        }
    }

    public String readString(boolean exception) {
        int length = readInt32(exception);
        if (length < 0 || length > in.remaining()) {
            return null;
        }
        byte[] b = new byte[length];
        in.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    public void cleanup() {
        out = null;
        in = null;
    }
}
