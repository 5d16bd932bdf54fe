/*
 * Checks Assistant's static byte helpers against fixed values: bit reversal, XOR and CRC
 * checksums, hex text in both directions, and integers built from bytes or from bit arrays.
 */
package com.telsara;

import static org.junit.Assert.*;

import org.junit.Test;

public class AssistantTest {
	/**
	 * The nine ASCII digits commonly used as the check input for CRCs; each CRC below runs over
	 * all nine.
	 */
	private static final byte[] CHECK = "123456789".getBytes();

	@Test
	public void reversesBitsOfAByteAndOfAnArray() {
		// 0x0B is 00001011; read backwards it is 11010000, which is 0xD0.
		assertEquals((byte) 0xD0, Assistant.ReverseBits((byte) 0x0B));
		for (int b = 0; b < 256; b++)
			assertEquals(Assistant.ReverseBits((byte) b), Assistant.ReverseBits1((byte) b));
		Byte[] arr = { 0x01, (byte) 0x80, 0x0B };
		Assistant.ReverseBits(arr);
		// The array overload reverses the bits of each element in place and keeps the element
		// order.
		assertArrayEquals(new Byte[] { (byte) 0x80, 0x01, (byte) 0xD0 }, arr);
	}

	@Test
	public void checksumsGiveTheirCheckValues() {
		// Offset 1, count 2 covers only 0x12 and 0x34: 0x12 ^ 0x34 = 0x26, so the leading 0x55 is
		// left out.
		assertEquals(0x26, Assistant.Xor(new byte[] { 0x55, 0x12, 0x34 }, 1, 2));
		assertEquals(0x37, Assistant.GetCrc8(0, CHECK, 0, 9));
		assertEquals(0x31C3, Assistant.GetCrc16H(CHECK, 0, 9));
		assertEquals(0x2189, Assistant.GetCrc16L(CHECK, 0, 9));
		// The ID 250000123456789, least significant byte first, as an FDX-B tag carries it
		byte[] aid = { 0x15, (byte) 0xCD, 0x5B, 0x07, (byte) 0x80, 0x3E, 0x00, (byte) 0x80 };
		assertEquals(0xC106, Assistant.GetCrc16L(aid, 0, 8));
	}

	@Test
	public void hexTextBothWays() throws DeviceException {
		assertEquals("0AFF", Assistant.ToHexString(new byte[] { 0x55, 0x0A, (byte) 0xFF }, 1, 2));
		assertEquals(0x7F, Assistant.HexStringToByte("7f"));
		try {
			Assistant.HexStringToByte("G1");
			fail();
		} catch (DeviceException e) {
			// A non-hex digit must raise DeviceException with error code 0x301.
			assertEquals(0x301, e.getErrorCode());
		}
		// Conversion stops at the first pair that is not hex, so "Z1" and the "33" after it give
		// nothing.
		assertArrayEquals(new byte[] { 0x0A, (byte) 0xFF }, Assistant.HexStringToBytes("0aFFZ133"));
	}

	@Test
	public void integersFromBytesAndBits() {
		byte[] b = { 1, 2, 3, 4 };
		assertEquals(0x04030201, Assistant.ToInt32(b, 0, true));
		assertEquals(0x01020304, Assistant.ToInt32(b, 0, false));
		// 0x85 comes back as 133, not as a negative number, so the bytes are read unsigned.
		assertEquals(0x85, Assistant.ToInt32(new byte[] { (byte) 0x85, 0, 0, 0 }, 0, true));

		byte[] l = { (byte) 0x85, 0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xF1 };
		assertEquals(0xF1BC9A7856341285L, Assistant.ByteArrayToLong(l, 0, true));
		assertEquals(0x85123456789ABCF1L, Assistant.ByteArrayToLong(l, 0, false));
		// Bits built from the eight bytes and read back as 64 bits must equal the long read least
		// significant byte first.
		assertEquals(Assistant.ByteArrayToLong(l, 0, true), Assistant.ToInt64(Assistant.CreateBits(l, 0, 8), 0));
		assertEquals(Assistant.ByteArrayToLong(l, 0, true), Assistant.ToInt64(Assistant.ToBits(l), 0));
	}
}
