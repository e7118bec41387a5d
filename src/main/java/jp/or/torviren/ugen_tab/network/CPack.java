/*
 * Reads and writes little-endian primitives and fixed-width strings in one ByteBuffer, so a packet
 * built by setPack calls is read back by unPack calls in the same order and sizes.
 */
package jp.or.torviren.ugen_tab.network;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import jp.or.torviren.ugen_tab.base.CUtils;

public class CPack {
	ByteBuffer _b = null;
	
	public CPack(int size) {
		_b = ByteBuffer.allocate(size);
		// Every multi-byte value, including the 2-byte char, uses this byte order.
		_b.order(ByteOrder.LITTLE_ENDIAN);
	}
	
	public CPack(byte[] pk) {
		_b = ByteBuffer.wrap(pk);
		_b.order(ByteOrder.LITTLE_ENDIAN);
	}
	
	public CPack(byte[] pk, int size) {
		_b = ByteBuffer.wrap(pk, 0, size);
		_b.order(ByteOrder.LITTLE_ENDIAN);
	}
	
	public void setPack(boolean value) {
		int i = value ? 1 : 0;
		_b.put((byte) i);
	}
	
	public void setPack(byte value) {
		_b.put(value);
	}
	
	public void setPack(short value) {
		_b.putShort(value);
	}
	
	public void setPack(char value) {
		_b.putChar(value);
	}
	
	public void setPack(int value) {
		_b.putInt(value);
	}
	
	public void setPack(long value) {
		_b.putLong(value);
	}
	
	/**
	 * Writes exactly nSize bytes: the encoded text followed by zero padding, or all zeros for
	 * null; encoded text longer than nSize makes arraycopy throw.
	 */
	public void setPack(String value, int nSize) {
		byte[] buff = new byte[nSize];
		if(value!=null) {
			try {
				String e = CUtils.getEncoder();
				System.arraycopy(value.getBytes(e), 0, buff, 0, value.getBytes(e).length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		_b.put(buff);
	}
	
	public void setPack(byte[] value, int nSize) {
		_b.put(value, 0, nSize);
	}
	
	public byte[] getPack() {
		// Flip sets the limit to the bytes written, but array() still returns the whole backing
		// array at its allocated size.
		_b.flip();
		return _b.array();
	}
	
	public int getPktSize() {
		return 0;
	}
	
	public boolean unPack(boolean value) {
		return _b.get() == 1;
	}

	public byte unPack(byte value) {
		return _b.get();
	}
	
	public char unPack(char value) {
		return _b.getChar();
	}
	
	public short unPack(short value) {
		return _b.getShort();
	}
	
	public int unPack(int value) {
		return _b.getInt();
	}
	
	public long unPack(long value) {
		return _b.getLong();
	}
	
	/**
	 * The value argument comes back unchanged only if decoding fails; otherwise trim removes the
	 * zero padding.
	 */
	public String unPack(String value, int nSize) {
		byte[] buff = new byte[nSize];
		_b.get(buff, 0, nSize);
		
		try {
			String e = CUtils.getEncoder();
			value = new String(buff, e).trim(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return value;
	}
	
	public String unPack(String value, int nSize, String encoder) {
		byte[] buff = new byte[nSize];
		_b.get(buff, 0, nSize);
		
		try {
			value = new String(buff, encoder).trim(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return value;
	}
	
	public void unPack(byte[] value) {
		_b.get(value, 0, value.length);
	}
	
	public void unPack(byte[] value, int nSize) {
		_b.get(value, 0, nSize);
	}
}
