/*
 * Fills itself at construction with each line of a filter file as a string entry; being a Vector,
 * it offers the usual list operations afterwards.
 */
package lanbenor.net;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class NetworkFilter extends Vector implements List 
{
	/**
	 * Resolved against the working directory; a missing or unreadable file leaves the list empty
	 * or partly filled, with only a printed message.
	 */
	private String filterFilePath="configuration/filter.data";

	public NetworkFilter()
	{
		FileReader fileReader;
		BufferedReader fileBuffer;	

		try { 
			fileReader = new FileReader( filterFilePath );
			fileBuffer = new BufferedReader( fileReader ); 
			
			while ( fileBuffer.ready() ) 
			{   
				String ip = fileBuffer.readLine(); 
				
				this.add(ip);
			}   

			fileBuffer.close();
			fileReader.close(); 
		} 
		catch ( FileNotFoundException fe ) { System.out.println("configuration/filter.data not found");}
		catch ( IOException ex ) { System.out.println("Error at reading configuration/filter.data file"); }

		
	}
}
