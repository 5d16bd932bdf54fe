/*
 * Holds a country string and a numeric national code; one constructor parses the code from decimal
 * text.
 */
package com.telsara;

// FDXM标签数据
public class FDXMData {
	private long _nationalCode;
	private String _country;
	
	public FDXMData(){
		
	}
	
	public FDXMData(String country,String nationalCode){
		setCountry(country);
		// Long.parseLong throws NumberFormatException on text that is not a decimal long.
		setNationalCode(Long.parseLong(nationalCode));
	}
	
	public FDXMData(String country,long nationalCode){
		setCountry(country);
		setNationalCode(nationalCode);
	}
	
	/**
	 * @return _nationalCode
	 */
	public long getNationalCode() {
		return _nationalCode;
	}
	/**
	 * @param _nationalCode 要设置的 _nationalCode
	 */
	public void setNationalCode(long _nationalCode) {
		this._nationalCode = _nationalCode;
	}
	/**
	 * @return _country
	 */
	public String getCountry() {
		return _country;
	}
	/**
	 * @param _country 要设置的 _country
	 */
	public void setCountry(String _country) {
		this._country = _country;
	}

	public String toString(){
		// The code is zero-padded to at least twelve digits after the country text, so country
		// "AB" with code 42 gives "AB000000000042".
		return _country + String.format("%012d", _nationalCode);
	}
	
	static FDXMData parseHEX(String STR_HEX){
		return new FDXMData();
	}
}
