/*
 * Reads a text file into a vList with one vObject per line, replaces %name% tokens with values
 * from a vAssociationSet, and can write the lines back. The file path needs the String
 * constructor, then replaceStrings, then updateFile; ProcessString works on one string and never
 * touches the list. Both entry points set the shared props field before processLine reads it.
 */
package com.selnolia.tools.config;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StringReplacer
{
	/** this class' Logger instance */
	private static final Logger log = LogManager.getLogger(StringReplacer.class);

	/**
	 * Holds the lines in file order; the no-argument constructor leaves it null.
	 */
	private vList		fileContents = null;
	private vAssociationSet		props = null;

    public StringReplacer(String fileName) 
	{
		fileContents = new vList();
		
		loadFile(fileName);
	}
	
	public StringReplacer()
	{}

	public void replaceStrings(vAssociationSet p)
	{
		// set the class properties
		props = p;

		// process the file
		processFile();
	}

	public String ProcessString(vAssociationSet p, String l)
	{
		String str = null;
		// set the class properties
		props = p;

		// process the line
		str = processLine(l);

		// return the output string
		return str;
	}

	public void updateFile(String fileName) {
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			PrintStream ps = new PrintStream(fos);
			

			// Each element's name is one line of text, written back in list order.
			for (int i = 0; i < fileContents.count(); i++) {
				vObject obj = fileContents.find(i);
				String line = obj.Name();
				ps.println(line);
			}
			
			ps.close();
			fos.close();
	    } catch (IOException ioe) {
			if(log.isDebugEnabled()) { log.debug(ioe,ioe); }
        }
	}

	private void readInput(InputStream is)
	{
		try
		{
			boolean done = false;
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader isrb = new BufferedReader(isr);

			while (!done)
			{
				String input;
				if ((input = isrb.readLine()) != null) 
				{
					vObject obj = new vObject(input);
					// On the new empty list the first insertAfter puts the line at slot 0 and each
					// later one after the cursor it just set, so lines are appended in read order.
					fileContents.insertAfter(obj);
				} else 
					done = true;
				
			}
		} catch (IOException ie) {
			if(log.isDebugEnabled()) { log.debug(ie,ie); }
		}
		
	}

    private void loadFile(String fileName) 
	{
		try
		{
			FileInputStream file 
				= new FileInputStream(fileName);
			
			readInput(file);
			file.close();
		} catch (java.io.FileNotFoundException fnfe) {
			// A missing or unreadable file only prints a message and leaves fileContents empty.
			System.out.println("File: '" + fileName + "' could not be found." );
		} catch (Exception e) {
			System.out.println("File: '" + fileName + "' could not be found." );
		} 
    }

	private String processLine(String line) {

		// loop flag
		boolean found = false;

		// The end flag 
		// set to false to start the do loop so we only go out when
		// we don't find a string and make a replacement
		do {

			// end loop
			found = false;

			// The !found test ends a pass at the first replacement, so scanning restarts from
			// property 0 on the rewritten line: with A=x, "%A%-%A%" becomes "x-%A%", then "x-x",
			// and a pass with no match ends the loop.
			for (int i=0; i < props.getPropertyCount() && !found ; i++)
			{
				try {
					int index;
					String	searchString 
						= new String("%" + props.getPropertyName(i) + "%"); 
					
					String value = props.getStringProperty(i);
					
					if ((index = line.indexOf(searchString)) >= 0)
					{
						String	first = line.substring(0,index);
						String	last = line.substring(index + searchString.length());
						line = first + value + last;
						
						found = true;
					} 
				} catch (vException ve) {
					// A property whose lookup throws vException is skipped for this pass.
					if(log.isDebugEnabled()) { log.debug(ve,ve); }
				}
			}
		} while (found);

		return line;

	}

	private void processFile() {
		
		for (int i = 0; i < fileContents.count(); i++){

			vObject obj = fileContents.find(i);

			String line = obj.Name();

			String newVal = processLine(line);

			// Stores the result in the same element, so updateFile writes the replaced text.
			obj.SetName(newVal);
		}

	}
}
