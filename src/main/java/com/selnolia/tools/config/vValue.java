package com.selnolia.tools.config;

/**
 * A named string value; a null value stands for a name that has no value.
 */
public class vValue extends vObject
{
	private String	value = null;

	public vValue(String name, String value) {
		super(name);
		this.value = value;
	}

	/**
	 * This returns null for a name without a value and never actually throws.
	 */
	public String getString() throws vException { return value; }
	public void	  set(String value) { this.value = value; }
}
