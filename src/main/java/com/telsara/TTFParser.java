/*
 * Splits a byte stream into records that start at ':' and end at CR or LF. Each "type=content"
 * record goes to onReceive and anything else to onErrorData, both overridable. Bytes outside a
 * record are dropped.
 */
package com.telsara;

public class TTFParser {
	int _state;
	String _strBuff;
	
	public TTFParser(){
		clear();
	}
	
	public void clear(){
		_state = 0;
	}
	
	public void input(String str){
		byte[] arr = str.getBytes();
		input(arr,0,arr.length);
	}
	
	public void input(byte[] arr,int offset,int len){
		for(int i=offset;i<offset+len; i++){
			if( arr[i]==':' ){
				_state = 1;
				_strBuff = "";
				continue;
			}	

			if( _state==1 ){
				if( arr[i]==0x0d || arr[i]==0x0a ){
					// split drops trailing empty parts, so ":TYPE=" gives one part and goes to
					// onErrorData. With several '=' only the first two parts are passed.
					String[] arrWord = _strBuff.split("=");
					if( arrWord.length>1 )
						onReceive(arrWord[0],arrWord[1]);
					else
						onErrorData( _strBuff);
					
					clear();
					
					continue;
				}    		
			
				_state = 1;
				_strBuff += (char)arr[i];
			}
		}    	
	}
	
	public static Object parseID(String strType,String strContent){
		Object o = null;
		// Only the first 16 hex characters are used. FDXM and ID64 return the text as it is, and
		// other types give null.
		if( "FDXB".equals(strType) || "HDX".equals(strType) ){
			byte[] aid = Assistant.HexStringToBytes( strContent.substring(0,16) );
			o = new ISO11784( Assistant.ByteArrayToLong(aid, 0,true) );
		}
		else if( "FDXM".equals(strType) )
			o = strContent;
		else if( "ID64".equals(strType) )
			o = strContent;
		
		return o;
	}
	
    public void onReceive(String strType, String strContent){}
    public void onErrorData(String strLine){}
}
