/*
 * Parses WSDL text with the javax.wsdl reader and compares or summarises the parsed Definitions.
 * compare checks QNames, then walks the port types through foundInto and compareOperations down to
 * the two equals overloads, which match operations by name and by input and output messages part
 * by part. getResume parses the text itself and flattens the service name, operation names and
 * part type names into strings. All methods are static and share no state.
 */
package lanbenor.discovery.tool;

import java.io.CharArrayReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.PortType;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.xml.sax.InputSource;

public class WSDLTools{

	/**
	 * Parses the text in memory with verbose output off and imported documents not fetched, and
	 * passes a null base URI, so relative references have nothing to resolve against. Any failure,
	 * including null text, prints a message and yields null, so callers must check for null.
	 */
	public static Definition readWSDL(String WSDL)
	{
		Definition def=null;
                try
                {
                        WSDLFactory factory = WSDLFactory.newInstance();
                        WSDLReader reader = factory.newWSDLReader();
                        reader.setFeature("javax.wsdl.verbose", false);
                        reader.setFeature("javax.wsdl.importDocuments", false);
                        CharArrayReader wsdlArray = new CharArrayReader(WSDL.toCharArray());
                        InputSource wsdlSource = new InputSource(wsdlArray);
                        def = reader.readWSDL(null,wsdlSource);
                }catch(Exception ex){System.out.println("Error at readWSDL");}

		return def;
	}

	/**
	 * Equal when both messages have the same number of parts and the parts match by type name and
	 * element name, either of which may be absent, pairwise in each map's iteration order. Part
	 * names are not compared, and two messages with no parts are equal.
	 */
	public static boolean equals(Message message1,Message message2)
	{
		Map parts1 = message1.getParts();
		Map parts2 = message2.getParts();
		Collection partsCollection1 = parts1.values();
		Collection partsCollection2 = parts2.values();
		Iterator partsIterator1 = partsCollection1.iterator();
		Iterator partsIterator2 = partsCollection2.iterator();

		while(partsIterator1.hasNext())
		{
			if(!partsIterator2.hasNext())
				return false;
			Part part1 = (Part)partsIterator1.next();
			Part part2 = (Part)partsIterator2.next();
			if(!Objects.equals(part1.getTypeName(),part2.getTypeName()) || !Objects.equals(part1.getElementName(),part2.getElementName()))
				return false;
		}
		if(partsIterator2.hasNext())
			return false;

		return true;
	}

	/**
	 * Operations match when their names are equal and their inputs and outputs are each either
	 * both absent or both present with messages equal under equals(Message).
	 */
	public static boolean equals(Operation operation1,Operation operation2)
	{
		if(!operation1.getName().equals(operation2.getName()))
			return false;
		Input input1 = operation1.getInput();
		Input input2 = operation2.getInput();
		if(input1!=null )
		{
			if(input2==null)
				return false;
			Message messageInput1 = input1.getMessage();
			Message messageInput2 = input2.getMessage();
			if(!equals(messageInput1,messageInput2))
				return false;
		}
		else
		{
			if(input2!=null)
				return false;
		}
		Output output1 = operation1.getOutput();
		Output output2 = operation2.getOutput();
		if(output1!=null)
		{
			if(output2==null)
				return false;
			Message messageOutput1 = output1.getMessage();
			Message messageoutput2 = output2.getMessage();
			if(!equals(messageOutput1,messageoutput2))
				return false;
		}
		else
		{
			if(output2!=null)
				return false;
		}
		return true;
	}

	/**
	 * A linear search that stops at the first operation in the list equal to the given one; an
	 * empty list gives false.
	 */
	public static boolean foundInto(Operation operation,List operations)
	{
		Operation operation2=null;
		Iterator operationsIterator = operations.iterator();
		while(operationsIterator.hasNext())
		{
			operation2=(Operation)operationsIterator.next();
			if(equals(operation,operation2))
				return true;
		}
		return false;
	}

	/**
	 * True when every operation of the first list has an equal one in the second. The test runs
	 * one way: extra operations in operations2 are ignored, several operations may match the same
	 * one, and an empty operations1 gives true.
	 */
	public static boolean compareOperations(List operations1,List operations2)
	{
		Operation operation=null;
		Iterator operationsIterator = operations1.iterator();
		while(operationsIterator.hasNext())
		{
			operation=(Operation)operationsIterator.next();
			if(!foundInto(operation,operations2))
				return false;
		}
		return true;
	}

	/**
	 * True when some port type in the collection contains all of portType's operations; port type
	 * names are not compared. A port type with no operations matches any non-empty collection, and
	 * an empty collection gives false.
	 */
	public static boolean foundInto(PortType portType,Collection portTypesCollection)
	{
		PortType portType2=null;
		Iterator portTypesIterator =portTypesCollection.iterator();;
		while( portTypesIterator.hasNext())
		{
			portType2 = (PortType)portTypesIterator.next();
			List operations = portType.getOperations();
			List operations2 = portType2.getOperations();
			if(compareOperations(operations,operations2))
				return true;
		}
	
		return false;
	}
	
	/**
	 * Definitions match when their QNames are equal, two nulls counting as equal, and each port
	 * type of definition1 is covered by some port type of definition2. The test is one-sided, so
	 * compare(a, b) can be true while compare(b, a) is false when b has extra port types or
	 * operations.
	 */
	public static boolean compare(Definition definition1,Definition definition2)
	{
		if(!Objects.equals(definition1.getQName(),definition2.getQName()))
			return false;
		Map portTypes1=definition1.getPortTypes();
		Map portTypes2=definition2.getPortTypes();
		Collection portTypesCollection1 = portTypes1.values();
		Collection portTypesCollection2 = portTypes2.values();
		PortType portType1=null;
		Iterator portTypesIterator1 = portTypesCollection1.iterator();;
		while(portTypesIterator1.hasNext())
		{
			portType1 = (PortType)portTypesIterator1.next();
			 if(!foundInto(portType1,portTypesCollection2))
				 return false;
		}
		
		return true;
	}

	/**
	* 	Return a Definition resume. A definition resume have the service name and the actions (operations and types)
	*
	*	@param  WSDL the Definition wsdl document
	*
	*	@return String[] the resume
	*/
	public static String[] getResume(String WSDL)
	{
		Vector resumes=new Vector();
		Definition def=null;

		def = readWSDL(WSDL);
		
		// readWSDL returns null when parsing fails; such a text has an empty resume.
		if(def==null)
			return new String[0];
		// The QName's text, such as {urn:x}Calc for namespace urn:x and local name Calc, prefixes
		// every later entry.
		String serviceName=def.getQName().toString();
		
		resumes.add(serviceName);
			
			Map portTypes = def.getPortTypes();
			Collection portTypesCollection = portTypes.values();
			Iterator portTypesIterator = portTypesCollection.iterator();
			while( portTypesIterator.hasNext())
			{
				PortType portType = (PortType)portTypesIterator.next();

				List operations = portType.getOperations();
				Iterator operationsIterator = operations.iterator();
				while(operationsIterator.hasNext())
				{
					Operation operation = (Operation)operationsIterator.next();
					String operationName = operation.getName();
					
					// Each operation adds two entries, this name-only one and the typed one below;
					// an operation whose messages have no parts gets two identical entries.
					resumes.add(serviceName+operationName);

					// Becomes in followed by each input part's type name, then out followed by
					// each output part's type name; a section is left out when its message has no
					// parts, e.g. {urn:x}Calcaddin{urn:t}intout{urn:t}int.
					String typesList="";
					Input input = operation.getInput();
					Output output = operation.getOutput();
					if(input !=null)
					{
				 		Message messageInput = input.getMessage();
				 		Map parts = messageInput.getParts();
						Collection partsCollection = parts.values();
						Iterator partsIterator = partsCollection.iterator();
						if(partsIterator.hasNext())
							typesList="in";
						while(partsIterator.hasNext())
						{
							Part part = (Part)partsIterator.next();
							// A part with no type name appends the text null, as Java string
							// concatenation does.
							typesList+=part.getTypeName();
						}
					}
					if(output !=null)
					{
						Message messageOutput= output.getMessage();
						Map parts2 = messageOutput.getParts();
						Collection partsCollection2 = parts2.values();
						Iterator partsIterator2 = partsCollection2.iterator();
						if(partsIterator2.hasNext())
							typesList+="out";
						while(partsIterator2.hasNext())
						{
							Part part2 = (Part)partsIterator2.next();
							typesList+=part2.getTypeName();
						}
					}
					
					resumes.add(serviceName+operationName+typesList);
				}
			}

		// Copies the Vector in insertion order: the service name first, then for each operation
		// its name entry followed by its typed entry.
		String[] forReturn = new String[resumes.size()];
		for(int i=0;i<forReturn.length;i++)
			forReturn[i]=(String)resumes.elementAt(i);
		
		return forReturn;
	}

}
