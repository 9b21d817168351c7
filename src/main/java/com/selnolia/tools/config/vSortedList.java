package com.selnolia.tools.config;

public class vSortedList extends vList {

	/**
	 * Always true here, so equal names are kept and the -1 result is never returned. Being
	 * static it is set before a constructor copies a list in.
	 */
	private static final boolean allowDuplicates = true;

	// Constructors
	public	vSortedList() {
	}

	public vSortedList(String name) {
		super(name);
	}  

	public vSortedList (int initSize) {
		super(initSize);
	}

	public vSortedList (int initSize, String name) {
		super(initSize, name);
	}  

	public vSortedList (vList list) {
		super(list);
	}
	
	public vSortedList (vList list, String name) {
		super(list, name);
	}

	// Methods to override for comparisons...

	public int compare(String name, vObject right) {
		return(name.compareTo(right.Name()));
	}

	public int compare(vObject left, vObject right) {
		return(left.Name().compareTo(right.Name()));
	}

	// Store the input object according to the defined sort order
	public int insert(vObject  s) {
		int start=0, end=count()-1, mid, temp;
		int retval, c;
		vObject anObj, tmpObj;
		
		if(count() == 0) {
			retval = super.insertAfter(s);
		} else {
			while(true) {
				temp = end-start;
				mid = start + (temp/2);
				anObj = find(mid);
				// Compares against the probe's name; the probe also becomes the cursor, which
				// super.insert and super.insertAfter use as the position.
				c = compare(s, anObj);
				if(start >= end) {
					if(c < 0) retval = super.insert(s);
					else if (c > 0 || allowDuplicates == true)
						retval = super.insertAfter(s);
					else retval = -1;
					break; 
				}
				if(c < 0) end = mid-1; 
				else if (c == 0) { // If we found one of the same name, take care of it
					if (allowDuplicates == true) {
						tmpObj = null;
						// next moves the cursor past the run of equal names so the new element
						// lands after every equal one, keeping insertion order among duplicates.
						while((tmpObj = next()) != null) {
							if (compare(s, tmpObj) != 0) {
								retval = super.insert(s);
								return retval;
							}
						}
						retval = super.insertAfter(s);
					} else retval = -1;
					break;
				}
				else start = mid+1; 
			}
		}
		
		return retval;

	}

	/**
	 * Both positional inserts are redirected so callers cannot break the sort order.
	 */
	public int insertAfter(vObject elem) {
		return insert(elem);
	}
	public int insert(vObject elem, int index) {
		return insert(elem);
	}

	public vObject find(String name) {
		int start=0, end=count()-1, mid, temp, spot;
		int c;
		vObject anObj;
		vObject result = null, firstObj, prevObj;
		if (count() ==0) return null;

		while(result == null) {

			temp = end - start;

			mid = start + (temp/2);

			anObj = find(mid);

			c = compare(name, anObj);

			// Once the range has shrunk to one slot with no match, the name is absent.
			if (start >= end && c != 0) //This is to get the last item
				break; 

			if (c < 0)
				end = mid-1; 
			else if (c != 0)
				start = mid+1; 
			else { // We found one. Is it the first?  Back up to find out...
				spot = mid;
				firstObj = anObj;
				// Walks back to the first of several equal names so callers always get the
				// earliest one.
				while(spot > 0 && (prevObj = find(spot-1)) != null)
					if (compare(name, prevObj) == 0) {
						firstObj = prevObj;
						spot--;
					} else break;
				// make the first match the current element again
				find(spot);
				result = firstObj;
				break;
			}

		}	
   
		return result;
	}
}
