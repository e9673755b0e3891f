/*
 * Builds page-mode printer byte sequences from the values held in a shared BXLPrinterProperties,
 * reading them each time a command is requested. Two-byte numbers go low byte first, as value %
 * 256 then value / 256.
 */
package com.bixolon.printer;

class BXLPOSCommand
{
	private BXLPrinterProperties properties;

	public BXLPOSCommand(BXLPrinterProperties properties)
	{
		this.properties = properties;
	}

	protected byte[] getPagemodeHorizontalPositionCommand()
	{
		int horizontalPosition = properties.getPageModeHorizontalPosition();

		// Example: position 300 gives 300 % 256 = 44 and 300 / 256 = 1, so the bytes are 1B 24 2C
		// 01.
		return new byte[]	{ (byte)0x1B, (byte)0x24, (byte) (horizontalPosition % 256), (byte) (horizontalPosition / 256) };
	}

	protected byte[] getPageModePrintAreaCommand()
	{
		// Only the third and fourth comma-separated fields of the area are used; the origin comes
		// from the position properties.
		String[] area 			= properties.getPageModePrintArea().split(",");
		int horizontalPosition 	= properties.getPageModeHorizontalPosition();
		int verticalPosition 	= properties.getPageModeVerticalPosition();

		return new byte[]{
				(byte)0x1B, (byte)0x57,
				(byte) (horizontalPosition % 256), (byte) (horizontalPosition / 256),
				(byte) (verticalPosition % 256), (byte) (verticalPosition / 256),
				(byte) (Integer.parseInt(area[2]) % 256), (byte) (Integer.parseInt(area[2]) / 256),
				(byte) (Integer.parseInt(area[3]) % 256), (byte) (Integer.parseInt(area[3]) / 256)};
	}

	protected byte[] getPageModePrintDirectionCommand()
	{
		int pageModePrintDirection = properties.getPageModePrintDirection();

		// The stored direction is reduced by one, so 1 is sent as 0.
		return new byte[] { (byte)0x1B, (byte)0x54, (byte) (pageModePrintDirection - 1)}; 
	}

	protected byte[] getPageModeVerticalPositionCommand()
	{
		int pageModeVerticalPosition = properties.getPageModeVerticalPosition();

		return new byte[]{ (byte)0x1D, (byte)0x24, (byte) (pageModeVerticalPosition % 256), (byte) (pageModeVerticalPosition / 256) };
	}
}
