/*
 * Carries an integer error code on a checked exception, read back with getErrorCode. The codes are
 * grouped into hex ranges: 0x200–0x20c, 0x210–0x211, 0x220 and 0x300–0x301, with S_OK as zero.
 */
package com.telsara;

public class DeviceException extends java.lang.Exception {

	private static final long serialVersionUID = 1L;

	public static final int S_OK=0;

	public static final int ERRCODE_COMM_PORT=0x200;
	public static final int ERRCODE_COMM_OPEN=0x201;
	public static final int ERRCODE_COMM_READ=0x202;
	public static final int ERRCODE_COMM_WRITE=0x203;
	public static final int ERRCODE_COMM_RESV=0x209;
	public static final int ERRCODE_COMM_SEND=0x208;	
	public static final int ERRCODE_COMM_PACKET=0x20a;
	public static final int ERRCODE_COMM_CRC=0x20b;
	public static final int ERRCODE_COMM_THREAD=0x20c;

	public static final int ERRCODE_PROTOCOL_PACKET=0x210;
	public static final int ERRCODE_PROTOCOL_RSP=0x211;
	
	public static final int ERRCODE_FUNCTION_PARAM=0x220;
	
	public static final int ERRCODE_FUNC_ASSISTANT=0x301;
	
	
	public static final int ERRCODE_LF_UNKNOWN=0x300;
	
	/**
	 * Set once by either constructor and never changed afterwards, so the code is the only state
	 * an instance carries.
	 */
	int m_iError;
	
    public int getErrorCode() { 
    	return m_iError;
    }

    public DeviceException(int iErrCode) { 
    	m_iError=iErrCode; 
    }  
    
    public DeviceException(int iErrCode,String strInfo) { 
    	m_iError=iErrCode; 
    }  
}
