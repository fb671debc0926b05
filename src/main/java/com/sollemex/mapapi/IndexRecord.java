/*
 * Reads three consecutive 4-byte ints from a ByteBuffer, starting at a given offset, into the
 * fields first, second and third.
 */
package com.sollemex.mapapi;

import java.nio.ByteBuffer;

class IndexRecord {
    public int first;
    public int second;
    public int third;
    
    public final int intSize = 4;
    
    IndexRecord() {
    }
    
    private int readInt(ByteBuffer buf, int offset) {
    	return buf.getInt(offset);
    }
    
    /**
     * Absolute getInt reads leave the buffer's position unchanged, so offset 8 reads ints at bytes
     * 8, 12 and 16.
     */
    public void read(ByteBuffer buf, int offset) {
        first = readInt(buf, offset);
        offset += intSize;
        second = readInt(buf, offset);
        offset += intSize;
        third = readInt(buf, offset);
    }
}
