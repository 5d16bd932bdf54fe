/*
 * Checks ISO11784: parsing the 15-digit text, the fields packed into its 64-bit value, the copy
 * constructor, and round trips through the FDX-B and HDX frames built as BitArray, including FDX-B
 * frames read from a shifted start and frames with one spoiled bit.
 */
package com.telsara;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class ISO11784Test {

	@Test
	public void fieldsTextAndCopy() {
		ISO11784 id = ISO11784.ParseAID("250000123456789");
		assertEquals("250000123456789", id.toString());
		// National number 123456789 (0x75BCD15) sits in the low bits, country 250 shifted left by
		// 38 gives 0x3E8000000000, and the top bit is the animal flag that GetAnimalTag reads.
		assertEquals(0x80003E80075BCD15L, id.GetAID());
		assertEquals(250, id.GetCountry());
		assertEquals(123456789L, id.GetNational());
		assertTrue(id.GetAnimalTag());

		id.SetRetaggingCount((byte) 5);
		id.UserInfo((byte) 0x11);
		id.SetReserved2004((byte) 0x2A);
		id.SetExtDataTag(true);
		id.SetAnimalTag(false);
		assertEquals(5, id.GetRetaggingCount());
		assertEquals(0x11, id.GetUserInfo());
		assertEquals(0x2A, id.GetReserved2004());
		assertTrue(id.GetExtDataTag());
		assertFalse(id.GetAnimalTag());
		// The text depends only on country and national number, so the flags and fields set above
		// leave it unchanged.
		assertEquals("250000123456789", id.toString());
		// Reserved1996 packs the three fields: 5 << 11 is 0x2800, 0x11 << 6 is 0x440, plus 0x2A
		// gives 0x2C6A.
		assertEquals((5 << 11) | (0x11 << 6) | 0x2A, id.GetReserved1996());

		id.GetTrailer()[0] = 7;
		ISO11784 copy = new ISO11784(id);
		id.GetTrailer()[0] = 8;
		assertEquals(id.GetAID(), copy.GetAID());
		// The copy must own its trailer array: writing 8 into the original afterwards leaves the
		// copy's 7.
		assertEquals(7, copy.GetTrailer()[0]);
	}

	/**
	 * Bit i of the result is bit (i + by) of the input, wrapping at the end, so the frame seems to
	 * start by bits later and ParseFDXB has to find its start.
	 */
	private static BitArray rotate(BitArray bits, int by) {
		BitArray out = new BitArray(bits.length());
		for (int i = 0; i < bits.length(); i++)
			out.set(i, bits.get((i + by) % bits.length()));
		return out;
	}

	@Test
	public void fdxbFrameIsReadBackFromAnyStart() {
		// CRC 0x2E44, 0x33F5 and 0xC106: the high bit set in neither byte, in the low, in the high
		for (String text : new String[] { "999000000000001", "999000000000007", "250000123456789" }) {
			ISO11784 id = ISO11784.ParseAID(text);
			ISO11784 back = ISO11784.ParseFDXB(id.CreateFDXB());
			assertNotNull(text, back);
			assertEquals(id.GetAID(), back.GetAID());
		}
		BitArray frame = ISO11784.ParseAID("250000123456789").CreateFDXB();
		for (int by : new int[] { 1, 70 })
			assertEquals("250000123456789", ISO11784.ParseFDXB(rotate(frame, by)).toString());
	}

	@Test
	public void fdxbFrameWithABadBitIsRejected() {
		BitArray frame = ISO11784.ParseAID("250000123456789").CreateFDXB();
		frame.set(12, 1 - frame.get(12)); // a data bit of the first ID byte
		// One changed bit must make ParseFDXB give null rather than a different ID.
		assertNull(ISO11784.ParseFDXB(frame));

		frame = ISO11784.ParseAID("250000123456789").CreateFDXB();
		frame.set(19, 0); // the control bit after the first byte
		assertNull(ISO11784.ParseFDXB(frame));
	}

	@Test
	public void hdxFrameCarriesFlagIdCrcAndTrailer() {
		ISO11784 id = ISO11784.ParseAID("250000123456789");
		id.GetTrailer()[0] = 0x11;
		id.GetTrailer()[1] = 0x22;
		id.GetTrailer()[2] = 0x33;
		// Expected bytes: two zero bytes, 0x7E, the eight ID bytes least significant first, the
		// CRC 0xC106 low byte first, then 0x7E and two zero bytes, so the trailer set above is
		// left out while the extended-data flag is off.
		assertArrayEquals(new byte[] { 0, 0, 0x7E, 0x15, (byte) 0xCD, 0x5B, 0x07, (byte) 0x80, 0x3E, 0x00,
				(byte) 0x80, 0x06, (byte) 0xC1, 0x7E, 0, 0 }, bytes(id.CreateHDX()));

		id.SetExtDataTag(true);
		// With the flag on, the three bytes after the CRC are the trailer instead.
		assertArrayEquals(new byte[] { 0x11, 0x22, 0x33 }, Arrays.copyOfRange(bytes(id.CreateHDX()), 13, 16));
	}

	private static byte[] bytes(BitArray bits) {
		// Packs bits back in BitArray's order, bit i into bit i % 8 of byte i / 8; the length must
		// be a multiple of 8 for every bit to fit.
		byte[] out = new byte[bits.length() / 8];
		for (int i = 0; i < bits.length(); i++)
			out[i / 8] |= bits.get(i) << (i % 8);
		return out;
	}
}
