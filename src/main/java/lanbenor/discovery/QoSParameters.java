/*
 * Stores a service TTL and up to ten named QoS parameters in parallel arrays indexed by slot. Each
 * parameter has a type (0 for integer, 1 for string), an int value, a string value and its own
 * TTL. The string constructor parses markup in the form getXMLDocument() writes, and the copy
 * constructor duplicates the arrays. Lookups scan names in slot order and return the first match.
 * updateTTL() ages parameters and clears expired values, and greaterThan() checks whether this
 * object meets every requirement in another one.
 */
package lanbenor.discovery;

import java.util.Vector;

public class QoSParameters
{
	/**
	 * -1 means no service TTL was given. In that case greaterThan accepts any requested service
	 * TTL.
	 */
	long serviceTTL = -1;
	int Energy;
	long eTTL;
	int TotalMemory;
	long tTTL;
	int FreeMemory;
	long fTTL;
	int CPUCapacity;
	long cTTL;
	int CacheSize;
	long csTTL;
	int connectivity;
	long coTTL;
	int Bandwith;
	long bTTL;
	/**
	 * Parameter names by slot. A null or empty name marks an unused slot, and the other four
	 * arrays share the same index.
	 */
	String[] othersParameters = new String[10];
	int[] parametersTypes = new int[10];
	int[] parametersValues = new int[10];
	String[] parametersValuesStr = new String[10];
	long[] parametersTTL = new long[10];
	/**
	 * Next free slot. addQoSParameter writes there and advances it, so at most ten parameters fit
	 * in total.
	 */
	int position = 0;
	
	
	public QoSParameters()
	{
		
	
	}
	
	
	public QoSParameters(String QoS)
	{
		
		// Parsing only happens when both ttl tags are present. Otherwise the object stays empty
		// with serviceTTL -1, and any QoS block is ignored too.
		if (!QoS.equals("")&&(QoS.indexOf("<ttl>")!=-1)&&(QoS.indexOf("</ttl>")!=-1))
		{
			// Takes the text between the tags, e.g. "<ttl>300</ttl>" yields "300". A non-numeric
			// value leaves serviceTTL at -1.
			String ttlStr = QoS.substring(QoS.indexOf("<ttl>")+5,QoS.indexOf("</ttl>"));
			
			try
			{
				Integer tmp = new Integer(ttlStr);
				serviceTTL = tmp.intValue();
			}
			catch (NumberFormatException ex)
			{
				System.out.println("TTL malformed number");
			}
			
			if ((QoS.indexOf("<QoS>")!=-1)&&(QoS.indexOf("</QoS>")!=-1))
			{
				String QoSAttributes = QoS.substring(QoS.indexOf("<QoS>")+5,QoS.indexOf("</QoS>"));
				
				int index = 0;
				int indexStartAttribute = QoSAttributes.indexOf("<", index);
				int indexEndAttribute = QoSAttributes.indexOf("/>", index);
				// Caps the loop at ten attributes to match the array size. Malformed attributes
				// are counted too, so they use up the cap without filling a slot.
				int cptQoSParam = 0;
				
				// for each line of the QoS Parameters defined
	    		while ((cptQoSParam<10)&&(indexStartAttribute != -1)&&(indexEndAttribute != -1))
	    		{
	   				String QoSAttribute = QoSAttributes.substring(indexStartAttribute,indexEndAttribute);
			    	
			    	int indexOfName = QoSAttribute.indexOf("name");
			    	int indexOfType = QoSAttribute.indexOf("type");
			    	int indexOfTTL = QoSAttribute.indexOf("ttl");
			    	int indexOfValue = QoSAttribute.indexOf("value");
			    	
			    	// Each field is the text after the '=' following its keyword, up to one
			    	// character before the next keyword, so the keywords must appear in the order
			    	// name, type, ttl, value. For "<name = cpu type = 0 ttl = 50 value = 8 " this
			    	// gives cpu, 0, 50 and 8.
			    	String name = QoSAttribute.substring(QoSAttribute.indexOf("=", indexOfName)+1, indexOfType-1).trim();
	   				String type = QoSAttribute.substring(QoSAttribute.indexOf("=", indexOfType)+1, indexOfTTL-1).trim();
	   				String ttlQoSStr = QoSAttribute.substring(QoSAttribute.indexOf("=",indexOfTTL)+1, indexOfValue-1).trim();
	   				String value = QoSAttribute.substring(QoSAttribute.indexOf("=", indexOfValue)+1).trim();
	   				
	   				try
	   				{
		   				// if its a int value
		    			int intType = Integer.valueOf(type);
		    			int intValue = -1;
		    			// Only type 0 values are parsed as integers, and their string is cleared.
		    			// Other types keep the value as text and store -1 as the int.
		    			if (intType == 0)
		    			{
		    				intValue = Integer.valueOf(value);
		    				value = null;
		    			}
		    			
		    			int intTTLQoS = Integer.valueOf(ttlQoSStr);
	    				addQoSParameter(name, intType, intValue, value, intTTLQoS);
	    				
	    			}
	    			catch (Exception ex)
	    			{
	    				// A bad number in type, value or ttl drops only this attribute, and
	    				// parsing moves on to the next one.
	    				System.out.println("QoS malformed number");
	    			}
	    				
	    			// Moves past the "/>" so the next search starts after this attribute.
	    			index = indexEndAttribute+2;
	    			indexStartAttribute = QoSAttributes.indexOf("<", index);
	    			indexEndAttribute = QoSAttributes.indexOf("/>", index);
	    			cptQoSParam++;
	    		}
	    	}
		
		}
	}
	
	
	
	public QoSParameters(QoSParameters QoS)
	{
		serviceTTL = QoS.getServiceTTL();
		for (int i = 0; i < 10; i++)
		{
			othersParameters[i] = QoS.othersParameters[i];
			parametersTypes[i] = QoS.parametersTypes[i];
			parametersValues[i] = QoS.parametersValues[i];
			parametersValuesStr[i] = QoS.parametersValuesStr[i];
			parametersTTL[i] = QoS.parametersTTL[i];
			// position ends one past the last named slot copied, so later additions go after it
			// even if earlier slots are empty.
			if ((othersParameters[i] != null)&&(!othersParameters[i].equals("")))
			{
				position = i + 1;
			}
		}
	}
	
	
	public void addQoSParameter(String name, int type, int value, String valueStr, long ttl)
	{
		othersParameters[position] = name;
		parametersTypes[position] = type;
		parametersValues[position] = value;
		parametersValuesStr[position] = valueStr;
		parametersTTL[position] = ttl;
		position++;
	}
	
	
	public void setServiceTTL(long ttl)
	{
		serviceTTL = ttl;
	}
	
	
	public long getServiceTTL()
	{
		return serviceTTL;
	}
	
	
	public int getQoSType(String name)
	{
		if ((name == null)||(name.equals("")))
		{
			return -1;
		}
		
		int i = 0;
		// Unused slots hold null names, which never equal a non-empty name. The first matching
		// slot wins, so a duplicate name further on is never reached.
		while ((i<10)&&(!name.equals(othersParameters[i])))
		{
			i++;
		}
		
		if (i<10)
		{
			return parametersTypes[i];
		}
		
		return -1;
	}
	
	
	public int getQoSValue(String name)
	{
		if ((name == null)||(name.equals("")))
		{
			return -1;
		}
		
		int i = 0;
		while ((i<10)&&(!name.equals(othersParameters[i])))
		{
			i++;
		}
		
		if (i<10)
		{
			return parametersValues[i];
		}
		
		return -1;
	}
	
	
	public String getQoSValueStr(String name)
	{
		if ((name == null)||(name.equals("")))
		{
			return null;
		}
		
		int i = 0;
		while ((i<10)&&(!name.equals(othersParameters[i])))
		{
			i++;
		}
		
		if (i<10)
		{
			return parametersValuesStr[i];
		}
		
		return null;
	}
	
	
	public long getQoSTTL(String name)
	{
		if ((name == null)||(name.equals("")))
		{
			return -1;
		}
		
		int i = 0;
		while ((i<10)&&(!name.equals(othersParameters[i])))
		{
			i++;
		}
		
		if (i<10)
		{
			return parametersTTL[i];
		}
		
		return -1;
	}
	
	
	public void updateTTL(long time)
	{
		for (int i = 0; i < 10; i++)
		{
			// Negative TTLs are left untouched. For example, a TTL of 30 aged by 50 becomes -20
			// and is clamped to 0, and its values are cleared. Later calls with non-negative time
			// keep it at 0.
			if (parametersTTL[i] >= 0)
			{
				parametersTTL[i] = parametersTTL[i]-time;
				if (parametersTTL[i] <= 0)
				{
					parametersTTL[i] = 0;
					parametersValues[i] = -1;
					parametersValuesStr[i] = null;
				}
			}
		}
	}
	
	
	public Vector getParametersNames()
	{
		Vector forReturn = new Vector();
		
		for (int i = 0; i < 10; i++)
		{
			if ((othersParameters[i] != null)&&(!othersParameters[i].equals("")))
			{
				forReturn.add(othersParameters[i]);
			}
		}
		
		return forReturn;
	}
	
	
	public boolean greaterThan(QoSParameters QoSParam)
	{
		// The check passes only if this object has no service TTL (-1) or one at least as large as
		// QoSParam's, and every parameter named in QoSParam is met.
		if ((getServiceTTL() == -1)||(QoSParam.getServiceTTL() <= getServiceTTL()))
		{
			Vector vect = QoSParam.getParametersNames();
			for (int i = 0; i < vect.size(); i++)
			{
				String name = (String)vect.elementAt(i);
				// An integer requirement fails when its value or TTL exceeds this object's. A name
				// absent here reads as -1, so needing 8 against a missing or expired parameter
				// returns false.
				if ((QoSParam.getQoSType(name) == 0)&&((QoSParam.getQoSValue(name) > getQoSValue(name))||(QoSParam.getQoSTTL(name) > getQoSTTL(name))))
				{
					System.out.println("QoS:"+name+" found="+getQoSValue(name)+" needed="+QoSParam.getQoSValue(name)+" ttl found="+getQoSTTL(name)+" ttl needed="+QoSParam.getQoSTTL(name));
					return false;
				}
				// A string requirement needs an equal string here and a TTL no greater than this
				// object's. A missing or expired string here fails.
				if ((QoSParam.getQoSType(name) == 1)&&((getQoSValueStr(name) == null)||(!QoSParam.getQoSValueStr(name).equals(getQoSValueStr(name)))||(QoSParam.getQoSTTL(name) > getQoSTTL(name))))
				{
					System.out.println("QoS:"+name+" found="+getQoSValueStr(name)+" needed="+QoSParam.getQoSValueStr(name)+" ttl found="+getQoSTTL(name)+" ttl needed="+QoSParam.getQoSTTL(name));
					return false;
				}
			}
		}
		else
		{
			System.out.println("QoS Service TTL needed="+QoSParam.getServiceTTL()+" found ="+getServiceTTL());
			return false; 
		}
		
		return true;
	}
	
	
	public String getXMLDocument()
	{
		String forReturn = "<ttl>"+serviceTTL+"</ttl>";
		int i = 0;
		boolean thereIsQoS = false;
		
		// This first pass only detects whether any slot is used, so an object with no parameters
		// serializes as the ttl element alone.
		while ((i<10)&&(!thereIsQoS))
		{
			if ((othersParameters[i] != null)&&(!othersParameters[i].equals("")))
			{
				thereIsQoS = true;
			}
			i++;
		}
		
		if (thereIsQoS)
		{
			forReturn = forReturn + "<QoS>";
			for (i = 0; i < 10; i++)
			{
				if ((othersParameters[i] != null)&&(!othersParameters[i].equals("")))
				{
					// Slots whose type is neither 0 nor 1 are left out of the output.
					if (parametersTypes[i] == 0)
					{
						forReturn = forReturn + "<name = "+othersParameters[i]+" type = " + parametersTypes[i]+" ttl = "+parametersTTL[i]+" value = "+parametersValues[i]+" />";
					}
					else 
					{
						if (parametersTypes[i] == 1)
						{
							forReturn = forReturn + "<name = "+othersParameters[i]+" type = " + parametersTypes[i]+" ttl = "+parametersTTL[i]+" value = "+parametersValuesStr[i]+" />";
						}
					}
				}
			}
			forReturn = forReturn + "</QoS>";
		}
		
		return forReturn;
	}
}
