/*
 * Packs an animal identification code into one 64-bit long and converts it to and from decimal
 * text and 128-bit radio frames. Setters rewrite one bit field in place and keep the rest:
 * national code in bits 0–37, country in bits 38–47, an extension flag in bit 48, reserved fields
 * from bit 49, a retagging count in bits 60–62 and an animal flag in bit 63. ParseFDXB decodes a
 * ring of bits into an instance. CreateFDXB and CreateHDX build frames from the long plus a
 * three-byte trailer, and both add a CRC from Assistant.GetCrc16L over the eight code bytes.
 */
package com.telsara;

public class ISO11784 {

	/**
	 * Starts as Long.MIN_VALUE, which sets only bit 63. A fresh object therefore reads country 0
	 * and national 0 with GetAnimalTag true.
	 */
	long m_AID=Long.MIN_VALUE;
	/**
	 * Extra bytes carried after the CRC in a frame. GetTrailer returns this array itself, so
	 * writing into it changes the object.
	 */
	byte[] m_trailer=new byte[3];

	public ISO11784() {

	}

	public ISO11784(long nAId) {
		m_AID=nAId;
	}

	/**
	 * The trailer is copied byte by byte, so the new object does not share the source's array.
	 */
	public ISO11784(ISO11784 oAId) {
		m_AID=oAId.GetAID();

		m_trailer[0]=oAId.m_trailer[0];
		m_trailer[1]=oAId.m_trailer[1];
		m_trailer[2]=oAId.m_trailer[2];
	}

	/**
	 * The fields are written over the default long, so the animal flag stays set.
	 * SetReserved1996(0) then clears bits 49–62.
	 */
	public ISO11784(short iCountry,long iNational) {
		SetCountry(iCountry);
		SetNational(iNational);
		SetReserved1996((short) 0);
	}

	public ISO11784(short iCountry,long iNational,short iReserved1996) {
		SetCountry(iCountry);
		SetNational(iNational);
		SetReserved1996(iReserved1996);
	}

	/**
	 * Country is padded to three digits and national to twelve. Country 999 with national
	 * 123456789012 gives "999123456789012", the 15-character form ParseAID reads back.
	 */
	public String toString(){
		return String.format("%1$03d%2$012d", GetCountry(), GetNational() );
	}

	public long toLong(){
		return m_AID;
	}

	public short GetCountry() {
		return (short)((m_AID>>38)&0x3ff);
	}
	public void SetCountry(short value) 
	{				
		// The value is masked to ten bits before the shift, so 1024 is stored as 0. The mask on
		// the next line clears only bits 38–47.
		long isoData = ((long)value&0x3ff)<<38;
		isoData |= (m_AID&(~0xFFC000000000L));
		m_AID=isoData;     
	}

	public long GetNational() {
		return m_AID&0x3fffffffffL;
	}

	public void SetNational(long value) 
	{				
		long isoData = value&0x3fffffffffL;
		isoData |= (m_AID&(~0x3fffffffffL));
		m_AID=isoData;     
	}

	public short GetReserved1996() {
		// Reads bits 49–62. These are the same bits that Reserved2004, UserInfo and the retagging
		// count use, so setting this field overwrites all three.
		return (short)((m_AID>>49)&0x3fff);
	}

	public void SetReserved1996(short value) 
	{				
		long isoData =(((long)(value&0x3fff))<<49);
		// The mask keeps bit 63 and bits 0–48 and clears only the 14-bit field.
		isoData |= (m_AID&0x8001ffffffffffffL);
		m_AID=isoData;     
	}


	public Boolean GetAnimalTag() {
		return (m_AID & 0x8000000000000000L) != 0;
	}

	public void SetAnimalTag(Boolean AnimalTag_value) {
		if (AnimalTag_value) {
			// Set the bit.
			m_AID |= 0x8000000000000000L;
		} 
		else {
			// Clear the bit.
			m_AID &= 0x7fffffffffffffffL;
		}
	}

	public Boolean GetExtDataTag() {
		return (m_AID & 0x1000000000000L) != 0;
	}

	public void SetExtDataTag(Boolean ExtDataFlag) {
		if (ExtDataFlag) {
			// Set the bit.
			m_AID |= 0x1000000000000L;
		} 
		else {
			// Clear the bit.
			m_AID &= 0xFFFEFFFFFFFFFFFFL;
		}
	}

	public byte GetRetaggingCount() {
		return (byte)((m_AID>>60)&0x7);
	}

	public void SetRetaggingCount(byte value) 
	{				
		long isoData = ((long)value&0x7)<<60;
		isoData |= m_AID&0x8fffffffffffffffL;
		m_AID=isoData;     
	}

	public byte GetUserInfo() {
		return (byte)((m_AID>>55)&0x1F);
	}

	public void UserInfo(byte value) 
	{				
		// Writes bits 55–59, the field GetUserInfo reads. Only those five bits are cleared first.
		long isoData = 	((long)(value&0x1F))<<55;
		isoData |= m_AID&0xf07fffffffffffffL;        //f0 7f ff ff ff ff ff ff
		m_AID=isoData;     
	}

	public byte GetReserved2004() {
		return (byte)((m_AID>>49)&0x3f);
	}

	public void SetReserved2004(byte value) 
	{				
		long isoData = ((long)(value&0x3f))<<49;
		// Clears bits 49–54 only, so bit 48, the extension flag, is kept.
		isoData |= (m_AID&0XFF81FFFFFFFFFFFFL);     // ff 81 ff ff ff ff ff ff
		m_AID=isoData;     
	}

	public long GetAID() {
		return m_AID;
	}

	public void SetAID(long value) 
	{				
		m_AID=value;     
	}

	public void Reset() {
		m_AID=Long.MIN_VALUE;
		m_trailer[0] = 0;
		m_trailer[1] = 0;
		m_trailer[2] = 0;
	}

	/**
	 * Expects at least 15 digits: three for country and twelve for national. Shorter text throws
	 * StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
	 */
	public static ISO11784 ParseAID(String str){
		short iCountry = Short.parseShort(str.substring(0, 3));
		long  iNational = Long.parseLong(str.substring(3, 15));
		return new ISO11784(iCountry,iNational);
	}

	public byte[] GetTrailer()
	{
		return m_trailer;
	}

	public static ISO11784 ParseFDXB(BitArray oBits){	
		byte[] oTrailBuff = new byte[13];

		int zerocount=0;
		int match = -1;
		// The bit array is read as a ring, and scanning ten bits past the end finds a header that
		// wraps around. A one ends the header only after exactly ten zeros.
		for( int i=0; i<oBits.length()+10; i++ ){       	
			if( 0x01 == oBits.get(i%oBits.length()) ) {
				if( zerocount==10 ){
					// match is the index just after the header's one. Later reads take it modulo
					// the length, so a frame may wrap around the end of the ring.
					match = i+1;
					break;
				}

				zerocount = 0;
				continue;
			}

			zerocount++;
		}    	

		// If no ten-zero header is found anywhere in the ring, including across the wrap, the
		// result is null.
		if( match<0 )	return null;

		int bitpos = 0;
		// Reads 13 bytes of eight data bits, least significant first, each followed by a control
		// bit. For example, bits 1,0,1,0,0,0,0,0 then 1 give byte 0x05. The header and data
		// together take 11 + 13×9 = 128 bits.
		while( bitpos<13 ){
			for( int i=0; i<8; i++ ){
				if( 0x01 == oBits.get(match%oBits.length()) ) {
					oTrailBuff[(bitpos*8+i)/8]|=1<<(bitpos*8+i)%8;
				}

				match++;
			}

			// A zero control bit means the bits are misaligned or corrupt, so decoding stops with
			// null.
			if (oBits.get(match % oBits.length()) == 0) return null;
			match++;

			bitpos++;
		}

		// Bytes 8 and 9 hold the stored CRC, low byte first. A mismatch with the CRC of bytes 0–7
		// rejects the frame.
		int crc16=Assistant.GetCrc16L(oTrailBuff, 0, 8);
		int crc16_org=(oTrailBuff[8]&0xff)+((oTrailBuff[9]&0xff)*256);

		if( crc16!=crc16_org ) return null;

		ISO11784 oISO11784=new ISO11784();

		// Byte 0 becomes the lowest eight bits, which is the same little-endian order the Create
		// methods write.
		oISO11784.SetAID(((long) (oTrailBuff[0] & 0xff))
				| (((long) (oTrailBuff[1] & 0xff))<< 8)
				| (((long) (oTrailBuff[2] & 0xff))<< 16)
				| (((long) (oTrailBuff[3] & 0xff))<<24)
				| (((long) (oTrailBuff[4] & 0xff))<<32)
				| (((long) (oTrailBuff[5] & 0xff))<<40)
				| (((long) (oTrailBuff[6] & 0xff))<<48)
				| (((long) (oTrailBuff[7] & 0xff))<< 56)
				);

		oISO11784.GetTrailer()[0]=oTrailBuff[10];
		oISO11784.GetTrailer()[1]=oTrailBuff[11];
		oISO11784.GetTrailer()[2]=oTrailBuff[12];

		return oISO11784;
	}

	public BitArray CreateFDXB(){
		BitArray oTrgBits=new BitArray(128);
		byte[] oSrcBuff=new byte[13];
		byte[] isoBuff=new byte[8];

		int i;
		// Splits the long into eight bytes, lowest first, the order ParseFDXB reassembles.
		for( i=0; i<8; i++ ) isoBuff[i]=(byte)( GetAID() >> (8*i) );

		System.arraycopy(isoBuff,0, oSrcBuff, 0, 8);

		int crc16=Assistant.GetCrc16L(isoBuff, 0, 8);

		oSrcBuff[8]=(byte)(crc16);
		oSrcBuff[9]=(byte)(crc16>>8);

		oSrcBuff[10]=GetTrailer()[0];
		oSrcBuff[11]=GetTrailer()[1];
		oSrcBuff[12]=GetTrailer()[2];

		int pos;

		oTrgBits.setZero();

		// Bits 0–9 stay zero from setZero and, with the one at bit 10, form the header. The 13
		// nine-bit bytes then fill bits 11–127 exactly.
		pos=10;

		// header: ten zero bits followed by a one
		oTrgBits.set(pos++, 1);

		// each byte LSB first, followed by a control bit of one
		for(i=0;i<13;i++)	{
			if( (oSrcBuff[i] & 0x01) != 0 ) oTrgBits.set(pos++,1);
			else oTrgBits.set(pos++,0);

			if( (oSrcBuff[i] & 0x02) != 0 ) oTrgBits.set(pos++,1);
			else oTrgBits.set(pos++,0);

			if( (oSrcBuff[i] & 0x04) != 0 ) oTrgBits.set(pos++,1);
			else oTrgBits.set(pos++,0);

			if( (oSrcBuff[i] & 0x08) != 0 ) oTrgBits.set(pos++,1);
			else oTrgBits.set(pos++,0);

			if( (oSrcBuff[i] & 0x10) != 0 ) oTrgBits.set(pos++,1);
			else oTrgBits.set(pos++,0);

			if( (oSrcBuff[i] & 0x20) != 0 ) oTrgBits.set(pos++,1);
			else oTrgBits.set(pos++,0);

			if( (oSrcBuff[i] & 0x40) != 0 ) oTrgBits.set(pos++,1);
			else oTrgBits.set(pos++,0);

			if( (oSrcBuff[i] & 0x80) != 0 ) oTrgBits.set(pos++,1);
			else oTrgBits.set(pos++,0);

			oTrgBits.set(pos++,1);
		}

		return oTrgBits;
	}

	public BitArray CreateHDX(){
		BitArray oTrgBits=new BitArray(128);
		byte[] oSrcBuff=new byte[13];
		byte[] isoBuff=new byte[8];

		int i;
		for( i=0; i<8; i++ ) isoBuff[i]=(byte)( GetAID() >> (8*i) );

		System.arraycopy(isoBuff,0, oSrcBuff, 0, 8);

		int crc16=Assistant.GetCrc16L(isoBuff, 0, 8);

		oSrcBuff[8]=(byte)crc16;
		oSrcBuff[9]=(byte)(crc16>>8);

		// Without the extension flag, the trailer sent is always 0x7e, 0, 0 instead of the stored
		// bytes.
		if( GetExtDataTag() == false ){
			oSrcBuff[10]=0x7e;
			oSrcBuff[11]=0;
			oSrcBuff[12]=0;
		} 
		else {
			oSrcBuff[10]=GetTrailer()[0];
			oSrcBuff[11]=GetTrailer()[1];
			oSrcBuff[12]=GetTrailer()[2];
		}

		int pos;

		oTrgBits.setZero();

		// start flag 01111110
		pos=16;
		oTrgBits.set(pos++, 0);
		oTrgBits.set(pos++, 1);
		oTrgBits.set(pos++, 1);
		oTrgBits.set(pos++, 1);
		oTrgBits.set(pos++, 1);
		oTrgBits.set(pos++, 1);
		oTrgBits.set(pos++, 1);
		oTrgBits.set(pos++, 0);

		// each byte LSB first
		for(i=0;i<13;i++)	{
			if( (oSrcBuff[i] & 0x01) != 0 ) oTrgBits.set(pos++,1);
			else oTrgBits.set(pos++,0);

			if( (oSrcBuff[i] & 0x02) != 0 ) oTrgBits.set(pos++,1);
			else oTrgBits.set(pos++,0);

			if( (oSrcBuff[i] & 0x04) != 0 ) oTrgBits.set(pos++,1);
			else oTrgBits.set(pos++,0);

			if( (oSrcBuff[i] & 0x08) != 0 ) oTrgBits.set(pos++,1);
			else oTrgBits.set(pos++,0);

			if( (oSrcBuff[i] & 0x10) != 0 ) oTrgBits.set(pos++,1);
			else oTrgBits.set(pos++,0);

			if( (oSrcBuff[i] & 0x20) != 0 ) oTrgBits.set(pos++,1);
			else oTrgBits.set(pos++,0);

			if( (oSrcBuff[i] & 0x40) != 0 ) oTrgBits.set(pos++,1);
			else oTrgBits.set(pos++,0);

			if( (oSrcBuff[i] & 0x80) != 0 ) oTrgBits.set(pos++,1);
			else oTrgBits.set(pos++,0);
		}

		return oTrgBits;
	}
}
