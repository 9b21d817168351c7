package com.selnolia.tools.config;

/**
 * A set of named vValue properties, kept sorted by name; fill it with insert(new vValue(name, value)).
 */
public class vAssociationSet extends vSortedList
{
	public int getPropertyCount() {
		return count();
	}

	public String getPropertyName(int index) throws vException {
		return getProperty(index).Name();
	}

	public String getStringProperty(int index) throws vException {
		return getProperty(index).getString();
	}

	/**
	 * An index outside 0..count()-1 raises vException before get is reached.
	 */
	private vValue getProperty(int index) throws vException {
		if (index < 0 || index >= count())
			throw new vException();
		return (vValue)get(index);
	}
}
