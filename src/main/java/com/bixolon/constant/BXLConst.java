/*
 * Integer constants: three font values, eleven country values and six model values, plus
 * everything inherited from PrinterConst.
 */
package com.bixolon.constant;

public interface BXLConst extends PrinterConst
{
	/**
	 * The font values equal the character codes of 'A', 'B' and 'C'.
	 */
	public static final int FontA = 65;

	public static final int FontB = 66;

	public static final int FontC = 67;
	
	public static final int USA = 0;

	public static final int France = 1;

	public static final int Germany = 2;

	public static final int English = 3;

	public static final int Denmark_I = 4;

	public static final int Sweden = 5;

	public static final int Italy = 6;

	public static final int Spain = 7;

	public static final int Japan = 8;

	public static final int Norway = 9;

	public static final int Denmark_II = 10;

	/**
	 * Model values skip 11, 17 and 18.
	 */
	public static final int SPP_R200II = 12;
	
	public static final int SPP_R300 = 13;
	
	public static final int SPP_R400 = 14;
	
	public static final int SRP_350III = 15;
	
	public static final int SRP_352III = 16;
	
	public static final int SPP_R210 = 19;
}
