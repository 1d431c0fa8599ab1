package at.allaza.util.io;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class reads values from the underlying input stream, for numbers it reads the bytes in big-endian order
 */
public class BinaryInputStream extends FilterInputStream {
    /**
     * We have to manage the stream position for the seek() operation
     */
    private int position;

    public BinaryInputStream(InputStream input) {
        super(input);
    }

    /**
     * Read a boolean, the boolean is represented as one single byte with the value of 0 or 1.
     * @return the boolean read from the input stream
     * @throws IOException if the stream cannot be read, i.e. due to a connection failure
     * @see BinaryOutputStream#writeBoolean(boolean)
     */
    public boolean readBoolean() throws IOException {
        // Any byte other than 1 reads as false; end of stream throws EOFException via read().
        return this.read() == 1;
    }

    public int readInt() throws IOException {
        byte[] bytes = new byte[4];
        new DataInputStream(this).readFully(bytes);
        // Big-endian: bytes 00 00 01 02 give 258.
        return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }

    /**
     * Variable-length int with 7 bits per byte, lowest group first; the high bit is set while more
     * bytes follow. Example: 0x96 0x01 gives 22 | (1 << 7) = 150. Values below 128 take one byte.
     */
    public int readSmallInt() throws IOException {
        byte b = (byte) this.read();
        int i = b & 0x7F;
        for (int shift = 7; (b & 0x80) != 0; shift += 7) {
            b = (byte) this.read();
            i |= (b & 0x7F) << shift;
        }
        return i;
    }

    public long readLong() throws IOException {
        // The low half is masked so that its sign bit does not spread into the high 32 bits.
        return ((long) readInt() << 32) |  (readInt() & 0xFFFFFFFFL);
    }

    /**
     * Same encoding as readSmallInt, but accumulated with a long mask so groups past bit 31 are
     * kept.
     */
    public long readSmallLong() throws IOException {
        byte b = (byte) read();
        long i = b & 0x7F;
        for (int shift = 7; (b & 0x80) != 0; shift += 7) {
            b = (byte) read();
            i |= (b & 0x7FL) << shift;
        }
        return i;
    }

    /**
     * Read a string with the converting non-ascii characters to UNICODE.
     * @return the string read from this stream
     * @throws IOException if the stream cannot be read because of a connection problem
     */
    public String readString() throws IOException {
        // The length is stored plus one so that 0 can mean null: "" is stored as 1, and "abc" as 4
        // followed by three bytes.
        final int length = readSmallInt();
        if (length > 0) {
            byte[] bytes = new byte[length - 1];
            new DataInputStream(this).readFully(bytes);
            return (new String(bytes, BinarySupport.UTF8));
        }
        return null;
    }

    /**
     * This method reads a UTF-8 string directly into an existing char array buffer.
     * @param buffer the buffer to receive the string
     * @param offset the offset into the target buffer
     * @param count the number of characters in the target buffer occupied by the string
     * @throws IOException if the stream cannot be read because of a connection problem
     * @see BinaryOutputStream#writeChars(char[], int, int)
     */
    public void readChars(char[] buffer, int offset, int count) throws IOException {
        // Decodes one-, two- and three-byte UTF-8 forms into single chars. Because count is in
        // chars, more bytes than count may be consumed. Example: 0xC3 0xA9 gives (3 << 6) | 0x29 =
        // 233.
        final int end = offset + count;
        byte b;
        for (int i = offset; i < end; i++) {
            b = this.readByte();
            if ((b & 0x80) == 0) {
                buffer[i] = (char) (b & 0x7F);
            } else {
                if ((b & 0xE0) != 0xE0) {
                    buffer[i] = (char) (((b & 0x1F) << 6) | (readByte() & 0x3F));
                } else {
                    buffer[i] = (char) (((b & 0xF) << 12) | ((readByte() & 0x3F) << 6) | (readByte() & 0x3F));
                }
            }
        }
    }

    @Override
    public int read() throws IOException {
        // End of stream becomes EOFException here, so the single-byte readers never see -1.
        final int value = super.read();
        if (value < 0) {
            throw new EOFException("Cannot read byte because the end of the stream has been reached");
        }
        // Every consumed byte is counted, which seek() relies on.
        position++;
        return value;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        final int byteCount = super.read(b, off, len);
        position += byteCount;
        return byteCount;
    }

    /**
     * Try to get to the next position by skipping (seeking forward). It's only allowed to jump forward.
     * @param seekPosition the new seek position
     */
    public void seek(final int seekPosition) throws IOException {
        // A skip of zero or less is treated as end of stream, so the loop cannot spin forever.
        // Seeking to the current position does nothing.
        if (seekPosition > this.position) {
            // skip() bypasses read(), so the position is advanced here
            long remaining = seekPosition - this.position;
            while (remaining > 0) {
                final long skipped = this.skip(remaining);
                if (skipped <= 0) {
                    throw new EOFException("Cannot seek to position " + seekPosition + ", the end of the stream has been reached");
                }
                this.position += skipped;
                remaining -= skipped;
            }
        } else if (seekPosition < this.position) {
            throw new IOException("Cannot jump backwards in the input stream, current position " + this.position
                + " and seek position:" + seekPosition);
        }
    }

    /**
     * BinaryInput calls this after the control section, so that positions match the data offsets
     * recorded by BinaryOutput.
     */
    void resetPosition() {
        this.position = 0;
    }

    public byte readByte() throws IOException, EOFException {
        final int value = this.read();
        return ((byte) value);
    }
}
