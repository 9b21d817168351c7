package com.selnolia.tools.config;

/**
 * A named item; lists search, sort and print elements by this name.
 */
public class vObject 
{
	private String	name = null;

	// Construction/Destruction
	public vObject() {
	}

	public vObject(String name) {
		
		this.name = name;
	}

	/* if something has to be done to destruct the object */
	public void finalize() {
	}

	public String Name() { return name; }
	public void	  SetName(String name) { this.name = name; }


}
