/*
 * Holds a printer model's capabilities and current print settings, and turns some of them into
 * command bytes and encoded text. A caller picks a model with initProperties, which creates the
 * matching inner model class. That class pushes its values into this object through the outer
 * setters, including the private ones, and allocates the bitmap slot table. After that, the
 * getters report capabilities, the page-mode getters build low-byte-first command arrays from the
 * stored values, and getMapCodepageByte encodes text for the current character set. For sets 864
 * and 1256, getMapCodepageByte also reorders right-to-left runs.
 */
package com.bixolon.printer;

import com.bixolon.common.BXLException;
import com.bixolon.constant.BXLConst;
import com.bixolon.printer.charset.CodePageManager;
import com.bixolon.util.BXLUtility;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.CharUtils;
import org.apache.commons.lang.StringUtils;

class BXLPrinterProperties {

	/**
	 * Set directly by initProperties, but every model class then calls setPrinterModel, which also
	 * recomputes duplexModel; assigning this field by hand leaves duplexModel unchanged.
	 */
	int printerModel;
	/**
	 * Starts true; setPrinterModel recomputes it on each call and sets it false only when the
	 * model number's last two decimal digits are 11.
	 */
	boolean duplexModel = true;
	/**
	 * The capability flags have private setters, so only this class and its inner model classes
	 * can change them; each model's initProperties sets every one of them.
	 */
	private boolean capRec2Color;
	private boolean capRecBarCode;
	private boolean capRecBitmap;
	private boolean capRecBold;
	private boolean capRecDhigh;
	private boolean capRecDwide;
	private boolean capRecDwideDhigh;
	private boolean capRecPapercut;
	private boolean capRecUnderline;
	private int capRecMarkFeed;
	private boolean capRecPageMode;

	/**
	 * Comma-separated code page numbers kept as one string; nothing here parses it.
	 */
	private String characterSetList;
	private int recFont;
	private String fontTypefaceList;
	private int mapMode;
	private boolean mapCharacterSet;
	private String pageModeArea;
	private int pageModeHorizontalPosition;
	private String pageModePrintArea;
	private int pageModePrintDirection;
	private int pageModeVerticalPosition;
	private int characterSet;
	private int internationalCharSet;
	private String recLineCharsList;
	private int recLineHeight;
	private int recLineSpacing;
	private int recLinesToPaperCut;
	private int recLineWidth;

	private int downloadableBitmapSize;
	/**
	 * One slot per downloadable bitmap. It is null until initProperties calls setMaxBitmapNumber,
	 * so setSetBitmapObject and getSetBitmapObject throw NullPointerException before that.
	 */
	private byte[][] setBitmapObject;

	private int printerType;
	private int pagemodeControl;

	private boolean recBold;
	private boolean recUnderline;
	private boolean recBWReverse;

	/**
	 * Kept only for callers through plain, unsynchronized accessors; no model class sets them, so
	 * initProperties leaves them as they were.
	 */
	private int currentAlignment;
	private int currentWideScale;
	private int currentHeightScale;

	/**
	 * Shared default values. Each model class declares its own fields with the same names, which
	 * hide these, so unqualified names in a model's initProperties read the model's values. The
	 * model classes read only DownloadableBitmapSize, MaxBitmapNumber and InternationalCharSet
	 * from here.
	 */
	interface IModelProperties {

		int PrinterModel = 0;
		int PrinterType = 0;
		boolean CapRec2Color = false;
		boolean CapRecBarCode = true;
		boolean CapRecBitmap = true;
		boolean CapRecBold = true;
		boolean CapRecDhigh = true;
		boolean CapRecDwide = true;
		boolean CapRecDwideDhigh = true;
		int CapRecMarkFeed = 0;
		boolean CapRecPageMode = true;
		boolean CapRecPapercut = true;
		boolean CapRecUnderline = true;
		String CharacterSetList = "437,1,850,860,863,865,1252,866,852,858,862,864,23,1253,1254,1257,27,1251,737,775,31,32,1255,34,35,36,857,928,39,1256";
		int CharacterSet = 437;
		String FontTypefaceList = "FontA,FontB";
		boolean MapCharacterSet = true;
		int MapMode = 1;
		String PageModeArea = "0,0";
		int PageModeHorizontalPosition = 0;
		String PageModePrintArea = "0,0,0,0";
		int PageModePrintDirection = 1;
		int PageModeVerticalPosition = 0;
		String RecLineCharsList = "0,0";
		int RecLineHeight = 0;
		int RecLineSpacing = 30;
		int RecLinesToPaperCut = 5;
		int RecLineWidth = 0;
		int PagemodeControl = 3;
		int DownloadableBitmapSize = 12288;
		int MaxBitmapNumber = 20;
		int InternationalCharSet = 0;
		int recFont = 0x41;
	}

	/**
	 * On an unknown model it throws BXL_E_NOTSUPPORTED after printerModel has already been
	 * overwritten. On success it resets the capability, page-mode, line, font, character-set and
	 * bitmap settings from the chosen model. recBold, recUnderline, recBWReverse, alignment and
	 * the scales keep their values.
	 */
	public void initProperties(int printerModel) throws BXLException {
		this.printerModel = printerModel;

		// The model classes are non-static inner classes, so each new instance is bound to this
		// object and its setter calls write into these fields.
		if (printerModel == BXLConst.SPP_R200II) {
			new SPP_R200II().initProperties();
		} else if (printerModel == BXLConst.SPP_R300) {
			new SPP_R300().initProperties();
		} else if (printerModel == BXLConst.SPP_R400) {
			new SPP_R400().initProperties();
		} else if (printerModel == BXLConst.SPP_R210) {
			new SPP_R210().initProperties();
		} else if (printerModel == BXLConst.SRP_350III) {
			new SRP_350III().initProperties();
		} else if (printerModel == BXLConst.SRP_352III) {
			new SRP_352III().initProperties();
		} else {
			// Reached for every model constant other than the six above, which is the only place
			// supported models are listed.
			throw new BXLException(BXLConst.BXL_E_NOTSUPPORTED, "Not supported device.");
		}
	}

	public int getPrinterModel() {
		return (printerModel);
	}

	/**
	 * Derives duplexModel from the last two decimal digits. For example, 1211 % 100 = 11 gives
	 * false, and 1200 % 100 = 0 gives true.
	 */
	public void setPrinterModel(int printerModel) {
		this.printerModel = printerModel;

		// SPP-xx11만 duplex가 아니고 나머지는 다 duplex이다.
		// 자리수로 구분한다.
		int model1 = printerModel % 100;
		if (model1 == 11) {
			duplexModel = false;
		} else {
			duplexModel = true;
		}
	}

	public boolean isDuplexModel() {
		return (duplexModel);
	}

	/**
	 * Leaves every field at its Java default except duplexModel. The page-mode print area stays
	 * null until initProperties, so getPageModePrintAreaCommand would fail on split before then.
	 */
	public BXLPrinterProperties() {
	}

	public boolean getRecBold() {
		return recBold;
	}

	public void setRecBold(boolean recBold) {
		this.recBold = recBold;
	}

	public boolean getRecUnderline() {
		return recUnderline;
	}

	public void setRecUnderline(boolean recUnderline) {
		this.recUnderline = recUnderline;
	}

	public boolean getRecBWReverse() {
		return recBWReverse;
	}

	public void setRecBWReverse(boolean recBWReverse) {
		this.recBWReverse = recBWReverse;
	}

	public int getAlignment() {
		return currentAlignment;
	}

	public void setAlignment(int alignment) {
		this.currentAlignment = alignment;
	}

	public int getWideScale() {
		return currentWideScale;
	}

	public void setWideScale(int wideScale) {
		this.currentWideScale = wideScale;
	}

	public int getHeightScale() {
		return currentHeightScale;
	}

	public void setHeightScale(int heightScale) {
		this.currentHeightScale = heightScale;
	}

	/**
	 * Most capability and page-mode accessors are synchronized on this object. The style, scale,
	 * font, character-set, bitmap and printer-type accessors are not.
	 */
	public synchronized boolean isCapRec2Color() {
		return capRec2Color;
	}

	private synchronized void setCapRec2Color(boolean capRec2Color) {
		this.capRec2Color = capRec2Color;
	}

	public synchronized boolean isCapRecBarCode() {
		return capRecBarCode;
	}

	private synchronized void setCapRecBarCode(boolean capRecBarCode) {
		this.capRecBarCode = capRecBarCode;
	}

	public synchronized boolean isCapRecBitmap() {
		return capRecBitmap;
	}

	private synchronized void setCapRecBitmap(boolean capRecBitmap) {
		this.capRecBitmap = capRecBitmap;
	}

	public synchronized boolean isCapRecBold() {
		return capRecBold;
	}

	private synchronized void setCapRecBold(boolean capRecBold) {
		this.capRecBold = capRecBold;
	}

	public synchronized boolean isCapRecDhigh() {
		return capRecDhigh;
	}

	private synchronized void setCapRecDhigh(boolean capRecDhigh) {
		this.capRecDhigh = capRecDhigh;
	}

	public synchronized boolean isCapRecDwide() {
		return capRecDwide;
	}

	private synchronized void setCapRecDwide(boolean capRecDwide) {
		this.capRecDwide = capRecDwide;
	}

	public synchronized boolean isCapRecDwideDhigh() {
		return capRecDwideDhigh;
	}

	private synchronized void setCapRecDwideDhigh(boolean capRecDwideDhigh) {
		this.capRecDwideDhigh = capRecDwideDhigh;
	}

	public synchronized boolean isCapRecPapercut() {
		return capRecPapercut;
	}

	private synchronized void setCapRecPapercut(boolean capRecPapercut) {
		this.capRecPapercut = capRecPapercut;
	}

	public synchronized boolean isCapRecUnderline() {
		return capRecUnderline;
	}

	private synchronized void setCapRecUnderline(boolean capRecUnderline) {
		this.capRecUnderline = capRecUnderline;
	}

	public synchronized int getCapRecMarkFeed() {
		return capRecMarkFeed;
	}

	private synchronized void setCapRecMarkFeed(int capRecMarkFeed) {
		this.capRecMarkFeed = capRecMarkFeed;
	}

	/**
	 * Unlike the other capability accessors, this pair is not synchronized.
	 */
	private void setCapRecPageMode(boolean capRecPageMode) {
		this.capRecPageMode = capRecPageMode;
	}

	public boolean isCapRecPageMode() {
		return capRecPageMode;
	}

	public synchronized String getCharacterSetList() {
		return characterSetList;
	}

	private synchronized void setCharacterSetList(String characterSetList) {
		this.characterSetList = characterSetList;
	}

	/**
	 * Only the low byte of this value is used, as the last byte of getDefaultSelectFontCommand.
	 * Every model sets 65, which equals IModelProperties.recFont (0x41).
	 */
	public int getRecFont() {
		return recFont;
	}

	public void setRecFont(int recFont) {
		this.recFont = recFont;
	}

	public synchronized String getFontTypefaceList() {
		return fontTypefaceList;
	}

	private synchronized void setFontTypefaceList(String fontTypefaceList) {
		this.fontTypefaceList = fontTypefaceList;
	}

	public synchronized int getMapMode() {
		return mapMode;
	}

	private synchronized void setMapMode(int mapMode) {
		this.mapMode = mapMode;
	}

	public synchronized boolean isMapCharacterSet() {
		return mapCharacterSet;
	}

	private synchronized void setMapCharacterSet(boolean mapCharacterSet) {
		this.mapCharacterSet = mapCharacterSet;
	}

	public synchronized String getPageModeArea() {
		return pageModeArea;
	}

	private synchronized void setPageModeArea(String pageModeArea) {
		this.pageModeArea = pageModeArea;
	}

	public synchronized int getPageModeHorizontalPosition() {
		return pageModeHorizontalPosition;
	}

	public synchronized void setPageModeHorizontalPosition(int pageModeHorizontalPosition) {
		this.pageModeHorizontalPosition = pageModeHorizontalPosition;
	}

	public synchronized String getPageModePrintArea() {
		return pageModePrintArea;
	}

	public synchronized void setPageModePrintArea(String pageModePrintArea) {
		this.pageModePrintArea = pageModePrintArea;
	}

	public synchronized int getPageModePrintDirection() {
		return pageModePrintDirection;
	}

	public synchronized void setPageModePrintDirection(int pageModePrintDirection) {
		this.pageModePrintDirection = pageModePrintDirection;
	}

	public synchronized int getPageModeVerticalPosition() {
		return pageModeVerticalPosition;
	}

	public synchronized void setPageModeVerticalPosition(int pageModeVerticalPosition) {
		this.pageModeVerticalPosition = pageModeVerticalPosition;
	}

	public int getInternationalCharSet() {
		return internationalCharSet;
	}

	public void setInternationalCharSet(int InternationalCharSet) {
		this.internationalCharSet = InternationalCharSet;
	}

	public int getCharacterSet() {
		return characterSet;
	}

	public void setCharacterSet(int characterSet) {
		this.characterSet = characterSet;
	}

	public synchronized String getRecLineCharsList() {
		return recLineCharsList;
	}

	private synchronized void setRecLineCharsList(String recLineCharsList) {
		this.recLineCharsList = recLineCharsList;
	}

	public synchronized int getRecLineHeight() {
		return recLineHeight;
	}

	private synchronized void setRecLineHeight(int recLineHeight) {
		this.recLineHeight = recLineHeight;
	}

	public synchronized int getRecLineSpacing() {
		return recLineSpacing;
	}

	public synchronized void setRecLineSpacing(int recLineSpacing) {
		this.recLineSpacing = recLineSpacing;
	}

	public synchronized int getRecLinesToPaperCut() {
		return recLinesToPaperCut;
	}

	private synchronized void setRecLinesToPaperCut(int recLinesToPaperCut) {
		this.recLinesToPaperCut = recLinesToPaperCut;
	}

	public synchronized int getRecLineWidth() {
		return recLineWidth;
	}

	private synchronized void setRecLineWidth(int recLineWidth) {
		this.recLineWidth = recLineWidth;
	}

	public int getDownloadableBitmapSize() {
		return downloadableBitmapSize;
	}

	private void setDownloadableBitmapSize(int downloadableBitmapSize) {
		this.downloadableBitmapSize = downloadableBitmapSize;
	}

	synchronized public void setPagemodeControl(int pagemodeControl) {
		this.pagemodeControl = pagemodeControl;
	}

	synchronized public int getPagemodeControl() {
		return pagemodeControl;
	}

	private void setPrinterType(int printerType) {
		this.printerType = printerType;
	}

	public int getPrinterType() {
		return printerType;
	}

	/**
	 * idx must lie within the table made by setMaxBitmapNumber, which is 0 to 19 after
	 * initProperties. The caller's array reference is stored as given, so later changes to that
	 * array show through.
	 */
	public void setSetBitmapObject(int idx, byte[] setBitmapObject) {
		this.setBitmapObject[idx] = setBitmapObject;
	}

	/**
	 * Returns the stored array itself, or null for a slot never filled.
	 */
	public byte[] getSetBitmapObject(int idx) {
		return setBitmapObject[idx];
	}

	/**
	 * Allocating a new table drops any bitmaps stored before, so running initProperties again
	 * clears all slots.
	 */
	private void setMaxBitmapNumber(int maxNumber) {
		this.setBitmapObject = new byte[maxNumber][];
	}

	/**
	 * The position goes in the last two bytes, low byte first. For example, 300 gives 300 % 256 =
	 * 44 and 300 / 256 = 1. Values above 65535 lose their upper bits in the byte cast.
	 */
	public byte[] getPagemodeHorizontalPositionCommand() {
		int horizontalPosition = getPageModeHorizontalPosition();
		byte[] command = new byte[] { 0x1b, 0x24, (byte) (horizontalPosition % 256), (byte) (horizontalPosition / 256) };
		return command;
	}

	/**
	 * Expects four comma-separated integers: x, y, width, height. Fewer than four parts throws
	 * ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
	 */
	public byte[] getPageModePrintAreaCommand() {
		String[] area = getPageModePrintArea().split(",");
		int PMPA_x = Integer.parseInt(area[0]);
		int PMPA_y = Integer.parseInt(area[1]);
		int PMPA_width = Integer.parseInt(area[2]);
		int PMPA_height = Integer.parseInt(area[3]);
		// Each value is split into a low byte then a high byte. With area 0,0,384,1662, the width
		// becomes 128,1 and the height becomes 1662 % 256 = 126 and 1662 / 256 = 6.
		byte[] command = new byte[] { 0x1b, 0x57, (byte) (PMPA_x % 256), (byte) (PMPA_x / 256), (byte) (PMPA_y % 256), (byte) (PMPA_y / 256),
				(byte) (PMPA_width % 256), (byte) (PMPA_width / 256), (byte) (PMPA_height % 256), (byte) (PMPA_height / 256) };
		return command;
	}

	public byte[] getPageModePrintDirectionCommand() {
		int pageModePrintDirection = getPageModePrintDirection();
		// The direction is stored counting from 1 and sent counting from 0, so the default 1 goes
		// out as 0.
		byte[] command = new byte[] { 0x1b, 0x54, (byte) (pageModePrintDirection - 1) };
		return command;
	}

	/**
	 * Uses the same low-byte, high-byte layout as the horizontal command, behind a different
	 * two-byte prefix.
	 */
	public byte[] getPageModeVerticalPositionCommand() {
		int pageModeVerticalPosition = getPageModeVerticalPosition();
		byte[] command = new byte[] { 0x1d, 0x24, (byte) (pageModeVerticalPosition % 256), (byte) (pageModeVerticalPosition / 256) };
		return command;
	}

	/**
	 * A fixed three-byte prefix followed by the low byte of recFont; with the model default 65,
	 * the array ends in 0x41.
	 */
	public byte[] getDefaultSelectFontCommand() {

		byte[] temp = new byte[4];

		temp[0] = 0x08;
		temp[1] = 0x4D;
		temp[2] = 0x00;
		temp[3] = (byte) recFont;

		return temp;
	}

	/**
	 * Returns true when every character is an ASCII control character, which covers tab, line feed
	 * and carriage return but not space. An empty string returns true.
	 */
	private boolean isAsciiControl(String controllText) {
		for (int i = 0; i < controllText.length(); i++) {
			if (CharUtils.isAsciiControl(controllText.charAt(i))) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	// Arabic-Indic digits are encoded as 0xD9 0xA0 .. 0xD9 0xA9
	private boolean isArabicNumber(String arabicNumberText) {

		// Encodes each character on its own with the platform default charset. A character passes
		// only if it yields exactly two bytes, 0xD9 then 0xA0 to 0xA9, so the result depends on
		// that charset. The range test compares signed bytes, which keeps its order because both
		// bounds are negative. An empty string returns true.
		for (int i = 0; i < arabicNumberText.length(); i++) {
			byte[] temp = null;
			temp = arabicNumberText.substring(i, i + 1).getBytes();
			for (int j = 0; j < temp.length; j++) {
				if (temp.length == 2) {
					if (temp[0] == (byte) 0xd9) {
						if (temp[1] >= (byte) 0xa0 && temp[1] <= (byte) 0xa9) {
							continue;
						} else {
							return false;
						}
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * For this model, the page area width, print-area width and line width are all 384.
	 * RecLineCharsList has one entry per font in FontTypefaceList, as in every model class here.
	 */
	class SPP_R200II implements IModelProperties {

		final int PrinterModel = BXLConst.SPP_R200II;
		final int PrinterType = 2;

		final String CharacterSetList = "437,1,850,860,863,865,1252,866,852,858,862,864,23,1253,1254,1257,27,1251,737,775,31,32,1255,34,35,36,857,928,39,1256";
		final int CharacterSet = 437;
		final String FontTypefaceList = "FontA,FontB,FontC";
		final String PageModeArea = "384,1662";
		final String PageModePrintArea = "0,0,384,1662";
		final String RecLineCharsList = "32,42,42";
		final int RecLineHeight = 24;
		final int RecLineSpacing = 30;
		final int RecLinesToPaperCut = 5;
		final int RecLineWidth = 384;

		/**
		 * Literal arguments here, not the interface constants, decide map mode, page-mode control,
		 * font and the page-mode position and direction defaults.
		 */
		void initProperties() {

			setPrinterModel(PrinterModel);

			setPrinterType(PrinterType);

			setCapRec2Color(false);
			setCapRecBarCode(true);
			setCapRecBitmap(true);
			setCapRecBold(true);
			setCapRecDhigh(true);
			setCapRecDwide(true);
			setCapRecDwideDhigh(true);
			// The condition is constant false, so the mark-feed capability is 0 in every model
			// class here.
			setCapRecMarkFeed(false ? 1 : 0);
			setCapRecPageMode(true);
			setCapRecPapercut(true);
			setCapRecUnderline(true);

			setCharacterSetList(CharacterSetList);
			setCharacterSet(CharacterSet);
			setFontTypefaceList(FontTypefaceList);
			setMapCharacterSet(true);
			setMapMode(1);
			setPageModeArea(PageModeArea);
			setPageModeHorizontalPosition(0);
			setPageModePrintArea(PageModePrintArea);
			setPageModePrintDirection(1);
			setPageModeVerticalPosition(0);
			setRecLineCharsList(RecLineCharsList);
			setRecLineHeight(RecLineHeight);
			setRecLineSpacing(RecLineSpacing);
			setRecLinesToPaperCut(RecLinesToPaperCut);
			setRecLineWidth(RecLineWidth);
			setPagemodeControl(3);
			setDownloadableBitmapSize(IModelProperties.DownloadableBitmapSize);
			setMaxBitmapNumber(IModelProperties.MaxBitmapNumber);
			setRecFont(65);
			setInternationalCharSet(IModelProperties.InternationalCharSet);
		}
	}

	/**
	 * Same settings as SPP_R200II except the 576 width, the line character counts 48,64,64 and its
	 * own model constant.
	 */
	class SPP_R300 implements IModelProperties {

		final int PrinterModel = BXLConst.SPP_R300;
		final int PrinterType = 2;

		final String CharacterSetList = "437,1,850,860,863,865,1252,866,852,858,862,864,23,1253,1254,1257,27,1251,737,775,31,32,1255,34,35,36,857,928,39,1256";
		final int CharacterSet = 437;
		final String FontTypefaceList = "FontA,FontB,FontC";
		final String PageModeArea = "576,1662";
		final String PageModePrintArea = "0,0,576,1662";
		final String RecLineCharsList = "48,64,64";
		final int RecLineHeight = 24;
		final int RecLineSpacing = 30;
		final int RecLinesToPaperCut = 5;
		final int RecLineWidth = 576;

		void initProperties() {

			setPrinterModel(PrinterModel);

			setPrinterType(PrinterType);

			setCapRec2Color(false);
			setCapRecBarCode(true);
			setCapRecBitmap(true);
			setCapRecBold(true);
			setCapRecDhigh(true);
			setCapRecDwide(true);
			setCapRecDwideDhigh(true);
			setCapRecMarkFeed(false ? 1 : 0);
			setCapRecPageMode(true);
			setCapRecPapercut(true);
			setCapRecUnderline(true);

			setCharacterSetList(CharacterSetList);
			setCharacterSet(CharacterSet);
			setFontTypefaceList(FontTypefaceList);
			setMapCharacterSet(true);
			setMapMode(1);
			setPageModeArea(PageModeArea);
			setPageModeHorizontalPosition(0);
			setPageModePrintArea(PageModePrintArea);
			setPageModePrintDirection(1);
			setPageModeVerticalPosition(0);
			setRecLineCharsList(RecLineCharsList);
			setRecLineHeight(RecLineHeight);
			setRecLineSpacing(RecLineSpacing);
			setRecLinesToPaperCut(RecLinesToPaperCut);
			setRecLineWidth(RecLineWidth);
			setPagemodeControl(3);
			setDownloadableBitmapSize(IModelProperties.DownloadableBitmapSize);
			setMaxBitmapNumber(IModelProperties.MaxBitmapNumber);
			setRecFont(65);
			setInternationalCharSet(IModelProperties.InternationalCharSet);
		}
	}

	/**
	 * Same as the other three-font models, with width 832 and line character counts 69,92,92.
	 */
	class SPP_R400 implements IModelProperties {

		final int PrinterModel = BXLConst.SPP_R400;
		final int PrinterType = 2;

		final String CharacterSetList = "437,1,850,860,863,865,1252,866,852,858,862,864,23,1253,1254,1257,27,1251,737,775,31,32,1255,34,35,36,857,928,39,1256";
		final int CharacterSet = 437;
		final String FontTypefaceList = "FontA,FontB,FontC";
		final String PageModeArea = "832,1662";
		final String PageModePrintArea = "0,0,832,1662";
		final String RecLineCharsList = "69,92,92";
		final int RecLineHeight = 24;
		final int RecLineSpacing = 30;
		final int RecLinesToPaperCut = 5;
		final int RecLineWidth = 832;

		void initProperties() {

			setPrinterModel(PrinterModel);

			setPrinterType(PrinterType);

			setCapRec2Color(false);
			setCapRecBarCode(true);
			setCapRecBitmap(true);
			setCapRecBold(true);
			setCapRecDhigh(true);
			setCapRecDwide(true);
			setCapRecDwideDhigh(true);
			setCapRecMarkFeed(false ? 1 : 0);
			setCapRecPageMode(true);
			setCapRecPapercut(true);
			setCapRecUnderline(true);

			setCharacterSetList(CharacterSetList);
			setCharacterSet(CharacterSet);
			setFontTypefaceList(FontTypefaceList);
			setMapCharacterSet(true);
			setMapMode(1);
			setPageModeArea(PageModeArea);
			setPageModeHorizontalPosition(0);
			setPageModePrintArea(PageModePrintArea);
			setPageModePrintDirection(1);
			setPageModeVerticalPosition(0);
			setRecLineCharsList(RecLineCharsList);
			setRecLineHeight(RecLineHeight);
			setRecLineSpacing(RecLineSpacing);
			setRecLinesToPaperCut(RecLinesToPaperCut);
			setRecLineWidth(RecLineWidth);
			setPagemodeControl(3);
			setDownloadableBitmapSize(IModelProperties.DownloadableBitmapSize);
			setMaxBitmapNumber(IModelProperties.MaxBitmapNumber);
			setRecFont(65);
			setInternationalCharSet(IModelProperties.InternationalCharSet);
		}
	}

	class SRP_350III implements IModelProperties {

		final int PrinterModel = BXLConst.SRP_350III;
		final int PrinterType = 2;

		/**
		 * This list is longer than the SPP models' lists and has 855 where they have 36; this
		 * model has two fonts, each with its own line character count.
		 */
		final String CharacterSetList = "437,1,850,860,863,865,1252,866,852,858,862,864,23,1253,1254,1257,27,1251,737,775,31,32,1255,34,35,855,857,928,39,1256,1258,42,1250,255";
		final int CharacterSet = 437;
		final String FontTypefaceList = "FontA,FontB";
		final String PageModeArea = "512,1662";
		final String PageModePrintArea = "0,0,512,1662";
		final String RecLineCharsList = "42,56";
		final int RecLineHeight = 24;
		final int RecLineSpacing = 30;
		final int RecLinesToPaperCut = 5;
		final int RecLineWidth = 512;

		void initProperties() {

			setPrinterModel(PrinterModel);

			setPrinterType(PrinterType);

			setCapRec2Color(false);
			setCapRecBarCode(true);
			setCapRecBitmap(true);
			setCapRecBold(true);
			setCapRecDhigh(true);
			setCapRecDwide(true);
			setCapRecDwideDhigh(true);
			setCapRecMarkFeed(false ? 1 : 0);
			setCapRecPageMode(true);
			setCapRecPapercut(true);
			setCapRecUnderline(true);

			setCharacterSetList(CharacterSetList);
			setCharacterSet(CharacterSet);
			setFontTypefaceList(FontTypefaceList);
			setMapCharacterSet(true);
			setMapMode(1);
			setPageModeArea(PageModeArea);
			setPageModeHorizontalPosition(0);
			setPageModePrintArea(PageModePrintArea);
			setPageModePrintDirection(1);
			setPageModeVerticalPosition(0);
			setRecLineCharsList(RecLineCharsList);
			setRecLineHeight(RecLineHeight);
			setRecLineSpacing(RecLineSpacing);
			setRecLinesToPaperCut(RecLinesToPaperCut);
			setRecLineWidth(RecLineWidth);
			setPagemodeControl(3);
			setDownloadableBitmapSize(IModelProperties.DownloadableBitmapSize);
			setMaxBitmapNumber(IModelProperties.MaxBitmapNumber);
			setRecFont(65);
			setInternationalCharSet(IModelProperties.InternationalCharSet);
		}
	}

	/**
	 * Matches SRP_350III except for the 576 width, the line character counts 48,64 and the model
	 * constant.
	 */
	class SRP_352III implements IModelProperties {

		final int PrinterModel = BXLConst.SRP_352III;
		final int PrinterType = 2;

		final String CharacterSetList = "437,1,850,860,863,865,1252,866,852,858,862,864,23,1253,1254,1257,27,1251,737,775,31,32,1255,34,35,855,857,928,39,1256,1258,42,1250,255";
		final int CharacterSet = 437;
		final String FontTypefaceList = "FontA,FontB";
		final String PageModeArea = "576,1662";
		final String PageModePrintArea = "0,0,576,1662";
		final String RecLineCharsList = "48,64";
		final int RecLineHeight = 24;
		final int RecLineSpacing = 30;
		final int RecLinesToPaperCut = 5;
		final int RecLineWidth = 576;

		void initProperties() {

			setPrinterModel(PrinterModel);

			setPrinterType(PrinterType);

			setCapRec2Color(false);
			setCapRecBarCode(true);
			setCapRecBitmap(true);
			setCapRecBold(true);
			setCapRecDhigh(true);
			setCapRecDwide(true);
			setCapRecDwideDhigh(true);
			setCapRecMarkFeed(false ? 1 : 0);
			setCapRecPageMode(true);
			setCapRecPapercut(true);
			setCapRecUnderline(true);

			setCharacterSetList(CharacterSetList);
			setCharacterSet(CharacterSet);
			setFontTypefaceList(FontTypefaceList);
			setMapCharacterSet(true);
			setMapMode(1);
			setPageModeArea(PageModeArea);
			setPageModeHorizontalPosition(0);
			setPageModePrintArea(PageModePrintArea);
			setPageModePrintDirection(1);
			setPageModeVerticalPosition(0);
			setRecLineCharsList(RecLineCharsList);
			setRecLineHeight(RecLineHeight);
			setRecLineSpacing(RecLineSpacing);
			setRecLinesToPaperCut(RecLinesToPaperCut);
			setRecLineWidth(RecLineWidth);
			setPagemodeControl(3);
			setDownloadableBitmapSize(IModelProperties.DownloadableBitmapSize);
			setMaxBitmapNumber(IModelProperties.MaxBitmapNumber);
			setRecFont(65);
			setInternationalCharSet(IModelProperties.InternationalCharSet);
		}
	}

	/**
	 * Same width as SPP_R200II but with two fonts, so its line character list has two entries.
	 */
	class SPP_R210 implements IModelProperties {
		final int PrinterModel = BXLConst.SPP_R210;
		final int PrinterType = 2;

		final String CharacterSetList = "437,1,850,860,863,865,1252,866,852,858,862,864,23,1253,1254,1257,27,1251,737,775,31,32,1255,34,35,36,857,928,39,1256";
		final int CharacterSet = 437;
		final String FontTypefaceList = "FontA,FontB";
		final String PageModeArea = "384,1662";
		final String PageModePrintArea = "0,0,384,1662";
		final String RecLineCharsList = "32,42";
		final int RecLineHeight = 24;
		final int RecLineSpacing = 30;
		final int RecLinesToPaperCut = 5;
		final int RecLineWidth = 384;

		void initProperties() {
			setPrinterModel(PrinterModel);

			setPrinterType(PrinterType);

			setCapRec2Color(false);
			setCapRecBarCode(true);
			setCapRecBitmap(true);
			setCapRecBold(true);
			setCapRecDhigh(true);
			setCapRecDwide(true);
			setCapRecDwideDhigh(true);
			setCapRecMarkFeed(false ? 1 : 0);
			setCapRecPageMode(true);
			setCapRecPapercut(true);
			setCapRecUnderline(true);

			setCharacterSetList(CharacterSetList);
			setCharacterSet(CharacterSet);
			setFontTypefaceList(FontTypefaceList);
			setMapCharacterSet(true);
			setMapMode(1);
			setPageModeArea(PageModeArea);
			setPageModeHorizontalPosition(0);
			setPageModePrintArea(PageModePrintArea);
			setPageModePrintDirection(1);
			setPageModeVerticalPosition(0);
			setRecLineCharsList(RecLineCharsList);
			setRecLineHeight(RecLineHeight);
			setRecLineSpacing(RecLineSpacing);
			setRecLinesToPaperCut(RecLinesToPaperCut);
			setRecLineWidth(RecLineWidth);
			setPagemodeControl(3);
			setDownloadableBitmapSize(IModelProperties.DownloadableBitmapSize);
			setMaxBitmapNumber(IModelProperties.MaxBitmapNumber);
			setRecFont(65);
			setInternationalCharSet(IModelProperties.InternationalCharSet);
		}
	}

	/**
	 * Only character sets 864 and 1256 get special handling: right-to-left runs are reversed into
	 * print order, and characters the current set cannot encode are sent through the other of the
	 * two sets. Any other set is encoded in a single getBytes call.
	 */
	public byte[] getMapCodepageByte(String srcStr) {

		byte[] ret = null;
		// With mapping off, the stored character set is ignored and the platform default charset
		// is used.
		if (isMapCharacterSet()) {
			try {
				if (getCharacterSet() == 864 || getCharacterSet() == 1256) {
					// Splits the text into runs of one character type, so a word of non-ASCII
					// letters, a run of spaces and an ASCII word each become separate tokens.
					String[] tempStr = StringUtils.splitByCharacterTypeCamelCase(srcStr);
					String arabic = "";
					boolean rightToLeftStart = false;
					String convertStr = "";

					for (int i = 0; i < tempStr.length; i++) {
						// Whitespace handling: a token of only control characters, such as a line
						// feed, or two or more spaces, flushes any open run first. A single space
						// inside a run joins the run, so it stays between the reversed words.
						if (StringUtils.isWhitespace(tempStr[i])) {
							if (isAsciiControl(tempStr[i])) {
								if (rightToLeftStart) {
									convertStr += StringUtils.reverse(arabic);
									arabic = "";

									rightToLeftStart = false;
								}
								convertStr += tempStr[i];
							} else if (tempStr[i].length() > 1) {
								if (rightToLeftStart) {
									convertStr += StringUtils.reverse(arabic);
									arabic = "";

									rightToLeftStart = false;
								}
								convertStr += tempStr[i];
							} else {
								if (rightToLeftStart) {
									arabic += tempStr[i];
								} else {
									convertStr += tempStr[i];
								}
							}
						} else if (StringUtils.isAsciiPrintable(tempStr[i])) {
							// An ASCII printable token flushes the reversed run before itself, so
							// ASCII words keep their left-to-right order.
							if (rightToLeftStart) {
								convertStr += StringUtils.reverse(arabic);
								arabic = "";

								rightToLeftStart = false;
							}
							convertStr += tempStr[i];
						} else {
							// Letters, digits and non-ASCII punctuation or symbols. Arabic-Indic
							// digits are copied as they are and do not open a right-to-left run.
							if (isArabicNumber(tempStr[i])) {
								convertStr += tempStr[i];
							} else {
								// Worked case: tokens A, space, B, '!' (A and B non-ASCII words)
								// build arabic = A + space + B. The '!' then flushes it as that
								// string reversed character by character, followed by '!'.
								rightToLeftStart = true;
								arabic += tempStr[i];
							}
						}
					}
					// Flushes a run that reaches the end of the text, so trailing right-to-left
					// text is still written.
					if (rightToLeftStart) {
						convertStr += StringUtils.reverse(arabic);
						arabic = "";
						rightToLeftStart = false;
					}
					// ret is still null here; each character's bytes are passed to insertTail with
					// it, so an empty input returns null from this branch.
					srcStr = convertStr;

					byte[] temp = null;
					for (int i = 0; i < srcStr.length(); i++) {
						// A literal '?' skips the check because its own code is 0x3f, which would
						// otherwise look like a failed mapping.
						if (srcStr.charAt(i) != '?') {
							temp = CodePageManager.getBytes(srcStr.substring(i, i + 1), getCharacterSet());
							// A first byte of 0x3f, the ASCII '?', is taken to mean the character
							// has no code in the current set.
							if (temp[0] == 0x3f) {
								if (getCharacterSet() == 864) {
									// The fallback is built as: the command for the other set, the
									// character's bytes in that set, then the command for the
									// stored set. For example, with 864 current, a character
									// missing from 864 is sent as the 1256 command, its 1256
									// bytes, then the 864 command, so the printer ends in the
									// stored set.
									temp = CommandSet.getCharacterSetCommand(1256);
									temp = BXLUtility.insertTail(temp, CodePageManager.getBytes(srcStr.substring(i, i + 1), 1256));
									temp = BXLUtility.insertTail(temp, CommandSet.getCharacterSetCommand(864));
								} else if (getCharacterSet() == 1256) {
									temp = CommandSet.getCharacterSetCommand(864);
									temp = BXLUtility.insertTail(temp, CodePageManager.getBytes(srcStr.substring(i, i + 1), 864));
									temp = BXLUtility.insertTail(temp, CommandSet.getCharacterSetCommand(1256));
								}
							}
						} else {
							temp = CodePageManager.getBytes(srcStr.substring(i, i + 1), getCharacterSet());
						}
						ret = BXLUtility.insertTail(ret, temp);
					}
				} else {
					// Other sets are encoded as a whole string, with no reordering or fallback.
					ret = CodePageManager.getBytes(srcStr, getCharacterSet());
				}
			} catch (UnsupportedEncodingException e) {
				// If the code page lookup throws, the text falls back to the platform default
				// charset.
				ret = srcStr.getBytes();
			}
		} else {
			ret = srcStr.getBytes();
		}
		return ret;
	}
}
