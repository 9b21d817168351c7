/*
 * A growable list of vObject elements backed by a Vector, with one cursor (currentSlot) shared by
 * navigation, lookup and editing. find, get and next, prev, first and last move the cursor, and
 * insert, insertAfter and remove act at or next to it, so the order of calls decides where
 * elements land. The insert, remove and clear methods here return 0.
 */
package com.selnolia.tools.config;

import java.util.Vector;

public class vList extends vObject implements vContain 
{
	public Vector data;

	private final int hunkSize = 256;
	private		int currentSlot = 0;

	//***************
	//Constructors
	//***************
	public vList(){
		data = new Vector(hunkSize, hunkSize);
	}

	public vList(String name){
		super(name);
		data = new Vector(hunkSize, hunkSize);
	}

	public vList (int initSize) {
		// Capacity is rounded up to a multiple of hunkSize: 300 gives (300+255)/256 = 2 hunks, so
		// 512 slots; 0 gives 0.
		data = new Vector(((initSize+hunkSize-1)/hunkSize)*hunkSize, hunkSize);
	}

	public vList (int initSize, String name) {
		super(name);
		data = new Vector(((initSize+hunkSize-1)/hunkSize)*hunkSize, hunkSize);
	}  

	public vList (vList list) {
		int initSize = list.count();
		int i;
		data = new Vector(((initSize+hunkSize-1)/hunkSize)*hunkSize, hunkSize);
		
		for (i=0; i < list.count(); i++) {
			// list.get moves the source list's cursor, and this.insertAfter dispatches to any
			// override, so vSortedList places copied elements in sorted order.
			this.insertAfter(list.get(i));
		}
	}

	public vList (vList list, String name) {
		super(name);
		int initSize = list.count();
		int i;
		data = new Vector(((initSize+hunkSize-1)/hunkSize)*hunkSize, hunkSize);
		for (i=0; i < list.count(); i++) {
			this.insertAfter(list.get(i));
		}
	}

	//**********************
	//Misc
	//**********************
	public void finalize() {
	}
	
	public vObject next() {
		// At the last element the cursor stays put and null is returned.
		if (currentSlot + 1 < count()) {
			currentSlot++;
			return current();
		}
			
		return null;
	}
	
	public vObject prev() {

		if (currentSlot > 0 && count() > 0) {	
			currentSlot--;
			return current();
		}

		return null;

	}
	
	public vObject first() {

		currentSlot=0;

		if (count() > 0)
			return current();
		
		return null;

	}
	
	public vObject last() {

		if (count() > 0) {
			currentSlot = data.size()-1;
			return (current());
		}
		
		return null;

	}
	
	public vObject current() {
		if (currentSlot < count())
			return (vObject)data.elementAt(currentSlot);
		else
			return null;
	}
	
	//***************
	//Properties
	//***************
	public int count() {
		return data.size();
	}

	public int clear() {
		data.removeAllElements();
		currentSlot = 0;
		return 0;
	}

	//***************
	//Methods
	//***************
	public vObject find(int index) {
		// Only the upper bound is checked; a hit also moves the cursor to index.
		if(index < count()) {
			currentSlot = index;
			return (current());
		} else
			return null;
	}

	public vObject get(int index) {
		return (find(index));
	}

	public vObject find(String name) {
		int i;
		vObject obj;

		for( i=0; i < count(); i++) {
			obj = (vObject)data.elementAt(i);
			if (name.equals(obj.Name())) {
				currentSlot = i;
				return current();
			}
		}
		return null;
	}

	public vObject find(vObject elem) {
		int i;
		
		if ((i = data.indexOf(elem)) >= 0) {
			currentSlot = i;
			return (current());
		} else
			return null;
    }

	public int findIndex (vObject elem) {
		// Unlike find, this leaves the cursor unchanged and returns -1 when absent.
		return data.indexOf(elem);
	}

	//Inserts elem at the current position, 
	//which elem then occupies
	public int insert(vObject elem) {
		data.insertElementAt(elem, currentSlot);
		return 0;
	}

	//Inserts elem at index pos (at most the end) and
	//Set elem to the new current position
	public int insert(vObject elem, int index) {
		if (index > count())
			index = count();

		data.insertElementAt(elem, index);
		currentSlot = index;
		return 0;
	}

	//Inserts after current postion and 
	//Place elem at the new current position.
	public int insertAfter(vObject elem) {
		// On an empty list the cursor stays at 0, so the first element lands at slot 0; afterwards
		// the cursor follows each new element.
		if (currentSlot < count())
			currentSlot++;
		data.insertElementAt(elem, currentSlot);
		return 0;
	}

	public int remove() {
		data.removeElementAt(currentSlot);
		// Keeps the cursor on a valid element: removing the last of three at slot 2 leaves count
		// 2, so the cursor steps back to 1.
		if (currentSlot == count() && count() > 0)
			currentSlot--;
		return 0;
	}

	public int remove(int index) {
		// An index or element that is not found is ignored, and 0 is returned either way.
		if (find(index) != null)
			remove();

		return 0;
	}

	public int remove(vObject elem) {
		if (find(elem) != null)
			remove();

		return 0;
	}

	//***************
	//Boundary
	//***************
	public boolean atHead()	{
		if (currentSlot == 0)
			return true;
		else 
			return false;
	}

	public boolean atTail()	{
		// On an empty list this is false, since 0+1 is never 0.
		if (currentSlot+1 == count())
			return true;
		else
			return false;
	}

}
