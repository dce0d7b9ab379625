/*
 * Manual run that starts an SD instance, reads six WSDL files from fixed paths into strings, waits
 * until the instance reports it has started, then stops it. Reading happens between start() and
 * the wait, so file loading overlaps startup. Any I/O exception is printed, and the method still
 * goes on to wait and stop.
 */
package lanbenor.discovery;

import java.io.FileInputStream;

public class MainTest
{
	
	private void showAllInfo()
	{
		SD mysd = new SD();
		mysd.start();
		
		String dataStr = "";
		String dataStrReq = "";
		String dataStr2 = "";
		String dataStr2Req = "";
		String dataStr3 = "";
		String dataStr3Req = "";
		
		try
		{
			FileInputStream wsdlExample = new FileInputStream("/opt/Lanbenor-Service-Discovery/services/Movie/wsdl/MovieInterface.wsdl");
			// Reads in chunks sized by available() until it reports 0. Each chunk is appended
			// after decoding with the platform default charset.
			while (wsdlExample.available()>0)
			{
				byte[] data = new byte[wsdlExample.available()];
				wsdlExample.read(data);
				dataStr = dataStr+(new String(data));
			}
			wsdlExample.close();
			
			// Same chunked read, for the Req variant of the Movie interface.
			FileInputStream wsdlExampleReq = new FileInputStream("/opt/Lanbenor-Service-Discovery/services/Movie/wsdl/MovieInterfaceReq.wsdl");
			while (wsdlExampleReq.available()>0)
			{
				byte[] dataReq = new byte[wsdlExampleReq.available()];
				wsdlExampleReq.read(dataReq);
				dataStrReq = dataStrReq+(new String(dataReq));
			}
			wsdlExampleReq.close();
			
			// The same pattern repeats for the OzoneMessenger and Hotel interfaces and their Req
			// variants.
			FileInputStream wsdlExample2 = new FileInputStream("/opt/Lanbenor-Service-Discovery/services/OzoneMessenger/wsdl/OzoneMessengerInterface.wsdl");
			while (wsdlExample2.available()>0)
			{
				byte[] data2 = new byte[wsdlExample2.available()];
				wsdlExample2.read(data2);
				dataStr2 = dataStr2+(new String(data2));
			}
			wsdlExample2.close();
			
			FileInputStream wsdlExample2Req = new FileInputStream("/opt/Lanbenor-Service-Discovery/services/OzoneMessenger/wsdl/OzoneMessengerInterfaceReq.wsdl");
			while (wsdlExample2Req.available()>0)
			{
				byte[] data2Req = new byte[wsdlExample2Req.available()];
				wsdlExample2Req.read(data2Req);
				dataStr2Req = dataStr2Req+(new String(data2Req));
			}
			wsdlExample2Req.close();

			FileInputStream wsdlExample3 = new FileInputStream("/opt/Lanbenor-Service-Discovery/services/Hotel/wsdl/HotelInterface.wsdl");
			while (wsdlExample3.available()>0)
			{
				byte[] data3 = new byte[wsdlExample3.available()];
				wsdlExample3.read(data3);
				dataStr3 = dataStr3+(new String(data3));
			}
			wsdlExample3.close();
			
			FileInputStream wsdlExample3Req = new FileInputStream("/opt/Lanbenor-Service-Discovery/services/Hotel/wsdl/HotelInterfaceReq.wsdl");
			while (wsdlExample3Req.available()>0)
			{
				byte[] data3Req = new byte[wsdlExample3Req.available()];
				wsdlExample3Req.read(data3Req);
				dataStr3Req = dataStr3Req+(new String(data3Req));
			}
			wsdlExample3Req.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		// wait for the discovery subsystem to start
		while (mysd.isStarted() == false)
		{
			
		}
    	
    	// stop() is reached only after isStarted() returns true, so a start that never completes
    	// keeps the method spinning in the loop above.
    	mysd.stop();
	}
	
	public static void main (String[] arg)
	{
		MainTest test = new MainTest();
		// The entry point runs the whole sequence once on a fresh instance.
		test.showAllInfo();
	}
}
