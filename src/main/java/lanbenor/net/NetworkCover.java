package lanbenor.net;

import java.util.Vector;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;

import lanbenor.configuration.Setting;

/**
 * This class implements the network cover concept of the protocol
 */
public class NetworkCover {
    /** NEIGHBORS ADVERTISEMENT property name */
    private static final int NEIGHBORS_ADVERTISEMENT = 0;

    /** NEIGHBORS LISTS TTL UPDATE property name */
    private static final int NEIGHBORS_LISTS_TTL_UPDATE = 1;

    /** the value of HOPS NUMBER */
    private static int HOPS_NUMBER_VALUE = 1;

    /** the value of NEIGHBORS ADVERTISEMENT */
    private static int NEIGHBORS_ADVERTISEMENT_VALUE = 2000;

    /** the value of NEIGHBORS LISTS TTL UPDATE */
    private static int NEIGHBORS_LISTS_TTL_UPDATE_VALUE = 1000;

    /** Initial TTL for neighbors */
    private int initTTL = 20000;

    /** The multipoint relay nodes list */
    private Vector MPR = new Vector();

    /** The listening port of the peer */
    private int neighborsPort = 0;

    /** The type of message that can be sent: not covered SD(0), SD(1), directory(2) */
    private String messageType = "0";

    /** Table for directories neighbors */
    private String[][] neighborsDirectories = new String[100][500];

    /** LEVEL neighbors */
    private int[] neighborsDirectoriesLevel = new int[100];

    /** TTL for neighbor's entries */
    private int[] TTL4Dir = new int[100];

    /** Number of Directories neighbors */
    private int cptDirectory = 0;

    /** Table for SD neighbors */
    private String[][] neighborsSD = new String[100][500];

    /** LEVEL neighbors */
    private int[] neighborsSDLevel = new int[100];

    /** TTL for neighbor's entries */
    private int[] TTL4SD = new int[100];

    /** Number of SD neighbors */
    private int cptSD = 0;

    /** Table for NOT COVERED SDs neighbors */
    private String[][] neighborsNotCoveredSD = new String[100][500];

    /** LEVEL neighbors */
    private int[] neighborsNotCoveredSDLevel = new int[100];

    /** TTL for neighbor's entries */
    private int[] TTL4NotCoveredSD = new int[100];

    /** Number of NOT COVERED SD neighbors */
    private int cptNotCoveredSD = 0;

    /** variable for lauch/stop the peer */
    private volatile boolean start = true;

    /** To access to to network */
    private NetworkManager manager = null;

    /** The current level of the MPR list */
    private int currentLevel = 1;

    /** The level of the MPR list */
    private int MPRLevel = 0;

    /** Log4j logger */
    static private Logger logger = Logger.getLogger(NetworkCover.class.getName());

    /** The default logger level of the information that will be generated */
    private Level loggerLevel = Level.INFO;

    /**
     * To set the value of the specified property
     * @param propertyName The name of the property
     * @param propertyValue The value of the property
     */
    public void setProperty(int propertyName, int propertyValue) {
        switch (propertyName) {
            case NEIGHBORS_ADVERTISEMENT:
                NEIGHBORS_ADVERTISEMENT_VALUE = propertyValue;
                break;
            case NEIGHBORS_LISTS_TTL_UPDATE:
                NEIGHBORS_LISTS_TTL_UPDATE_VALUE = propertyValue;
                break;
            case 2:
                HOPS_NUMBER_VALUE = propertyValue;
                break;
            default:
                break;
        }
    }

    /**
     * To get the value of the specified property
     * @param propertyName The name of the property
     * @return the value of the property or -1 if there is no such property
     */
    public int getProperty(int propertyName) {
        switch (propertyName) {
            case NEIGHBORS_ADVERTISEMENT:
                return NEIGHBORS_ADVERTISEMENT_VALUE;
            case NEIGHBORS_LISTS_TTL_UPDATE:
                return NEIGHBORS_LISTS_TTL_UPDATE_VALUE;
            case 2:
                return HOPS_NUMBER_VALUE;
            default:
                return -1;
        }
    }

    /**
     * To create a NetworkCover
     * @param port int the listening port of the Peer
     */
    public NetworkCover(int port) {
        start(port);
    }

    /**
     * To create a NetworkCover
     * @param port int the listening port of the peer
     * @param message String message type
     */
    public NetworkCover(int port, String message) {
        messageType = message;
        start(port);
    }

    /** lauch the peer */
    public void start(int port) {
        SimpleLayout layout = new SimpleLayout();
        ConsoleAppender appender = new ConsoleAppender(layout, "System.out");
        appender.setName("screen");
        appender.activateOptions();
        // The logger is shared by every instance, so only the first one adds the console.
        if (logger.getAppender("screen") == null)
            logger.addAppender(appender);
        logger.setLevel(loggerLevel);

        manager = new NetworkManager();
        manager.listenToPort(port);

        NEIGHBORS_ADVERTISEMENT_VALUE = Setting.COVER_NEIGHBORS_ADVERTISEMENT_VALUE;
        NEIGHBORS_LISTS_TTL_UPDATE_VALUE = Setting.COVER_NEIGHBORS_LISTS_TTL_UPDATE_VALUE;
        HOPS_NUMBER_VALUE = Setting.HopsNumber;

        neighborsPort = port;
        start = true;
        Thread deamon = NeighborsDeamon();
        Thread sender = NeighborsSender();
        Thread ttlupdate = TTLUpdate();

        sender.start();
        deamon.start();
        ttlupdate.start();

        updateMPRlist(1);
    }

    /** stop the NetworkCover */
    public void stop() {
        start = false;
        // Frees the profile port, so that a new cover can bind it.
        manager.close();
    }

    /**
     * To set the type of message
     * @param message the type of the message : not covered SD(0), SD(1), directory(2)
     */
    public void setMessageType(String message) {
        messageType = message;
    }

    /**
     * To check if an array contains an object val
     * @param vect the array to be searched
     * @param val  the searched element
     * @return true if the array contains val
     */
    private boolean isContains(String[] vect, String val) {
        for (int i = 0; i < vect.length; i++) {
            if (vect[i] != null && vect[i].equals(val))
                return true;
        }
        return false;
    }

    /**
     * same as the indexOf method of the class Vector
     * @param vect  the array to be searched
     * @param val   the searched element
     * @return the index of the searched element, otherwise -1
     */
    private int indexOf(String[] vect, String val) {
        for (int i = 0; i < vect.length; i++) {
            if (vect[i] != null && vect[i].equals(val))
                return i;
        }
        return -1;
    }

    /**
     * Same as the indexOf method of the class Vector. You can specify the index of the the starting point and the length of the array to be explored
     * @param vect the array to be searched
     * @param beginIndex the first element index
     * @param length the number of element to be searched
     * @param val the searched element
     * @return the index of the searched element, otherwise -1
     */
    private int indexOf(String[] vect, int beginIndex, int length, String val) {
        for (int i = beginIndex; i < beginIndex + length && i < vect.length; i++) {
            if (vect[i] != null && vect[i].equals(val))
                return i;
        }
        return -1;
    }

    /**
     * To add a String val to the array.
     * You can specify the index of the first empty place and the number of place
     * where the string can be added
     * @param vect the array
     * @param val the String to be added
     */
    private void addTo(String[] vect, int beginIndex, int length, String val) {
        for (int i = beginIndex; i < length + beginIndex && i < vect.length; i++) {
            if (vect[i] == null || vect[i].equals(val)) {
                vect[i] = val;
                return;
            }
        }
    }

    /**
     * To add a String val to the array
     * @param vect the array
     * @param val the String to be added
     */
    private void addTo(String[] vect, String val) {
        for (int i = 0; i < vect.length; i++) {
            if (vect[i] == null || vect[i].equals(val)) {
                vect[i] = val;
                return;
            }
        }
    }

    /**
     * to remove a String from the array. The removing is based on the research of the
     * String then once found, the String is replaced by an empty String
     *
     * @param vect the array to be explored
     * @param val  the String to be removed
     */
    private void removeFrom(String[] vect, String val) {
        int index = indexOf(vect, val);
        if (index != -1)
            vect[index] = "";
    }

    /**
     * To remove a String from the array. The removing is based on the research of the
     * String val. You can specify the index of the the starting point and the length of the array to be explored
     * @param vect the array to be explored
     * @param beginIndex the first element's index to be explored
     * @param length the number of element to be explored
     * @param val  the searched String to be removed
     */
    private void removeFrom(String[] vect, int beginIndex, int length, String val) {
        int index = indexOf(vect, val);
        if (index != -1) {
            if (index > beginIndex && index < beginIndex + length) {
                vect[index] = "";
            }
        }
    }

    /**
     * To check if a 2D Array contains an object val
     * @param vect the array to be searched
     * @param val  the searched element
     * @return true if the array contains val
     */
    private boolean isContains(String[][] vect, int lines, int columns, String val) {
        for (int i = 0; i < lines; i++) {
            if (isContains(vect[i], val)) {
                return true;
            }
        }
        return false;
    }

    /**
     * To add a String val to a line of the 2D array
     * @param vect the array
     * @param val the String to be added
     */
    private void addTo(String[][] vect, int line, int beginIndex, int length, String val) {
        addTo(vect[line], beginIndex, length, val);
    }

    /**
     * To add a SD neighbor to the neighbors List
     * @param ip the SD's IP address
     * @param counter the number of hops to neighbor
     * @param ipSD the SD neighbors of the host
     * @param ipNotCoveredSD the not covered SD neighbors of the host
     * @param ipDir the directories neighbors of the host
     */
    private synchronized void addSDNeighbor(String ip, int counter, int sd, int notCoveredSD, int dir, String[] ipSD, String[] ipNotCoveredSD, String[] ipDir) {
        int index = 0;
        boolean mustUpdate = false;

        // look if the host is already an SD neighbor
        while (index < 100 && (neighborsSD[index][0] == null || !neighborsSD[index][0].equals(ip)))
            index++;
        if (index < 100) { // the source is neighbor and it already exists
            if (neighborsSDLevel[index] < counter + 1) // this source is neighbor to an other host and a link is better
                return;
            if (neighborsSDLevel[index] > counter + 1) //to force an update of the MPR List
                mustUpdate = true;
            TTL4SD[index] = initTTL;
            // now we must update the neighbors
            int f = 1;
            // first to look if new neighbors are added
            while (!mustUpdate && f < 500) {
                if (neighborsSD[index][f] != null && !neighborsSD[index][f].equals("")) {
                    int g = 0;
                    // to search in NetworkSD neighbors
                    while (g < ipSD.length && !(neighborsSD[index][f].equals(ipSD[g])))
                        g++;
                    if (g >= ipSD.length) {
                        g = 0;
                        // to search in NotCoveredNetworkSD neighbors
                        while (g < ipNotCoveredSD.length && !(neighborsSD[index][f].equals(ipNotCoveredSD[g])))
                            g++;
                        if (g >= ipNotCoveredSD.length) {
                            g = 0;
                            // to search in Directories neighbors
                            while (g < ipDir.length && !(neighborsSD[index][f].equals(ipDir[g])))
                                g++;
                            if (g >= ipDir.length)
                                mustUpdate = true;
                        }
                    }
                }
                f++;
            }
            //to look if their are some old neighbors and change them
            int h = 1;
            // to search in NetworkSD neighbors
            f = 0;
            while (!mustUpdate && f < ipSD.length) {
                while (h < 500 &&
                        (neighborsSD[index][h] == null ||
                        !neighborsSD[index][h].equals(ipSD[f])))
                    h++;
                if (h >= 500)
                    mustUpdate = true;

                f++;
            }
            // to search in NotCoveredNetworkSD neighbors
            f = 0;
            while (!mustUpdate && f < ipNotCoveredSD.length) {
                h = 1;
                while (h < 500 &&
                        (neighborsSD[index][h] == null ||
                        !neighborsSD[index][h].equals(ipNotCoveredSD[f])))
                    h++;
                if (h >= 500)
                    mustUpdate = true;

                f++;
            }
            //to search in Directories neighbors
            f = 0;
            while (!mustUpdate && f < ipDir.length) {
                h = 1;
                while (h < 500 &&
                        (neighborsSD[index][h] == null ||
                        !neighborsSD[index][h].equals(ipDir[f])))
                    h++;
                if (h >= 500)
                    mustUpdate = true;

                f++;
            }
            // delete all entries
            f = 1;
            while (f <= 200) {
                neighborsSD[index][f] = "";
                f++;
            }
            // add sd neighbors
            f = 1;
            while (f - 1 < ipSD.length) {
                neighborsSD[index][f] = ipSD[f - 1];
                f++;
            }
            // delete all entries
            f = 201;
            while (f <= 400) {
                neighborsSD[index][f] = "";
                f++;
            }
            // add notcovered sd neighbors
            f = 201;
            while (f - 201 < ipNotCoveredSD.length) {
                neighborsSD[index][f] = ipNotCoveredSD[f - 201];
                f++;
            }
            // delete all entries
            f = 401;
            while (f < 500) {
                neighborsSD[index][f] = "";
                f++;
            }
            // add directories neighbors
            f = 401;
            while (f - 401 < ipDir.length) {
                neighborsSD[index][f] = ipDir[f - 401];
                f++;
            }

            TTL4SD[index] = initTTL;
            neighborsSDLevel[index] = counter + 1;
        } else // the source is not a neighbor
        {
            // delete all entries from Dir neighbors
            index = 0;
            while (index < 100 &&
                    (neighborsDirectories[index][0] == null ||
                    !neighborsDirectories[index][0].equals(ip)))
                index++;
            if (index < 100) {
                for (int i = 0; i < 500; i++)
                    neighborsDirectories[index][i] = "";
                neighborsDirectoriesLevel[index] = -1;
                TTL4Dir[index] = 0;

                cptDirectory--;
            }
            // delete all entries from NotCOveredSD neighbors
            index = 0;
            while (index < 100 &&
                    (neighborsNotCoveredSD[index][0] == null ||
                    !neighborsNotCoveredSD[index][0].equals(ip)))
                index++;
            if (index < 100) {
                for (int i = 0; i < 500; i++)
                    neighborsNotCoveredSD[index][i] = "";
                neighborsNotCoveredSDLevel[index] = -1;
                TTL4NotCoveredSD[index] = 0;

                cptNotCoveredSD--;
            }

            index = 0;
            while (index < 100 && (neighborsSD[index][0] != null && !neighborsSD[index][0].equals("")))
                index++;
            if (index < 100) {
                logger.debug("****SD neighbor is added ip=" + ip + " level=" + (counter + 1));

                neighborsSDLevel[index] = counter + 1;
                neighborsSD[index][0] = ip;
                TTL4SD[index] = initTTL;
                // delete all entries
                int f = 1;
                while (f <= 200) {
                    neighborsSD[index][f] = "";
                    f++;
                }
                // add sd neighbors
                f = 1;
                while (f - 1 < ipSD.length) {
                    neighborsSD[index][f] = ipSD[f - 1];
                    f++;
                }
                // delete all entries
                f = 201;
                while (f <= 400) {
                    neighborsSD[index][f] = "";
                    f++;
                }
                // add notcovered sd neighbors
                f = 201;
                while (f - 201 < ipNotCoveredSD.length) {
                    neighborsSD[index][f] = ipNotCoveredSD[f - 201];
                    f++;
                }
                // delete all entries
                f = 401;
                while (f < 500) {
                    neighborsSD[index][f] = "";
                    f++;
                }
                // add directories neighbors
                f = 401;
                while (f - 401 < ipDir.length) {
                    neighborsSD[index][f] = ipDir[f - 401];
                    f++;
                }

                cptSD++;
                mustUpdate = true;
            }
        }
        if (mustUpdate) {
            updateMPRlist(counter + 1);
        }
    }

    /**
     * To add a not covered SD neighbor to the neighbors List
     * @param ip the SD's IP address
     * @param counter the number of hops to neighbor
     * @param ipSD the SD neighbors of the host
     * @param ipNotCoveredSD the not covered SD neighbors of the host
     * @param ipDir the directories neighbors of the host
     */
    private synchronized void addNotCoveredSDNeighbor(String ip, int counter, int sd, int notCoveredSD, int dir, String[] ipSD, String[] ipNotCoveredSD, String[] ipDir) {
        int index = 0;
        boolean mustUpdate = false;

        // look if the host is already a notCoveredSD neighbor
        while (index < 100 && (neighborsNotCoveredSD[index][0] == null || !neighborsNotCoveredSD[index][0].equals(ip)))
            index++;
        if (index < 100) // the source is neighbor and it already exists
        {
            if (neighborsNotCoveredSDLevel[index] < counter + 1) // this source is neighbor to an other host and a link is better
                return;
            if (neighborsNotCoveredSDLevel[index] > counter + 1) //to force an update of the MPR List
                mustUpdate = true;
            TTL4NotCoveredSD[index] = initTTL;
            // now we must update the neighbors
            int f = 1;
            // first to look if new neighbors are added
            while (!mustUpdate && f < 500) {
                if (neighborsNotCoveredSD[index][f] != null && !neighborsNotCoveredSD[index][f].equals("")) {
                    int g = 0;
                    // to search in NetworkSD neighbors
                    while (g < ipSD.length && !(neighborsNotCoveredSD[index][f].equals(ipSD[g])))
                        g++;
                    if (g >= ipSD.length) {
                        g = 0;
                        // to search in NotCoveredNetworkSD neighbors
                        while (g < ipNotCoveredSD.length && !(neighborsNotCoveredSD[index][f].equals(ipNotCoveredSD[g])))
                            g++;
                        if (g >= ipNotCoveredSD.length) {
                            g = 0;
                            // to search in Directories neighbors
                            while (g < ipDir.length && !(neighborsNotCoveredSD[index][f].equals(ipDir[g])))
                                g++;
                            if (g >= ipDir.length)
                                mustUpdate = true;
                        }
                    }
                }
                f++;
            }
            //to look if their are some old neighbors and change them
            int h = 1;
            // to search in NetworkSD neighbors
            f = 0;
            while (!mustUpdate && f < ipSD.length) {
                while (h < 500 &&
                        (neighborsNotCoveredSD[index][h] == null ||
                        !neighborsNotCoveredSD[index][h].equals(ipSD[f])))
                    h++;
                if (h >= 500)
                    mustUpdate = true;

                f++;
            }
            // to search in NotCoveredNetworkSD neighbors
            f = 0;
            while (!mustUpdate && f < ipNotCoveredSD.length) {
                h = 1;
                while (h < 500 &&
                        (neighborsNotCoveredSD[index][h] == null ||
                        !neighborsNotCoveredSD[index][h].equals(ipNotCoveredSD[f])))
                    h++;
                if (h >= 500)
                    mustUpdate = true;

                f++;
            }
            //to search in Directories neighbors
            f = 0;
            while (!mustUpdate && f < ipDir.length) {
                h = 1;
                while (h < 500 &&
                        (neighborsNotCoveredSD[index][h] == null ||
                        !neighborsNotCoveredSD[index][h].equals(ipDir[f])))
                    h++;
                if (h >= 500)
                    mustUpdate = true;

                f++;
            }
            // delete all entries
            f = 1;
            while (f <= 200) {
                neighborsNotCoveredSD[index][f] = "";
                f++;
            }
            // add sd neighbors
            f = 1;
            while (f - 1 < ipSD.length) {
                neighborsNotCoveredSD[index][f] = ipSD[f - 1];
                f++;
            }
            // delete all entries
            f = 201;
            while (f <= 400) {
                neighborsNotCoveredSD[index][f] = "";
                f++;
            }
            // add notcovered sd neighbors
            f = 201;
            while (f - 201 < ipNotCoveredSD.length) {
                neighborsNotCoveredSD[index][f] = ipNotCoveredSD[f - 201];
                f++;
            }
            // delete all entries
            f = 401;
            while (f < 500) {
                neighborsNotCoveredSD[index][f] = "";
                f++;
            }
            // add directories neighbors
            f = 401;
            while (f - 401 < ipDir.length) {
                neighborsNotCoveredSD[index][f] = ipDir[f - 401];
                f++;
            }

            TTL4NotCoveredSD[index] = initTTL;
            neighborsNotCoveredSDLevel[index] = counter + 1;
        } else // the source is not a neighbor
        {
            // delete all entries from Dir neighbors
            index = 0;
            while (index < 100 &&
                    (neighborsDirectories[index][0] == null ||
                    !neighborsDirectories[index][0].equals(ip)))
                index++;
            if (index < 100) {
                for (int i = 0; i < 500; i++)
                    neighborsDirectories[index][i] = "";
                neighborsDirectoriesLevel[index] = -1;
                TTL4Dir[index] = 0;

                cptDirectory--;
            }
            // delete all entries from SD neighbors
            index = 0;
            while (index < 100 &&
                    (neighborsSD[index][0] == null ||
                    !neighborsSD[index][0].equals(ip)))
                index++;
            if (index < 100) {
                for (int i = 0; i < 500; i++)
                    neighborsSD[index][i] = "";
                neighborsSDLevel[index] = -1;
                TTL4SD[index] = 0;

                cptSD--;
            }

            index = 0;
            while (index < 100 && (neighborsNotCoveredSD[index][0] != null && !neighborsNotCoveredSD[index][0].equals("")))
                index++;
            if (index < 100) {
                logger.debug("****not covered SD neighbor is added ip=" + ip + " level=" + (counter + 1));

                neighborsNotCoveredSDLevel[index] = counter + 1;
                neighborsNotCoveredSD[index][0] = ip;
                TTL4NotCoveredSD[index] = initTTL;
                // delete all entries
                int f = 1;
                while (f <= 200) {
                    neighborsNotCoveredSD[index][f] = "";
                    f++;
                }
                // add sd neighbors
                f = 1;
                while (f - 1 < ipSD.length) {
                    neighborsNotCoveredSD[index][f] = ipSD[f - 1];
                    f++;
                }
                // delete all entries
                f = 201;
                while (f <= 400) {
                    neighborsNotCoveredSD[index][f] = "";
                    f++;
                }
                // add notcovered sd neighbors
                f = 201;
                while (f - 201 < ipNotCoveredSD.length) {
                    neighborsNotCoveredSD[index][f] = ipNotCoveredSD[f - 201];
                    f++;
                }
                // delete all entries
                f = 401;
                while (f < 500) {
                    neighborsNotCoveredSD[index][f] = "";
                    f++;
                }
                // add directories neighbors
                f = 401;
                while (f - 401 < ipDir.length) {
                    neighborsNotCoveredSD[index][f] = ipDir[f - 401];
                    f++;
                }

                cptNotCoveredSD++;
                mustUpdate = true;
            }
        }
        if (mustUpdate) {
            updateMPRlist(counter + 1);
        }
    }

    /**
     * To add a directory neighbor to the neighbors List
     * @param ip the directory's IP address
     * @param counter the number of hops to neighbor
     * @param ipSD the SD neighbors of the host
     * @param ipNotCoveredSD the not covered SD neighbors of the host
     * @param ipDir the directories neighbors of the host
     */
    private synchronized void addDirectoryNeighbor(String ip, int counter, int sd, int notCoveredSD, int dir, String[] ipSD, String[] ipNotCoveredSD, String[] ipDir) {
        int index = 0;
        boolean mustUpdate = false;

        // if the directory neighbors is already a neighbor
        while (index < 100 && (neighborsDirectories[index][0] == null ||
                !neighborsDirectories[index][0].equals(ip)))
            index++;
        if (index < 100) // the source is neighbor and it already exists
        {
            if (neighborsDirectoriesLevel[index] < (counter + 1)) // this source is neighbor to an other host and a link is better
                return;
            if (neighborsDirectoriesLevel[index] > (counter + 1)) //to force an update of the MPR List
                mustUpdate = true;
            TTL4Dir[index] = initTTL;
            // now we must update the neighbors
            int f = 1;
            // first to look if new neighbors are added
            while (!mustUpdate && f < 500) {
                if (neighborsDirectories[index][f] != null && !neighborsDirectories[index][f].equals("")) {
                    int g = 0;
                    // to search in NetworkSD neighbors
                    while (g < ipSD.length && !(neighborsDirectories[index][f].equals(ipSD[g])))
                        g++;
                    if (g >= ipSD.length) {
                        g = 0;
                        // to search in NotCoveredNetworkSD neighbors
                        while (g < ipNotCoveredSD.length && !(neighborsDirectories[index][f].equals(ipNotCoveredSD[g])))
                            g++;
                        if (g >= ipNotCoveredSD.length) {
                            g = 0;
                            // to search in Directories neighbors
                            while (g < ipDir.length && !(neighborsDirectories[index][f].equals(ipDir[g])))
                                g++;
                            if (g >= ipDir.length)
                                mustUpdate = true;
                        }
                    }
                }
                f++;
            }
            //to look if their are some old neighbors and change them
            int h = 1;
            // to search in NetworkSD neighbors
            f = 0;
            while (!mustUpdate && f < ipSD.length) {
                while (h < 500 &&
                        (neighborsDirectories[index][h] == null ||
                        !neighborsDirectories[index][h].equals(ipSD[f])))
                    h++;
                if (h >= 500)
                    mustUpdate = true;

                f++;
            }
            // to search in NotCoveredNetworkSD neighbors
            f = 0;
            while (!mustUpdate && f < ipNotCoveredSD.length) {
                h = 1;
                while (h < 500 &&
                        (neighborsDirectories[index][h] == null ||
                        !neighborsDirectories[index][h].equals(ipNotCoveredSD[f])))
                    h++;
                if (h >= 500)
                    mustUpdate = true;

                f++;
            }
            //to search in Directories neighbors
            f = 0;
            while (!mustUpdate && f < ipDir.length) {
                h = 1;
                while (h < 500 &&
                        (neighborsDirectories[index][h] == null ||
                        !neighborsDirectories[index][h].equals(ipDir[f])))
                    h++;
                if (h >= 500)
                    mustUpdate = true;

                f++;
            }
            // delete all entries
            f = 1;
            while (f <= 200) {
                neighborsDirectories[index][f] = "";
                f++;
            }
            // add sd neighbors
            f = 1;
            while (f - 1 < ipSD.length) {
                neighborsDirectories[index][f] = ipSD[f - 1];
                f++;
            }
            // delete all entries
            f = 201;
            while (f <= 400) {
                neighborsDirectories[index][f] = "";
                f++;
            }
            // add notcovered sd neighbors
            f = 201;
            while (f - 201 < ipNotCoveredSD.length) {
                neighborsDirectories[index][f] = ipNotCoveredSD[f - 201];
                f++;
            }
            // delete all entries
            f = 401;
            while (f < 500) {
                neighborsDirectories[index][f] = "";
                f++;
            }
            // add directories neighbors
            f = 401;
            while (f - 401 < ipDir.length) {
                neighborsDirectories[index][f] = ipDir[f - 401];
                f++;
            }

            TTL4Dir[index] = initTTL;
            neighborsDirectoriesLevel[index] = counter + 1;
        } else // the source is not a neighbor
        {
            // delete all entries from SD neighbors
            index = 0;
            while (index < 100 &&
                    (neighborsSD[index][0] == null ||
                    !neighborsSD[index][0].equals(ip)))
                index++;
            if (index < 100) {
                for (int i = 0; i < 500; i++)
                    neighborsSD[index][i] = "";
                neighborsSDLevel[index] = -1;
                TTL4SD[index] = 0;

                cptSD--;
            }
            // delete all entries from NotCOveredSD neighbors
            index = 0;
            while (index < 100 &&
                    (neighborsNotCoveredSD[index][0] == null ||
                    !neighborsNotCoveredSD[index][0].equals(ip)))
                index++;
            if (index < 100) {
                for (int i = 0; i < 500; i++)
                    neighborsNotCoveredSD[index][i] = "";
                neighborsNotCoveredSDLevel[index] = (counter + 1);
                TTL4NotCoveredSD[index] = 0;

                cptNotCoveredSD--;
            }

            index = 0;
            while (index < 100 && (neighborsDirectories[index][0] != null && !neighborsDirectories[index][0].equals("")))
                index++;
            if (index < 100) {
                neighborsDirectoriesLevel[index] = counter + 1;
                neighborsDirectories[index][0] = ip;
                TTL4Dir[index] = initTTL;

                logger.debug("Dir neighbors is add ip=" + ip + " level=" + (counter + 1));
                // delete all entries
                int f = 1;
                while (f <= 200) {
                    neighborsDirectories[index][f] = "";
                    f++;
                }
                // add sd neighbors
                f = 1;
                while (f - 1 < ipSD.length) {
                    neighborsDirectories[index][f] = ipSD[f - 1];
                    f++;
                }
                // delete all entries
                f = 201;
                while (f <= 400) {
                    neighborsDirectories[index][f] = "";
                    f++;
                }
                // add notcovered sd neighbors
                f = 201;
                while (f - 201 < ipNotCoveredSD.length) {
                    neighborsDirectories[index][f] = ipNotCoveredSD[f - 201];
                    f++;
                }
                // delete all entries
                f = 401;
                while (f < 500) {
                    neighborsDirectories[index][f] = "";
                    f++;
                }
                // add directories neighbors
                f = 401;
                while (f - 401 < ipDir.length) {
                    neighborsDirectories[index][f] = ipDir[f - 401];
                    f++;
                }

                cptDirectory++;
                mustUpdate = true;
            }
        }
        if (mustUpdate) {
            updateMPRlist(counter + 1);
        }
    }

    /**
     * To get the number of neighbors
     * @return the number of neighbors
     */
    public int getNeighborsNumber() {
        return cptSD + cptNotCoveredSD + cptDirectory;
    }

    /**
     * To get the number of SD neighbors
     * @return the number of SD neighbors
     */
    public int getSDNeighborsNumber() {
        return cptSD;
    }

    /**
     * To get the number of not covered SD neighbors
     * @return the number of not covered SD neighbors
     */
    public int getNotCoveredSDNeighborsNumber() {
        return cptNotCoveredSD;
    }

    /**
     * To get the number of directories neighbors
     * @return the number of directories neighbors
     */
    public int getDirectoriesNeighborsNumber() {
        return cptDirectory;
    }

    /**
     * This function returns the number of different SDs neighbors of directories neighbors
     */
    public int getSDNeighborsOfDirectoriesNeighborsNumber() {
        int forReturn = 0;
        String[] tmp = new String[500];
        for (int line = 0; line < 100; line++) {
            for (int column = 1; column < 201; column++) {
                if (neighborsDirectories[line][column] != null &&
                        !neighborsDirectories[line][column].equals("") && !isContains(tmp, neighborsDirectories[line][column].substring(0, neighborsDirectories[line][column].indexOf(":")))) {
                    addTo(tmp, neighborsDirectories[line][column].substring(0, neighborsDirectories[line][column].indexOf(":")));
                    forReturn++;
                }
            }
        }
        return forReturn;
    }

    /**
     * This function returns the number of different not covered SDs neighbors of directories neighbors
     */
    public int getNotCoveredSDNeighborsOfDirectoriesNeighborsNumber() {
        int forReturn = 0;
        String[] tmp = new String[500];
        for (int line = 0; line < 100; line++) {
            for (int column = 201; column < 401; column++) {
                if (neighborsDirectories[line][column] != null &&
                        !neighborsDirectories[line][column].equals("") && !isContains(tmp, neighborsDirectories[line][column].substring(0, neighborsDirectories[line][column].indexOf(":")))) {
                    addTo(tmp, neighborsDirectories[line][column].substring(0, neighborsDirectories[line][column].indexOf(":")));
                    forReturn++;
                }
            }
        }
        return forReturn;
    }

    /**
     * This function returns the number of different Directories neighbors of directories neighbors
     */
    public int getDirNeighborsOfDirectoriesNeighborsNumber() {
        int forReturn = 0;
        String[] tmp = new String[500];
        for (int line = 0; line < 100; line++) {
            for (int column = 401; column < 500; column++) {
                if (neighborsDirectories[line][column] != null &&
                        !neighborsDirectories[line][column].equals("") && !isContains(tmp, neighborsDirectories[line][column].substring(0, neighborsDirectories[line][column].indexOf(":")))) {
                    addTo(tmp, neighborsDirectories[line][column].substring(0, neighborsDirectories[line][column].indexOf(":")));
                    forReturn++;
                }
            }
        }
        return forReturn;
    }

    /**
     * This function returns the number of different SDs neighbors of SDs neighbors
     */
    public int getSDNeighborsOfSDNeighborsNumber() {
        int forReturn = 0;
        String[] tmp = new String[500];
        for (int line = 0; line < 100; line++) {
            for (int column = 1; column < 201; column++) {
                if (neighborsSD[line][column] != null &&
                        !neighborsSD[line][column].equals("") && !isContains(tmp, neighborsSD[line][column].substring(0, neighborsSD[line][column].indexOf(":")))) {
                    addTo(tmp, neighborsSD[line][column].substring(0, neighborsSD[line][column].indexOf(":")));
                    forReturn++;
                }
            }
        }
        return forReturn;
    }

    /**
     * This function returns the number of different not covered SDs neighbors of SDs neighbors
     */
    public int getNotCoveredSDNeighborsOfSDNeighborsNumber() {
        int forReturn = 0;
        String[] tmp = new String[500];
        for (int line = 0; line < 100; line++) {
            for (int column = 201; column < 401; column++) {
                if (neighborsSD[line][column] != null &&
                        !neighborsSD[line][column].equals("") && !isContains(tmp, neighborsSD[line][column].substring(0, neighborsSD[line][column].indexOf(":")))) {
                    addTo(tmp, neighborsSD[line][column].substring(0, neighborsSD[line][column].indexOf(":")));
                    forReturn++;
                }
            }
        }
        return forReturn;
    }

    /**
     * This function returns the number of different Directories neighbors of SDs neighbors
     */
    public int getDirNeighborsOfSDNeighborsNumber() {
        int forReturn = 0;
        String[] tmp = new String[500];
        for (int line = 0; line < 100; line++) {
            for (int column = 401; column < 500; column++) {
                if (neighborsSD[line][column] != null &&
                        !neighborsSD[line][column].equals("") && !isContains(tmp, neighborsSD[line][column].substring(0, neighborsSD[line][column].indexOf(":")))) {
                    addTo(tmp, neighborsSD[line][column].substring(0, neighborsSD[line][column].indexOf(":")));
                    forReturn++;
                }
            }
        }
        return forReturn;
    }

    /**
     * This function returns the number of different SDs neighbors of NotCoveredSDs neighbors
     */
    public int getSDNeighborsOfNotCoveredSDNeighborsNumber() {
        int forReturn = 0;
        String[] tmp = new String[500];
        for (int line = 0; line < 100; line++) {
            for (int column = 1; column < 201; column++) {
                if (neighborsNotCoveredSD[line][column] != null &&
                        !neighborsNotCoveredSD[line][column].equals("") && !isContains(tmp, neighborsNotCoveredSD[line][column].substring(0, neighborsNotCoveredSD[line][column].indexOf(":")))) {
                    addTo(tmp, neighborsNotCoveredSD[line][column].substring(0, neighborsNotCoveredSD[line][column].indexOf(":")));
                    forReturn++;
                }
            }
        }
        return forReturn;
    }

    /**
     * This function returns the number of different not covered SDs neighbors of NotCoveredSDs neighbors
     */
    public int getNotCoveredSDNeighborsOfNotCoveredSDNeighborsNumber() {
        int forReturn = 0;
        String[] tmp = new String[500];
        for (int line = 0; line < 100; line++) {
            for (int column = 201; column < 401; column++) {
                if (neighborsNotCoveredSD[line][column] != null &&
                        !neighborsNotCoveredSD[line][column].equals("") && !isContains(tmp, neighborsNotCoveredSD[line][column].substring(0, neighborsNotCoveredSD[line][column].indexOf(":")))) {
                    addTo(tmp, neighborsNotCoveredSD[line][column].substring(0, neighborsNotCoveredSD[line][column].indexOf(":")));
                    forReturn++;
                }
            }
        }
        return forReturn;
    }

    /**
     * This function returns the number of different Directories neighbors of NotCoveredSDs neighbors
     */
    public int getDirNeighborsOfNotCoveredSDNeighborsNumber() {
        int forReturn = 0;
        String[] tmp = new String[500];
        for (int line = 0; line < 100; line++) {
            for (int column = 401; column < 500; column++) {
                if (neighborsNotCoveredSD[line][column] != null &&
                        !neighborsNotCoveredSD[line][column].equals("") && !isContains(tmp, neighborsNotCoveredSD[line][column].substring(0, neighborsNotCoveredSD[line][column].indexOf(":")))) {
                    addTo(tmp, neighborsNotCoveredSD[line][column].substring(0, neighborsNotCoveredSD[line][column].indexOf(":")));
                    forReturn++;
                }
            }
        }
        return forReturn;
    }

    /**
     * This function returns the number of different SDs neighbors of Neighbors
     */
    public int getSDNeighborsOfNeighborsNumber() {
        int forReturn = 0;
        String[] tmp = new String[1000];
        for (int line = 0; line < 100; line++) {
            for (int column = 1; column < 201; column++) {
                if (neighborsNotCoveredSD[line][column] != null &&
                        !neighborsNotCoveredSD[line][column].equals("") && !isContains(tmp, neighborsNotCoveredSD[line][column].substring(0, neighborsNotCoveredSD[line][column].indexOf(":")))) {
                    addTo(tmp, neighborsNotCoveredSD[line][column].substring(0, neighborsNotCoveredSD[line][column].indexOf(":")));
                    forReturn++;
                }
                if (neighborsSD[line][column] != null &&
                        !neighborsSD[line][column].equals("") && !isContains(tmp, neighborsSD[line][column].substring(0, neighborsSD[line][column].indexOf(":")))) {
                    addTo(tmp, neighborsSD[line][column].substring(0, neighborsSD[line][column].indexOf(":")));
                    forReturn++;
                }
                if (neighborsDirectories[line][column] != null &&
                        !neighborsDirectories[line][column].equals("") && !isContains(tmp, neighborsDirectories[line][column].substring(0, neighborsDirectories[line][column].indexOf(":")))) {
                    addTo(tmp, neighborsDirectories[line][column].substring(0, neighborsDirectories[line][column].indexOf(":")));
                    forReturn++;
                }
            }
        }
        return forReturn;
    }

    /**
     * This function returns the number of different not covered SDs neighbors of Neighbors
     */
    public int getNotCoveredSDNeighborsOfNeighborsNumber() {
        int forReturn = 0;
        String[] tmp = new String[1000];
        for (int line = 0; line < 100; line++) {
            for (int column = 201; column < 401; column++) {
                if (neighborsNotCoveredSD[line][column] != null &&
                        !neighborsNotCoveredSD[line][column].equals("") && !isContains(tmp, neighborsNotCoveredSD[line][column].substring(0, neighborsNotCoveredSD[line][column].indexOf(":")))) {
                    addTo(tmp, neighborsNotCoveredSD[line][column].substring(0, neighborsNotCoveredSD[line][column].indexOf(":")));
                    forReturn++;
                }
                if (neighborsSD[line][column] != null &&
                        !neighborsSD[line][column].equals("") && !isContains(tmp, neighborsSD[line][column].substring(0, neighborsSD[line][column].indexOf(":")))) {
                    addTo(tmp, neighborsSD[line][column].substring(0, neighborsSD[line][column].indexOf(":")));
                    forReturn++;
                }
                if (neighborsDirectories[line][column] != null &&
                        !neighborsDirectories[line][column].equals("") && !isContains(tmp, neighborsDirectories[line][column].substring(0, neighborsDirectories[line][column].indexOf(":")))) {
                    addTo(tmp, neighborsDirectories[line][column].substring(0, neighborsDirectories[line][column].indexOf(":")));
                    forReturn++;
                }
            }
        }
        return forReturn;
    }

    /**
     * This function returns the number of different Directories neighbors of Neighbors
     */
    public int getDirNeighborsOfNeighborsNumber() {
        int forReturn = 0;
        String[] tmp = new String[1000];
        for (int line = 0; line < 100; line++) {
            for (int column = 401; column < 500; column++) {
                if (neighborsNotCoveredSD[line][column] != null &&
                        !neighborsNotCoveredSD[line][column].equals("") && !isContains(tmp, neighborsNotCoveredSD[line][column].substring(0, neighborsNotCoveredSD[line][column].indexOf(":")))) {
                    addTo(tmp, neighborsNotCoveredSD[line][column].substring(0, neighborsNotCoveredSD[line][column].indexOf(":")));
                    forReturn++;
                }
                if (neighborsSD[line][column] != null &&
                        !neighborsSD[line][column].equals("") && !isContains(tmp, neighborsSD[line][column].substring(0, neighborsSD[line][column].indexOf(":")))) {
                    addTo(tmp, neighborsSD[line][column].substring(0, neighborsSD[line][column].indexOf(":")));
                    forReturn++;
                }
                if (neighborsDirectories[line][column] != null &&
                        !neighborsDirectories[line][column].equals("") && !isContains(tmp, neighborsDirectories[line][column].substring(0, neighborsDirectories[line][column].indexOf(":")))) {
                    addTo(tmp, neighborsDirectories[line][column].substring(0, neighborsDirectories[line][column].indexOf(":")));
                    forReturn++;
                }
            }
        }
        return forReturn;
    }

    /**
     * To get the IP addresses of the neighbors
     * @return the IP array
     */
    public synchronized String[] getNeighborsAddresses() {
        String[] forReturn = new String[getNeighborsNumber()];
        int pos = 0;
        for (int index = 0; index < 100; index++) {
            if (neighborsDirectories[index][0] != null &&
                    !neighborsDirectories[index][0].equals("")) {
                forReturn[pos] = neighborsDirectories[index][0];
                pos++;
            }
            if (neighborsSD[index][0] != null &&
                    !neighborsSD[index][0].equals("")) {
                forReturn[pos] = neighborsSD[index][0];
                pos++;
            }
            if (neighborsNotCoveredSD[index][0] != null &&
                    !neighborsNotCoveredSD[index][0].equals("")) {
                forReturn[pos] = neighborsNotCoveredSD[index][0];
                pos++;
            }
        }
        return forReturn;
    }

    /**
     * To get the IP addresses of directories neighbors
     * @return the IP array
     */
    public synchronized String[] getDirectoriesNeighborsAddresses() {
        String[] forReturn = new String[getDirectoriesNeighborsNumber()];
        int pos = 0;
        for (int index = 0; index < 100; index++) {
            if (neighborsDirectories[index][0] != null &&
                    !neighborsDirectories[index][0].equals("")) {
                forReturn[pos] = neighborsDirectories[index][0];
                pos++;
            }
        }
        return forReturn;
    }

    /**
     * To get the IP addresses of SD neighbors
     * @return the IP array
     */
    public synchronized String[] getSDNeighborsAddresses() {
        String[] forReturn = new String[getSDNeighborsNumber()];
        int pos = 0;
        for (int index = 0; index < 100; index++) {
            if (neighborsSD[index][0] != null &&
                    !neighborsSD[index][0].equals("")) {
                forReturn[pos] = neighborsSD[index][0];
                pos++;
            }
        }
        return forReturn;
    }

    /**
     * To get the IP addresses of not covered SD neighbors
     * @return the IP array
     */
    public synchronized String[] getNotCoveredSDNeighborsAddresses() {
        String[] forReturn = new String[getNotCoveredSDNeighborsNumber()];
        int pos = 0;
        for (int index = 0; index < 100; index++) {
            if (neighborsNotCoveredSD[index][0] != null &&
                    !neighborsNotCoveredSD[index][0].equals("")) {
                forReturn[pos] = neighborsNotCoveredSD[index][0];
                pos++;
            }
        }
        return forReturn;
    }

    /**
     * To get the highest level of a not covered SD in the neighbors list
     */
    public int getHighNotCoveredSDLevel() {
        int forReturn = 0;
        for (int i = 0; i < 100; i++) {
            if (neighborsNotCoveredSD[i][0] != null && !neighborsNotCoveredSD[i][0].equals("")) {
                if (neighborsNotCoveredSDLevel[i] > forReturn)
                    forReturn = neighborsNotCoveredSDLevel[i];
            }
        }
        return forReturn;
    }

    /**
     * To check if an IP is neighbor to a HOST in the neighbors list considering that the  number
     * of hops <= level
     * @param ip String the IP address of the host
     * @param level int the number of hops
     */
    private boolean isNeighbor(String ip, int level) {
        for (int i = 0; i < 100; i++) {
            if ((neighborsDirectories[i][0] != null &&
                    neighborsDirectories[i][0].equals(ip) &&
                    neighborsDirectoriesLevel[i] <= level) ||
                    (neighborsSD[i][0] != null &&
                    neighborsSD[i][0].equals(ip) &&
                    neighborsSDLevel[i] <= level) ||
                    (neighborsNotCoveredSD[i][0] != null &&
                    neighborsNotCoveredSD[i][0].equals(ip) &&
                    neighborsNotCoveredSDLevel[i] <= level)) {
                return true;
            }
        }
        return false;
    }

    /**
     * to return the level of the host which its IP address = ip
     * @param ip String the IP address of a host
     * @return the level of the host if it is in the neghbors list, elsewhere return -1
     */
    private int levelOf(String ip) {
        for (int i = 0; i < 100; i++) {
            if (neighborsDirectories[i][0] != null && neighborsDirectories[i][0].equals(ip)) {
                return neighborsDirectoriesLevel[i];
            }
            if (neighborsSD[i][0] != null && neighborsSD[i][0].equals(ip)) {
                return neighborsSDLevel[i];
            }
            if (neighborsNotCoveredSD[i][0] != null && neighborsNotCoveredSD[i][0].equals(ip)) {
                return neighborsNotCoveredSDLevel[i];
            }
        }
        return -1;
    }

    /**
     * To update the MPR list
     */
    public synchronized void updateMPRlist(int initlevel) {
        if (initlevel == 0)
            initlevel = 1;
        if (initlevel > MPRLevel) // MPR is not computed
            initlevel = MPRLevel + 1;
        currentLevel = initlevel;

        String localAddress = NetworkManager.getLocalIPAddresses()[0];
        int cpt = 0;
        // remove the MPR whose level will be recomputed
        while(cpt < MPR.size())
        {
            int lvl = levelOf((String)MPR.elementAt(cpt));
            // -1: the relay is no longer a neighbour at all
            if(lvl >= initlevel || lvl == -1)
            {
                MPR.removeElementAt(cpt);
            }
            else
                cpt++;
        }

        for (int level = initlevel; level <= HOPS_NUMBER_VALUE; level++) {
            String[][] list = new String[300][500];
            // add the neighbors of this level and their 1-hop neighbors to the list
            for (int i = 0; i < 100; i++) {
                // DIR
                if (neighborsDirectories[i][0] != null &&
                        !neighborsDirectories[i][0].equals("") &&
                        neighborsDirectoriesLevel[i] == level) {
                    list[i][0] = neighborsDirectories[i][0];
                }
                // SD
                if (neighborsSD[i][0] != null &&
                        !neighborsSD[i][0].equals("") &&
                        neighborsSDLevel[i] == level) {
                    list[i + 100][0] = neighborsSD[i][0];
                }
                // NOT COVERED SD
                if (neighborsNotCoveredSD[i][0] != null &&
                        !neighborsNotCoveredSD[i][0].equals("") &&
                        neighborsNotCoveredSDLevel[i] == level) {
                    list[i + 200][0] = neighborsNotCoveredSD[i][0];
                }

                for (int j = 1; j < 500; j++) {
                    String ip = "";
                    String iplevel = "";

                    // DIR
                    if (neighborsDirectories[i][j] != null &&
                            !neighborsDirectories[i][j].equals("")) {
                        ip = neighborsDirectories[i][j].substring(0, neighborsDirectories[i][j].indexOf(":"));
                        iplevel = neighborsDirectories[i][j].substring(neighborsDirectories[i][j].indexOf(":") + 1);
                        // the neighbors of this host becomes a 2 hops neighbor
                        if (iplevel.equals("1") &&
                                neighborsDirectoriesLevel[i] == level && !(localAddress.equals(ip)) && !isNeighbor(ip, level))
                            list[i][j] = ip;
                    }
                    // SD
                    if (neighborsSD[i][j] != null &&
                            !neighborsSD[i][j].equals("")) {
                        ip = neighborsSD[i][j].substring(0, neighborsSD[i][j].indexOf(":"));
                        iplevel = neighborsSD[i][j].substring(neighborsSD[i][j].indexOf(":") + 1);
                        // the neighbors of this host becomes a 2 hops neighbor
                        if (iplevel.equals("1") && neighborsSDLevel[i] == level && !(localAddress.equals(ip)) && !isNeighbor(ip, level))
                            list[i + 100][j] = ip;
                    }
                    // NOT COVERED SD
                    if (neighborsNotCoveredSD[i][j] != null &&
                            !neighborsNotCoveredSD[i][j].equals("")) {
                        ip = neighborsNotCoveredSD[i][j].substring(0, neighborsNotCoveredSD[i][j].indexOf(":"));
                        iplevel = neighborsNotCoveredSD[i][j].substring(neighborsNotCoveredSD[i][j].indexOf(":") + 1);
                        // the neighbors of this host becomes a 2 hops neighbor
                        if (iplevel.equals("1") && neighborsNotCoveredSDLevel[i] == level && !(localAddress.equals(ip)) && !isNeighbor(ip, level))
                            list[i + 200][j] = ip;
                    }
                }
            }
            // select the MPR list of this level
            String[] tmp = MPRSelection.getMPR(list, 300, 500);
            if (tmp.length <= 0) {
                logger.debug("MPR List updated =" + MPR.toString());
                return;
            }
            // add them to the MPR list
            for (int i = 0; i < tmp.length; i++) {
                  if(!MPR.contains(tmp[i])) {
                      MPR.add(tmp[i]);
                  }
            }
            MPRLevel = level;
            currentLevel = level;
        }
        logger.debug("MPR List updated =" + MPR.toString());
    }

    /**
     * To get the IP addresses of the MPR
     * @return the IP array
     */
    public synchronized String[] getMPR() {
        String[] forReturn = new String[MPR.size()];
        for (int i = 0; i < MPR.size(); i++)
            forReturn[i] = (String) MPR.elementAt(i);
        return forReturn;
    }

    /**
     * This thread receives the NEIGHBORS_ADVERTISEMENT packets to maintain the NETWORK COVER
     * and forwards them when the local host is one of their MPR.
     */
    private Thread NeighborsDeamon() {
        try {
            Thread NeighborsDeamonThread = new Thread(new Runnable() {
                public void run() {
                    while (start) {
                        byte[] receivedData = manager.getReceivedUDPData();
                        if (receivedData != null) {
                            try {
                            String data = new String(receivedData);
                            data = data.trim();
                            String counter = data.substring(0, data.indexOf("#"));

                            // The number of HOPS
                            int startIndex = data.indexOf("#") + 1;
                            int endIndex = data.indexOf("#", startIndex);
                            String hops = data.substring(startIndex, endIndex);
                            startIndex = data.indexOf("#", startIndex) + 1;
                            // The number of MPR
                            String MPRNumber = data.substring(startIndex, data.indexOf("#", startIndex));
                            startIndex = data.indexOf("#", startIndex) + 1;
                            int MPRNum = 0;
                            try {
                                MPRNum = Integer.valueOf(MPRNumber);
                            } catch (NumberFormatException ex) {
                                logger.error("NetworkCover: malformed number of MPR");
                            }
                            // read MPR
                            Vector MPR = new Vector();
                            for (int j = 0; j < MPRNum; j++) {
                                MPR.add(data.substring(startIndex, data.indexOf("#", startIndex)));
                                startIndex = data.indexOf("#", startIndex) + 1;
                            }
                            // This part will be sent by all MPR
                            String messagePart = data.substring(startIndex);
                            // get the sender's IP address
                            String address = data.substring(startIndex, data.indexOf("#", startIndex));
                            startIndex = data.indexOf("#", startIndex) + 1;
                            // get messageType (not covered SD, SD or directory)
                            String status = data.substring(startIndex, data.indexOf("#", startIndex));
                            startIndex = data.indexOf("#", startIndex) + 1;
                            // get number of SD in the neighbor list
                            String sdNumber = data.substring(startIndex, data.indexOf("#", startIndex));
                            startIndex = data.indexOf("#", startIndex) + 1;
                            int sdNum = 0;
                            try {
                                sdNum = Integer.valueOf(sdNumber);
                            } catch (NumberFormatException ex) {
                                logger.error("NetworkCover: malformed number of directories and SDs");
                            }
                            if (sdNum < 0 || sdNum > 200) {
                                throw new IndexOutOfBoundsException("number of SDs out of range: " + sdNum);
                            }
                            String[] ipSDNeighbors = new String[sdNum];
                            for (int j = 0; j < sdNum; j++) {
                                ipSDNeighbors[j] = data.substring(startIndex, data.indexOf("#", startIndex));
                                startIndex = data.indexOf("#", startIndex) + 1;
                            }
                            // get number of notCoveredSD in the neighbor list
                            String notCoveredSDNumber = data.substring(startIndex, data.indexOf("#", startIndex));
                            startIndex = data.indexOf("#", startIndex) + 1;
                            int notCoveredSDNum = 0;
                            try {
                                notCoveredSDNum = Integer.valueOf(notCoveredSDNumber);
                            } catch (NumberFormatException ex) {
                                logger.error("NetworkCover: malformed number of directories and SDs");
                            }
                            if (notCoveredSDNum < 0 || notCoveredSDNum > 200) {
                                throw new IndexOutOfBoundsException("number of not covered SDs out of range: " + notCoveredSDNum);
                            }
                            String[] ipNotCoveredSDNeighbors = new String[notCoveredSDNum];
                            for (int j = 0; j < notCoveredSDNum; j++) {
                                ipNotCoveredSDNeighbors[j] = data.substring(startIndex, data.indexOf("#", startIndex));
                                startIndex = data.indexOf("#", startIndex) + 1;
                            }
                            // get number of dir. in the neighbor list
                            String dirNumber = data.substring(startIndex, data.indexOf("#", startIndex));
                            startIndex = data.indexOf("#", startIndex) + 1;
                            int dirNum = 0;
                            try {
                                dirNum = Integer.valueOf(dirNumber);
                            } catch (NumberFormatException ex) {
                                logger.error("NetworkCover: malformed number of directories and SDs");
                            }
                            if (dirNum < 0 || dirNum > 99) {
                                throw new IndexOutOfBoundsException("number of directories out of range: " + dirNum);
                            }
                            String[] ipDirNeighbors = new String[dirNum];
                            for (int j = 0; j < dirNum; j++) {
                                ipDirNeighbors[j] = data.substring(startIndex, data.indexOf("#", startIndex));
                                startIndex = data.indexOf("#", startIndex) + 1;
                            }

                            // ignore the packets sent by the local host
                            if (address != null && !address.equals(NetworkManager.getLocalIPAddresses()[0])) {
                                int intCounter = 0;
                                try {
                                    intCounter = Integer.valueOf(counter);
                                } catch (NumberFormatException ex) {
                                    logger.error("NetworkCover: malformed number of counter");
                                }

                                if (status.equals("0")) {
                                    // receive a not covered SD neighbor
                                    addNotCoveredSDNeighbor(address, intCounter, sdNum,
                                            notCoveredSDNum, dirNum, ipSDNeighbors, ipNotCoveredSDNeighbors, ipDirNeighbors);
                                } else if (status.equals("1")) {
                                    // receive an SD neighbor
                                    addSDNeighbor(address, intCounter, sdNum,
                                            notCoveredSDNum, dirNum, ipSDNeighbors, ipNotCoveredSDNeighbors, ipDirNeighbors);
                                } else if (status.equals("2")) {
                                    // receive a directory neighbor
                                    addDirectoryNeighbor(address, intCounter, sdNum,
                                            notCoveredSDNum, dirNum, ipSDNeighbors, ipNotCoveredSDNeighbors, ipDirNeighbors);
                                }

                                // to resend the packet
                                int intHops = 1;
                                try {
                                    intHops = Integer.valueOf(hops);
                                } catch (NumberFormatException ex) {
                                    logger.error("NetworkCover: malformed number of hops");
                                }
                                if (MPR.contains(NetworkManager.getLocalIPAddresses()[0]) && intHops > (intCounter + 1)) {
                                    MPR.remove(NetworkManager.getLocalIPAddresses()[0]);
                                    logger.debug("I forward a message hops=" + intHops);
                                    String mpr = "" + MPR.size();
                                    for (int m = 0; m < MPR.size(); m++) {
                                        mpr += "#" + ((String) MPR.elementAt(m));
                                    }
                                    String message = (intCounter + 1) + "#" + hops + "#" + mpr + "#" + messagePart;
                                    logger.debug("message forwarded=" + message);
                                    byte[] data2send = message.getBytes();
                                    NetworkManager.broadcast(data2send, neighborsPort);
                                }
                            }
                            } catch (IndexOutOfBoundsException ex) {
                                logger.error("NetworkCover: malformed packet ignored");
                            }
                            try {
                                Thread.sleep(5);
                            } catch (Exception ex) {
                                logger.error("Error at NetworkCover.neighborsDemon:Thread.sleep");
                            }
                        }
                    }

                }
            });
            return NeighborsDeamonThread;
        } catch (Exception ex) {
            logger.error("at create NetworkManager.NeighborsDeamon Thread");
            return null;
        }
    }

    /**
     * This thread does: to create an NETWORK_COVER_NeighborAd packet sends it locally.
     */
    private Thread NeighborsSender() {
        try {
            Thread NeighborsSenderThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        while (start) {
                            String ipSDNeighbors = "";
                            String ipNotCoveredSDNeighbors = "";
                            String ipDirNeighbors = "";
                            int sdNeighborsNumber = 0;
                            int notCoveredSDNeighborsNumber = 0;
                            int dirNeighborsNumber = 0;
                            for(int i=0; i<100; i++)
                            {
                                if(neighborsSD[i][0] != null &&
                                        !neighborsSD[i][0].equals(""))
                                {
                                    ipSDNeighbors+="#"+neighborsSD[i][0]+":"+
                                            neighborsSDLevel[i];
                                    sdNeighborsNumber++;
                                }
                            }
                            for(int i=0; i<100; i++)
                            {
                                if(neighborsNotCoveredSD[i][0] != null &&
                                        !neighborsNotCoveredSD[i][0].equals(""))
                                {
                                    ipNotCoveredSDNeighbors+="#"+neighborsNotCoveredSD[i][0]+":"+
                                            neighborsNotCoveredSDLevel[i];
                                    notCoveredSDNeighborsNumber++;
                                }
                            }
                            for(int i=0; i<100; i++)
                            {
                                if(neighborsDirectories[i][0] != null &&
                                        !neighborsDirectories[i][0].equals(""))
                                {
                                    ipDirNeighbors+="#"+neighborsDirectories[i][0]+":"+
                                            neighborsDirectoriesLevel[i];
                                    dirNeighborsNumber++;
                                }
                            }

                            String[] MPRList = getMPR();
                            String mpr="" + MPRList.length;
                            for (int m = 0; m < MPRList.length; m++)
                                mpr += "#" + MPRList[m];

                            String message = ("0#"+String.valueOf(currentLevel)+"#" + mpr + "#"+NetworkManager.getLocalIPAddresses()[0]+"#"+messageType
                                    +"#"+sdNeighborsNumber);
                            if(sdNeighborsNumber > 0)
                                message+=ipSDNeighbors;
                            message+="#"+notCoveredSDNeighborsNumber;
                            if(notCoveredSDNeighborsNumber > 0)
                                message+=ipNotCoveredSDNeighbors;
                            message+="#"+dirNeighborsNumber;
                            if(dirNeighborsNumber > 0)
                                message+=ipDirNeighbors;
                            message+="#";
                            byte[] data = message.getBytes();
                            NetworkManager.broadcast(data, neighborsPort);

                            logger.debug("message sent="+message);

                            Thread.sleep(NEIGHBORS_ADVERTISEMENT_VALUE);
                        }
                    } catch (Exception ex) {
                        logger.error("at NetworkCover.NeighborsSender Thread");
                    }
                }
            });
            return NeighborsSenderThread;
        } catch (Exception ex) {
            logger.error("at create NetworkCover.NeighborsSender Thread");
            return null;
        }

    }

    /**
     * This thread does: to decrease the time-to-live (TTL) of the neighbors. If TTL==0 then that host is deleted.
     */
    private Thread TTLUpdate() {
        try {
            Thread TTLUpdateThread = new Thread(new Runnable() {
                public void run() {
                    while (start) {
                        try {
                            Thread.sleep(NEIGHBORS_LISTS_TTL_UPDATE_VALUE);

                            // Holds off the receiver and the getters while entries expire.
                            synchronized (NetworkCover.this) {
                            for(int index=0; index<100; index++)
                            {
                                if (TTL4SD[index] > 0) {
                                    TTL4SD[index] -= NEIGHBORS_LISTS_TTL_UPDATE_VALUE;
                                    if (TTL4SD[index] <= 0) {
                                        logger.debug("SD " + neighborsSD[index][0] + " is removed");

                                        // remove it from SD list
                                        for (int i = 0; i < 500; i++)
                                            neighborsSD[index][i] = "";
                                        cptSD--;
                                        updateMPRlist(neighborsSDLevel[index] - 1);
                                    }
                                }
                                if (TTL4NotCoveredSD[index] > 0) {
                                    TTL4NotCoveredSD[index] -= NEIGHBORS_LISTS_TTL_UPDATE_VALUE;
                                    if (TTL4NotCoveredSD[index] <= 0) {
                                        logger.debug("not Covered SD " + neighborsNotCoveredSD[index][0] + " is removed");

                                        // remove it from not covered SD list
                                        for (int i = 0; i < 500; i++)
                                            neighborsNotCoveredSD[index][i] = "";

                                        updateMPRlist(neighborsNotCoveredSDLevel[index] - 1);

                                        cptNotCoveredSD--;
                                    }
                                }
                                if (TTL4Dir[index] > 0) {
                                    TTL4Dir[index] -= NEIGHBORS_LISTS_TTL_UPDATE_VALUE;
                                    if (TTL4Dir[index] <= 0) {
                                        logger.debug("Dir " + neighborsDirectories[index][0] + "  level=" + neighborsDirectoriesLevel[index] + " is removed");

                                        cptDirectory--;
                                        // remove it from directories list
                                        for (int i = 0; i < 500; i++)
                                            neighborsDirectories[index][i] = "";
                                        updateMPRlist(neighborsDirectoriesLevel[index] - 1);
                                    }
                                }
                            }
                            }
                        } catch (Exception ex) {
                            logger.error("at NetworkCover.TTLUpdate Thread");
                        }
                    }
                }
            });
            return TTLUpdateThread;
        } catch (Exception ex) {
            logger.error("create NetworkCover.TTLUpdate Thread");
            return null;
        }
    }

    public static void main(String[] arg) {
        new Setting();
        new NetworkCover(Setting.ProfilePort);
    }
}
