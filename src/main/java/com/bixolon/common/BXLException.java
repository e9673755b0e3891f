/*
 * Checked exception that carries an integer error code alongside the usual message and cause, so
 * callers can branch on the code.
 */
package com.bixolon.common;

public class BXLException extends Exception {
	private static final long serialVersionUID = 6821572816087789793L;
	private int errorCode;

	public BXLException(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public BXLException(int errorCode, String description)
	{
		super(description);

		this.errorCode = errorCode;
	}

	public BXLException(String description)
	{
		super(description);
	}

	public BXLException(Exception origException)
	{
		super(origException);
	}

	public BXLException(String description, Exception origException)
	{
		super(description, origException);
	}

	/**
	 * Returns 0 when built through a constructor that takes no code.
	 */
	public int getErrorCode()
	{
		return errorCode;
	}
}
