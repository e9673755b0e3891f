/*
 * Turns a text string carrying "ESC |" escape sequences into the byte stream sent to the printer.
 * execute splits the text on each ESC | marker and maps the first segment straight through the
 * printer's code page. It hands every later segment to conversionString, which picks a handler by
 * which marker letter appears and at what position. Each handler returns the command bytes for the
 * segment's leading code followed by the code-paged text after the marker letter, or returns null
 * so the next letter can be tried. Style flags set by the handlers are read back by the N handler
 * to emit matching resets, and includeCutting and imageData record what the output contains; call
 * execute before getCommand or the two flag getters.
 */
package com.bixolon.printer;

import com.bixolon.util.BXLUtility;
import com.bixolon.util.LogManager;

class ValidateData extends CommandProcess{
	/**
	 * Holds the bytes built by the latest execute; null before the first call.
	 */
	private byte[] buffer;
	/**
	 * Current width and height multipliers, kept within 1 to 7 by the h and v handlers and sent
	 * together in one scale command. The N reset sends a 1 by 1 scale but leaves both fields
	 * unchanged, so a later #hC still pairs its value with the last vertical scale.
	 */
	private int horizontalScale = 1;
	private int verticalScale = 1;
	private String data;
	
	/**
	 * Each flag records that a segment turned a style on, so the next N segment knows to emit the
	 * matching reset and clear the flag; they stay set across segments and across execute calls
	 * until an N segment or, for some styles, an explicit off code clears them.
	 */
	private boolean setAlignment;
	private boolean setBold;
	private boolean setUnderline;
	private boolean setSize;
	private boolean setfontType;
	private boolean setColor;
	
	/**
	 * Set when a segment produced a cut command, or in imageData's case a stored bitmap; execute
	 * never clears either, so they report anything seen since the object was made.
	 */
	private boolean includeCutting;
	private boolean imageData;

	public ValidateData(String data){
		this.data = data;
	}
	
	/**
	 * Left empty: each conversion handler checks its own numbers and logs a hint instead of
	 * throwing when one is out of range.
	 */
	@Override
	public void checkValidateParameter(){
		
	}
	
	/**
	 * Example: "Hi" followed by ESC| and "bCthere" splits into "Hi" and "bCthere"; the first
	 * becomes code-paged bytes, the second a bold-on command followed by the bytes of "there".
	 * Segments are appended in input order, so each command lands where its marker stood.
	 */
	public void execute(BXLPrinterProperties objSLNPrinterProperties){
		buffer = null;
		
		// Split on "ESC |" escape sequences; the first segment is plain text
		String[] procData = data.split("\u001b\\|");
		
		// Text before the first marker carries no command, so it only needs code-page mapping.
		buffer = objSLNPrinterProperties.getMapCodepageByte(procData[0]);
		
		// Starts at 1 because segment 0 has no command; every later segment began right after a
		// marker, so its first characters are the command code.
		for(int i=1; procData.length >= 1 && i<=procData.length-1; i++){
			buffer = BXLUtility.insertTail(buffer, conversionString(procData[i], objSLNPrinterProperties));
		}
	}
	
	/**
	 * Returns the buffer field itself, not a copy.
	 */
	public byte[] getCommand(){
		return buffer;
	}
	
	
	
	/**
	 * Tries marker letters in a fixed order, each only at the positions its handler accepts: N at
	 * 0, A and L at 1, B at 1 or 2, P at 0 to 4, and F, T and C wherever they first occur. A
	 * handler returning null passes the segment on, so "bCBig" first reaches the bitmap handler
	 * for the B at 2, fails to parse "bC" as a number, and is then handled as bold by the C
	 * handler. Only the first accepted match is used.
	 */
	private byte[] conversionString(String cmdStr, BXLPrinterProperties objSLNPrinterProperties){
		byte[] ret = null;
		int idx = -1;
		boolean includeCommand = false;
		
		if(!includeCommand && (idx = cmdStr.indexOf("N")) == 0){
			byte[] temp = conversionNormalCommand(cmdStr, idx, objSLNPrinterProperties);
			
			if(temp != null){
				ret = BXLUtility.insertTail(ret, temp); 
				includeCommand = true;
			}
		}
		
		if(!includeCommand && (idx = cmdStr.indexOf("A")) >= 0 && idx == 1){
			byte[] temp = conversionAlignmentCommand(cmdStr, idx, objSLNPrinterProperties);
					
			if(temp != null){
				ret = BXLUtility.insertTail(ret, temp);
				includeCommand = true;
			}
		}
		
		if(!includeCommand && (idx = cmdStr.indexOf("L")) >= 0 && idx == 1){
			byte[] temp = conversionLogoCommand(cmdStr, idx, objSLNPrinterProperties);
					
			if(temp != null){
				ret = BXLUtility.insertTail(ret, temp);
				includeCommand = true;
			}
		}
		
		if(!includeCommand && (idx = cmdStr.indexOf("B")) > 0 && idx <= 2 && (idx == 1 || idx == 2)){
			byte[] temp = conversionBitmapCommand(cmdStr, idx, objSLNPrinterProperties);
					
			if(temp != null){
				ret = BXLUtility.insertTail(ret, temp);
				includeCommand = true;
			}
		}
		
		
		// Allows up to four characters before P, enough for a three-digit number followed by f, as
		// in 100fP.
		if(!includeCommand && (idx = cmdStr.indexOf("P")) >= 0 && idx <= 4){
			byte[] temp = conversionCutPaperCommand(cmdStr, idx, objSLNPrinterProperties);
			
			if(temp != null){
				ret = BXLUtility.insertTail(ret, temp);
				includeCommand = true;
			}
		}
		
		if(!includeCommand && (idx = cmdStr.indexOf("F")) >= 0){
			byte[] temp = conversionFeedCommand(cmdStr, idx, objSLNPrinterProperties);
					
			if(temp != null){
				ret = BXLUtility.insertTail(ret, temp);
				includeCommand = true;
			}
		}
		
		if(!includeCommand && (idx = cmdStr.indexOf("T")) >= 0){
			byte[] temp = conversionFontTypeCommand(cmdStr, idx, objSLNPrinterProperties);
					
			if(temp != null){
				ret = BXLUtility.insertTail(ret, temp);
				includeCommand = true;
			}
		}
		
		
		if(!includeCommand && (idx = cmdStr.indexOf("C")) >= 0){
			byte[] temp = conversionCharacterCommand(cmdStr, idx, objSLNPrinterProperties);
			
			if(temp != null){
				ret = BXLUtility.insertTail(ret, temp);
				includeCommand = true;
			}
		}
		
		// Segments with E or R that no earlier handler claimed, and any segment still unclaimed at
		// the end, are sent as plain code-paged text including the command letters, with a hint
		// logged.
		if(!includeCommand && (idx = cmdStr.indexOf("E")) >= 0){
			ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(cmdStr));
			includeCommand = true;
			
			LogManager.getInstance().writeHint("ESC Seq. not Supported Command : \u001B|"+cmdStr);
		}
		
		if(!includeCommand && (idx = cmdStr.indexOf("R")) >= 0){
			ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(cmdStr));
			includeCommand = true;
			
			LogManager.getInstance().writeHint("ESC Seq. not Supported Command : \u001B|"+cmdStr);
		}
		
		if(!includeCommand){
			ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(cmdStr));
			
			LogManager.getInstance().writeHint("ESC Seq. not Supported Command : \u001B|"+cmdStr);
		}
		
		return ret;
	}
	
	/**
	 * Emits an off command for every style flag that is set and clears it, then appends the text
	 * after N; with setBold and setSize set, "NHi" gives bold off, a 1 by 1 scale, then "Hi".
	 * Color is reset only when isCapRec2Color is true and the printer type is 1 or 2, though the
	 * flag is cleared either way.
	 */
	private byte[] conversionNormalCommand(String cmdStr, int idx, BXLPrinterProperties objSLNPrinterProperties){
		byte[] ret = null;
		
		if(idx == 0){
			boolean change = false;
			if(setBold){
				ret = BXLUtility.insertTail(ret, CommandSet.getBoldCommand(0));
					setBold = false;
					change = true;
			}
			if(setUnderline){
				ret = BXLUtility.insertTail(ret, CommandSet.getUnderlineCommand(0));
					setUnderline = false;
					change = true;
			}
			if(setAlignment){

				// Restores alignment with the same argument the lA code uses.
				ret = BXLUtility.insertTail(ret, CommandSet.getAlignmentCommand(-1));
					setAlignment = false;
					change = true;
			}
			if(setSize){
				ret = BXLUtility.insertTail(ret, CommandSet.getCharacterScaleCommand(1, 1));
				
					setSize = false;
					change = true;
			}
			if(setColor){
				if(objSLNPrinterProperties.isCapRec2Color()){
					if(objSLNPrinterProperties.getPrinterType() == 1){
						byte[] temp = new byte[3];
						temp[0] = 0x1B;
						temp[1] = 0x72;
						temp[2] = 0x00;
						ret = BXLUtility.insertTail(ret, temp);
					}
					else if(objSLNPrinterProperties.getPrinterType() == 2){
						byte[] temp = new byte[7];
						temp[0] = 0x1D;
						temp[1] = 0x28;
						temp[2] = 0x4E;
						temp[3] = 0x02;
						temp[4] = 0x00;
						temp[5] = 0x30;
						temp[6] = 0x31;
						ret = BXLUtility.insertTail(ret, temp);
					}
				}
				
				setColor = false;
				change = true;
			}
			if(setfontType){
				ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getDefaultSelectFontCommand());
				setfontType = false;
				change = true;
			}
			
			// Starts the result from an empty array when no reset was written, so an N with
			// nothing pending is still treated as handled.
			if(!change) ret = new byte[0];
			
			if(cmdStr.length() > idx){
				String addDataStr = cmdStr.substring(idx+1);
				ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
			}
			
		}
		
		return ret;
	}
	
	/**
	 * Reads the letter before A: c centres, r right-aligns, l left-aligns. Only c and r set
	 * setAlignment, since left is what the N reset restores; lA clears it. Any other letter leaves
	 * ret null, so "xAbc" falls through to the later letter checks.
	 */
	private byte[] conversionAlignmentCommand(String cmdStr, int idx, BXLPrinterProperties objSLNPrinterProperties){
		byte[] ret = null;
		
		if(idx == 1){
			boolean validCommand = false;
			if(cmdStr.charAt(idx-1) == 'c'){
				ret = BXLUtility.insertTail(ret, CommandSet.getAlignmentCommand(-2));
				setAlignment = true;
				validCommand = true;
			}else if(cmdStr.charAt(idx-1) == 'r'){
				ret = BXLUtility.insertTail(ret, CommandSet.getAlignmentCommand(-3));
				setAlignment = true;
				validCommand = true;
			}else if(cmdStr.charAt(idx-1) == 'l'){
				ret = BXLUtility.insertTail(ret, CommandSet.getAlignmentCommand(-1));
				setAlignment = false;
				validCommand = true;
			}
			
			if(validCommand && cmdStr.length() > idx){
				String addDataStr = cmdStr.substring(idx+1);
				ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
			}
		}
		
		return ret;
	}
	
	/**
	 * Dispatches on the character just before the first C; a C at position 0 leaves ret null so
	 * the segment reaches the E and R checks or plain text. Branches that take a numeric prefix
	 * parse it with Integer.parseInt and return null when it does not parse; in the h and v
	 * branches a number outside 1 to 7 logs a hint and still sends the trailing text without a
	 * scale command.
	 */
	private byte[] conversionCharacterCommand(String cmdStr, int idx, BXLPrinterProperties objSLNPrinterProperties){
		byte[] ret = null;
		
		if(idx >= 1){
			// 1C to 4C each send a three-byte command differing only in its last byte; 1C clears
			// setSize and the others set it, so only 2C to 4C are undone by a later N.
			if(idx == 1 && cmdStr.charAt(idx-1) == '1'){
				byte[] temp = new byte[3];
				temp[0] = 0x1D;
				temp[1] = 0x21;
				temp[2] = 0x00;
				ret = BXLUtility.insertTail(ret, temp);
				setSize = false;
				
				if(cmdStr.length() > idx){
					String addDataStr = cmdStr.substring(idx+1);
					ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
				}
				
			}else if(idx == 1 && cmdStr.charAt(idx-1) == '2'){
				byte[] temp = new byte[3];
				temp[0] = 0x1D;
				temp[1] = 0x21;
				temp[2] = 0x10;
				ret = BXLUtility.insertTail(ret, temp);
				setSize = true;
				
				if(cmdStr.length() > idx){
					String addDataStr = cmdStr.substring(idx+1);
					ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
				}
			}else if(idx == 1 && cmdStr.charAt(idx-1) == '3'){
				byte[] temp = new byte[3];
				temp[0] = 0x1D;
				temp[1] = 0x21;
				temp[2] = 0x01;
				ret = BXLUtility.insertTail(ret, temp);
				setSize = true;
				
				if(cmdStr.length() > idx){
					String addDataStr = cmdStr.substring(idx+1);
					ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
				}
			}else if(idx == 1 && cmdStr.charAt(idx-1) == '4'){
				byte[] temp = new byte[3];
				temp[0] = 0x1D;
				temp[1] = 0x21;
				temp[2] = 0x11;
				ret = BXLUtility.insertTail(ret, temp);
				setSize = true;
				
				if(cmdStr.length() > idx){
					String addDataStr = cmdStr.substring(idx+1);
					ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
				}
			}else if(cmdStr.charAt(idx-1) == 'r' && idx < 3){
				boolean validCommand = false;
				try{
					if(idx == 1){
						validCommand = true;
					} else if(idx == 2){
						Integer.parseInt(cmdStr.substring(0,idx-1));
						validCommand = true;
					}
					
					if(validCommand){
						if(objSLNPrinterProperties.isCapRec2Color()){
							if(objSLNPrinterProperties.getPrinterType() == 1){
								byte[] temp = new byte[3];
								temp[0] = 0x1B;
								temp[1] = 0x72;
								temp[2] = 0x01;
								ret = BXLUtility.insertTail(ret, temp);
							}
							else if(objSLNPrinterProperties.getPrinterType() == 2){
								byte[] temp = new byte[7];
								temp[0] = 0x1D;
								temp[1] = 0x28;
								temp[2] = 0x4E;
								temp[3] = 0x02;
								temp[4] = 0x00;
								temp[5] = 0x30;
								temp[6] = 0x32;
								ret = BXLUtility.insertTail(ret, temp);
							}
						}else{
							if(objSLNPrinterProperties.getPrinterType() == 1){
								byte[] temp = new byte[3];
								temp[0] = 0x1B;
								temp[1] = 0x72;
								temp[2] = 0x00;
								ret = BXLUtility.insertTail(ret, temp);
							}
							else if(objSLNPrinterProperties.getPrinterType() == 2){
								byte[] temp = new byte[7];
								temp[0] = 0x1D;
								temp[1] = 0x28;
								temp[2] = 0x4E;
								temp[3] = 0x02;
								temp[4] = 0x00;
								temp[5] = 0x30;
								temp[6] = 0x31;
								ret = BXLUtility.insertTail(ret, temp);
							}
						}
						setColor = true;
						
						if(cmdStr.length() > idx){
							String addDataStr = cmdStr.substring(idx+1);
							ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
						}
					}	
				}catch(NumberFormatException n){
				}
				
	
			}else if(cmdStr.charAt(idx-1) == 'h'){
				// Only a one-character number is accepted, so 3hC sets horizontalScale to 3 and
				// sends it with the current verticalScale, while 12hC, with C at 3, leaves ret
				// null.
				if(idx == 2){
					try{
						int scale = Integer.parseInt(cmdStr.substring(0, idx-1));
						if(scale < 1 || scale > 7 ){
							LogManager.getInstance().writeHint("ESC Seq. Character size range is 1 to 7 in #hC command.");
						}else{
							horizontalScale = scale;
							ret = BXLUtility.insertTail(ret, CommandSet.getCharacterScaleCommand(horizontalScale, verticalScale));
							setSize = true;
						}
						
						if(cmdStr.length() > idx){
							String addDataStr = cmdStr.substring(idx+1);
							ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
						}
					}catch(NumberFormatException n){
					}
				}
			}else if(cmdStr.charAt(idx-1) == 'v'){
				// rvC turns reverse printing on and !rvC turns it off; the v before C is already
				// known, so only the r and the ! need checking.
				if(idx == 2 && cmdStr.charAt(idx-2) == 'r' && cmdStr.charAt(idx-1) == 'v' || idx == 3 && cmdStr.charAt(idx-2) == 'r' && cmdStr.charAt(idx-3) == '!'){
					if(idx == 2){
						ret = BXLUtility.insertTail(ret, CommandSet.getReverseWhiteBlackCommand(1));
						if(cmdStr.length() > idx){
							String addDataStr = cmdStr.substring(idx+1);
							ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
						}
					}else{
						ret = BXLUtility.insertTail(ret, CommandSet.getReverseWhiteBlackCommand(0));
						
						if(cmdStr.length() > idx){
							String addDataStr = cmdStr.substring(idx+1);
							ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
						}
					}
				}else if(idx == 2){
						try{
							int scale = Integer.parseInt(cmdStr.substring(0, idx-1));
							if(scale < 1 || scale > 7 ){
								LogManager.getInstance().writeHint("ESC Seq. Character size range is 1 to 7 in #vC command.");
							}else{
								verticalScale = scale;
								ret = BXLUtility.insertTail(ret, CommandSet.getCharacterScaleCommand(horizontalScale, verticalScale));
								setSize = true;
							}
							
							if(cmdStr.length() > idx){
								String addDataStr = cmdStr.substring(idx+1);
								ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
							}
						}catch(NumberFormatException n){
						}
				}
				
			}else if(cmdStr.charAt(idx-1) == 'u'){
				// !uC turns underline off and uC turns it on; a numeric prefix of 1 gives
				// underline level 1 and 2 to 4 give level 2. Any other number, or a prefix that
				// does not parse, leaves ret null so the segment falls through.
				boolean validCommand = false;
				if(idx == 2 && cmdStr.charAt(0) == '!'){
					ret = BXLUtility.insertTail(ret, CommandSet.getUnderlineCommand(0));
					setUnderline = false;
					validCommand = true;
				}else if(idx == 1){
					ret = BXLUtility.insertTail(ret, CommandSet.getUnderlineCommand(1));
					setUnderline = true;
					validCommand = true;
				}else{
					try{
						int line = Integer.parseInt(cmdStr.substring(0, idx-1));
						if(line == 1){
							ret = BXLUtility.insertTail(ret, CommandSet.getUnderlineCommand(1));
							setUnderline = true;
							validCommand = true;
						}else if(line >= 2 && line < 5){
							ret = BXLUtility.insertTail(ret, CommandSet.getUnderlineCommand(2));
							setUnderline = true;
							validCommand = true;
						}
					}catch(NumberFormatException e){
					}
				}
				
				if(validCommand && cmdStr.length() > idx){
					String addDataStr = cmdStr.substring(idx+1);
					ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
				}
				
			}else if(cmdStr.charAt(idx-1) == 'b'){
				// tbC and !tbC are recognised only to log that they are unsupported; their
				// trailing text is still sent.
				if(idx == 2 && cmdStr.charAt(idx-2) == 't' || idx == 3 && cmdStr.charAt(idx-2) == 't' && cmdStr.charAt(idx-3) == '!'){
					LogManager.getInstance().writeHint("ESC Seq. [!]tbC command is not supported.");
					
					if(cmdStr.length() > idx){
						String addDataStr = cmdStr.substring(idx+1);
						ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
					}
				}else if(idx == 1 || idx == 2){
					// bC turns bold on and !bC turns it off; another single character before b, as
					// in xbC, leaves ret null.
					boolean validCommand = false;
					if(idx == 1){
						ret = BXLUtility.insertTail(ret, CommandSet.getBoldCommand(1));
						setBold = true;
						validCommand = true;
					} else if(idx == 2 && cmdStr.charAt(idx-2) == '!'){
						ret = BXLUtility.insertTail(ret, CommandSet.getBoldCommand(0));
						setBold = false;
						validCommand = true;
					}
					
					if(validCommand && cmdStr.length() > idx){
						String addDataStr = cmdStr.substring(idx+1);
						ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
					}
					
				}
			}else if(cmdStr.charAt(idx-1) == 'f'){
				
				// An f or s before C sends only the text after C, with no command and no hint.
				if(cmdStr.length() > idx){
					String addDataStr = cmdStr.substring(idx+1);
					ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
				}
				
			}else if(cmdStr.charAt(idx-1) == 's'){
					
				if(cmdStr.length() > idx){
					String addDataStr = cmdStr.substring(idx+1);
					ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
				}
				
				
			}else if(cmdStr.charAt(idx-1) == 'i'){
				
				// For i, p and any other letter the characters up to and including C are dropped
				// and only the rest is sent, so the segment is claimed here.
				ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(cmdStr.substring(idx+1)));
			}else if(cmdStr.charAt(idx-1) == 'p'){
				ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(cmdStr.substring(idx+1)));
			}else{
				ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(cmdStr.substring(idx+1)));
			}
		}

		
		return ret;
	}
	
	/**
	 * Accepts only a one-character font number before fT, as in 1fT; 0 to 2 selects that font and
	 * sets setfontType so the next N sends the printer's default font command. An out-of-range
	 * digit logs a hint but still sends the trailing text, while fT with no number or a
	 * non-numeric prefix returns null and falls through to the C check.
	 */
	private byte[] conversionFontTypeCommand(String cmdStr, int idx, BXLPrinterProperties objSLNPrinterProperties){
		byte[] ret = null;
		
			if(idx == 2 && cmdStr.charAt(idx-1) == 'f'){
				
				
				try{
			
					int fontTypeNumber = Integer.parseInt(cmdStr.substring(0, idx-1));
					if(fontTypeNumber < 0 || fontTypeNumber > 2){
						LogManager.getInstance().writeHint("ESC Seq. fontType range is 0 ~ 2 in #fT command.");
					}else{
						ret = BXLUtility.insertTail(ret, CommandSet.getFontTypeCommand(fontTypeNumber));
						
						setfontType = true;
					}	
					
					if(cmdStr.length() > idx){
						String addDataStr = cmdStr.substring(idx+1);
						ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
					}
				}catch(NumberFormatException n){
				}
				
			}
		return ret;
	}
	
	/**
	 * Handles lF (lines) and uF (map-mode units), each with an optional count, where a bare lF or
	 * uF uses a count of 0. rF only logs a hint before sending the trailing text, and any other
	 * letter before F returns null.
	 */
	private byte[] conversionFeedCommand(String cmdStr, int idx, BXLPrinterProperties objSLNPrinterProperties){
		byte[] ret = null;
		
		if(idx >= 1){
			try{
				
				// Feed amounts are computed in half-dots
				int nHalfMaxFeedDots = 3780;
				int nHalfDotsToFeed = 0;
				int feedCount = 0;
				boolean validCommand = false;
				
				if(cmdStr.charAt(idx-1) == 'r'){
					LogManager.getInstance().writeHint("ESC Seq. [#]rF command is not supported.");
				}else if(cmdStr.charAt(idx-1) == 'l'){
					if(idx == 1){
						validCommand = true;
					} else if(idx > 1){
						feedCount = Integer.parseInt(cmdStr.substring(0, idx-1));
						validCommand = true;
					}
					
					if(validCommand){
								
						// One line is recLineSpacing dots, doubled to half-dots; with a spacing of
						// 30, 3lF gives 180.
						nHalfDotsToFeed = feedCount * objSLNPrinterProperties.getRecLineSpacing() * 2;
					}
				}else if(cmdStr.charAt(idx-1) == 'u'){
					if(idx == 1){
						validCommand = true;
					} else if(idx > 1){
						feedCount = Integer.parseInt(cmdStr.substring(0, idx-1));
						validCommand = true;
					}
					
					if(validCommand){
						// Converted with the printer's current map mode; how units become dots is
						// decided inside CommandSet.
						nHalfDotsToFeed = CommandSet.Mapmode2Dots(objSLNPrinterProperties.getMapMode(), feedCount);
								
					}
				}else{
					return ret;
				}
				
				if(validCommand){
					// Clamps so one feed never asks for more than the maximum number of half-dots.
					if(nHalfDotsToFeed > nHalfMaxFeedDots){
						nHalfDotsToFeed = nHalfMaxFeedDots;
					}

					// Splits the amount into whole lines and a leftover; getRecLineSpacing() must
					// be non-zero for these divisions.
					int nLineFeeds = nHalfDotsToFeed / (objSLNPrinterProperties.getRecLineSpacing() * 2);
					int nHalfDotFeed = nHalfDotsToFeed % (objSLNPrinterProperties.getRecLineSpacing() * 2);
					
					
					// With spacing 30, or 60 half-dots a line: 180 leaves no remainder and sends 3
					// line feeds; 250 leaves 10 but fits in one byte, so a single dot feed of 250
					// is sent; 400 sends 6 line feeds then a dot feed of 40.
					if(nHalfDotFeed == 0){
						ret = BXLUtility.insertTail(ret, CommandSet.getLineFeedCommand(nLineFeeds));
					} else if(nHalfDotsToFeed <= 0xFF){
						ret = BXLUtility.insertTail(ret, CommandSet.getDotFeedCommand(nHalfDotsToFeed));
					} else{
						ret = BXLUtility.insertTail(ret, CommandSet.getLineFeedCommand(nLineFeeds));
						ret = BXLUtility.insertTail(ret, CommandSet.getDotFeedCommand(nHalfDotFeed));	
					}
					
				
				}
				
				if(cmdStr.length() > idx){
					String addDataStr = cmdStr.substring(idx+1);
					ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
				}
			}catch(NumberFormatException n){
			}
		}
		return ret;
	}
	
	/**
	 * The one or two characters before B must form a bitmap number from 1 to 20, which maps to a
	 * zero-based stored slot, so 3B sends slot 2 and sets imageData. An out-of-range number logs a
	 * hint and sends only the trailing text; a prefix that is not a number, as with the B in
	 * "bCBig", returns null so other letters are tried.
	 */
	private byte[] conversionBitmapCommand(String cmdStr, int idx, BXLPrinterProperties objSLNPrinterProperties){
		byte[] ret = null;
		int bitmapNumber = 0;
		
		try{ 
			bitmapNumber = Integer.parseInt(cmdStr.substring(0, idx));
			
			if(bitmapNumber > 20 || bitmapNumber < 1){
				LogManager.getInstance().writeHint("ESC Seq. Bitmap number range is 1~20 in #B command.");
			}else{
				ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getSetBitmapObject(bitmapNumber - 1));
				imageData = true;
			}
			
			if(cmdStr.length() > idx){
				String addDataStr = cmdStr.substring(idx+1);
				ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
			}
		}catch(NumberFormatException n){
		}
	
		return ret;
	}
	
	/**
	 * Called only with L at position 1, so the single letter before it is checked, and sL, tL and
	 * bL log that they are unsupported. Whatever the letter, the text after L is sent and the
	 * prefix is dropped.
	 */
	private byte[] conversionLogoCommand(String cmdStr, int idx, BXLPrinterProperties objSLNPrinterProperties){
		byte[] ret = null;
		
		if(cmdStr.charAt(idx-1) == 's'){
				LogManager.getInstance().writeHint("ESC Seq. sL command is not supported.");
		}else if(cmdStr.charAt(idx-1) == 't'){
			LogManager.getInstance().writeHint("ESC Seq. tL command is not supported.");
		}else if(cmdStr.charAt(idx-1) == 'b'){
			LogManager.getInstance().writeHint("ESC Seq. bL command is not supported.");
		}
		
		if(cmdStr.length() > idx){
			String addDataStr = cmdStr.substring(idx+1);
			ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
		}
		
		return ret;
	}
	
	/**
	 * A P at position 0 cuts at 100 percent. Otherwise the letter before P decides: sP only logs a
	 * hint; fP, with an optional percentage, first sends getRecLinesToPaperCut() getESCLFCommand
	 * blocks and then the cut; a plain number such as 50P cuts at that percentage. A number
	 * outside 0 to 100 logs a hint and skips the cut but still sends the trailing text, and a
	 * prefix that does not parse returns null so later letters are tried.
	 */
	private byte[] conversionCutPaperCommand(String cmdStr, int idx, BXLPrinterProperties objSLNPrinterProperties){
		byte[] ret = null;
		
		if(idx == 0){
			ret = CommandSet.getCutPaperCommand(100);
			includeCutting = true;
			
			if(cmdStr.length() > idx){
				String addDataStr = cmdStr.substring(idx+1);
				ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
			}
		}

		if(idx > 0){
			try{
				int percentage = 100;
				
				if(cmdStr.charAt(idx-1) == 's'){
					LogManager.getInstance().writeHint("ESC Seq. [#]sP command is not supported.");
				}else if(cmdStr.charAt(idx-1) == 'f'){
					boolean validCommand = false;
					if(idx == 1){
						validCommand = true;
					} else if(idx > 1){
						percentage = Integer.parseInt(cmdStr.substring(0, idx-1));
						if(percentage > 100 || percentage < 0){
							LogManager.getInstance().writeHint("ESC Seq. Number range is 0~100 in [#]fP command.");
						}else{
							validCommand = true;
						}
					}
					
					if(validCommand){
						for(int i=0; i<objSLNPrinterProperties.getRecLinesToPaperCut(); i++)
							ret = BXLUtility.insertTail(ret, CommandSet.getESCLFCommand()); 
							
						ret = BXLUtility.insertTail(ret, CommandSet.getCutPaperCommand(percentage));
						includeCutting = true;
					}
				}else if(cmdStr.charAt(idx) == 'P'){
					if(idx > 0){
						percentage = Integer.parseInt(cmdStr.substring(0, idx));
					}
					
					if(percentage > 100 || percentage < 0){
						LogManager.getInstance().writeHint("ESC Seq. Number range is 0~100 in [#]P command.\nCurrent Number is "+percentage);
					}else{
						ret = CommandSet.getCutPaperCommand(percentage);
						includeCutting = true;
					}
				}
				
				if(cmdStr.length() > idx){
					String addDataStr = cmdStr.substring(idx+1);
					ret = BXLUtility.insertTail(ret, objSLNPrinterProperties.getMapCodepageByte(addDataStr));
				}
			}catch(NumberFormatException n){
			}
		}
		return ret;
	}
	
	/**
	 * True once any segment produced a cut; execute does not reset it.
	 */
	public boolean isIncludeCutting() {
		return includeCutting;
	}

	/**
	 * True once any segment placed a stored bitmap; execute does not reset it.
	 */
	public boolean isImageData() {
		return imageData;
	}
}
