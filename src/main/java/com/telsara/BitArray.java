/*
 * Holds a fixed count of bits packed eight per byte: get and set address bit nPos as bit nPos % 8
 * of byte nPos / 8, so bit 10 is bit 2 of byte 1, and length returns the count asked for, not the
 * bytes' capacity.
 */
package com.telsara;

/**
 * A fixed number of bits, each 0 or 1. Bit j of byte i sits at position i*8 + j, least
 * significant bit first, the order that Assistant.CreateBits writes and ToInt64 reads.
 */
public class BitArray {
	private final byte[] m_bits;
	private final int m_length;

	public BitArray(int nBitCount) {
		m_length = nBitCount;
		m_bits = new byte[(nBitCount + 7) / 8];
	}

	public BitArray(byte[] oBuff, int nOffset, int nByteCount) {
		this(nByteCount * 8);
		System.arraycopy(oBuff, nOffset, m_bits, 0, nByteCount);
	}

	public int get(int nPos) {
		return (m_bits[nPos / 8] >> (nPos % 8)) & 0x01;
	}

	public void set(int nPos, int nValue) {
		if (nValue != 0)
			m_bits[nPos / 8] |= (1 << (nPos % 8));
		else
			m_bits[nPos / 8] &= ~(1 << (nPos % 8));
	}

	public void setZero() {
		java.util.Arrays.fill(m_bits, (byte) 0);
	}

	public int length() {
		return m_length;
	}
}
