/*
 * Static helpers for byte-level protocol work: bit reversal, an XOR check byte, table-driven
 * CRC-16 and CRC-8 checksums, hex text conversion, and assembling integers from bytes or bits. The
 * only shared state is two lookup tables. The static initializer fills the CRC-16 table and the
 * CRC-8 table is a constant array, so both are ready before any method runs. The methods only read
 * them, so there is no call order to keep. GetCrc16H and GetCrc16L use the same CRC-16 table but
 * feed it bits in opposite orders. CreateBits and ToInt64 both number bits least-significant
 * first.
 */
package com.telsara;

public class Assistant {
	/**
	 * 256-entry lookup indexed by one byte, filled once by the static block below and read by
	 * GetCrc16H and GetCrc16L.
	 */
	private static int[] crc_ccitt_table = new int[256];
	static
	{
		crc_ccitt_table[1]=0x1021;
		crc_ccitt_table[2]=0x2042;
		crc_ccitt_table[3]=0x3063;
		crc_ccitt_table[4]=0x4084;
		crc_ccitt_table[5]=0x50a5;
		crc_ccitt_table[6]=0x60c6;
		crc_ccitt_table[7]=0x70e7;
		crc_ccitt_table[8]=0x8108;
		crc_ccitt_table[9]=0x9129;
		crc_ccitt_table[10]=0xa14a;
		crc_ccitt_table[11]=0xb16b;
		crc_ccitt_table[12]=0xc18c;
		crc_ccitt_table[13]=0xd1ad;
		crc_ccitt_table[14]=0xe1ce;
		crc_ccitt_table[15]=0xf1ef;
		crc_ccitt_table[16]=0x1231;
		crc_ccitt_table[17]=0x0210;
		crc_ccitt_table[18]=0x3273;
		crc_ccitt_table[19]=0x2252;
		crc_ccitt_table[20]=0x52b5;
		crc_ccitt_table[21]=0x4294;
		crc_ccitt_table[22]=0x72f7;
		crc_ccitt_table[23]=0x62d6;
		crc_ccitt_table[24]=0x9339;
		crc_ccitt_table[25]=0x8318;
		crc_ccitt_table[26]=0xb37b;
		crc_ccitt_table[27]=0xa35a;
		crc_ccitt_table[28]=0xd3bd;
		crc_ccitt_table[29]=0xc39c;
		crc_ccitt_table[30]=0xf3ff;
		crc_ccitt_table[31]=0xe3de;
		crc_ccitt_table[32]=0x2462;
		crc_ccitt_table[33]=0x3443;
		crc_ccitt_table[34]=0x0420;
		crc_ccitt_table[35]=0x1401;
		crc_ccitt_table[36]=0x64e6;
		crc_ccitt_table[37]=0x74c7;
		crc_ccitt_table[38]=0x44a4;
		crc_ccitt_table[39]=0x5485;
		crc_ccitt_table[40]=0xa56a;
		crc_ccitt_table[41]=0xb54b;
		crc_ccitt_table[42]=0x8528;
		crc_ccitt_table[43]=0x9509;
		crc_ccitt_table[44]=0xe5ee;
		crc_ccitt_table[45]=0xf5cf;
		crc_ccitt_table[46]=0xc5ac;
		crc_ccitt_table[47]=0xd58d;
		crc_ccitt_table[48]=0x3653;
		crc_ccitt_table[49]=0x2672;
		crc_ccitt_table[50]=0x1611;
		crc_ccitt_table[51]=0x0630;
		crc_ccitt_table[52]=0x76d7;
		crc_ccitt_table[53]=0x66f6;
		crc_ccitt_table[54]=0x5695;
		crc_ccitt_table[55]=0x46b4;
		crc_ccitt_table[56]=0xb75b;
		crc_ccitt_table[57]=0xa77a;
		crc_ccitt_table[58]=0x9719;
		crc_ccitt_table[59]=0x8738;
		crc_ccitt_table[60]=0xf7df;
		crc_ccitt_table[61]=0xe7fe;
		crc_ccitt_table[62]=0xd79d;
		crc_ccitt_table[63]=0xc7bc;
		crc_ccitt_table[64]=0x48c4;
		crc_ccitt_table[65]=0x58e5;
		crc_ccitt_table[66]=0x6886;
		crc_ccitt_table[67]=0x78a7;
		crc_ccitt_table[68]=0x0840;
		crc_ccitt_table[69]=0x1861;
		crc_ccitt_table[70]=0x2802;
		crc_ccitt_table[71]=0x3823;
		crc_ccitt_table[72]=0xc9cc;
		crc_ccitt_table[73]=0xd9ed;
		crc_ccitt_table[74]=0xe98e;
		crc_ccitt_table[75]=0xf9af;
		crc_ccitt_table[76]=0x8948;
		crc_ccitt_table[77]=0x9969;
		crc_ccitt_table[78]=0xa90a;
		crc_ccitt_table[79]=0xb92b;
		crc_ccitt_table[80]=0x5af5;
		crc_ccitt_table[81]=0x4ad4;
		crc_ccitt_table[82]=0x7ab7;
		crc_ccitt_table[83]=0x6a96;
		crc_ccitt_table[84]=0x1a71;
		crc_ccitt_table[85]=0x0a50;
		crc_ccitt_table[86]=0x3a33;
		crc_ccitt_table[87]=0x2a12;
		crc_ccitt_table[88]=0xdbfd;
		crc_ccitt_table[89]=0xcbdc;
		crc_ccitt_table[90]=0xfbbf;
		crc_ccitt_table[91]=0xeb9e;
		crc_ccitt_table[92]=0x9b79;
		crc_ccitt_table[93]=0x8b58;
		crc_ccitt_table[94]=0xbb3b;
		crc_ccitt_table[95]=0xab1a;
		crc_ccitt_table[96]=0x6ca6;
		crc_ccitt_table[97]=0x7c87;
		crc_ccitt_table[98]=0x4ce4;
		crc_ccitt_table[99]=0x5cc5;
		crc_ccitt_table[100]=0x2c22;
		crc_ccitt_table[101]=0x3c03;
		crc_ccitt_table[102]=0x0c60;
		crc_ccitt_table[103]=0x1c41;
		crc_ccitt_table[104]=0xedae;
		crc_ccitt_table[105]=0xfd8f;
		crc_ccitt_table[106]=0xcdec;
		crc_ccitt_table[107]=0xddcd;
		crc_ccitt_table[108]=0xad2a;
		crc_ccitt_table[109]=0xbd0b;
		crc_ccitt_table[110]=0x8d68;
		crc_ccitt_table[111]=0x9d49;
		crc_ccitt_table[112]=0x7e97;
		crc_ccitt_table[113]=0x6eb6;
		crc_ccitt_table[114]=0x5ed5;
		crc_ccitt_table[115]=0x4ef4;
		crc_ccitt_table[116]=0x3e13;
		crc_ccitt_table[117]=0x2e32;
		crc_ccitt_table[118]=0x1e51;
		crc_ccitt_table[119]=0x0e70;
		crc_ccitt_table[120]=0xff9f;
		crc_ccitt_table[121]=0xefbe;
		crc_ccitt_table[122]=0xdfdd;
		crc_ccitt_table[123]=0xcffc;
		crc_ccitt_table[124]=0xbf1b;
		crc_ccitt_table[125]=0xaf3a;
		crc_ccitt_table[126]=0x9f59;
		crc_ccitt_table[127]=0x8f78;
		crc_ccitt_table[128]=0x9188;
		crc_ccitt_table[129]=0x81a9;
		crc_ccitt_table[130]=0xb1ca;
		crc_ccitt_table[131]=0xa1eb;
		crc_ccitt_table[132]=0xd10c;
		crc_ccitt_table[133]=0xc12d;
		crc_ccitt_table[134]=0xf14e;
		crc_ccitt_table[135]=0xe16f;
		crc_ccitt_table[136]=0x1080;
		crc_ccitt_table[137]=0x00a1;
		crc_ccitt_table[138]=0x30c2;
		crc_ccitt_table[139]=0x20e3;
		crc_ccitt_table[140]=0x5004;
		crc_ccitt_table[141]=0x4025;
		crc_ccitt_table[142]=0x7046;
		crc_ccitt_table[143]=0x6067;
		crc_ccitt_table[144]=0x83b9;
		crc_ccitt_table[145]=0x9398;
		crc_ccitt_table[146]=0xa3fb;
		crc_ccitt_table[147]=0xb3da;
		crc_ccitt_table[148]=0xc33d;
		crc_ccitt_table[149]=0xd31c;
		crc_ccitt_table[150]=0xe37f;
		crc_ccitt_table[151]=0xf35e;
		crc_ccitt_table[152]=0x02b1;
		crc_ccitt_table[153]=0x1290;
		crc_ccitt_table[154]=0x22f3;
		crc_ccitt_table[155]=0x32d2;
		crc_ccitt_table[156]=0x4235;
		crc_ccitt_table[157]=0x5214;
		crc_ccitt_table[158]=0x6277;
		crc_ccitt_table[159]=0x7256;
		crc_ccitt_table[160]=0xb5ea;
		crc_ccitt_table[161]=0xa5cb;
		crc_ccitt_table[162]=0x95a8;
		crc_ccitt_table[163]=0x8589;
		crc_ccitt_table[164]=0xf56e;
		crc_ccitt_table[165]=0xe54f;
		crc_ccitt_table[166]=0xd52c;
		crc_ccitt_table[167]=0xc50d;
		crc_ccitt_table[168]=0x34e2;
		crc_ccitt_table[169]=0x24c3;
		crc_ccitt_table[170]=0x14a0;
		crc_ccitt_table[171]=0x0481;
		crc_ccitt_table[172]=0x7466;
		crc_ccitt_table[173]=0x6447;
		crc_ccitt_table[174]=0x5424;
		crc_ccitt_table[175]=0x4405;
		crc_ccitt_table[176]=0xa7db;
		crc_ccitt_table[177]=0xb7fa;
		crc_ccitt_table[178]=0x8799;
		crc_ccitt_table[179]=0x97b8;
		crc_ccitt_table[180]=0xe75f;
		crc_ccitt_table[181]=0xf77e;
		crc_ccitt_table[182]=0xc71d;
		crc_ccitt_table[183]=0xd73c;
		crc_ccitt_table[184]=0x26d3;
		crc_ccitt_table[185]=0x36f2;
		crc_ccitt_table[186]=0x0691;
		crc_ccitt_table[187]=0x16b0;
		crc_ccitt_table[188]=0x6657;
		crc_ccitt_table[189]=0x7676;
		crc_ccitt_table[190]=0x4615;
		crc_ccitt_table[191]=0x5634;
		crc_ccitt_table[192]=0xd94c;
		crc_ccitt_table[193]=0xc96d;
		crc_ccitt_table[194]=0xf90e;
		crc_ccitt_table[195]=0xe92f;
		crc_ccitt_table[196]=0x99c8;
		crc_ccitt_table[197]=0x89e9;
		crc_ccitt_table[198]=0xb98a;
		crc_ccitt_table[199]=0xa9ab;
		crc_ccitt_table[200]=0x5844;
		crc_ccitt_table[201]=0x4865;
		crc_ccitt_table[202]=0x7806;
		crc_ccitt_table[203]=0x6827;
		crc_ccitt_table[204]=0x18c0;
		crc_ccitt_table[205]=0x08e1;
		crc_ccitt_table[206]=0x3882;
		crc_ccitt_table[207]=0x28a3;
		crc_ccitt_table[208]=0xcb7d;
		crc_ccitt_table[209]=0xdb5c;
		crc_ccitt_table[210]=0xeb3f;
		crc_ccitt_table[211]=0xfb1e;
		crc_ccitt_table[212]=0x8bf9;
		crc_ccitt_table[213]=0x9bd8;
		crc_ccitt_table[214]=0xabbb;
		crc_ccitt_table[215]=0xbb9a;
		crc_ccitt_table[216]=0x4a75;
		crc_ccitt_table[217]=0x5a54;
		crc_ccitt_table[218]=0x6a37;
		crc_ccitt_table[219]=0x7a16;
		crc_ccitt_table[220]=0x0af1;
		crc_ccitt_table[221]=0x1ad0;
		crc_ccitt_table[222]=0x2ab3;
		crc_ccitt_table[223]=0x3a92;
		crc_ccitt_table[224]=0xfd2e;
		crc_ccitt_table[225]=0xed0f;
		crc_ccitt_table[226]=0xdd6c;
		crc_ccitt_table[227]=0xcd4d;
		crc_ccitt_table[228]=0xbdaa;
		crc_ccitt_table[229]=0xad8b;
		crc_ccitt_table[230]=0x9de8;
		crc_ccitt_table[231]=0x8dc9;
		crc_ccitt_table[232]=0x7c26;
		crc_ccitt_table[233]=0x6c07;
		crc_ccitt_table[234]=0x5c64;
		crc_ccitt_table[235]=0x4c45;
		crc_ccitt_table[236]=0x3ca2;
		crc_ccitt_table[237]=0x2c83;
		crc_ccitt_table[238]=0x1ce0;
		crc_ccitt_table[239]=0x0cc1;
		crc_ccitt_table[240]=0xef1f;
		crc_ccitt_table[241]=0xff3e;
		crc_ccitt_table[242]=0xcf5d;
		crc_ccitt_table[243]=0xdf7c;
		crc_ccitt_table[244]=0xaf9b;
		crc_ccitt_table[245]=0xbfba;
		crc_ccitt_table[246]=0x8fd9;
		crc_ccitt_table[247]=0x9ff8;
		crc_ccitt_table[248]=0x6e17;
		crc_ccitt_table[249]=0x7e36;
		crc_ccitt_table[250]=0x4e55;
		crc_ccitt_table[251]=0x5e74;
		crc_ccitt_table[252]=0x2e93;
		crc_ccitt_table[253]=0x3eb2;
		crc_ccitt_table[254]=0x0ed1;
		crc_ccitt_table[255]=0x1ef0;
	}
	//反位
	public static byte ReverseBits(byte bytIn)
	{
		// Tests each of the eight input bits and sets the mirrored output bit, so bit 0 becomes
		// bit 7 and so on; for example 0x12 (00010010) gives 0x48 (01001000) and 0x01 gives 0x80.
		byte bytResult = 0;
		if ((bytIn & 1) != 0)
			bytResult |= 0x80;
		if ((bytIn & 2) != 0)
			bytResult |= 0x40;
		if ((bytIn & 4) != 0)
			bytResult |= 0x20;
		if ((bytIn & 8) != 0)
			bytResult |= 0x10;
		if ((bytIn & 0x10) != 0)
			bytResult |= 0x8;
		if ((bytIn & 0x20) != 0)
			bytResult |= 0x4;
		if ((bytIn & 0x40) != 0)
			bytResult |= 0x2;
		if ((bytIn & 0x80) != 0)
			bytResult |= 0x1;
		return bytResult;
	}
	/**
	 * Gives the same result as ReverseBits(byte) using a loop: input bit i sets output bit 7-i
	 * through 128>>i. Negative input bytes work because the test of bit 7 against a sign-extended
	 * value still only looks at bit 7.
	 */
	public static byte ReverseBits1(byte bytIn)
	{
		byte oReverse=0;
		for(byte i=0;i<8;i++)
		{
			if((bytIn & (1<<i)) != 0)
				oReverse |= (128>>i);
		}
		return oReverse;
	}
	/**
	 * Reverses each element in place; a null element fails when it is unboxed for the byte
	 * overload.
	 */
	public static void ReverseBits(Byte[] oBytes)
	{
		int iLen=oBytes.length;
		for(int i=0;i<iLen;i++)
		{
			oBytes[i]=ReverseBits(oBytes[i]);			
		}
	}
	/**
	 * XORs iLen bytes starting at iOffset into one check byte; for example 0x12 and 0x34 give
	 * 0x26, and iLen of zero gives 0.
	 */
	public static byte Xor( byte []oDataBuff,int iOffset,int iLen)
	{
		byte bcc=0;
		for(int i=0;i<iLen;i++)
		{
			bcc ^= oDataBuff[iOffset+i];
		}
		return bcc;
	}
	//正向求校验码   DataBuff 数据
	public static int GetCrc16H( byte [] DataBuff,int nIndex ,int nCount)
	{
		// MSB-first table CRC starting from zero: each byte is XORed with the register's high byte
		// to pick a table entry, and the register shifted left by 8 is XORed with it. For the
		// single byte 0x01 the result is the table entry at index 1, and an empty range returns 0.
		int crc = 0;
		for (int i = 0; i < nCount; i++)
		{
			// The cast keeps only bits 8 to 15, so bits that the unmasked shift below pushes past
			// bit 15 never reach the index.
			byte da =(byte) (crc >> 8);
			crc <<= 8;
			crc ^= crc_ccitt_table[(DataBuff[nIndex + i] ^ da) & 0xff];
		}
		// The register keeps growing past 16 bits through the shifts, so only the low 16 bits are
		// returned.
		return crc & 0xffff;
	}
	//反向求校验码
	
	public static int GetCrc16L( byte [] DataBuff,int nIndex,int nCount)
	{
		// Runs the same loop as GetCrc16H, but each input byte is bit-reversed before the lookup,
		// so the data is fed least-significant bit first.
		int crc16 = 0;
		for (int i = 0; i < nCount; i++)
		{
			byte da = (byte) (crc16 >> 8);
			crc16 <<= 8;
			crc16 ^= crc_ccitt_table[(ReverseBits(DataBuff[nIndex + i]) ^ da) & 0xff];
		}
		// Reversing each byte and swapping the two bytes reverses all 16 bits of the register; for
		// example a register of 0x0001 gives crc_h 0x80 and crc_l 0x00, returned as 0x8000.
		byte crc_h = ReverseBits( (byte) crc16 );    // 对调
		byte crc_l = ReverseBits((byte) (crc16 >> 8));
		
		return (crc_l & 0xff)+(crc_h & 0xff)*256;
	}

	/**
	 * Table-driven 8-bit CRC from a caller-chosen start value. Because the register is one byte
	 * wide, each step replaces it with the table entry at (data byte XOR register) and needs no
	 * shift. An empty range returns crcInit cast to byte.
	 */
	public static byte GetCrc8(int crcInit, byte[] oDataBuff,int iOffset,int iLength) {
		int Crc = crcInit;
		for (int i = 0; i < iLength; i++) {
			int nc = ((oDataBuff[i + iOffset] ^ Crc) & 0xff);
			Crc = crc8_84321_table[nc];
		}// for
		return (byte) Crc;
	}// ::GetCrc8()

	/**
	 * 256 entries indexed by (data byte XOR register). They are held as short so each value stays
	 * in the 0..255 range instead of turning negative, as values above 127 would in a byte.
	 */
	private static final short[] crc8_84321_table = new short[]{
	        0, 29, 58, 39, 116, 105, 78, 83,
	        232, 245, 210, 207, 156, 129, 166, 187,
	        205, 208, 247, 234, 185, 164, 131, 158, 
	        37, 56, 31, 2, 81, 76, 107, 118, 
	        135, 154, 189, 160, 243, 238, 201, 212, 
	        111, 114, 85, 72, 27, 6, 33, 60, 
	        74, 87, 112, 109, 62, 35, 4, 25, 
	        162, 191, 152, 133, 214, 203, 236, 241, 
	        19, 14, 41, 52, 103, 122, 93, 64, 
	        251, 230, 193, 220, 143, 146, 181, 168, 
	        222, 195, 228, 249, 170, 183, 144, 141, 
	        54, 43, 12, 17, 66, 95, 120, 101, 
	        148, 137, 174, 179, 224, 253, 218, 199, 
	        124, 97, 70, 91, 8, 21, 50, 47, 
	        89, 68, 99, 126, 45, 48, 23, 10, 
	        177, 172, 139, 150, 197, 216, 255, 226, 
	        38, 59, 28, 1, 82, 79, 104, 117, 
	        206, 211, 244, 233, 186, 167, 128, 157, 
	        235, 246, 209, 204, 159, 130, 165, 184, 
	        3, 30, 57, 36, 119, 106, 77, 80, 
	        161, 188, 155, 134, 213, 200, 239, 242, 
	        73, 84, 115, 110, 61, 32, 7, 26, 
	        108, 113, 86, 75, 24, 5, 34, 63, 
	        132, 153, 190, 163, 240, 237, 202, 215, 
	        53, 40, 15, 18, 65, 92, 123, 102, 
	        221, 192, 231, 250, 169, 180, 147, 142, 
	        248, 229, 194, 223, 140, 145, 182, 171, 
	        16, 13, 42, 55, 100, 121, 94, 67, 
	        178, 175, 136, 149, 198, 219, 252, 225, 
	        90, 71, 96, 125, 46, 51, 20, 9, 
	        127, 98, 69, 88, 11, 22, 49, 44, 
	        151, 138, 173, 176, 227, 254, 217, 196
	    };// ::crc8_84321_table

	/**
	 * Writes each byte as two uppercase digits, high nibble first. Masking with 0xff makes
	 * negative bytes print correctly, so -1 gives "FF" and 0x5A gives "5A". The builder is
	 * presized to the exact output length.
	 */
	public static String ToHexString(byte[] bs,int index,int iCount)
	{
		char[] hexDigits = "0123456789ABCDEF".toCharArray();
		StringBuilder strBuff=new StringBuilder(iCount*2);
		for (int i = 0; i < iCount; i++)
		{
			strBuff.append(hexDigits[(bs[i+index] & 0xff)/16]) ;
			strBuff.append(hexDigits[(bs[i+index] & 0xff)%16]) ;
		}
		return strBuff.toString();
	}
	
	/**
	 * Reads four bytes from index. With bLowerFirst true the first byte is least significant, so
	 * 01 02 03 04 gives 0x04030201, and with false it gives 0x01020304. A most significant byte of
	 * 0x80 or more overflows the sum into the matching negative int.
	 */
	public static int ToInt32(byte[] arrByte,int index,boolean bLowerFirst)
	{
		return bLowerFirst?(arrByte[index+0]&0xff)+(arrByte[index+1]&0xff)*256+(arrByte[index+2]&0xff)*256*256+(arrByte[index+3]&0xff)*256*256*256:
			(arrByte[index+0]&0xff)*256*256*256+(arrByte[index+1]&0xff)*256*256+(arrByte[index+2]&0xff)*256+(arrByte[index+3]&0xff);
	}
	
	/**
	 * Both branches shift the result left and OR in one byte at a time. The little-endian branch
	 * starts at index+7 so the byte at index ends up lowest. The long mask strips the sign
	 * extension of negative bytes, which would otherwise set every upper bit of the result.
	 */
	public static long ByteArrayToLong(byte[] arrByte,int index,boolean bLowerFirst)
	{
		long ret=0;
		if(bLowerFirst)
		{
			for(int i=7;i>=0;i--)
			{
				ret<<=8;
				ret|=arrByte[i+index]&0X00000000000000FF;
			}
		}
		else
		{
			for(int i=0;i<8;i++)
			{
				ret<<=8;
				ret|=arrByte[i+index]&0X00000000000000FF;
			}
		}
		return ret;
	}
	/**
	 * Parses exactly the first two characters as one hex byte and ignores any further characters;
	 * the string needs at least two characters. Upper-casing first lets lowercase digits pass the
	 * 'A'..'F' range check. For example "3f" gives 3*16+15 = 63, and a character outside 0-9 and
	 * A-F throws a DeviceException with the assistant function error code.
	 */
	public static byte HexStringToByte(String strHex) throws DeviceException
	{
		byte[] strBytes=strHex.toUpperCase().getBytes();
		int  tpVal;
		if(strBytes[0] >= 0x41 && strBytes[0] <= 0x46)
			tpVal = ((strBytes[0] -0x41)+10)*16;
		else if(strBytes[0] >= 0x30 && strBytes[0] <= 0x39)
			tpVal = (strBytes[0] -0x30)*16;			
		else
			throw new DeviceException(DeviceException.ERRCODE_FUNC_ASSISTANT);
		if(strBytes[1] >= 0x41 && strBytes[1] <= 0x46)
			tpVal+=(strBytes[1] -0x41)+10;			
		else if(strBytes[1] >= 0x30 && strBytes[1] <= 0x39)
			tpVal +=  (strBytes[1] -0x30);
		else
			throw new DeviceException(DeviceException.ERRCODE_FUNC_ASSISTANT);
		return (byte)tpVal;
	}
    // 十六进制字符串转化成字节数组，遇到非法字符时返回已转换的部分
    public static byte[] HexStringToBytes(String strHex)
    {
        // An odd trailing character is dropped, because only length/2 pairs are read.
        byte[] strBytes=strHex.toUpperCase().getBytes();
        int  tpVal,nCount=strBytes.length / 2;
        int i;
        for(i=0;i<nCount;i++)
        {
	        	if(strBytes[i*2] >= 0x41 && strBytes[i*2] <= 0x46)
	            tpVal = ((strBytes[i*2] -0x41)+10)*16;
	        else if(strBytes[i*2] >= 0x30 && strBytes[i*2] <= 0x39)
	            tpVal = (strBytes[i*2] -0x30)*16;			
	        else
	            break;
	        if(strBytes[i*2+1] >= 0x41 && strBytes[i*2+1] <= 0x46)
	            tpVal+=(strBytes[i*2+1] -0x41)+10;			
	        else if(strBytes[i*2+1] >= 0x30 && strBytes[i*2+1] <= 0x39)
	            tpVal +=  (strBytes[i*2+1] -0x30);
	        else
	            break;
	        // Writing the result back into the character buffer is safe: slot i never passes 2*i,
	        // so no unread character is overwritten. For example "12G4" stops at the second pair
	        // and returns one byte, 0x12.
	        strBytes[i]=(byte) tpVal;
        }
        byte[] arrRet=new byte[i];
        System.arraycopy(strBytes, 0, arrRet, 0, i);
        return arrRet;
    }
    /**
     * Builds a long from 64 bits starting at nIndex, with bit nIndex+i becoming bit i of the
     * result. This is the same least-significant-first order CreateBits uses, so eight bytes
     * passed through CreateBits come back as a little-endian long.
     */
    public static long ToInt64(BitArray oBits,int nIndex)
    {
    	long val=0;
    	for(int i=0;i<64;i++)
    	{
    		if(1==oBits.get(nIndex+i))
    			val |= ((long)1<<i);
    	}
    	return val;
    }
    /**
     * Byte i's bit j, counted from the least significant bit, goes to position i*8+j; every
     * position is set explicitly to 1 or 0.
     */
    public static BitArray CreateBits(byte[] oBuff, int nIndex,int nByteCount)
    {
		BitArray oBits = new BitArray(nByteCount*8);
		for (int i = 0; i < nByteCount; i++)
		{
			for(int j=0;j<8;j++)
			{
				if((oBuff[i + nIndex] & (1<<j)) !=0)
					oBits.set(i*8+j,1);
				else
					oBits.set(i*8+j,0);
			}
		}
		return oBits;
    }
    /**
     * Passes the array straight to a BitArray constructor, with 0 and 8 as its start and count
     * arguments.
     */
    public static BitArray ToBits(byte[] nVal)
    {
    	return new BitArray(nVal, 0, 8);
    }

}
// ::class
