/*
 * Checks how TTFParser splits input chunks into lines and reports them, what parseID returns for
 * each tag type, and FDXMData's text.
 */
package com.telsara;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TTFParserTest {

	@Test
	public void linesReachOnReceiveOrOnErrorData() {
		final List<String> got = new ArrayList<String>();
		TTFParser parser = new TTFParser() {
			public void onReceive(String strType, String strContent) {
				got.add(strType + "|" + strContent);
			}

			public void onErrorData(String strLine) {
				got.add("error|" + strLine);
			}
		};
		// Text before the colon is dropped, and the ID64 line is split across two calls, so the
		// parser must hold a partial line between inputs.
		parser.input("noise:FDXB=15CD5B07803E0080\r\n\0x:ID6");
		parser.input("4=0123456789ABCDEF\r\n:FDXB\r\n:HDX=1:FDXM=A=B");
		// ":FDXB" has no '=' and goes to onErrorData; the HDX and FDXM text has no line end yet,
		// so nothing more is reported.
		assertEquals(3, got.size());
		assertEquals("FDXB|15CD5B07803E0080", got.get(0));
		assertEquals("ID64|0123456789ABCDEF", got.get(1));
		assertEquals("error|FDXB", got.get(2));
		parser.input("\n");
		// A lone "\n" ends the line; only FDXM with the text up to the next '=' is reported.
		assertEquals("FDXM|A", got.get(3));
	}

	@Test
	public void parseIdPerType() {
		assertEquals("250000123456789", TTFParser.parseID("FDXB", "15CD5B07803E0080").toString());
		// HDX content is the eight ID bytes least significant first plus one more byte; 0x3E8 is
		// 1000, shown as the national number with country 0.
		assertEquals("000000000001000", TTFParser.parseID("HDX", "E803000000000080FF").toString());
		// FDXM and ID64 content comes back as the text given, a String rather than an ISO11784, or
		// equals would fail; an unknown type gives null.
		assertEquals("250000000000123", TTFParser.parseID("FDXM", "250000000000123"));
		assertEquals("0123456789ABCDEF", TTFParser.parseID("ID64", "0123456789ABCDEF"));
		assertNull(TTFParser.parseID("EM4100", "0123456789"));
	}

	@Test
	public void fdxmDataText() {
		assertEquals("250000000000123", new FDXMData("250", "123").toString());
	}
}
