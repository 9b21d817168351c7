package com.selnolia.tools.config;

/**
 * Raised when a value or property cannot be had, e.g. an index past the end of a set or a
 * malformed tag.
 */
public class vException extends Exception
{
	/**
	 * It carries no message or cause, so the place it is thrown from is the only detail.
	 */
	public vException() {
	}
}
