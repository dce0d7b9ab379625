/*
 * Extends a registry entry with two endpoint strings, CustLocalEP and CustRemoteEP, both starting
 * empty. The constructors pass straight through to WSRegistryEntry, and the three-argument one
 * leaves the service name unset.
 */
package lanbenor.discovery;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

public class WSCacheEntry extends WSRegistryEntry
{
	String CustLocalEP = "";
	String CustRemoteEP = "";
	
	public WSCacheEntry(QName serviceName, Definition wsdlDef, String wsdlDocument, String endPoint)
	{
		super(serviceName,wsdlDef, wsdlDocument,endPoint);
	}
	
	public WSCacheEntry(Definition wsdlDef, String wsdlDocument, String endPoint)
	{
		super(wsdlDef, wsdlDocument,endPoint);
	}
	
	public String getCustLocalEP()
	{
		return CustLocalEP;
	}
	
	public void setCustLocalEP(String custLocalEP)
	{
		CustLocalEP = custLocalEP;
	}
	
	public String getCustRemoteEP()
	{
		return CustRemoteEP;
	}
	
	public void setCustRemoteEP(String custRemoteEP)
	{
		CustRemoteEP = custRemoteEP;
	}
}
