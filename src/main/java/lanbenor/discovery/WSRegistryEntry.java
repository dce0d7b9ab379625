/*
 * Registry record for one web service: its QName, endpoint, parsed WSDL Definition and raw WSDL
 * text, CustLocal and CustRemote WSDL strings, a QoSParameters object, a 100-slot ring of access
 * times and a popularity score. The service TTL lives inside the QoS object, so setTTL, getTTL,
 * updateTTL and setQoSParameters all act on the same state. updateTTL ages only the service TTL,
 * while updateQoSTTL ages the per-parameter TTLs.
 */
package lanbenor.discovery;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

public class WSRegistryEntry
{
	QName serviceName = null;
	String endPoint = "";
	String wsdlCustLocal = null;
	String wsdlCustRemote = null;
	Definition wsdlDef = null;
	String wsdlDocument = ""; // document of the original webservice
	QoSParameters QoS = new QoSParameters(); // qos related data of the service
	long[] accessTimes = new long[100]; // circular buffer of access times to the webservice
	int timesCurrentPosition = 0;
	
	double popularity = 0.0;// the more the service is used the more it is popular
	
	public WSRegistryEntry(){
		
	}
	
	public WSRegistryEntry(QName serviceName, Definition wsdlDef, String wsdlDocument, String endPoint)
	{
		this.serviceName = serviceName;
		this.endPoint = endPoint;
		this.wsdlDef = wsdlDef;
		this.wsdlDocument = wsdlDocument;
		// Slot 99 is what getLastAccessTime returns before any access is recorded, so a fresh
		// entry reports 0.
		accessTimes[99] = 0;
	}
	
	public WSRegistryEntry(Definition wsdlDef, String wsdlDocument, String endPoint)
	{
		this.endPoint = endPoint;
		this.wsdlDef = wsdlDef;
		this.wsdlDocument = wsdlDocument;
		accessTimes[99] = 0;
	}
	
	public void setServiceName(QName serviceName)
	{
		this.serviceName = serviceName;
	}
	
	public void setEndPoint(String endPoint)
	{
		this.endPoint = endPoint;
	}
	
	public void setWSDLDefinition(Definition wsdlDef)
	{
		this.wsdlDef = wsdlDef;
	}
	
	public void setWSDLDocument(String wsdlDocument)
	{
		this.wsdlDocument = wsdlDocument;
	}
	
	public void setTTL(long TTL)
	{
		QoS.setServiceTTL(TTL);
	}
	
	public QName getServiceName()
	{
		return serviceName;
	}
	
	public String getEndPoint()
	{
		return endPoint;
	}
	
	public Definition getWSDLDefinition()
	{
		return wsdlDef;
	}
	
	public void setWSDLCustLocal(String wsdl)
	{
		wsdlCustLocal = wsdl;
	}
	
	public void setWSDLCustRemote(String wsdl)
	{
		wsdlCustRemote = wsdl;
	}
	
	public String getWSDLCustLocal()
	{
		return wsdlCustLocal;
	}
	
	public String getWSDLCustRemote()
	{
		return wsdlCustRemote;
	}
	
	public String getWSDLDocument()
	{
		return wsdlDocument;
	}
	
	public long getTTL()
	{
		return QoS.getServiceTTL();
	}
	
	public void addAccessTimes(long time)
	{
		// Writes at the cursor and then wraps at 100, so the 101st recorded time overwrites the
		// first.
		accessTimes[timesCurrentPosition] = time;
		timesCurrentPosition++;
		if (timesCurrentPosition == accessTimes.length)
		{
			timesCurrentPosition = 0;
		}
	}
	
	public long getLastAccessTime()
	{
		// The newest time sits just before the cursor. At cursor 0 it is in slot 99, either after
		// a wrap or as the initial 0.
		if (timesCurrentPosition > 0)
		{
			return accessTimes[timesCurrentPosition-1];
		}
		else
		{
			return accessTimes[99];
		}
	}
	
	public double getPopularity()
	{
		return popularity;
	}

	public void incrementPopularity()
	{
		// A negative score is reset to 1 rather than incremented, e.g. -2.5 becomes 1.0 while 3.0
		// becomes 4.0. The log line dereferences serviceName, so it must be set, and the
		// three-argument constructor leaves it null.
		if(popularity<0){
			popularity=1.0;
		}
		else{
			popularity++;
		}
		System.out.println("*******popularity of service "+ serviceName.getLocalPart() + " = " + popularity);

	}
	
	public void decrementPopularity(double frequenceServiceAccess)
	{
		// Subtracts the given amount directly, so the score can go negative. The next
		// incrementPopularity then resets it to 1.
		popularity=popularity-frequenceServiceAccess;
		System.out.println("*******frequenceServiceAccess="+ frequenceServiceAccess);
		System.out.println("*******popularity of service "+ serviceName.getLocalPart() + " = " + popularity);
	}
	
	public void setQoSParameters(QoSParameters QoS)
	{
		// Stores a copy made by the copy constructor, so later changes to the caller's arrays do
		// not reach this entry.
		this.QoS = new QoSParameters(QoS);
	}
	
	public QoSParameters getQoSParameters()
	{
		return QoS;
	}
	
	public void updateTTL(long time)
	{
		// Only a positive TTL is aged, and it bottoms out at 0. For example, 100 minus 150 gives
		// 0, while -1 (none set) and 0 stay as they are.
		if (QoS.getServiceTTL() > 0)
		{
			long timeLeft = QoS.getServiceTTL()-time;
			if (timeLeft > 0)
			{
				QoS.setServiceTTL(timeLeft);
			}
			else
			{
				QoS.setServiceTTL(0);
			}
		}
	}
	
	public void updateQoSTTL(long time)
	{
		QoS.updateTTL(time);
	}
}
