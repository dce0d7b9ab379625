/*
 * Drives a SAX parse of the configuration XML through a small state machine and copies each
 * recognised text value into the static fields of Setting. startElement and endElement look up the
 * lowercased element name in a fixed list of 19 names and move the current state through
 * tableStart or tableEnd. characters then uses that state to pick which field the text is for; in
 * the timing blocks it also uses the name of the last unlisted element opened. Names outside the
 * list never change the state; they only record or clear lastLocalName. Values are read as int,
 * float, boolean or plain string, and a number that fails to parse is printed and skipped.
 */
package lanbenor.configuration;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXHandler extends DefaultHandler {

    /**
     * Current state, 0 before the root element; both tables take it as the row index, and states 1
     * to 22 are the ones the tables and characters use.
     */
    private int stat = 0;
    
    /**
     * Transition tables sized by state (23 rows) and element index (19 columns); any pair not
     * assigned in initialization keeps Java's default 0, so a listed element in an unexpected
     * place sends the machine back to state 0, from which only servicediscovery leads out.
     */
    private int[][] tableStart;
    private int[][] tableEnd;
    /**
     * Recognised element names in lowercase; a name's position here is its column in both tables,
     * so reordering or inserting a name shifts every column number used in initialization.
     */
    private Vector elements;
    /**
     * Setting instance returned by getSetting; parsed values are written to Setting's static
     * fields, not through this reference.
     */
    private Setting set = null;
    /**
     * Lowercased name of the most recent element not in elements, or empty after such an element
     * closes; in states 16 to 19 it tells characters which field the text is for.
     */
    private String lastLocalName = "";
    
    /**
     * Building a new Setting here already parses the configuration file through a second handler,
     * because Setting's constructor does that before this handler is used.
     */
    public SAXHandler()
    {
        super();
        tableStart=new int[23][19];
        tableEnd=new int[23][19];
        elements=new Vector(19);
        set = new Setting();
        this.initialization();
        
    }
    
    /**
     * Keeps the caller's Setting, which is how Setting wires this handler to itself without
     * creating another Setting.
     */
    public SAXHandler(Setting set)
    {
        super();
        tableStart=new int[23][19];
        tableEnd=new int[23][19];
        elements=new Vector(19);
        this.set = set;
        this.initialization();
    }
    
    /**
     * Fills the name list and both tables; the names must be added in this order because the
     * column numbers below assume these positions.
     */
    private void initialization()
    {
        
        elements.addElement("servicediscovery");
        elements.addElement("directorydeployment");
        elements.addElement("hopsnumber");
        elements.addElement("portnumber");
        elements.addElement("bloomfilter");
        elements.addElement("activation");
        elements.addElement("size");
        elements.addElement("hashfunctionnumber");
        elements.addElement("cache");
        elements.addElement("profileport");
        elements.addElement("qos");
        elements.addElement("timingvalues");
        elements.addElement("sd");
        elements.addElement("election");
        elements.addElement("directory");
        elements.addElement("networkcover");
        elements.addElement("maxdirectoryrequested");
        elements.addElement("getservicerequesthops");
        elements.addElement("minperformance");
        
        // next state when an element opens: tableStart[current state][element index]
        tableStart[0][0]=1;
        // From state 1 (inside servicediscovery), directorydeployment, hopsnumber and portnumber
        // lead to states 2, 3 and 4, whose text characters stores directly; bloomfilter, cache,
        // qos and timingvalues lead to the container states 6, 10, 13 and 15.
        tableStart[1][1]=2;
        tableStart[1][2]=3;
        tableStart[1][3]=4;
        tableStart[1][4]=6;
        tableStart[1][8]=10;
        tableStart[1][9]=5;
        tableStart[1][10]=13;
        tableStart[1][11]=15;
        tableStart[1][16]=20;
        tableStart[1][17]=21;
        tableStart[1][18]=22;
        // The same child name reaches a different state depending on its parent: activation (index
        // 5) gives 7 under bloomfilter, 11 under cache and 14 under qos, and size (index 6) gives
        // 8 or 12, so characters can tell BloomFilterSize from CacheSize.
        tableStart[6][5]=7;
        tableStart[6][6]=8;
        tableStart[6][7]=9;
        tableStart[10][5]=11;
        tableStart[10][6]=12;
        tableStart[13][5]=14;
        // Inside timingvalues, sd, election, directory and networkcover lead to states 16 to 19,
        // the states in which characters reads lastLocalName.
        tableStart[15][12]=16;
        tableStart[15][13]=17;
        tableStart[15][14]=18;
        tableStart[15][15]=19;
        
        // next state when an element closes: tableEnd[current state][element index]
        tableEnd[1][0]=100;
        // Each closing tag returns to the parent's state; for example, closing size in state 12
        // gives 10 (cache), and closing cache in state 10 gives 1. Closing servicediscovery in
        // state 1 gives 100, a state that no case in characters handles.
        tableEnd[2][1]=1;
        tableEnd[3][2]=1;
        tableEnd[4][3]=1;
        tableEnd[5][9]=1;
        tableEnd[6][4]=1;
        tableEnd[7][5]=6;
        tableEnd[8][6]=6;
        tableEnd[9][7]=6;
        tableEnd[10][8]=1;
        tableEnd[11][5]=10;
        tableEnd[12][6]=10;
        tableEnd[13][10]=1;
        tableEnd[14][5]=13;
        tableEnd[15][11]=1;
        tableEnd[16][12]=15;
        tableEnd[17][13]=15;
        tableEnd[18][14]=15;
        tableEnd[19][15]=15;
        tableEnd[20][16]=1;
        tableEnd[21][17]=1;
        tableEnd[22][18]=1;
        
        stat=0;
    }
    
    /**
     * Resets the state so that a handler reused for another document starts before the root
     * element again.
     */
    public void startDocument()
    throws SAXException {
        stat=0;
    }
    
    public void startElement(
            String uri,
            String localName,
            String qName,
            Attributes atts) throws
            SAXException {
        // Names are compared after lowercasing, so tag case in the file does not matter; a listed
        // name moves the state, while an unlisted one only becomes lastLocalName for the text that
        // follows.
        if (elements.indexOf(localName.toLowerCase())!=-1)
        {
            // Example: in state 1, <Cache> is index 8 and tableStart[1][8] is 10.
            stat=tableStart[stat][elements.indexOf(localName.toLowerCase())];
        }
        else
        {
            this.lastLocalName = localName.toLowerCase();
        }
    }
    
    public void endElement(
            String uri,
            String localName,
            String qName) throws
            SAXException {
        // Closing a listed name looks up tableEnd with the same index; closing an unlisted one
        // clears lastLocalName, so later text such as indentation is skipped in states 16 to 19
        // instead of being parsed against the old name.
        if (elements.indexOf(localName.toLowerCase())!=-1)
        {
            stat=tableEnd[stat][elements.indexOf(localName.toLowerCase())];
        }
        else
        {
            this.lastLocalName ="";
        }
    }
    public void characters(
            char[] ch,
            int start,
            int length) {
        // Trimming lets text like " 2800 " inside size parse as 2800.
        String chaine = new String(ch,start,length);
        //update value
        chaine = chaine.trim();
        
        // the state tells which setting the text belongs to;
        // a value that fails to parse is only reported and leaves the setting as it was
        switch (stat)
        {
            // Only the exact lowercase words auto, true or false are accepted; any other text
            // leaves DirectoryDeployment unchanged.
            case 2:
            	if (chaine!=null && (chaine.equals("auto") || chaine.equals("true") || chaine.equals("false")))
                    Setting.DirectoryDeployment=chaine;
                break;
            case 3:
                // The break inside try leaves the switch after a successful parse; on a
                // NumberFormatException the message is printed and the outer break ends the case,
                // so the field keeps its earlier value. The numeric cases below follow the same
                // pattern.
                try
                {
                	Integer tmp =new Integer(chaine);
                    Setting.HopsNumber=tmp.intValue();
                    break;
                }
                catch (Exception ex)
                {
                    System.out.println("malFormed number "+chaine);
                }
                break;
            case 4:
                try
                {
                	Integer tmp =new Integer(chaine);
                    Setting.PortNumber=tmp.intValue();
                    break;
                }
                catch (Exception ex)
                {
                    System.out.println("malFormed number "+chaine);
                }
                break;
            case 5:
                try
                {
                	Integer tmp =new Integer(chaine);
                    Setting.ProfilePort=tmp.intValue();
                    break;
                }
                catch (Exception ex)
                {
                    System.out.println("malFormed number "+chaine);
                }
                break;
            case 7:
                // Boolean.valueOf gives true only for "true" in any letter case, so any other text
                // sets BloomFilterActivation to false; the cache and qos activation cases behave
                // the same way.
                Setting.BloomFilterActivation=(Boolean.valueOf(chaine)).booleanValue();
                break;
            case 8:
                try
                {
                	Integer tmp =new Integer(chaine);
                    Setting.BloomFilterSize=tmp.intValue();
                    break;
                }
                catch (Exception ex)
                {
                    System.out.println("malFormed number "+chaine);
                }
                break;
            case 9:
                try
                {
                	Integer tmp =new Integer(chaine);
                    Setting.BloomFilterHashFunctionNumber=tmp.intValue();
                    break;
                }
                catch (Exception ex)
                {
                    System.out.println("malFormed number "+chaine);
                }
                break;
            case 11:
                try
                {
                    Boolean bool=Boolean.valueOf(chaine);
                    
                    Setting.CacheActivation=bool.booleanValue();
                    break;
                }
                catch (Exception ex)
                {
                    System.out.println("Error in Boolean definition");
                }
                break;
            case 12:
                try
                {
                	Integer tmp =new Integer(chaine);
                    Setting.CacheSize=tmp.intValue();
                    break;
                }
                catch (Exception ex)
                {
                    System.out.println("malFormed number "+chaine);
                }
                break;
            case 14:
            	Setting.QoSActivation=(Boolean.valueOf(chaine)).booleanValue();
            	break;
            // Under timingvalues/sd the field is chosen by the last unlisted element name. For
            // example, <ADVERTISEMENT_PERIOD_VALUE>6000</ADVERTISEMENT_PERIOD_VALUE> arrives with
            // lastLocalName "advertisement_period_value" and sets SD_ADVERTISEMENT_PERIOD_VALUE to
            // 6000. The text is parsed before the name is checked.
            case 16:
                try
                {
                    if (lastLocalName!=null && !lastLocalName.equals(""))
                    {
                    	Integer tmp =new Integer(chaine);
                        if (lastLocalName.equalsIgnoreCase("LISTENING_PERIOD_VALUE"))
                            Setting.SD_LISTENING_PERIOD_VALUE=tmp.intValue();
                        else if (lastLocalName.equalsIgnoreCase("ADVERTISEMENT_PERIOD_VALUE"))
                            Setting.SD_ADVERTISEMENT_PERIOD_VALUE=tmp.intValue();
                        else if (lastLocalName.equalsIgnoreCase("ELECTION_WAITING_RESPONSE_TIME_VALUE"))
                            Setting.SD_ELECTION_WAITING_RESPONSE_TIME_VALUE=tmp.intValue();
                        else if (lastLocalName.equalsIgnoreCase("WAITING_GET_SERVICE_RESPONSE_MIN_VALUE"))
                            Setting.SD_WAITING_GET_SERVICE_RESPONSE_MIN_VALUE=tmp.intValue();
                        else if (lastLocalName.equalsIgnoreCase("WAITING_GET_SERVICE_RESPONSE_MAX_VALUE"))
                            Setting.SD_WAITING_GET_SERVICE_RESPONSE_MAX_VALUE=tmp.intValue();
                        else if (lastLocalName.equalsIgnoreCase("CHECKING_PERFORMANCE_PERIOD"))
                            Setting.SD_CHECKING_PERFORMANCE_PERIOD=tmp.intValue();
                    }
                    break;
                }
                catch (Exception ex)
                {
                    System.out.println("malFormed number "+chaine);
                }
                break;
            // Inner names shared with sd, such as LISTENING_PERIOD_VALUE, land in the ELECTION
            // fields here, because the state and not the name selects the group.
            case 17:
                try
                {
                    if (lastLocalName!=null && !lastLocalName.equals(""))
                    {
                    	Integer tmp =new Integer(chaine);
                        if (lastLocalName.equalsIgnoreCase("ELECTION_HOPS_VALUE"))
                            Setting.ELECTION_HOPS_VALUE=tmp.intValue();
                        else if (lastLocalName.equalsIgnoreCase("LISTENING_PERIOD_VALUE"))
                            Setting.ELECTION_LISTENING_PERIOD_VALUE=tmp.intValue();
                        else if (lastLocalName.equalsIgnoreCase("ADVERTISEMENT_PERIOD_VALUE"))
                            Setting.ELECTION_ADVERTISEMENT_PERIOD_VALUE=tmp.intValue();
                        else if (lastLocalName.equalsIgnoreCase("ELECTION_WAITING_RESPONSE_TIME_VALUE"))
                            Setting.ELECTION_WAITING_RESPONSE_TIME_VALUE=tmp.intValue();
                    }
                    break;
                }
                catch (Exception ex)
                {
                    System.out.println("malFormed number "+chaine);
                }
                break;
            // Directory timings use the same lookup as the sd case, with eight recognised names.
            case 18:
                try
                {
                    if (lastLocalName!=null && !lastLocalName.equals(""))
                    {
                    	Integer tmp =new Integer(chaine);
                        if (lastLocalName.equalsIgnoreCase("LISTENING_PERIOD_VALUE"))
                            Setting.DIR_LISTENING_PERIOD_VALUE=tmp.intValue();
                        else if (lastLocalName.equalsIgnoreCase("ADVERTISEMENT_PERIOD_VALUE"))
                            Setting.DIR_ADVERTISEMENT_PERIOD_VALUE=tmp.intValue();
                        else if (lastLocalName.equalsIgnoreCase("ADVERTISEMENT_HOPS_VALUE"))
                            Setting.DIR_ADVERTISEMENT_HOPS_VALUE=tmp.intValue();
                        else if (lastLocalName.equalsIgnoreCase("RESUME_EXCHANGE_PERIOD_VALUE"))
                            Setting.DIR_RESUME_EXCHANGE_PERIOD_VALUE=tmp.intValue();
                        else if (lastLocalName.equalsIgnoreCase("WAITING_GET_SERVICE_RESPONSE_MIN_VALUE"))
                            Setting.DIR_WAITING_GET_SERVICE_RESPONSE_MIN_VALUE=tmp.intValue();
                        else if (lastLocalName.equalsIgnoreCase("WAITING_GET_SERVICE_RESPONSE_MAX_VALUE"))
                            Setting.DIR_WAITING_GET_SERVICE_RESPONSE_MAX_VALUE=tmp.intValue();
                        else if (lastLocalName.equalsIgnoreCase("INITIAL_TTL_VALUE"))
                            Setting.DIR_INITIAL_TTL_VALUE=tmp.intValue();
                        else if (lastLocalName.equalsIgnoreCase("TTL_UPDATING_VALUE"))
                            Setting.DIR_TTL_UPDATING_VALUE=tmp.intValue();
                    }
                    break;
                }
                catch (Exception ex)
                {
                    System.out.println("malFormed number "+chaine);
                }
                break;
            // BROADCAST_ADDRESS_VALUE is stored as the trimmed text itself; the other two names
            // are parsed as int first.
            case 19:
                try
                {
                    if (lastLocalName!=null && !lastLocalName.equals(""))
                    {
                        if (lastLocalName.equalsIgnoreCase("BROADCAST_ADDRESS_VALUE"))
                        {
                            Setting.BroadcastAddress=chaine;
                        }
                        else
                        {
                        	Integer tmp =new Integer(chaine);
                            if (lastLocalName.equalsIgnoreCase("NEIGHBORS_ADVERTISEMENT_VALUE"))
                                Setting.COVER_NEIGHBORS_ADVERTISEMENT_VALUE=tmp.intValue();
                            else if (lastLocalName.equalsIgnoreCase("NEIGHBORS_LISTS_TTL_UPDATE_VALUE"))
                                Setting.COVER_NEIGHBORS_LISTS_TTL_UPDATE_VALUE=tmp.intValue();
                        }
                    }
                    break;
                }
                catch (Exception ex)
                {
                    System.out.println("malFormed number "+chaine);
                }
                break;
            case 20:
                try
                {
                	Integer tmp =new Integer(chaine);
                    Setting.MaxDirectoryRequested=tmp.intValue();
                    break;
                }
                catch(Exception ex)
                {
                    System.out.println("malFormed number "+chaine);
                }
                break;
            case 21:
                try
                {
                	Integer tmp =new Integer(chaine);
                    Setting.GetServiceRequestHops=tmp.intValue();
                    break;
                }
                catch(Exception ex)
                {
                    System.out.println("malFormed number "+chaine);
                }
                break;
            case 22:
                try
                {
                	// MinPerformance is the one value read as a float, so text like "0.5" is
                	// accepted here.
                	Float tmp =new Float(chaine);
                    Setting.MinPerformance=tmp.floatValue();
                }
                catch(Exception ex)
                {
                    System.out.println("malFormed number "+chaine);
                }
                break;
        }
    }
    public void endDocument()
    throws
            SAXException {
        
    }
    /**
     * Empty body, so reported errors do not stop the parse from this handler.
     */
    public void error(SAXParseException sAXParseException) throws SAXException {
        
    }
    /**
     * Returns instead of rethrowing the exception as DefaultHandler's version does.
     */
    public void fatalError(SAXParseException sAXParseException) throws SAXException {
        
    }
    public void startPrefixMapping(String prefix, String uri) {
        
    }
    
    /**
     * Returns the Setting given to or created by the constructor; the parsed values are read from
     * Setting's static fields.
     */
    public Setting getSetting()
    {
        return set;
    }
}
