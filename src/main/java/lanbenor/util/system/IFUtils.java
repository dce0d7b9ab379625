/*
 * Collects the host's non-loopback IP address strings. It prefers java.net.NetworkInterface and
 * falls back to the native getIFAddrs method, or to the local host address, when that fails. A
 * static flag remembers that NetworkInterface is missing, so later calls go straight to the native
 * path. At class load, a static block picks a library directory for each OS from system
 * properties.
 */
package lanbenor.util.system;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 *  Information about interfaces.
 *
 *
 */
public class IFUtils
{

    private static int countGetHost = 0;


    public static int VERSION_MAJOR=0;
    public static int VERSION_MINOR=1;
    public static int FLAGS=2;
    public static int ACLINE_STATUS=3;
    public static int BATTERY_STATUS=4;
    public static int BATTERY_FLAGS=5;
    public static int BATTERY_PERC=6;
    public static int BATTERY_TIME=7;
    public static int USING_MINUTES=8;

    public static int ADHOC=1;
    public static int INFRABASED=2;
    public static int INFRABASED_WIRED=3;

    private native String[] getIFAddrs();
    private native int iproute(String cmd);

    /**
     * Starts true and is set false only in the NoClassDefFoundError handler; it is never reset, so
     * once it is cleared every later call skips NetworkInterface.
     */
    private static boolean JavaNetNetworkInterfaceClass_Supported=true;

    public String [] getIFAddresses(){
	Vector addrVector=new Vector();
	String []returnedValue;
	String []addrArray;
	returnedValue=getIFAddrs();
	for(int i=0;i<returnedValue.length;i=i+1){
	    if( returnedValue[i] != null && (!returnedValue[i].equals("127.0.0.1")))
		addrVector.add(returnedValue[i]);
	}
	addrArray=new String[addrVector.size()];
	addrVector.copyInto(addrArray);
	return addrArray;
    }


    public String [] getLocalHostAddresses()
    {
	Vector addrVector=new Vector();
	try
	    {
		if (JavaNetNetworkInterfaceClass_Supported){
		    Enumeration ifaces=NetworkInterface.getNetworkInterfaces();
		    while(ifaces!=null && ifaces.hasMoreElements()) {
			NetworkInterface ni=(NetworkInterface)ifaces.nextElement();
			Enumeration ips=ni.getInetAddresses();
			while(ips.hasMoreElements()) {
			    InetAddress addr=(InetAddress)ips.nextElement();
			    // isLoopbackAddress filters IPv4 and IPv6 loopback addresses alike, unlike the
			    // string comparison on the native path.
			    if(!addr.isLoopbackAddress())
				addrVector.add(addr.getHostAddress());
			}
		    }
		}else{
		    try{
			String []returnedValue;
			returnedValue=getIFAddrs();
			for(int i=0;i<returnedValue.length;i=i+1){
			    if( returnedValue[i] != null && (!returnedValue[i].equals("127.0.0.1")))
				addrVector.add(returnedValue[i]);
			}
		    }catch(Exception ex2){
			ex2.printStackTrace();
		    }
		}
	    }catch(NoClassDefFoundError ex){
		System.out.println("java.net.NetworkInteface class not supported");
		JavaNetNetworkInterfaceClass_Supported=false;
		try{
		    String []returnedValue;
		    returnedValue=getIFAddrs();
		    for(int i=0;i<returnedValue.length;i=i+1){
			if( returnedValue[i] != null && (!returnedValue[i].equals("127.0.0.1")))
			    addrVector.add(returnedValue[i]);
		    }
		}catch(Exception ex2){
		    ex2.printStackTrace();
		}
	    }catch(SocketException ex) {
		ex.printStackTrace();
		try{
		    String hostname=InetAddress.getLocalHost().getHostAddress();
		    addrVector.add(hostname);
		}catch(Exception ex2){ex2.printStackTrace();}
	    }

	String [] addrArray=new String[addrVector.size()];
	addrVector.copyInto(addrArray);
	return addrArray;
    }


    static {
	String sharedLibPath=null;
	Properties props=System.getProperties();
	String osname=props.getProperty("os.name");

	// Each OS branch tries catalina.home first, then jetty.home, then a fixed default directory;
	// the composed library paths stay local to this block.
	if(osname.indexOf("Linux")!=-1) {
	    //First product root
	    if(System.getProperty("catalina.home")!=null) {
		sharedLibPath=System.getProperty("catalina.home")+"/shared/lib";
	    } else if(System.getProperty("jetty.home")!=null) {
		sharedLibPath=System.getProperty("jetty.home")+"/lib";
	    } else {
		sharedLibPath="/opt/Lanbenor-Service-Discovery/work/Utils/lib";
	    }
		String libIWPath=sharedLibPath+"/"+"libiw.so.25";
		String libIW=sharedLibPath+"/"+"libiw.so";
                String libIfaceMgrPath=sharedLibPath+"/"+"libifacemgr.so";
	} else if(osname.indexOf("Windows")!=-1) {
	    //First product root
	    if(System.getProperty("catalina.home")!=null) {
		sharedLibPath=System.getProperty("catalina.home")+"\\shared\\lib";
	    } else if(System.getProperty("jetty.home")!=null) {
		sharedLibPath=System.getProperty("jetty.home")+"\\lib\\classpath";
	    } else {
		sharedLibPath="..\\lib";
	    }

	    String libIfaceMgr=sharedLibPath+"\\"+"ifacemgr.dll";
	}
    }


}
