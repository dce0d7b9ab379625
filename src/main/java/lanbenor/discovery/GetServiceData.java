/*
 * Holds six strings for one service: the service endpoint, the CustLocal and CustRemote endpoints,
 * and three WSDL documents. Every field starts as an empty string, so a getter returns null only
 * if a setter was given null.
 */
package lanbenor.discovery;

public class GetServiceData
{
	String serviceEP = "";
	String custLocalEP = "";
	String custRemoteEP = "";
	String wsdlDocument = "";
	String wsdlCustLocal = "";
	String wsdlCustRemote = "";
	
	public void setServiceEP(String serviceEP)
	{
		this.serviceEP = serviceEP;
	}
	
	public void setCustLocalEP(String custLocalEP)
	{
		this.custLocalEP = custLocalEP;
	}
	
	public void setCustRemoteEP(String custRemoteEP)
	{
		this.custRemoteEP = custRemoteEP;
	}
	
	public void setWSDLDocument(String wsdlDocument)
	{
		this.wsdlDocument = wsdlDocument;
	}
	
	/**
	 * The parameter is named wsdlDocument but it fills wsdlCustLocal, not the main WSDL field.
	 */
	public void setWSDLCustLocal(String wsdlDocument)
	{
		this.wsdlCustLocal = wsdlDocument;
	}
	
	public void setWSDLCustRemote(String wsdlDocument)
	{
		this.wsdlCustRemote = wsdlDocument;
	}
	
	
	public String getServiceEP()
	{
		return serviceEP;
	}
	
	public String getCustLocalEP()
	{
		return custLocalEP;
	}
	
	public String getCustRemoteEP()
	{
		return custRemoteEP;
	}
	
	public String getWSDLDocument()
	{
		return wsdlDocument;
	}
	
	public String getWSDLCustLocal()
	{
		return wsdlCustLocal;
	}
	
	public String getWSDLCustRemote()
	{
		return wsdlCustRemote;
	}
}
