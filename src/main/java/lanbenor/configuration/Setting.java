/*
 * Holds the program's configuration as public static fields with built-in defaults, and fills them
 * from an XML file when an instance is built. Each constructor calls initialization, which opens
 * the file, parses it with a Xerces SAX parser and passes every event to SAXHandler, which writes
 * straight into these statics. Because the values are static, every instance and every caller sees
 * the same values, and each new instance reparses the file and overwrites them. Any failure is
 * printed once and leaves the defaults, or whatever values were set before the failure.
 */
package lanbenor.configuration;

import java.io.FileInputStream;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Setting {
    /**
     * Replaced only when the file holds exactly auto, true or false.
     */
    public static String DirectoryDeployment = "auto";
    public static int HopsNumber = 1;
    public static int MaxDirectoryRequested = 5;
    public static int GetServiceRequestHops = 2;
    public static int PortNumber = 9999;
    /**
     * Overwritten with the trimmed BROADCAST_ADDRESS_VALUE text as given.
     */
    public static String BroadcastAddress = "203.0.113.255"; //x.y.z.t
    public static boolean BloomFilterActivation =true;
    public static int BloomFilterSize = 2800;
    public static int BloomFilterHashFunctionNumber = 4;
    public static boolean CacheActivation= true;
    public static int CacheSize= 100;
    public static int ProfilePort = 5555;
    /**
     * The only field the handler reads as a float.
     */
    public static float MinPerformance=new Float(0.5).floatValue();
    public static boolean QoSActivation=false;
    public static int SD_LISTENING_PERIOD_VALUE = 0;
    public static int SD_ADVERTISEMENT_PERIOD_VALUE = 6*1000;
    public static int SD_ELECTION_WAITING_RESPONSE_TIME_VALUE = 2*1000;
    public static int SD_WAITING_GET_SERVICE_RESPONSE_MIN_VALUE = 50;
    public static int SD_WAITING_GET_SERVICE_RESPONSE_MAX_VALUE = 20*1000;
    public static int SD_CHECKING_PERFORMANCE_PERIOD = 60*1000;
    public static int ELECTION_HOPS_VALUE = 0;
    public static int ELECTION_LISTENING_PERIOD_VALUE =0;
    public static int ELECTION_ADVERTISEMENT_PERIOD_VALUE = 2*1000;
    public static int ELECTION_WAITING_RESPONSE_TIME_VALUE = 2*1000;
    public static int DIR_LISTENING_PERIOD_VALUE = 0;
    public static int DIR_ADVERTISEMENT_PERIOD_VALUE = 4*1000;
    public static int DIR_ADVERTISEMENT_HOPS_VALUE = 1;
    public static int DIR_RESUME_EXCHANGE_PERIOD_VALUE = 20*1000;
    public static int DIR_WAITING_GET_SERVICE_RESPONSE_MIN_VALUE = 50;
    public static int DIR_WAITING_GET_SERVICE_RESPONSE_MAX_VALUE = 10*1000;
    public static int DIR_INITIAL_TTL_VALUE = 3*10*1000;
    public static int DIR_TTL_UPDATING_VALUE = 3*1000;
    public static int COVER_NEIGHBORS_ADVERTISEMENT_VALUE = 2*1000;
    public static int COVER_NEIGHBORS_LISTS_TTL_UPDATE_VALUE = 1*1000;
    
    /**
     * A relative path resolves against the process's working directory when FileInputStream opens
     * it; the one-argument constructor replaces it before parsing.
     */
    private String FileName = "configuration/setting.xml";
    public Setting(String FileName) 
    {
        // Assigned before initialization so the parse reads this file rather than the default one.
        this.FileName = FileName;
        initialization();
    }
    public Setting()
    {
        initialization();
    }
    
    private void initialization()
    {
        // try-with-resources closes the stream whether the parse succeeds or throws.
        try (FileInputStream is = new FileInputStream(FileName))
        {
            InputSource source = new InputSource(is);
        
            XMLReader xr = new SAXParser();
            // External general and parameter entities are switched off, so the parser does not
            // fetch other files or URLs that the XML refers to.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        
            SAXHandler sh = new SAXHandler(this);
            xr.setContentHandler(sh);
            // The same handler receives error callbacks, and its error methods are empty.
            xr.setErrorHandler(sh);

            xr.parse(source);
        }
        catch (Exception ex)
        {
            // A missing file, an I/O error and a parse exception all end here; fields the handler
            // set before the failure keep their new values.
            System.out.println("Error at:Setting.initialization");
        }
    }
    
    /**
     * Prints most fields as name=value lines; MinPerformance, BroadcastAddress,
     * ELECTION_HOPS_VALUE, DIR_ADVERTISEMENT_HOPS_VALUE and SD_CHECKING_PERFORMANCE_PERIOD are not
     * printed.
     */
    private void writeContent()
    {
        System.out.println("DirectoryDeployment="+DirectoryDeployment);
        System.out.println("HopsNumber="+HopsNumber);
        System.out.println("MaxDirectoryRequested="+MaxDirectoryRequested);
        System.out.println("GetServiceRequestHops="+GetServiceRequestHops);
        System.out.println("PortNumber="+PortNumber);
        System.out.println("BloomFilterActivation="+BloomFilterActivation);
        System.out.println("BloomFilterSize="+BloomFilterSize);
        System.out.println("BloomFilterHashFunctionNumber="+BloomFilterHashFunctionNumber);
        System.out.println("CacheActivation="+CacheActivation);
        System.out.println("CacheSize="+CacheSize);
        System.out.println("ProfilePort="+ProfilePort);
        
        System.out.println("QoSActivation="+QoSActivation);
        System.out.println("SD_LISTENING_PERIOD_VALUE="+SD_LISTENING_PERIOD_VALUE);
        System.out.println("SD_ADVERTISEMENT_PERIOD_VALUE="+SD_ADVERTISEMENT_PERIOD_VALUE);
        System.out.println("SD_ELECTION_WAITING_RESPONSE_TIME_VALUE="+SD_ELECTION_WAITING_RESPONSE_TIME_VALUE);
        System.out.println("SD_WAITING_GET_SERVICE_RESPONSE_MIN_VALUE="+SD_WAITING_GET_SERVICE_RESPONSE_MIN_VALUE);
        System.out.println("SD_WAITING_GET_SERVICE_RESPONSE_MAX_VALUE="+SD_WAITING_GET_SERVICE_RESPONSE_MAX_VALUE);
        
        System.out.println("ELECTION_LISTENING_PERIOD_VALUE="+ELECTION_LISTENING_PERIOD_VALUE);
        System.out.println("ELECTION_ADVERTISEMENT_PERIOD_VALUE="+ELECTION_ADVERTISEMENT_PERIOD_VALUE);
        System.out.println("ELECTION_WAITING_RESPONSE_TIME_VALUE="+ELECTION_WAITING_RESPONSE_TIME_VALUE);
        
        System.out.println("DIR_LISTENING_PERIOD_VALUE="+DIR_LISTENING_PERIOD_VALUE);
        System.out.println("DIR_ADVERTISEMENT_PERIOD_VALUE="+DIR_ADVERTISEMENT_PERIOD_VALUE);
        System.out.println("DIR_RESUME_EXCHANGE_PERIOD_VALUE="+DIR_RESUME_EXCHANGE_PERIOD_VALUE);
        System.out.println("DIR_WAITING_GET_SERVICE_RESPONSE_MIN_VALUE="+DIR_WAITING_GET_SERVICE_RESPONSE_MIN_VALUE);
        System.out.println("DIR_WAITING_GET_SERVICE_RESPONSE_MAX_VALUE="+DIR_WAITING_GET_SERVICE_RESPONSE_MAX_VALUE);
        System.out.println("DIR_INITIAL_TTL_VALUE="+DIR_INITIAL_TTL_VALUE);
        System.out.println("DIR_TTL_UPDATING_VALUE="+DIR_TTL_UPDATING_VALUE);
        
        System.out.println("COVER_NEIGHBORS_ADVERTISEMENT_VALUE="+COVER_NEIGHBORS_ADVERTISEMENT_VALUE);
        System.out.println("COVER_NEIGHBORS_LISTS_TTL_UPDATE_VALUE="+COVER_NEIGHBORS_LISTS_TTL_UPDATE_VALUE);
    }
}
