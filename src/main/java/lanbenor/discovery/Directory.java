/*
 * Runs a service directory. It keeps a registry of WSDL services registered here, a bounded cache
 * of services found at other directories, and a table of peer directories with the Bloom-filter
 * summary each one publishes. deploy() builds the outgoing advertisement and summary messages,
 * then starts six threads that loop while the deploy flag is true: advertising, draining incoming
 * message types from the MessagesManager, publishing the local summary, aging TTLs, expiring peers
 * and decaying cache popularity. getServices resolves a lookup from the local registry first, then
 * the cache, then peers whose summaries match, and recurses for each result's companion documents.
 * The static *_VALUE settings are shared by all instances, and the constructor overwrites them
 * from Setting.
 */
package lanbenor.discovery;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import lanbenor.configuration.Setting;
import lanbenor.discovery.message.Message;
import lanbenor.discovery.message.MessageFactory;
import lanbenor.discovery.message.MessagesManager;
import lanbenor.discovery.message.util.HOPS;
import lanbenor.discovery.message.util.MessageType;
import lanbenor.discovery.tool.WSDLTools;
import lanbenor.net.IPAddress;
import lanbenor.profile.NodeProfile;
import lanbenor.util.BigBitSet;
import lanbenor.util.BitSet2;
import lanbenor.util.bloomfilter.BloomFilter2;

/**
 * State here is read and written by the six background threads and by callers of register,
 * unregister and getServices. The tables are java.util.Hashtable, so each single get, put or
 * remove is synchronized. The only extra locking is on requestsNumber, which guards
 * requestsCounter.
 */
public class Directory
{
    /**
     * deploy() sets this to true after the messages are built and before the threads start. Each
     * background loop tests it on every pass, so undeploy() stops the loops at their next check
     * rather than at once.
     */
    private boolean deploy = false;
    
    private NodeProfile localProfile = null;
    private Message messageProfileToSD = null;
    private Message messageProfileToDirectory = null;
    private Message messageServicesResume = null;
    /**
     * Keys are successive registrationCounter values. Registering the same service twice therefore
     * creates two entries, and unregister removes every entry that matches.
     */
    private Hashtable WSRegistry; //key=registration index
    /**
     * Holds WSCacheEntry values keyed by Integer. A new entry takes the table size as its key.
     * When CACHE_SIZE_VALUE entries exist, the least popular entry may be evicted first to make
     * room.
     */
    private Hashtable WSRemoteRepository; //to cache the results of getServices()
    /**
     * A peer stays in this table while its TTL is positive. Every advertisement or summary from
     * the peer resets the TTL to ten advertisement periods (40000 ms with the default 4000 ms),
     * and DirectroriesChecking lowers it by one period per pass.
     */
    private Hashtable directories; //key=IP Address of directory, value=directory resume
    /**
     * deploy() creates this filter empty, sized by BLOOM_FILTER_SIZE_VALUE and
     * BLOOM_FILTER_HASH_FUNCTION_NUMBER_VALUE. register adds the terms WSDLTools.getResume
     * extracts, and unregister removes them. After each change its bytes become the content of
     * messageServicesResume.
     */
    private BloomFilter2 servicesResume = null;
    /**
     * register and unregister set this flag. The summary sender thread clears it and publishes
     * only when it was set, so an unchanged summary is not sent again.
     */
    private boolean localResumeChanged = false;
    /**
     * Post-incremented on each put into WSRegistry. Keys therefore start at 0 and are not reused
     * after an entry is removed.
     */
    private int registrationCounter = 0;
    
    /**
     * Indexes accepted by setProperty and getPropertyValue. Only 0 to 15 are handled there;
     * indexes 16 to 24 are never read by those methods.
     */
    private static final int LISTENING_PERIOD = 0;
    private static final int ADVERTISEMENT_PERIOD = 1;
    private static final int RESUME_EXCHANGE_PERIOD = 2;
    private static final int COMMUNICATION_PORT = 3;
    private static final int DIRECTORY_ADVERTISEMENT_MSG_NUMBER = 4;
    private static final int DIRECTORY_GET_ALL_RESUMES_MSG_NUMBER = 5;
    private static final int GET_SERVICE_REQUEST_TO_DIRECTORY_MSG_NUMBER = 6;
    private static final int GET_SERVICE_RESPONSE_TO_SD_MSG_NUMBER = 7;
    private static final int DIRECTORY_TO_DIRECTORY_ADVERTISEMENT_MSG_NUMBER = 8;
    private static final int DIRECTORY_TO_DIRECTORY_ADVERTISEMENT_RESPONSE_MSG_NUMBER = 9;
    private static final int DIRECTORY_GET_ALL_RESUMES_RESPONSE_MSG_NUMBER = 10;
    private static final int DIRECTORY_RESUME_PUBLICATION_MSG_NUMBER = 11;
    private static final int WAITING_GET_SERVICE_RESPONSE_MIN = 12;
    private static final int WAITING_GET_SERVICE_RESPONSE_MAX = 13;
    private static final int INITIAL_TTL = 14;
    private static final int TTL_UPDATING = 15;
    private static final int HOPS_NUMBER = 16;
    private static final int BLOOM_FILTER_ACTIVATION = 17;
    private static final int BLOOM_FILTER_SIZE = 18;
    private static final int BLOOM_FILTER_HASH_FUNCTION_NUMBER = 19;
    private static final int CACHE_ACTIVATION = 20;
    private static final int CACHE_SIZE = 21;
    private static final int QOS_ACTIVATION = 22;
    private static final int MAX_DIRECTORY_REQUESTED = 23;
    private static final int ADVERTISEMENT_HOPS = 24;
    
    /**
     * Defaults for the settings. Because they are static, every Directory instance shares them,
     * and the constructor's overrides from Setting apply to all instances. Periods and waits are
     * milliseconds, as they are passed straight to Thread.sleep; for example, the listener sleeps
     * 5 ms per pass.
     */
    private static int LISTENING_PERIOD_VALUE = 5;
    private static int ADVERTISEMENT_PERIOD_VALUE = 4000;
    private static int RESUME_EXCHANGE_PERIOD_VALUE = 20000;
    private static int COMMUNICATION_PORT_VALUE = 9999;
    /**
     * Message numbers start at 0 and are advanced as messages of each kind are sent. Receivers use
     * them to match replies to requests.
     */
    private static int DIRECTORY_ADVERTISEMENT_MSG_NUMBER_VALUE = 0;
    private static int DIRECTORY_GET_ALL_RESUMES_MSG_NUMBER_VALUE = 0;
    private static int GET_SERVICE_REQUEST_TO_DIRECTORY_MSG_NUMBER_VALUE = 0;
    private static int GET_SERVICE_RESPONSE_TO_SD_MSG_NUMBER_VALUE = 0;
    private static int DIRECTORY_TO_DIRECTORY_ADVERTISEMENT_MSG_NUMBER_VALUE = 0;
    private static int DIRECTORY_TO_DIRECTORY_ADVERTISEMENT_RESPONSE_MSG_NUMBER_VALUE = 0;
    private static int DIRECTORY_GET_ALL_RESUMES_RESPONSE_MSG_NUMBER_VALUE = 0;
    private static int DIRECTORY_RESUME_PUBLICATION_MSG_NUMBER_VALUE = 0;
    private static int WAITING_GET_SERVICE_RESPONSE_MIN_VALUE = 50;
    private static int WAITING_GET_SERVICE_RESPONSE_MAX_VALUE = 10000;
    private static int INITIAL_TTL_VALUE = 30000;
    private static int TTL_UPDATING_VALUE = 3000;
    /**
     * The constructor overwrites this first from Setting.HopsNumber and then, when in range, from
     * the advertisement hop setting. The forms actually placed in messages are HOPS_NUMBER_VALUE
     * and ADVERTISEMENT_HOPS_VALUE.
     */
    private static int INT_HOPS_NUMBER_VALUE = 1;
    private static int BLOOM_FILTER_ACTIVATION_VALUE = 1; //1=true, 0=false
    private static int BLOOM_FILTER_SIZE_VALUE = 2800;
    private static int BLOOM_FILTER_HASH_FUNCTION_NUMBER_VALUE = 4;
    private static int CACHE_ACTIVATION_VALUE = 1;  //1=true, 0=false.
    private static int CACHE_SIZE_VALUE = 100;
    private static int QOS_ACTIVATION_VALUE = 0; //1=true, 0=false
    private static int MAX_DIRECTORY_REQUESTED_VALUE = 5;
    /**
     * Hop limit placed on the advertisement built for SD. The constructor and deploy(int) replace
     * it, and because it is static, each change is seen by every instance.
     */
    private static BitSet2 ADVERTISEMENT_HOPS_VALUE = HOPS.N1;

    /**
     * Assigned from SD.manager in deploy(). Before then it is null, so every message handler here
     * requires deploy() to have run.
     */
    static MessagesManager messagesManager = null;
    /**
     * Hop limit used for the summary message, the all-summaries reply, get-service replies and
     * election replies. A constructor setting of 2 to 127 replaces the one-hop default.
     */
    private BitSet2 HOPS_NUMBER_VALUE = HOPS.N1;
    
    /**
     * Ring of 100 slots. Each slot holds the number of lookups served from the cache, or resolved
     * remotely with caching on, during one daltaT/100 interval. The array also serves as the lock
     * for requestsCounter.
     */
    private int[] requestsNumber = new int[100];
    /**
     * With 30000 ms, each slot covers 300 ms and the full ring covers 30 s. The same value is also
     * the minimum idle time before a cached entry can be evicted for a new one.
     */
    private long daltaT = 30000L; //the dalta t must be equal to 100*x where x is the time verification of popularity of remote services
    
    /**
     * Lookups counted since the popularity thread last stored a slot. getServices increments it,
     * and the popularity thread copies it into the ring and resets it.
     */
    private int requestsCounter = 0;
    /**
     * The popularity thread clears this while it stores and resets the counter. getServices sleeps
     * in 1 ms steps until it is true again before counting a lookup.
     */
    private boolean requestCounterUpdateAutorized = true;
    
    private static Logger logger;
    /**
     * The constructor applies this level to the shared static logger, so each new instance sets it
     * back to INFO.
     */
    private Level loggerLevel = Level.INFO;
    
    /**
    * Creates a new instance of Directory
    */
    public Directory()
    {
        // logger is assigned in the static initializer, which runs when the class loads, so it is
        // already set before any constructor runs.
        logger.setLevel(loggerLevel);
        
        // Hop counts outside 2 to 127 keep the one-hop default. The count is encoded with
        // BigBitSet, and only the first BitSet2 of its array is kept as the hop field.
        if (Setting.HopsNumber > 1 && Setting.HopsNumber < 128)
        {
            INT_HOPS_NUMBER_VALUE = Setting.HopsNumber;
            BigBitSet tmp = new BigBitSet(INT_HOPS_NUMBER_VALUE);
            BitSet2[] tmpBitSets = tmp.getBitSet();
            HOPS_NUMBER_VALUE = tmpBitSets[0];
        }
        
        // A zero or negative value keeps the current limit of peers asked per lookup, which is 5
        // by default.
        if (Setting.MaxDirectoryRequested > 0)
        {
            MAX_DIRECTORY_REQUESTED_VALUE = Setting.MaxDirectoryRequested;
        }
        
        // Port values of 1024 or below are ignored, and the previously set port stays in effect.
        if (Setting.PortNumber > 1024)
        {
            COMMUNICATION_PORT_VALUE = Setting.PortNumber;
        }
        // Activation flags can only be switched off here. Once the static value is 0, it stays 0
        // for later instances even if Setting turns the feature back on, because no branch sets it
        // to 1 and setProperty does not handle these indexes.
        if (!Setting.BloomFilterActivation)
        {
            BLOOM_FILTER_ACTIVATION_VALUE = 0;
        }
        // Filter sizes of 10 or less are ignored. All directories compare summaries through
        // filters rebuilt with these local parameters, so the size and hash count have to agree
        // across nodes.
        if (Setting.BloomFilterSize > 10)
        {
            BLOOM_FILTER_SIZE_VALUE = Setting.BloomFilterSize;
        }
        if (Setting.BloomFilterHashFunctionNumber > 1)
        {
            BLOOM_FILTER_HASH_FUNCTION_NUMBER_VALUE = Setting.BloomFilterHashFunctionNumber;
        }
        if (!Setting.CacheActivation)
        {
            CACHE_ACTIVATION_VALUE = 0;
        }
        // Cache sizes outside 1 to 500 keep the current value, which is 100 by default.
        if (Setting.CacheSize > 0 && Setting.CacheSize <= 500)
        {
            CACHE_SIZE_VALUE = Setting.CacheSize;
        }
        if (!Setting.QoSActivation)
        {
            QOS_ACTIVATION_VALUE = 0;
        }
        
        // These periods, waits and TTLs are copied from Setting without any range check, unlike
        // the settings above.
        LISTENING_PERIOD_VALUE = Setting.DIR_LISTENING_PERIOD_VALUE;
        ADVERTISEMENT_PERIOD_VALUE = Setting.DIR_ADVERTISEMENT_PERIOD_VALUE;
        // Accepted only when the value is positive and not above Setting.HopsNumber. This branch
        // also overwrites INT_HOPS_NUMBER_VALUE, so that field ends up holding the advertisement
        // count whenever the branch runs.
        if (Setting.DIR_ADVERTISEMENT_HOPS_VALUE > 0 && Setting.DIR_ADVERTISEMENT_HOPS_VALUE <= Setting.HopsNumber)
        {
            
            INT_HOPS_NUMBER_VALUE = Setting.DIR_ADVERTISEMENT_HOPS_VALUE;
            BigBitSet tmp = new BigBitSet(INT_HOPS_NUMBER_VALUE);
            BitSet2[] tmpBitSets = tmp.getBitSet();
            ADVERTISEMENT_HOPS_VALUE = tmpBitSets[0];
        }
        RESUME_EXCHANGE_PERIOD_VALUE = Setting.DIR_RESUME_EXCHANGE_PERIOD_VALUE;
        WAITING_GET_SERVICE_RESPONSE_MIN_VALUE = Setting.DIR_WAITING_GET_SERVICE_RESPONSE_MIN_VALUE;
        WAITING_GET_SERVICE_RESPONSE_MAX_VALUE = Setting.DIR_WAITING_GET_SERVICE_RESPONSE_MAX_VALUE;
        INITIAL_TTL_VALUE = Setting.DIR_INITIAL_TTL_VALUE;
        TTL_UPDATING_VALUE = Setting.DIR_TTL_UPDATING_VALUE;
        
        // The tables are created here, so they already exist before deploy(). The summary filter
        // and the messages do not exist until deploy() runs.
        WSRegistry = new Hashtable();
        WSRemoteRepository = new Hashtable();
        directories = new Hashtable();
        for (int i=0; i<100; i++)
        {
            this.requestsNumber[i] = 0;
        }
    }
    
    /**
     * Hop counts 1 to 128 replace the static advertisement reach before deploy() builds the
     * advertisement for SD. Any other value keeps the reach set by the constructor.
     */
    public void deploy(int ADVERTISEMENT_HOPS)
    {
        if (ADVERTISEMENT_HOPS > 0 && ADVERTISEMENT_HOPS <= 128)
        {
            BigBitSet tmp = new BigBitSet(ADVERTISEMENT_HOPS);
            BitSet2[] tmpBitSets = tmp.getBitSet();
            ADVERTISEMENT_HOPS_VALUE = tmpBitSets[0];
        }
        deploy();
    }
    
    /**
     * The order of steps matters. The profile and manager must be set before the messages are
     * built, and deploy must be true before the threads start, because each loop exits at once
     * while it is false. The threads are created before any of them starts.
     */
    public void deploy()
    {
        // localProfile and messagesManager are taken from SD's static fields and shared with it.
        // Both must be set before deploy() runs, or the calls below fail on null.
        localProfile = SD.localProfile;
        localProfile.setMessageType("2");
        
        messagesManager = SD.manager;
        // Drops peer advertisements, all-summaries requests and summary publications queued before
        // this point, so the listener does not start with them.
        BitSet2[] toRemove = new BitSet2[3];
        toRemove[0] = MessageType.DIRECTORY_TO_DIRECTORY_ADVERTISEMENT;
        toRemove[1] = MessageType.DIRECTORY_GET_ALL_RESUMES;
        toRemove[2] = MessageType.DIRECTORY_RESUME_PUBLICATION;
        messagesManager.clean(toRemove);
        
        // A new, empty filter is created on each deploy. Only services registered after this point
        // add terms to it.
        servicesResume = new BloomFilter2(BLOOM_FILTER_SIZE_VALUE, BLOOM_FILTER_HASH_FUNCTION_NUMBER_VALUE);
        createMessageLocalProfile();
        createServicesResumeMessage();

        deploy = true;
        
        Thread advertisement = directorySendAdvertisementProcess();
        Thread listening = directoryListenProcess();
        Thread resumeSend = directorySendResumeProcess();
        Thread ttlUpdate = repositoryUpdateProcess();
        Thread directroriesChecking = DirectroriesChecking();
        Thread servicePopularity = servicePopularityUpdate();
        
        advertisement.start();
        // Runs on the caller's thread after the advertiser starts and before the listener starts.
        // It can block for up to three advertisement periods, which is 12000 ms with the defaults,
        // while it collects peer advertisements by itself.
        findAllDirectoriesResumes();
        listening.start();
        resumeSend.start();
        ttlUpdate.start();
        directroriesChecking.start();
        servicePopularity.start();
        
        
        logger.info("Directory has been deployed, it cover neighbors over " + ADVERTISEMENT_HOPS_VALUE.getInt() + " hops");
        
    }
    
    /**
     * Clears the flag so each thread leaves its loop at its next check, and drops the prebuilt
     * messages and the filter. The registry, the cache and the peer table are kept. A later
     * deploy() rebuilds what was dropped.
     */
    public void undeploy()
    {
        deploy = false;

        messageProfileToSD = null;
        messageProfileToDirectory = null;
        messageServicesResume = null;
        servicesResume = null;
        
        logger.info("Local Directory is undeployed");
    }
    
    public boolean isDeployed()
    {
        return deploy;
    }

    //property_name is one of the property indexes 0 to 15 declared above
    public void setProperty(int property_name, int property_value)
    {
        // Unknown indexes, including 16 to 24, are ignored. Values go into the shared static
        // fields unchecked. A changed port or message number affects only messages built or
        // numbered after the change; the ports already set on the prebuilt messages stay as they
        // are.
        switch(property_name)
        {
            case LISTENING_PERIOD:
            {
                LISTENING_PERIOD_VALUE = property_value;
                break;
            }
            case ADVERTISEMENT_PERIOD:
            {
                ADVERTISEMENT_PERIOD_VALUE = property_value;
                break;
            }
            case RESUME_EXCHANGE_PERIOD:
            {
                RESUME_EXCHANGE_PERIOD_VALUE = property_value;
                break;
            }
            case COMMUNICATION_PORT:
            {
                COMMUNICATION_PORT_VALUE = property_value;
                break;
            }
            case DIRECTORY_ADVERTISEMENT_MSG_NUMBER:
            {
                DIRECTORY_ADVERTISEMENT_MSG_NUMBER_VALUE = property_value;
                break;
            }
            case DIRECTORY_GET_ALL_RESUMES_MSG_NUMBER:
            {
                DIRECTORY_GET_ALL_RESUMES_MSG_NUMBER_VALUE = property_value;
                break;
            }
            case GET_SERVICE_REQUEST_TO_DIRECTORY_MSG_NUMBER:
            {
                GET_SERVICE_REQUEST_TO_DIRECTORY_MSG_NUMBER_VALUE = property_value;
                break;
            }
            case GET_SERVICE_RESPONSE_TO_SD_MSG_NUMBER:
            {
                GET_SERVICE_RESPONSE_TO_SD_MSG_NUMBER_VALUE = property_value;
                break;
            }
            case DIRECTORY_TO_DIRECTORY_ADVERTISEMENT_MSG_NUMBER:
            {
                DIRECTORY_TO_DIRECTORY_ADVERTISEMENT_MSG_NUMBER_VALUE = property_value;
                break;
            }
            case DIRECTORY_TO_DIRECTORY_ADVERTISEMENT_RESPONSE_MSG_NUMBER:
            {
                DIRECTORY_TO_DIRECTORY_ADVERTISEMENT_RESPONSE_MSG_NUMBER_VALUE = property_value;
                break;
            }
            case DIRECTORY_GET_ALL_RESUMES_RESPONSE_MSG_NUMBER:
            {
                DIRECTORY_GET_ALL_RESUMES_RESPONSE_MSG_NUMBER_VALUE = property_value;
                break;
            }
            case DIRECTORY_RESUME_PUBLICATION_MSG_NUMBER:
            {
                DIRECTORY_RESUME_PUBLICATION_MSG_NUMBER_VALUE = property_value;
                break;
            }
            case WAITING_GET_SERVICE_RESPONSE_MIN:
            {
                WAITING_GET_SERVICE_RESPONSE_MIN_VALUE = property_value;
                break;
            }
            case WAITING_GET_SERVICE_RESPONSE_MAX:
            {
                WAITING_GET_SERVICE_RESPONSE_MAX_VALUE = property_value;
                break;
            }
            case INITIAL_TTL:
            {
                INITIAL_TTL_VALUE = property_value;
                break;
            }
            case TTL_UPDATING:
            {
                TTL_UPDATING_VALUE = property_value;
                break;
            }
        }
    }
    
    //property_name is one of the property indexes 0 to 15 declared above, -1 is returned for the others
    public int getPropertyValue(int property_name)
    {
        switch(property_name)
        {
            case LISTENING_PERIOD:
            {
                return LISTENING_PERIOD_VALUE;
            }
            case ADVERTISEMENT_PERIOD:
            {
                return ADVERTISEMENT_PERIOD_VALUE;
            }
            case RESUME_EXCHANGE_PERIOD:
            {
                return RESUME_EXCHANGE_PERIOD_VALUE;
            }
            case COMMUNICATION_PORT:
            {
                return COMMUNICATION_PORT_VALUE;
            }
            case DIRECTORY_ADVERTISEMENT_MSG_NUMBER:
            {
                return DIRECTORY_ADVERTISEMENT_MSG_NUMBER_VALUE;
            }
            case DIRECTORY_GET_ALL_RESUMES_MSG_NUMBER:
            {
                return DIRECTORY_GET_ALL_RESUMES_MSG_NUMBER_VALUE;
            }
            case GET_SERVICE_REQUEST_TO_DIRECTORY_MSG_NUMBER:
            {
                return GET_SERVICE_REQUEST_TO_DIRECTORY_MSG_NUMBER_VALUE;
            }
            case GET_SERVICE_RESPONSE_TO_SD_MSG_NUMBER:
            {
                return GET_SERVICE_RESPONSE_TO_SD_MSG_NUMBER_VALUE;
            }
            case DIRECTORY_TO_DIRECTORY_ADVERTISEMENT_MSG_NUMBER:
            {
                return DIRECTORY_TO_DIRECTORY_ADVERTISEMENT_MSG_NUMBER_VALUE;
            }
            case DIRECTORY_TO_DIRECTORY_ADVERTISEMENT_RESPONSE_MSG_NUMBER:
            {
                return DIRECTORY_TO_DIRECTORY_ADVERTISEMENT_RESPONSE_MSG_NUMBER_VALUE;
            }
            case DIRECTORY_GET_ALL_RESUMES_RESPONSE_MSG_NUMBER:
            {
                return DIRECTORY_GET_ALL_RESUMES_RESPONSE_MSG_NUMBER_VALUE;
            }
            case DIRECTORY_RESUME_PUBLICATION_MSG_NUMBER:
            {
                return DIRECTORY_RESUME_PUBLICATION_MSG_NUMBER_VALUE;
            }
            case WAITING_GET_SERVICE_RESPONSE_MIN:
            {
                return WAITING_GET_SERVICE_RESPONSE_MIN_VALUE;
            }
            case WAITING_GET_SERVICE_RESPONSE_MAX:
            {
                return WAITING_GET_SERVICE_RESPONSE_MAX_VALUE;
            }
            case INITIAL_TTL:
            {
                return INITIAL_TTL_VALUE;
            }
            case TTL_UPDATING:
            {
                return TTL_UPDATING_VALUE;
            }
        }
        // setProperty can also store -1, so a caller cannot tell such a stored value apart from an
        // unknown index.
        return -1;
    }

    /**
     * Builds the two advertisements the advertiser thread broadcasts. Both carry the local profile
     * bytes, but the one for SD uses ADVERTISEMENT_HOPS_VALUE, while the directory-to-directory
     * one uses the fixed HOPS.N6. The profile is serialized here only, once per deploy.
     */
    private void createMessageLocalProfile()
    {
        //message to send Profile to SD
        messageProfileToSD = MessageFactory.createMessage();
        messageProfileToSD.setMessageNumber(DIRECTORY_ADVERTISEMENT_MSG_NUMBER_VALUE);
        messageProfileToSD.setMessageType(MessageType.DIRECTORY_ADVERTISEMENT);
        messageProfileToSD.setMessageSource(new IPAddress(localProfile.getIPAddress()));
        messageProfileToSD.setMessagePort(COMMUNICATION_PORT_VALUE);
        messageProfileToSD.setMessageHop(ADVERTISEMENT_HOPS_VALUE);
        messageProfileToSD.setMessageHopCounter(new BitSet2());
        messageProfileToSD.setMessageContent(localProfile.getBytes());

        //message to sent Profile to the found directories
        messageProfileToDirectory = MessageFactory.createMessage();
        messageProfileToDirectory.setMessageNumber(DIRECTORY_TO_DIRECTORY_ADVERTISEMENT_MSG_NUMBER_VALUE);
        messageProfileToDirectory.setMessageType(MessageType.DIRECTORY_TO_DIRECTORY_ADVERTISEMENT);
        messageProfileToDirectory.setMessageSource(new IPAddress(localProfile.getIPAddress()));
        messageProfileToDirectory.setMessagePort(COMMUNICATION_PORT_VALUE);
        messageProfileToDirectory.setMessageHop(HOPS.N6);
        messageProfileToDirectory.setMessageHopCounter(new BitSet2());
        messageProfileToDirectory.setMessageContent(localProfile.getBytes());
    }
    
    /**
     * One Message object serves both as the summary publication and as the all-summaries request.
     * Its type, number and hop limit are switched before each use, and register and unregister
     * replace its content.
     */
    private void createServicesResumeMessage()
    {
        messageServicesResume = MessageFactory.createMessage();
        messageServicesResume.setMessageNumber(DIRECTORY_RESUME_PUBLICATION_MSG_NUMBER_VALUE);
        messageServicesResume.setMessageType(MessageType.DIRECTORY_RESUME_PUBLICATION);
        messageServicesResume.setMessageSource(new IPAddress(localProfile.getIPAddress()));
        messageServicesResume.setMessagePort(COMMUNICATION_PORT_VALUE);
        messageServicesResume.setMessageHop(HOPS_NUMBER_VALUE);
        messageServicesResume.setMessageHopCounter(new BitSet2());
        messageServicesResume.setMessageContent(servicesResume.getBloomFilterBytes());
    }
    
    /**
     * Builds the reply to an all-summaries request. The reply lists this directory's own profile
     * and summary, followed by the profile and summary of each peer whose status() is 1.
     */
    private Message createAllResumesMessage()
    {
        Message forReturn = MessageFactory.createMessage();
        forReturn.setMessageNumber(DIRECTORY_GET_ALL_RESUMES_RESPONSE_MSG_NUMBER_VALUE);
        forReturn.setMessageType(MessageType.DIRECTORY_GET_ALL_RESUMES_RESPONSE);
        forReturn.setMessageSource(new IPAddress(localProfile.getIPAddress()));
        forReturn.setMessagePort(COMMUNICATION_PORT_VALUE);
        forReturn.setMessageHop(HOPS_NUMBER_VALUE);
        forReturn.setMessageHopCounter(new BitSet2());
        //The format of payload= localProfileLength+localProfile+ ServicesResumeLength+ ServicesResume+ DirectoryProfileLength+ DirectoryProfile+ DirectoryResumeLength+ DirectoryResume
        //concerning the fixed size fields they are encoded according to the fixe size defined by BigBitSet.
        int totalLength = 0;
        //4 bytes for each of the 2 length fields
        totalLength = localProfile.getBytes().length + servicesResume.getBloomFilterBytes().length + 8;
        // Both passes walk one clone of the peer table, so the entries sized in the first pass are
        // the entries written in the second, even if peers are added or removed in between.
        Hashtable clonedDirectories = (Hashtable)directories.clone();
        Enumeration directoriesEnumeration = clonedDirectories.elements();
        while(directoriesEnumeration.hasMoreElements())
        {
            DirectoryResume directory = (DirectoryResume) directoriesEnumeration.nextElement();
            if (directory.status() == 1)
            {    
                // Each included peer adds its profile and summary bytes plus 4 bytes for each of
                // their two length prefixes. For example, a 60-byte profile and a 350-byte summary
                // add 418 bytes.
                totalLength = totalLength +  directory.getDirectoryResumeBytes().length + directory.getDirectoryProfile().getBytes().length + 8;
            }
        }
        // The layout is a sequence of (4-byte length, bytes) pairs, read as profile and summary in
        // turn. directoryGetAllResumesResponse reads it back the same way, and a receiver skips
        // any pair carrying its own IP address.
        byte[] content = new byte[totalLength];
        int pos = 0;
        byte[] tmp = localProfile.getBytes();
        // BigBitSet splits the length into four BitSet2 values, written one byte each in array
        // order. The reader rebuilds the int from four bytes in that same order.
        BigBitSet bigBitSet = new BigBitSet(tmp.length);
        BitSet2[] bitSets = bigBitSet.getBitSet();
        content[pos] = bitSets[0].getByte();
        pos++;
        content[pos] = bitSets[1].getByte();
        pos++;
        content[pos] = bitSets[2].getByte();
        pos++;
        content[pos] = bitSets[3].getByte();
        pos++;
        for (int i=0; i<tmp.length; i++)
        {
            content[pos] = tmp[i];
            pos++;
        }
        tmp = servicesResume.getBloomFilterBytes();
        bigBitSet = new BigBitSet(tmp.length);
        bitSets = bigBitSet.getBitSet();
        content[pos] = bitSets[0].getByte();
        pos++;
        content[pos] = bitSets[1].getByte();
        pos++;
        content[pos] = bitSets[2].getByte();
        pos++;
        content[pos] = bitSets[3].getByte();
        pos++;
        for (int i=0; i<tmp.length; i++)
        {
            content[pos] = tmp[i];
            pos++;
        }
        directoriesEnumeration = clonedDirectories.elements();
        while(directoriesEnumeration.hasMoreElements())
        {
            DirectoryResume directory = (DirectoryResume) directoriesEnumeration.nextElement();
            if (directory.status() == 1)
            {
                tmp = directory.getDirectoryProfile().getBytes();
                bigBitSet = new BigBitSet(tmp.length);
                bitSets = bigBitSet.getBitSet();
                content[pos] = bitSets[0].getByte();
                pos++;
                content[pos] = bitSets[1].getByte();
                pos++;
                content[pos] = bitSets[2].getByte();
                pos++;
                content[pos] = bitSets[3].getByte();
                pos++;
                for (int i=0; i<tmp.length; i++)
                {
                    content[pos] = tmp[i];
                    pos++;
                }
                
                tmp = directory.getDirectoryResumeBytes();
                bigBitSet = new BigBitSet(tmp.length);
                bitSets = bigBitSet.getBitSet();
                content[pos] = bitSets[0].getByte();
                pos++;
                content[pos] = bitSets[1].getByte();
                pos++;
                content[pos] = bitSets[2].getByte();
                pos++;
                content[pos] = bitSets[3].getByte();
                pos++;
                for (int i=0; i<tmp.length; i++)
                {
                    content[pos] = tmp[i];
                    pos++;
                }
            }
        }
        forReturn.setMessageContent(content);
        return forReturn;
    }
    
    /**
     * Just at the boot up of the node this action should be played, so that the node will receive the profiles+resumes of the found remote directories.
     */
    private void findAllDirectoriesResumes()
    {
        // Discards earlier all-summaries replies, so the listener only processes answers to the
        // request sent below.
        messagesManager.clean(new BitSet2[] {MessageType.DIRECTORY_GET_ALL_RESUMES_RESPONSE});
        
        // Advertisements already queued are handled at once. Otherwise the loop below waits for
        // them.
        Message[] messages = messagesManager.getMessagesType(MessageType.DIRECTORY_TO_DIRECTORY_ADVERTISEMENT);
        if(messages != null && messages.length > 0)
        {
            // directoryAdvertisement also sends messageServicesResume to each newly seen peer.
            // During deploy that message is still typed as a summary publication at this point.
            directoryAdvertisement(messages);
        }
        else
        {
            try
            {
                int counter = 0;
                // Polls every 50 ms until at least one peer is known or three advertisement
                // periods have passed; with the 4000 ms default, that is at most 240 polls over
                // 12000 ms.
                while((counter < 3*ADVERTISEMENT_PERIOD_VALUE) && (directories.size() == 0))
                {
                    Thread.sleep(50);
                    counter += 50;
                    messages = messagesManager.getMessagesType(MessageType.DIRECTORY_TO_DIRECTORY_ADVERTISEMENT);
                    
                    if(messages != null && messages.length > 0)
                    {
                        directoryAdvertisement(messages);
                    }
                }
            }
            catch(Exception ex)
            {
                logger.error("at waiting for directories advertisements");
            }

            // One last read after the wait. getMessagesType may return null here, and
            // directoryAdvertisement accepts null.
            messages = messagesManager.getMessagesType(MessageType.DIRECTORY_TO_DIRECTORY_ADVERTISEMENT);
            directoryAdvertisement(messages);
        }

        // When any peer is known, only the first key is asked, because one reply lists the
        // summaries of every active peer that peer knows.
        Enumeration iPAddresses = directories.keys();
        
        messageServicesResume.setMessageType(MessageType.DIRECTORY_GET_ALL_RESUMES);
        messageServicesResume.setMessageNumber(DIRECTORY_GET_ALL_RESUMES_MSG_NUMBER_VALUE);
        if(iPAddresses.hasMoreElements())
        {
            String iPAddress = (String) iPAddresses.nextElement();
            messagesManager.sendInstantaneousMessageTo(messageServicesResume, iPAddress, COMMUNICATION_PORT_VALUE);
            logger.debug("DIRECTORY_GET_ALL_RESUME is sent to " + iPAddress);
        }
        else
        {           
            // With no peer known, the request is broadcast with a six-hop limit. That hop limit
            // stays on the shared message, so later summary publications also carry it.
            messageServicesResume.setMessageHop(HOPS.N6);
            messagesManager.instantaneousBroadcastMessage(messageServicesResume, COMMUNICATION_PORT_VALUE);
            logger.debug("DIRECTORY_GET_ALL_RESUME is sent to ALL");
        }
        // Advanced after the send, so the next all-summaries request carries a new number.
        DIRECTORY_GET_ALL_RESUMES_MSG_NUMBER_VALUE++;
    }

    /**
     * Splits an optional leading <ServiceDiscovery> block from the document, parses the rest as
     * WSDL and stores a WSRegistryEntry with the QoS and the two companion documents. It then adds
     * the service's terms to the local summary and flags the summary for publication. Before
     * deploy only a warning is logged. Any exception is caught and logged.
     */
    public void register(String wsdlDocument, String endPoint, String wsdlCustLocal, String wsdlCustRemote)
    {
        if (!deploy)
        {
            logger.warn("Direcroty not yet deployed");
        }

        try
        {
            String QoS = "";
            if(wsdlDocument.indexOf("<ServiceDiscovery>") != -1 && wsdlDocument.indexOf("</ServiceDiscovery>") != -1)
            {
                // Adding 19, the length of "</ServiceDiscovery>", keeps the closing tag in the QoS
                // string. The substring just below strips exactly that many leading characters, so
                // the block must start the document; for example, a 60-character block at index 0
                // leaves the WSDL from index 60.
                QoS = wsdlDocument.substring(wsdlDocument.indexOf("<ServiceDiscovery>"), wsdlDocument.indexOf("</ServiceDiscovery>") + 19);
            }
            
            logger.debug("Register:QoS=" + QoS);
            QoSParameters QoSParam = new QoSParameters(QoS);
            wsdlDocument = wsdlDocument.substring(QoS.length());
            
            // Leading CR and LF characters left after the block are dropped before parsing. A
            // document with nothing after the block makes charAt(0) throw, and the catch below
            // logs it.
            while(wsdlDocument.charAt(0) == '\n' || wsdlDocument.charAt(0) == '\r')
            {
                wsdlDocument = wsdlDocument.substring(1);
            }

            Definition def = WSDLTools.readWSDL(wsdlDocument);
            QName defQName = def.getQName();
        
            WSRegistryEntry entry = new WSRegistryEntry(defQName, def, wsdlDocument, endPoint);
            entry.setQoSParameters(QoSParam);
            
            entry.setWSDLCustLocal(wsdlCustLocal);
            entry.setWSDLCustRemote(wsdlCustRemote);
            // The entry is stored before the summary is updated. If adding terms fails afterwards,
            // the entry stays in the registry while the catch logs the error.
            WSRegistry.put(new Integer(registrationCounter++), entry);
            
            logger.info("service " + defQName + " is successfully registred");
            addServiceToResume(wsdlDocument);
            // The new filter bytes are set on the shared summary message. The flag lets the sender
            // thread publish them within one exchange period, which is 20000 ms by default.
            messageServicesResume.setMessageContent(servicesResume.getBloomFilterBytes());
            localResumeChanged = true;
        }
        catch(Exception ex)
        {
            logger.error("at Directory.register()");
        }
    }
    
    /**
     * Caches a service that was found at another directory. When the cache is full, the least
     * popular entry is evicted only if it was last accessed more than daltaT ago; otherwise the
     * method returns and the new service is not cached.
     */
    private void registerIntoRemoteRepository(String wsdlDocument, String endPoint, String wsdlCustLocal, String wsdlCustRemote, String custLocalEP, String CustRemoteEP)
    {
        
        if (!deploy)
        {
            logger.warn("Directory not yet deployed");
        }

        if (WSRemoteRepository.size() == CACHE_SIZE_VALUE)
        {
            Integer entryKey = getSmallPopularityEntry();
            WSCacheEntry entry = (WSCacheEntry)WSRemoteRepository.get(entryKey);
            // For example, with daltaT at 30000 ms, an entry last accessed 20 s ago blocks the
            // insertion, while one accessed 31 s ago is evicted.
            if ((System.currentTimeMillis() - entry.getLastAccessTime()) <= daltaT) return;
            logger.debug("The service " + entry.getEndPoint() + " is removed from remote repository it will be replaced by " + endPoint);
            WSRemoteRepository.remove(entryKey);
        }

        try
        {
            String QoS = "";
            if(wsdlDocument.indexOf("<ServiceDiscovery>") != -1 && wsdlDocument.indexOf("</ServiceDiscovery>") != -1)
            {
                QoS = wsdlDocument.substring(wsdlDocument.indexOf("<ServiceDiscovery>"), wsdlDocument.indexOf("</ServiceDiscovery>") + 19);
            }
            
            logger.debug("RegisterIntoRemoteRepository:QoS=" + QoS);
            QoSParameters QoSParam = new QoSParameters(QoS);
            wsdlDocument = wsdlDocument.substring(QoS.length());
            
            while(wsdlDocument.charAt(0) == '\n' || wsdlDocument.charAt(0) == '\r')
            {
                wsdlDocument = wsdlDocument.substring(1);
            }
            
            Definition def = WSDLTools.readWSDL(wsdlDocument);
            QName defQName = def.getQName();
            
            WSCacheEntry entry = new WSCacheEntry(defQName, def, wsdlDocument, endPoint);
            // A new cache entry starts with one access time and one popularity increment, so the
            // lookup that found it counts as its first use.
            entry.addAccessTimes(System.currentTimeMillis());
            entry.setQoSParameters(QoSParam);
            entry.setWSDLCustLocal(wsdlCustLocal);
            entry.setCustLocalEP(custLocalEP);
            entry.setWSDLCustRemote(wsdlCustRemote);
            entry.setCustRemoteEP(CustRemoteEP);
            entry.incrementPopularity();
            // The key is the table size before insertion; for example, a new entry gets key 3 when
            // keys 0 to 2 are present.
            WSRemoteRepository.put(new Integer(WSRemoteRepository.size()), entry);
        }
        catch(Exception ex)
        {
            logger.error("at Directory.registerIntoRemoteRepository()");
        }
        
    }
    
    /**
     * Linear scan that returns the key with the lowest getPopularity(). On a tie it keeps the
     * first key the enumeration yields, and on an empty cache it returns null.
     */
    private Integer getSmallPopularityEntry()
    {
        WSRegistryEntry smallPopularityEntry = null;
        Integer smallPopularityEntryKey = null;

        Enumeration registryEnumerationKeys = WSRemoteRepository.keys();
        if(registryEnumerationKeys.hasMoreElements())
        {
            smallPopularityEntryKey = (Integer) registryEnumerationKeys.nextElement();
            smallPopularityEntry = (WSRegistryEntry) WSRemoteRepository.get(smallPopularityEntryKey);
        }
        
        while (registryEnumerationKeys.hasMoreElements())
        {
            Integer key = (Integer) registryEnumerationKeys.nextElement();
            WSRegistryEntry entry = (WSRegistryEntry) WSRemoteRepository.get(key);
            if (entry.getPopularity() < smallPopularityEntry.getPopularity())
            {
                smallPopularityEntryKey = key;
                smallPopularityEntry = entry;
            }
        }
        return smallPopularityEntryKey;
    }
    
    /**
     * A null array is ignored. Each service is cached in order, and each insertion may evict
     * another entry or be refused on its own.
     */
    private void registerIntoRemoteRepository(GetServiceData[] services)
    {
        if (services != null)
        {
            for(int i=0; i<services.length; i++)
            {
                registerIntoRemoteRepository(services[i].getWSDLDocument(), services[i].getServiceEP(), services[i].getWSDLCustLocal(), services[i].getWSDLCustRemote(), services[i].getCustLocalEP(), services[i].getCustRemoteEP());
            }
        }
    }

    /**
     * Adds every term WSDLTools.getResume extracts from the document. isServiceInResume tests the
     * same extraction against a peer's filter, so both sides depend on getResume giving the same
     * terms for the same document.
     */
    private void addServiceToResume(String wsdlDocument)
    {
        String[] resumes = WSDLTools.getResume(wsdlDocument);
        for (int i=0; i<resumes.length; i++) servicesResume.addToFilter(resumes[i]);
    }

    /**
     * Rejects a decoded length that is negative or that runs past the end of data from offset. For
     * example, length 10 at offset 4 in a 12-byte array fails, since only 8 bytes remain. The
     * subtraction form avoids the int overflow that offset + length could cause.
     */
    private static void checkLength(int length, int offset, byte[] data)
    {
        if (length < 0 || offset < 0 || length > data.length - offset)
        {
            throw new IllegalArgumentException("invalid length field");
        }
    }

    /**
     * Decodes a register payload made of four (4-byte length, bytes) fields, in the order
     * endpoint, WSDL, local companion document and remote companion document. A bad length throws
     * IllegalArgumentException, and a truncated array throws an index exception; both are caught
     * and logged, and nothing is registered.
     */
    private void register(byte[] data)
    {
        try
        {
            BitSet2[] lengthBits = new BitSet2[4];
            lengthBits[0] = new BitSet2(data[0]);
            lengthBits[1] = new BitSet2(data[1]);
            lengthBits[2] = new BitSet2(data[2]);
            lengthBits[3] = new BitSet2(data[3]);
            BigBitSet lengthValue = new BigBitSet(lengthBits);

            int EPLength = lengthValue.getInt();
            checkLength(EPLength, 4, data);
            byte[] endPoint = new byte[EPLength];
            for (int i=0; i<EPLength; i++) endPoint[i] = data[4+i];
            // Bytes are decoded with the platform default charset, so sender and receiver must use
            // the same one.
            String endPointStr = new String(endPoint);
            
            // The WSDL field starts right after the endpoint. For example, a 20-byte endpoint puts
            // the WSDL length bytes at offsets 24 to 27 and the WSDL itself at offset 28.
            int index = 4+ EPLength;
            lengthBits = new BitSet2[4];
            lengthBits[0] = new BitSet2(data[index]);
            lengthBits[1] = new BitSet2(data[++index]);
            lengthBits[2] = new BitSet2(data[++index]);
            lengthBits[3] = new BitSet2(data[++index]);
            index++;
            lengthValue = new BigBitSet(lengthBits);
            int WSDLLength = lengthValue.getInt();
            checkLength(WSDLLength, index, data);
            byte[] wsdl = new byte[WSDLLength];
            for (int i=0; i<WSDLLength; i++)
            {
                wsdl[i] = data[index];
                index++;
            }
            String wsdlStr = new String(wsdl);
            
            lengthBits = new BitSet2[4];
            lengthBits[0] = new BitSet2(data[index]);
            index++;
            lengthBits[1] = new BitSet2(data[index]);
            index++;
            lengthBits[2] = new BitSet2(data[index]);
            index++;
            lengthBits[3] = new BitSet2(data[index]);
            index++;
            lengthValue = new BigBitSet(lengthBits);
            int WSDLCustLocalLength = lengthValue.getInt();
            checkLength(WSDLCustLocalLength, index, data);
            byte[] wsdlCustLocal = new byte[WSDLCustLocalLength];
            for (int i=0; i<WSDLCustLocalLength; i++)
            {
                wsdlCustLocal[i] = data[index];
                index++;
            }
            String wsdlCustLocalStr = new String(wsdlCustLocal);
            
            lengthBits = new BitSet2[4];
            lengthBits[0] = new BitSet2(data[index]);
            index++;
            lengthBits[1] = new BitSet2(data[index]);
            index++;
            lengthBits[2] = new BitSet2(data[index]);
            index++;
            lengthBits[3] = new BitSet2(data[index]);
            index++;
            lengthValue = new BigBitSet(lengthBits);
            int WSDLCustRemoteLength = lengthValue.getInt();
            checkLength(WSDLCustRemoteLength, index, data);
            byte[] wsdlCustRemote = new byte[WSDLCustRemoteLength];
            for (int i=0; i<WSDLCustRemoteLength; i++)
            {
                wsdlCustRemote[i] = data[index];
                index++;
            }
            String wsdlCustRemoteStr = new String(wsdlCustRemote);
            
            // The arguments are reordered here: the payload carries the endpoint first, but
            // register takes the document first.
            register(wsdlStr, endPointStr, wsdlCustLocalStr, wsdlCustRemoteStr);
        }
        catch(Exception ex)
        {
            logger.error("Error at Directory.register");
        }
    }

    /**
     * A null array is ignored. Each message is decoded and registered independently, so one
     * malformed payload does not stop the others.
     */
    private void register(Message[] messages)
    {
        if (messages == null)
        {
            return;
        }
        if (messages.length > 0)
        {
            logger.debug("register messages is received");
        }
        
        for (int i=0; i<messages.length; i++)
        {
            register(messages[i].getMessageContent());
        }
    }
    
    /**
     * Removes every registry entry whose endpoint equals endPoint and whose stored definition
     * matches the given one under WSDLTools.compare. The document's terms are taken out of the
     * summary each time. No exception is caught here, so an empty remainder after the block throws
     * StringIndexOutOfBoundsException to the caller.
     */
    public void unregister(String wsdlDocument, String endPoint)
    {
        if (!deploy)
        {
            logger.warn("Directory not yet deployed");
        }

        String QoS = "";
        if(wsdlDocument.indexOf("<ServiceDiscovery>") != -1 && wsdlDocument.indexOf("</ServiceDiscovery>") != -1)
        {
            QoS = wsdlDocument.substring(wsdlDocument.indexOf("<ServiceDiscovery>"), wsdlDocument.indexOf("</ServiceDiscovery>") + 19);
        }
        
        logger.debug("Unregister:QoS=" + QoS);
        wsdlDocument = wsdlDocument.substring(QoS.length());
        
        while(wsdlDocument.charAt(0) == '\n' || wsdlDocument.charAt(0) == '\r')
        {
            wsdlDocument = wsdlDocument.substring(1);
        }
        
        Definition def = WSDLTools.readWSDL(wsdlDocument);

        Enumeration registryKeysEnumeration = WSRegistry.keys();

        while(registryKeysEnumeration.hasMoreElements())
        {
            Integer key = (Integer) registryKeysEnumeration.nextElement();

            WSRegistryEntry entry = (WSRegistryEntry) WSRegistry.get(key);
            if (entry.getEndPoint().equals(endPoint))
            {
                Definition defRegistred = entry.getWSDLDefinition();
                if (compare(defRegistred, def))
                {
                    WSRegistry.remove(key);
                    // The terms removed come from the caller's document, not from the stored
                    // entry, so both must yield the same terms for the summary to match the
                    // registry.
                    removeServiceFromResume(wsdlDocument);
                    messageServicesResume.setMessageContent(servicesResume.getBloomFilterBytes());
                    localResumeChanged = true;
                }
            }
        }

    }

    /**
     * Mirrors addServiceToResume, removing each extracted term from the local filter.
     */
    private void removeServiceFromResume(String wsdlDocument)
    {
        String[] resumes = WSDLTools.getResume(wsdlDocument);
        for (int i=0; i<resumes.length; i++) servicesResume.removeFromFilter(resumes[i]);
    }

    /**
     * The payload is a 4-byte endpoint length and the endpoint, followed by the rest of the array
     * as the WSDL document with no length prefix. For example, a 20-byte endpoint puts the
     * document at offset 24. Errors are printed to standard output rather than logged.
     */
    private void unregister(byte[] data)
    {
        try
        {
            BitSet2[] lengthBits = new BitSet2[4];
            lengthBits[0] = new BitSet2(data[0]);
            lengthBits[1] = new BitSet2(data[1]);
            lengthBits[2] = new BitSet2(data[2]);
            lengthBits[3] = new BitSet2(data[3]);
            BigBitSet lengthValue = new BigBitSet(lengthBits);

            int endPointLength = lengthValue.getInt();
            checkLength(endPointLength, 4, data);
            byte[] endPoint = new byte[endPointLength];
            for (int i=0; i<endPointLength; i++) endPoint[i] = data[4+i];
            String endPointStr = new String(endPoint);
            
            int jump = 4 + endPointLength;
            byte[] wsdlDocument = new byte[data.length - jump];
            for (int i=0; i<wsdlDocument.length; i++) wsdlDocument[i] = data[i+jump];
            String wsdlDocumentStr = new String(wsdlDocument);
            
            unregister(wsdlDocumentStr, endPointStr);
        }
        catch(Exception ex)
        {
            System.out.println("Error at Directory.unregister");
        }
    }
    
    /**
     * A null array is ignored. Each message content is decoded by unregister(byte[]) on its own.
     */
    private void unregister(Message[] messages)
    {
        if (messages == null)
        {
            return;
        }
        for (int i=0; i<messages.length; i++)
        {
            unregister(messages[i].getMessageContent());
        }
    }

    /**
     * Resolves a lookup in stages and stops at the first one that yields results: the local
     * registry, then the cache when enabled, then peer directories while the hop budget allows.
     * For each result that names a companion document, it looks that document up recursively and
     * records the first match's endpoint.
     */
    public GetServiceData[] getServices(String wsdlDocument, BitSet2 hops, BitSet2 counter)
    {
        if (!deploy)
        {
            logger.warn("Directory not yet deployed");
        }

        String QoS = "";
        if(wsdlDocument.indexOf("<ServiceDiscovery>") != -1 && wsdlDocument.indexOf("</ServiceDiscovery>") != -1)
        {
            QoS = wsdlDocument.substring(wsdlDocument.indexOf("<ServiceDiscovery>"), wsdlDocument.indexOf("</ServiceDiscovery>") + 19);
        }
        logger.debug("GetService:QoS=" + QoS);
        QoSParameters QoSParam = new QoSParameters(QoS);
        // As in register, the QoS block is assumed to start the document. Without the block, QoS
        // is empty and QoSParameters is built from an empty string.
        wsdlDocument = wsdlDocument.substring(QoS.length());
        
        while(wsdlDocument.charAt(0) == '\n' || wsdlDocument.charAt(0) == '\r')
        {
            wsdlDocument = wsdlDocument.substring(1);
        }
        
        Definition def = WSDLTools.readWSDL(wsdlDocument);

        logger.debug("search service in local registry");
        // getServiceFromRegistry returns an empty array rather than null when nothing matches, so
        // each later stage gets a non-null array.
        GetServiceData[] servicesFound = getServiceFromRegistry(def, QoSParam);
        //do the recursive invocation of getService
        
        if (servicesFound != null && servicesFound.length > 0)
        {
            logger.info("service found in local registry");
            for (int m=0; m<servicesFound.length; m++)
            {
                // Local results never carry companion endpoints, so a companion is looked up
                // whenever its document is non-empty.
                if (servicesFound[m].getWSDLCustLocal() != null && !servicesFound[m].getWSDLCustLocal().equals(""))
                {
                    logger.debug("search cast local");
                    // The recursion shares the same hops and counter objects. A companion search
                    // that reaches peers increments the counter that this call and its later
                    // searches see.
                    GetServiceData[] custFound = getServices(servicesFound[m].getWSDLCustLocal(), hops, counter);
                    if (custFound != null && custFound.length > 0)
                    {
                        servicesFound[m].setCustLocalEP(custFound[0].getServiceEP());
                    }
                }
                
                if (servicesFound[m].getWSDLCustRemote() != null && !servicesFound[m].getWSDLCustRemote().equals(""))
                {
                    logger.debug("search cast remote");
                    GetServiceData[] remoteFound = getServices(servicesFound[m].getWSDLCustRemote(), hops, counter);
                    if (remoteFound != null && remoteFound.length > 0)
                    {
                        servicesFound[m].setCustRemoteEP(remoteFound[0].getServiceEP());
                    }
                }
            }
            return servicesFound;
        }

        else
        {
            logger.debug("search service in remote repository");
            // With the cache off, servicesFound stays as the empty array from the registry search,
            // so control falls through to the peer stage.
            if (CACHE_ACTIVATION_VALUE == 1)
            {
                servicesFound = getServiceFromRemoteRepository(def, QoSParam);
            }
            //do the recursive invocation of getService
            if (servicesFound != null && servicesFound.length > 0)
            {
                for (int m=0; m<servicesFound.length; m++)
                {
                    // Cached results may already hold companion endpoints from when they were
                    // stored. The lookup runs only when the endpoint is missing and the companion
                    // document is present.
                    if ((servicesFound[m].getCustLocalEP() == null || servicesFound[m].getCustLocalEP().equals("")) && (servicesFound[m].getWSDLCustLocal() != null && !servicesFound[m].getWSDLCustLocal().equals("")))
                    {
                        logger.debug("search cast local");
                        GetServiceData[] custFound = getServices(servicesFound[m].getWSDLCustLocal(), hops, counter);
                        if (custFound != null && custFound.length > 0)
                        {
                            servicesFound[m].setCustLocalEP(custFound[0].getServiceEP());
                        }
                    }

                    if ((servicesFound[m].getCustRemoteEP() == null || servicesFound[m].getCustRemoteEP().equals("")) && (servicesFound[m].getWSDLCustRemote() != null  && !servicesFound[m].getWSDLCustRemote().equals("")))
                    {
                        logger.debug("search cast remote");
                        GetServiceData[] remoteFound = getServices(servicesFound[m].getWSDLCustRemote(), hops, counter);
                        if (remoteFound != null && remoteFound.length > 0)
                        {
                            servicesFound[m].setCustRemoteEP(remoteFound[0].getServiceEP());
                        }
                    }
                }

                // Waits while the popularity thread rotates the slot, then counts this cache hit
                // under the requestsNumber lock.
                while(!requestCounterUpdateAutorized)
                {
                    try {Thread.sleep(1);} catch(Exception ex){logger.error("wait error");}
                }
                synchronized (requestsNumber) { requestsCounter ++; }
                logger.debug("requestsCounter=" + requestsCounter);
                logger.info("service found in the remote repository");
                return servicesFound;
            }
            else
            {
                logger.debug("search service at remote directories");
                logger.debug("counter.getInt()=" + counter.getInt() + " hops.getInt()=" + hops.getInt());
                // Peers are asked only while counter + 1 < hops; with hops 3, a counter of 0 or 1
                // allows forwarding and 2 does not. The counter is incremented in place before
                // sending, so the request carries the updated value.
                if( (counter.getInt()+1) < hops.getInt())
                {
                    counter.increment();
                    logger.debug("counter.increment().getInt()=" + counter.getInt());
                    servicesFound = getServicesFromRemoteDirectories(wsdlDocument, QoS, hops, counter);
                }
                // Results from peers are cached and counted only when the cache is on, and they
                // are returned either way. When the hop budget is spent, the empty array from the
                // earlier stage is returned.
                if (servicesFound != null && servicesFound.length > 0)
                {
                    logger.info("service found at remote directories");
                    if (CACHE_ACTIVATION_VALUE == 1)
                    {
                        registerIntoRemoteRepository(servicesFound);
                        while(!requestCounterUpdateAutorized)
                        {
                            try {Thread.sleep(1);} catch(Exception ex){logger.error("wait error");}
                        }
                        synchronized (requestsNumber) { requestsCounter ++; }
                        logger.debug("requestsCounter=" + requestsCounter);
                        return servicesFound;
                    }
                }
                return servicesFound;
            }
        }
    }
    
    /**
     * Returns true only if every term of the document is in the filter; a document with no terms
     * gives true. A match can come from terms that were never added, which is why the peer search
     * moves on after an empty answer.
     */
    private boolean isServiceInResume(String wsdlDocument, BloomFilter2 bloomFilter)
    {  
        boolean inResume = true;
        String[] resumes = WSDLTools.getResume(wsdlDocument);
        for (int i=0; i<resumes.length; i++)
            inResume = inResume && bloomFilter.isInFilter(resumes[i]);
        
        return inResume;
    }
    
    /**
     * Answers a wire request whose payload is the request document as text. The reply holds six
     * (4-byte length, bytes) fields per service: endpoint, WSDL with its QoS block, local
     * companion endpoint, local companion document, remote companion endpoint and remote companion
     * document.
     */
    private byte[] getServices(byte[] data, BitSet2 hops, BitSet2 counter)
    {
        String wsdlDocument = new String(data);
        GetServiceData[] services = getServices(wsdlDocument, hops, counter);

        // The first pass sizes the buffer, and the second writes it in the same order. getBytes()
        // is called on all six values, so each must be non-null here.
        int totalLength = 0;
        byte[] forReturn = null;
        int pos = 0;

        if (services != null)
        {
            for (int i=0; i<services.length; i++)
            {
                byte[] service = services[i].getServiceEP().getBytes();
                // For example, a 25-byte endpoint and a 400-byte WSDL with the other four fields
                // empty give 29 + 404 + 4 × 4 = 449 bytes.
                totalLength = totalLength + service.length + 4; //4 bytes for the length
                service = services[i].getWSDLDocument().getBytes();
                totalLength = totalLength + service.length + 4; //4 bytes for the length
                service = services[i].getCustLocalEP().getBytes();
                totalLength = totalLength + service.length + 4; //4 bytes for the length
                service = services[i].getWSDLCustLocal().getBytes();
                totalLength = totalLength + service.length + 4; //4 bytes for the length
                service = services[i].getCustRemoteEP().getBytes();
                totalLength = totalLength + service.length + 4; //4 bytes for the length
                service = services[i].getWSDLCustRemote().getBytes();
                totalLength = totalLength + service.length + 4; //4 bytes for the length
            }

            forReturn = new byte[totalLength];
            for (int i=0; i<services.length; i++)
            {
                byte[] service = services[i].getServiceEP().getBytes();
                BigBitSet bigBitSet = new BigBitSet(service.length);
                BitSet2[] bitSets = bigBitSet.getBitSet();
                forReturn[pos] = bitSets[0].getByte();
                pos++;
                forReturn[pos] = bitSets[1].getByte();
                pos++;
                forReturn[pos] = bitSets[2].getByte();
                pos++;
                forReturn[pos] = bitSets[3].getByte();
                pos++;
                for (int j=0; j<service.length; j++)
                {
                    forReturn[pos] = service[j];
                    pos++;
                }

                service = services[i].getWSDLDocument().getBytes();
                bigBitSet = new BigBitSet(service.length);
                bitSets = bigBitSet.getBitSet();
                forReturn[pos] = bitSets[0].getByte();
                pos++;
                forReturn[pos] = bitSets[1].getByte();
                pos++;
                forReturn[pos] = bitSets[2].getByte();
                pos++;
                forReturn[pos] = bitSets[3].getByte();
                pos++;
                for (int j=0; j<service.length; j++)
                {
                    forReturn[pos] = service[j];
                    pos++;
                }
                service = services[i].getCustLocalEP().getBytes();
                bigBitSet = new BigBitSet(service.length);
                bitSets = bigBitSet.getBitSet();
                forReturn[pos] = bitSets[0].getByte();
                pos++;
                forReturn[pos] = bitSets[1].getByte();
                pos++;
                forReturn[pos] = bitSets[2].getByte();
                pos++;
                forReturn[pos] = bitSets[3].getByte();
                pos++;
                for (int j=0; j<service.length; j++)
                {
                    forReturn[pos] = service[j];
                    pos++;
                }
                service = services[i].getWSDLCustLocal().getBytes();
                bigBitSet = new BigBitSet(service.length);
                bitSets = bigBitSet.getBitSet();
                forReturn[pos] = bitSets[0].getByte();
                pos++;
                forReturn[pos] = bitSets[1].getByte();
                pos++;
                forReturn[pos] = bitSets[2].getByte();
                pos++;
                forReturn[pos] = bitSets[3].getByte();
                pos++;
                for (int j=0; j<service.length; j++)
                {
                    forReturn[pos] = service[j];
                    pos++;
                }
                service = services[i].getCustRemoteEP().getBytes();
                bigBitSet = new BigBitSet(service.length);
                bitSets = bigBitSet.getBitSet();
                forReturn[pos] = bitSets[0].getByte();
                pos++;
                forReturn[pos] = bitSets[1].getByte();
                pos++;
                forReturn[pos] = bitSets[2].getByte();
                pos++;
                forReturn[pos] = bitSets[3].getByte();
                pos++;
                for (int j=0; j<service.length; j++)
                {
                    forReturn[pos] = service[j];
                    pos++;
                }
                service = services[i].getWSDLCustRemote().getBytes();
                bigBitSet = new BigBitSet(service.length);
                bitSets = bigBitSet.getBitSet();
                forReturn[pos] = bitSets[0].getByte();
                pos++;
                forReturn[pos] = bitSets[1].getByte();
                pos++;
                forReturn[pos] = bitSets[2].getByte();
                pos++;
                forReturn[pos] = bitSets[3].getByte();
                pos++;
                for (int j=0; j<service.length; j++)
                {
                    forReturn[pos] = service[j];
                    pos++;
                }
            }
            return forReturn;
        }
        // A null result gives a zero-length reply, and so does an empty array, because the loops
        // above write nothing.
        return new byte[0];
    }

    /**
     * Answers each get-service request by sending the encoded results back to the request's
     * source, on the port the request carried. Directory requests get a
     * GET_SERVICE_RESPONSE_TO_DIRECTORY reply, and every other type gets
     * GET_SERVICE_RESPONSE_TO_SD. Both reuse the request's number, which the asker matches on.
     */
    private void getServices(Message[] messages)
    {
        if (messages == null)
        {
            return;
        }
        
        for (int i=0; i<messages.length; i++)
        {
            // The request's own hop limit and counter are passed on, so a forwarded lookup
            // continues within the same hop budget.
            byte[] services = getServices(messages[i].getMessageContent(), messages[i].getMessageHop(), messages[i].getMessageHopCounter());
        
            Message message = MessageFactory.createMessage();
            if (messages[i].getMessageType().equals(MessageType.GET_SERVICE_FROM_DIRECTORY))
            {
                message.setMessageNumber(messages[i].getMessageNumber());
                message.setMessageType(MessageType.GET_SERVICE_RESPONSE_TO_DIRECTORY);
            }
            else
            {
                message.setMessageNumber(messages[i].getMessageNumber());
                message.setMessageType(MessageType.GET_SERVICE_RESPONSE_TO_SD);
            }
            message.setMessageSource(new IPAddress(localProfile.getIPAddress()));
            message.setMessageDestination(messages[i].getMessageSource());
            message.setMessagePort(messages[i].getMessagePort());
            message.setMessageHop(HOPS_NUMBER_VALUE);
            message.setMessageHopCounter(new BitSet2());
            message.setMessageContent(services);
            messagesManager.sendInstantaneousMessageTo(message, message.getMessageDestination().getHostIPAddress(), message.getMessagePort());
        }
    }
    
    /**
     * Returns 1 when the peer is new and has been added, and 0 when it was already known. In both
     * cases the peer's TTL becomes ten advertisement periods. Peers are keyed by their IP address
     * string.
     */
    private int directoryAdvertisement(NodeProfile directoryProfile)
    {
        if (directories.containsKey(directoryProfile.getIPAddress()))
        {
            DirectoryResume directory = (DirectoryResume) directories.get(directoryProfile.getIPAddress());
            directory.setTTL(10*ADVERTISEMENT_PERIOD_VALUE);
            return 0;
        }
        DirectoryResume directory = new DirectoryResume(directoryProfile);
        directory.setTTL(10*ADVERTISEMENT_PERIOD_VALUE);
        directories.put(directoryProfile.getIPAddress(), directory);
        logger.debug("Directory Advertisement from " + directoryProfile.getIPAddress() + " is received");
        return 1;
    }
    
    private void directoryAdvertisement(Message[] messages)
    {
        if (messages != null)
        {
            for (int i=0; i<messages.length; i++)
            {
                // Each advertisement's whole content is parsed as the sending directory's
                // NodeProfile.
                NodeProfile directoryProfile = new NodeProfile(messages[i].getMessageContent());
                if (directoryAdvertisement(directoryProfile) == 1)
                {
                    // A newly added peer is sent the shared summary message directly, with
                    // whatever type and number that message currently carries. The all-summaries
                    // request number is then advanced.
                    messagesManager.sendInstantaneousMessageTo(messageServicesResume, directoryProfile.getIPAddress(), COMMUNICATION_PORT_VALUE);
                    logger.debug("DIRECTORY_GET_ALL_RESUME is sent to " + directoryProfile.getIPAddress());
                    DIRECTORY_GET_ALL_RESUMES_MSG_NUMBER_VALUE++;
                }
            }
        }
    }
    
    /**
     * Only known peers are updated. A summary from an unknown address is logged as received but
     * then dropped.
     */
    private void setDirectoryResume(byte[] resume, String directoryIPAddress) 
    {
        DirectoryResume directory = (DirectoryResume) directories.get(directoryIPAddress);
        if(directory != null)
        {
            directory.setTTL(10*ADVERTISEMENT_PERIOD_VALUE);
            directory.setDirectoryResume(resume);
        }
        logger.debug("DirectoryResume from " + directoryIPAddress + " is received");
    }
    
    private void setDirectoryProfileAndResume(byte[] profile, byte[] resume)
    {
        NodeProfile directoryProfile = new NodeProfile(profile);
        
        // Skips the pair describing this node itself. Such a pair arrives because the replying
        // directory lists every active peer it knows.
        if (directoryProfile.getIPAddress().equals(localProfile.getIPAddress()))
        {
            return;
        }
        
        if (directories.containsKey(directoryProfile.getIPAddress()))
        {
            DirectoryResume directory = (DirectoryResume) directories.get(directoryProfile.getIPAddress());
            directory.setDirectoryResume(resume);
            directory.setTTL(10*ADVERTISEMENT_PERIOD_VALUE);
            logger.debug("Directory Profile and Resume are received from " + directoryProfile.getIPAddress());
            logger.debug("directories.size()=" + directories.size());
        }
        else
        {
            DirectoryResume directory = new DirectoryResume(directoryProfile);
            directory.setDirectoryResume(resume);
            directory.setTTL(10*ADVERTISEMENT_PERIOD_VALUE);
            directories.put(directoryProfile.getIPAddress(), directory);
            logger.debug("****Directory Profile and Resume are received from " + directoryProfile.getIPAddress());
            logger.debug("directories.size()=" + directories.size());
        }
    }
    
    /**
     * Builds one reply only when at least one request exists, and sends the same reply to each
     * requester's source address on the local port. The response number is advanced per send, but
     * the reply already built keeps the number it was created with.
     */
    private void directoryGetAllResumesRequest(Message[] messages)
    {
        if (messages != null)
        {
            Message allResumesMessage = null;
            if (messages.length > 0)
            {
                allResumesMessage = createAllResumesMessage();
            }
            for (int i=0; i<messages.length; i++)
            {
                String directoryIPAddress = messages[i].getMessageSource().getHostIPAddress(); //the IP address of the sending device
                messagesManager.sendInstantaneousMessageTo(allResumesMessage, directoryIPAddress, COMMUNICATION_PORT_VALUE);
                DIRECTORY_GET_ALL_RESUMES_RESPONSE_MSG_NUMBER_VALUE++;
                logger.debug("All the resumes are sent to " + directoryIPAddress);
            }
        }
    }
    
    /**
     * Parses each reply as consecutive profile and summary pairs until the content is used up.
     * Replies shorter than 8 bytes are ignored. A negative or overlong length stops parsing that
     * reply, and pairs already applied are kept.
     */
    private void directoryGetAllResumesResponse(Message[] messages)
    {
        if (messages == null)
        {
            return;
        }
        if (messages.length > 0)
        {
            logger.debug("directoryGetAllResumesResponse is received");
        }
        for (int i=0; i<messages.length; i++)
        {
            byte[] content = messages[i].getMessageContent();
            int pos = 0;
            if (content.length >= 8)
            {
                while(pos < content.length)
                {
                    BitSet2[] bitsets = new BitSet2[4];
                    bitsets[0] = new BitSet2(content[pos]);
                    pos++;
                    bitsets[1] = new BitSet2(content[pos]);
                    pos++;
                    bitsets[2] = new BitSet2(content[pos]);
                    pos++;
                    bitsets[3] = new BitSet2(content[pos]);
                    pos++;
                    BigBitSet bitSetLength = new BigBitSet(bitsets);
                    // For example, a 408-byte local pair (4 + 50 + 4 + 350) followed by a 418-byte
                    // peer pair (4 + 60 + 4 + 350) makes an 826-byte reply and two calls to
                    // setDirectoryProfileAndResume.
                    int length = bitSetLength.getInt();
                    if (length < 0 || length > content.length - pos)
                    {
                        logger.error("invalid profile length in directoryGetAllResumesResponse");
                        break;
                    }
                    byte[] profile = new byte[length];
                    for (int j=0; j<length; j++)
                    {
                        profile[j] = content[pos];
                        pos++;
                    }
                    
                    bitsets = new BitSet2[4];
                    bitsets[0] = new BitSet2(content[pos]);
                    pos++;
                    bitsets[1] = new BitSet2(content[pos]);
                    pos++;
                    bitsets[2] = new BitSet2(content[pos]);
                    pos++;
                    bitsets[3] = new BitSet2(content[pos]);
                    pos++;
                    bitSetLength = new BigBitSet(bitsets);
                    length = bitSetLength.getInt();
                    if (length < 0 || length > content.length - pos)
                    {
                        logger.error("invalid resume length in directoryGetAllResumesResponse");
                        break;
                    }
                    byte[] resume = new byte[length];
                    for (int j=0; j<length; j++)
                    {
                        resume[j] = content[pos];
                        pos++;
                    }
                    setDirectoryProfileAndResume(profile, resume);
                }
            }
        }
    }
    
    private void directoryResumePublication(Message[] messages)
    {
        if (messages != null)
        {
            for (int i=0; i<messages.length; i++)
            {
                // A publication's whole content is the peer's filter bytes, and the peer is
                // identified by the message source address.
                byte[] resume = messages[i].getMessageContent();
                String directoryIPAddress = messages[i].getMessageSource().getHostIPAddress();
                logger.debug("directoryResumePub from address " + directoryIPAddress);
                setDirectoryResume(resume, directoryIPAddress);
            }
        }
    }
    
    /**
     * Matches entries by equal QName, then by WSDLTools.compare on the definitions, then by
     * entryQoS.greaterThan(requested). Each hit returns the document prefixed with a
     * <ServiceDiscovery> block rebuilt from the entry's QoS, in the same form getServices splits.
     * Companion endpoints are not set here.
     */
    private GetServiceData[] getServiceFromRegistry(Definition def, QoSParameters QoSParam)
    {
        Vector servicesFound = new Vector();
        QName serviceName = def.getQName();

        Enumeration registryEnumeration = WSRegistry.elements();
        while(registryEnumeration.hasMoreElements())
        {
            WSRegistryEntry entry = (WSRegistryEntry) registryEnumeration.nextElement();
            if(entry.getServiceName().equals(serviceName))
            {
                Definition defRegistred = entry.getWSDLDefinition();
                //compare
                if(compare(def, defRegistred))
                {
                    QoSParameters entryQoS = entry.getQoSParameters();
                    if (entryQoS.greaterThan(QoSParam))
                    {
                        GetServiceData service = new GetServiceData();
                        service.setServiceEP(entry.getEndPoint());
                        String QoS = "<ServiceDiscovery>" + entryQoS.getXMLDocument() + "</ServiceDiscovery>";
                        service.setWSDLDocument(QoS + entry.getWSDLDocument());
                        service.setWSDLCustLocal(entry.getWSDLCustLocal());
                        service.setWSDLCustRemote(entry.getWSDLCustRemote());
                        servicesFound.add(service);
                    }
                }
            }
        }
        GetServiceData[] forReturn = new GetServiceData[servicesFound.size()];
        for (int i=0; i<forReturn.length; i++)
        {
            forReturn[i] = (GetServiceData)servicesFound.elementAt(i);
        }
        return forReturn;
    }
    
    /**
     * Uses the same matching as the registry search. Each hit also records an access time and
     * raises its popularity, which protects it from eviction for daltaT and makes it less likely
     * to be picked as the least popular entry. Cached companion endpoints are returned as well.
     */
    private GetServiceData[] getServiceFromRemoteRepository(Definition def, QoSParameters QoSParam)
    {
        Vector servicesFound = new Vector();
        QName serviceName = def.getQName();

        Enumeration registryEnumeration = WSRemoteRepository.elements();
        while(registryEnumeration.hasMoreElements())
        {
            WSCacheEntry entry = (WSCacheEntry) registryEnumeration.nextElement();
            if(entry.getServiceName().equals(serviceName))
            {
                Definition defRegistred = entry.getWSDLDefinition();
                //compare
                if(compare(def, defRegistred))
                {
                    QoSParameters entryQoS = entry.getQoSParameters();
                    if (entryQoS.greaterThan(QoSParam))
                    {
                        entry.addAccessTimes(System.currentTimeMillis());
                        entry.incrementPopularity();
                        GetServiceData service = new GetServiceData();
                        service.setServiceEP(entry.getEndPoint());
                        String QoS = "<ServiceDiscovery>" + entryQoS.getXMLDocument() + "</ServiceDiscovery>";
                        service.setWSDLDocument(QoS + entry.getWSDLDocument());
                        service.setWSDLCustLocal(entry.getWSDLCustLocal());
                        service.setCustLocalEP(entry.getCustLocalEP());
                        service.setWSDLCustRemote(entry.getWSDLCustRemote());
                        service.setCustRemoteEP(entry.getCustRemoteEP());
                        servicesFound.add(service);
                    }
                }
            }
        }
        GetServiceData[] forReturn = new GetServiceData[servicesFound.size()];
        for (int i=0; i<forReturn.length; i++)
        {
            forReturn[i] = (GetServiceData)servicesFound.elementAt(i);
        }
        return forReturn;
    }
    
    /**
     * Sends a GET_SERVICE_FROM_DIRECTORY request carrying the QoS block and the document, with the
     * caller's hop limit and the already incremented counter. It then polls for replies carrying
     * that request's number. An empty array means nothing was found within the waits.
     */
    private GetServiceData[] getServicesFromRemoteDirectories(String wsdlDocument, String QoS, BitSet2 hops, BitSet2 counter)
    {
        logger.debug("directories.size()=" + directories.size());
        // Old replies are cleared first, so an answer left over from an earlier request is not
        // mixed into this one.
        messagesManager.clean(new BitSet2[] {MessageType.GET_SERVICE_RESPONSE_TO_DIRECTORY});            
            
        Enumeration directoriesEnumeration = directories.elements();
        
        Message messageGetService = MessageFactory.createMessage();
        // The number is read before it is advanced, so each call sends a new number, and replies
        // are matched on it.
        messageGetService.setMessageNumber(GET_SERVICE_REQUEST_TO_DIRECTORY_MSG_NUMBER_VALUE);
        GET_SERVICE_REQUEST_TO_DIRECTORY_MSG_NUMBER_VALUE ++;
        messageGetService.setMessageType(MessageType.GET_SERVICE_FROM_DIRECTORY);
        messageGetService.setMessageSource(new IPAddress(localProfile.getIPAddress()));
        messageGetService.setMessagePort(COMMUNICATION_PORT_VALUE);
        messageGetService.setMessageHop(hops);
        messageGetService.setMessageHopCounter(counter);
        messageGetService.setMessageContent((QoS + wsdlDocument).getBytes());
        
        int numberOfRequestedDir = 0;
        
        if (BLOOM_FILTER_ACTIVATION_VALUE == 0) // the directories are requested without checking their resumes
        {                
            /* ********** send a get services requests to MAX_DIRECTORY_REQUESTED_VALUE nodes ********** */
            while(directoriesEnumeration.hasMoreElements() && (numberOfRequestedDir < MAX_DIRECTORY_REQUESTED_VALUE))
            {
                DirectoryResume directory = (DirectoryResume)directoriesEnumeration.nextElement();
                messagesManager.sendInstantaneousMessageTo(messageGetService, directory.getDirectoryProfile().getIPAddress(), COMMUNICATION_PORT_VALUE);
                logger.debug("Get Service From dir is sent to " + directory.getDirectoryProfile().getIPAddress());
                numberOfRequestedDir++;
            }

            /* ********** receive response to the sent request, two kinds of response are shown here : a set of multi message response, a response with nill content******** */
            Message[] messages = null;
            int time = 0;
            // Polls every WAITING_GET_SERVICE_RESPONSE_MIN_VALUE ms, up to
            // WAITING_GET_SERVICE_RESPONSE_MAX_VALUE in total; with 50 and 10000, that is at most
            // 200 polls. The loop ends at the first poll that returns any replies, so only replies
            // present at that moment are used.
            while((messages == null || messages.length == 0) && (time < WAITING_GET_SERVICE_RESPONSE_MAX_VALUE))         
            {
                try
                {
                    Thread.sleep(WAITING_GET_SERVICE_RESPONSE_MIN_VALUE);
                    time = time + WAITING_GET_SERVICE_RESPONSE_MIN_VALUE;
                    messages = messagesManager.getMessagesType(MessageType.GET_SERVICE_RESPONSE_TO_DIRECTORY, messageGetService.getMessageNumber());
                }
                catch(Exception ex)
                {
                    logger.error("Error at Directory.getServicesFromRemoteDirectories:Thread.sleep");
                }
            }

            if(messages != null && messages.length != 0)
            {
                Vector servicesEPTmp = new Vector();
                
                for(int i=0; i<messages.length; i++)
                {
                    // Services from every reply found in that poll are merged in arrival order
                    // into one array.
                    Vector vectTmp = SD.getServicesFrom(messages[i].getMessageContent());
                    for(int z=0; z<vectTmp.size(); z++)
                        servicesEPTmp.add((GetServiceData)vectTmp.elementAt(z));
                }

                GetServiceData[] forReturn = new GetServiceData[servicesEPTmp.size()];
                for (int i=0; i<forReturn.length; i++)
                {
                    forReturn[i] = (GetServiceData)servicesEPTmp.elementAt(i);
                }
                return forReturn;
            }
            else
            {
                return new GetServiceData[0];
            }
        }
        else // only the directories offering the requested services are requested
        {
            // Peers are tested one at a time, and at most MAX_DIRECTORY_REQUESTED_VALUE of them
            // are sent a request.
            while(directoriesEnumeration.hasMoreElements() && (numberOfRequestedDir < MAX_DIRECTORY_REQUESTED_VALUE))
            {
                DirectoryResume directory = (DirectoryResume)directoriesEnumeration.nextElement();
                // A filter with the local size and hash count is rebuilt from the peer's stored
                // bits. The test is only meaningful if the peer built its summary with the same
                // parameters.
                BitSet2 bitsettmp = directory.getDirectoryBitSet();
                BloomFilter2 tmp = new BloomFilter2(BLOOM_FILTER_SIZE_VALUE, BLOOM_FILTER_HASH_FUNCTION_NUMBER_VALUE);
                tmp.setBloomFilter(bitsettmp);
                if (isServiceInResume(wsdlDocument, tmp))
                {
                    logger.info("Service found at remote directory address =" + directory.getDirectoryProfile().getIPAddress());
                    
                    try
                    {
                        messagesManager.sendInstantaneousMessageTo(messageGetService, directory.getDirectoryProfile().getIPAddress(), COMMUNICATION_PORT_VALUE);
                        // Only peers actually asked count toward the limit; peers whose summaries
                        // do not match are skipped without counting.
                        numberOfRequestedDir++;

                        /* ********** receive response to the sent request, two kinds of response are shown here : a set of multi message response, a response with nill content******** */
                        Message[] messages = null;
                        int time = 0;
                        while((messages == null || messages.length == 0) && (time < WAITING_GET_SERVICE_RESPONSE_MAX_VALUE))         
                        {
                            Thread.sleep(WAITING_GET_SERVICE_RESPONSE_MIN_VALUE);
                            time = time + WAITING_GET_SERVICE_RESPONSE_MIN_VALUE;
                            messages = messagesManager.getMessagesType(MessageType.GET_SERVICE_RESPONSE_TO_DIRECTORY, messageGetService.getMessageNumber());
                        }

                        if(messages != null && messages.length != 0)
                        {
                            Vector servicesEPTmp = new Vector();

                            for(int i=0; i<messages.length; i++)
                            {
                                Vector vectTmp = SD.getServicesFrom(messages[i].getMessageContent());
                                for(int z=0; z<vectTmp.size(); z++)
                                    servicesEPTmp.add((GetServiceData)vectTmp.elementAt(z));
                            }

                            GetServiceData[] forReturn = new GetServiceData[servicesEPTmp.size()];
                            for (int i=0; i<forReturn.length; i++)
                            {
                                forReturn[i] = (GetServiceData)servicesEPTmp.elementAt(i);
                            }
                            // An empty answer, as from a summary that matched by chance, goes on to
                            // the next directory whose summary matches.
                            if (forReturn.length != 0)
                                return forReturn;
                        }
                        else
                        {
                            // When a peer gives no reply within the wait, the search moves on to
                            // the next matching peer.
                            continue;
                        }
                        
                    }
                    catch(Exception ex){logger.error("getServicesFromRemoteDirectories:Error at getService from remote directories"); continue;}
                }
            }
        }
        return new GetServiceData[0];
    }
    
    /**
     * For each election request, waits for replies from nodes farther out, concatenates their
     * contents and sends the result back to the request's source. The response carries the
     * request's initiator and number.
     */
    public void electionMessagesRequest(Message[] messages)
    {
        if (messages == null || messages.length == 0)
        {
            return;
        }
        
        // One response message is reused for every request. Its initiator, number and content are
        // reset on each pass.
        Message messageElectionResponse = MessageFactory.createMessage();
        messageElectionResponse.setMessageType(MessageType.DIRECTORY_ELECTION_PROCESS_RESPONSE);
        messageElectionResponse.setMessageSource(new IPAddress(localProfile.getIPAddress()));
        messageElectionResponse.setMessagePort(COMMUNICATION_PORT_VALUE);
        messageElectionResponse.setMessageHop(HOPS_NUMBER_VALUE);
        messageElectionResponse.setMessageHopCounter(new BitSet2());
        
        long totalTime = 0;
            
        for (int i=0; i<messages.length; i++)
        {
            logger.debug("Dir:Election Request from " + messages[i].getMessageSource().getHostIPAddress() + "is received");

            messageElectionResponse.setMessageInitiator(messages[i].getMessageInitiator());
            messageElectionResponse.setMessageNumber(messages[i].getMessageNumber());
            /* waiting for election response from the others nodes */
            try
            {
                // The wait scales with the hops left. For example, with a 100 ms unit, a hop limit
                // of 4 and a counter of 1, it is 100 × (4 − 2) = 200 ms.
                long timeToWait = (Setting.ELECTION_WAITING_RESPONSE_TIME_VALUE * (messages[i].getMessageHop().getInt() - (messages[i].getMessageHopCounter().getInt() + 1)));
                logger.debug("Dir:ELECTION_WAITING_RESPONSE_TIME_VALUE=" + Setting.ELECTION_WAITING_RESPONSE_TIME_VALUE);
                logger.debug("Dir:messages[i].getMessageHop().getInt()=" + messages[i].getMessageHop().getInt());
                logger.debug("Dir:messages[i].getMessageHopCounter().getInt()" + messages[i].getMessageHopCounter().getInt());
                logger.debug("Dir:timeToWait=" + timeToWait);
                logger.debug("Dir:totalTime=" + totalTime);
                
                // totalTime is the sleep already spent on earlier requests in this batch, so later
                // requests only wait for what remains. A value not above totalTime, including a
                // negative product, becomes 0.
                if (timeToWait > totalTime)
                {
                    timeToWait = timeToWait - totalTime;
                }
                else
                {
                    timeToWait = 0;
                }
                logger.debug("Dir:waiting for election response from the others nodes, time=" + timeToWait);
                Thread.sleep(timeToWait);
                totalTime += timeToWait;
            }
            catch(Exception ex)
            {
                logger.error("Error at waiting for election response from the others nodes");
            }
            
            byte[] toSend = new byte[0];
            int totalLength = 0;
            
            // Replies are matched on both the request's number and its initiator, so replies to
            // other elections are left in the queue.
            Message[] responseMessages = messagesManager.getMessagesType(MessageType.DIRECTORY_ELECTION_PROCESS_RESPONSE, messages[i].getMessageNumber(), messages[i].getMessageInitiator());
            if (responseMessages != null)
            {
                for(int r=0; r<responseMessages.length; r++)
                {
                    if (responseMessages[r].getMessageContent() != null)
                        totalLength += responseMessages[r].getMessageContent().length;
                }
            }

            // The first pass sums the content lengths, and this pass copies the contents in order.
            // Null contents are skipped in both passes, so the buffer is filled exactly.
            toSend = new byte[totalLength];
            int p = 0;
            if (responseMessages != null)
            {
                for(int r=0; r<responseMessages.length; r++)
                {
                    if (responseMessages[r].getMessageContent() != null)
                    {
                        for(int z=0; z<responseMessages[r].getMessageContent().length; z++)
                        {
                            toSend[p] = responseMessages[r].getMessageContent()[z];
                            p++;
                        }
                    }
                }
            }
            
            logger.debug("Dir:Total length of sent profile=" + toSend.length);
            messageElectionResponse.setMessageContent(toSend);
            messagesManager.sendInstantaneousMessageTo(messageElectionResponse, messages[i].getMessageSource().getHostIPAddress(), COMMUNICATION_PORT_VALUE);
            logger.debug("from Dir:Election candidature (type=" + messageElectionResponse.getMessageType().getInt() + ")" + "is sent to " + messages[i].getMessageSource().getHostIPAddress() + " with final destination is " + messages[i].getMessageInitiator().getHostIPAddress());
        }
    }
    
    /**
     * Ages every registry entry by TTL_UPDATING_VALUE through updateTTL and updateQoSTTL. Entries
     * whose TTL then reads 0 are removed.
     */
    private void registryUpdate()
    {
        Enumeration registryEnumeration = WSRegistry.keys();
        while (registryEnumeration.hasMoreElements())
        {
            Integer entryKey = (Integer) registryEnumeration.nextElement();
            WSRegistryEntry entry = (WSRegistryEntry) WSRegistry.get(entryKey);
            entry.updateTTL(TTL_UPDATING_VALUE);
            entry.updateQoSTTL(TTL_UPDATING_VALUE);
            if (entry.getTTL() == 0)
            {
                entry = (WSRegistryEntry) WSRegistry.remove(entryKey);
                logger.info("The service " + entry.getEndPoint() + " is removed from Registry");
            }
        }
    }
    
    /**
     * Cache entries are aged by setting the TTL directly, and removed once it is 0 or below. For
     * example, an entry with a TTL of 30000 aged by 3000 per pass is dropped on the tenth pass.
     */
    private void remoteRepositoryUpdate()
    {
        Enumeration registryEnumeration = WSRemoteRepository.keys();
        while (registryEnumeration.hasMoreElements())
        {
            Integer entryKey = (Integer) registryEnumeration.nextElement();
            WSRegistryEntry entry = (WSRegistryEntry) WSRemoteRepository.get(entryKey);
            entry.setTTL(entry.getTTL() - TTL_UPDATING_VALUE );
            entry.updateQoSTTL(TTL_UPDATING_VALUE);
            if (entry.getTTL() <= 0)
            {
                entry = (WSRegistryEntry) WSRemoteRepository.remove(entryKey);
                logger.info("The service " + entry.getEndPoint() + " is removed from Remote Repository");
            }
        }
    }
    
    /**
     * Definition matching for lookups and unregister goes through this single WSDLTools.compare
     * call.
     */
    private boolean compare(Definition def1, Definition def2)
    {
        return WSDLTools.compare(def1, def2);
    }
    
    /**
     * Creates the thread that periodically handles the messages received by the directory.
     */
    public Thread directoryListenProcess()
    {
        try
        {
            Thread directoryListenProcessThread = new Thread(
                new Runnable()
                {
                    public void run()
                    {
                        // Each pass handles the queued message types in a fixed order.
                        // Registrations and unregistrations come before lookups, so a lookup in
                        // the same pass sees them. Election handling sleeps, so messages that
                        // arrive meanwhile wait until the next pass.
                        while(deploy)
                        {
                            try
                            {
                                Message[] messages = messagesManager.getMessagesType(MessageType.REGISTER_SERVICE);
                                register(messages);

                                messages = messagesManager.getMessagesType(MessageType.UNREGISTER_SERVICE);
                                unregister(messages);

                                messages = messagesManager.getMessagesType(MessageType.GET_SERVICE_FROM_DIRECTORY);
                                getServices(messages);
                                
                                messages = messagesManager.getMessagesType(MessageType.GET_SERVICE_FROM_SD);
                                getServices(messages);
                                
                                messages = messagesManager.getMessagesType(MessageType.DIRECTORY_RESUME_PUBLICATION);
                                directoryResumePublication(messages);
                                
                                messages = messagesManager.getMessagesType(MessageType.DIRECTORY_GET_ALL_RESUMES_RESPONSE);
                                directoryGetAllResumesResponse(messages);
                                
                                messages = messagesManager.getMessagesType(MessageType.DIRECTORY_GET_ALL_RESUMES);
                                directoryGetAllResumesRequest(messages);
                                
                                messages = messagesManager.getMessagesType(MessageType.DIRECTORY_TO_DIRECTORY_ADVERTISEMENT);
                                directoryAdvertisement(messages);
                                
                                messages = messagesManager.getMessagesType(MessageType.DIRECTORY_ELECTION_PROCESS_REQUEST);
                                electionMessagesRequest(messages);
                                
                                // DIRECTORY_ADVERTISEMENT messages are not read here, so they are
                                // cleared on every pass. Election requests left over after
                                // handling are cleared as well.
                                messagesManager.clean(new BitSet2[] {MessageType.DIRECTORY_ADVERTISEMENT, MessageType.DIRECTORY_ELECTION_PROCESS_REQUEST});
                                Thread.sleep(LISTENING_PERIOD_VALUE);
                            }
                            catch(Exception ex)
                            {
                                logger.error("at Directory.directoryListenProcess.run()");
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            );
            return directoryListenProcessThread;
        }
        catch(Exception ex)
        {
            logger.error("at create Directory.directoryListenProcess Thread");
        }
        // null is returned only if creating the thread throws; otherwise the thread is returned
        // unstarted.
        return null;
    }

    public Thread directorySendAdvertisementProcess()
    {
        try
        {
            Thread directorySendAdvertisementProcessThread = new Thread(
                new Runnable()
                {
                    public void run()
                    {
                        while(deploy)
                        {
                            try
                            {
                                // Both advertisements carry the same number, which is advanced
                                // once per period after they are broadcast.
                                messageProfileToSD.setMessageNumber(DIRECTORY_ADVERTISEMENT_MSG_NUMBER_VALUE);
                                messageProfileToDirectory.setMessageNumber(DIRECTORY_ADVERTISEMENT_MSG_NUMBER_VALUE);
                                messagesManager.instantaneousBroadcastMessage(messageProfileToSD, COMMUNICATION_PORT_VALUE);
                                messagesManager.instantaneousBroadcastMessage(messageProfileToDirectory, COMMUNICATION_PORT_VALUE);
                                DIRECTORY_ADVERTISEMENT_MSG_NUMBER_VALUE = DIRECTORY_ADVERTISEMENT_MSG_NUMBER_VALUE + 1;
                                // The sleep comes after the send, so the first advertisement goes
                                // out as soon as the thread starts. findAllDirectoriesResumes
                                // depends on that.
                                Thread.sleep(ADVERTISEMENT_PERIOD_VALUE);
                            }
                            catch(Exception ex)
                            {
                                logger.error("at Directory.directorySendAdvertisementProcess.run()");
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            );
            return directorySendAdvertisementProcessThread;
        }
        catch(Exception ex)
        {
            logger.error("at create Directory.directorySendAdvertisementProcess Thread");
        }
        
        return null;
    }
    
    public Thread directorySendResumeProcess()
    {
        try
        {
            Thread directorySendResumeProcessThread = new Thread(
                new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            while(deploy)
                            {
                                // Checks every RESUME_EXCHANGE_PERIOD_VALUE ms and publishes only
                                // if the summary changed.
                                Thread.sleep(RESUME_EXCHANGE_PERIOD_VALUE);
                                // The flag is cleared before sending, so a registration made
                                // during the send sets it again and causes the next round.
                                if (!localResumeChanged) continue;
                                localResumeChanged = false;
                                Enumeration iPAddresses = directories.keys();
                                
                                // The type is set back to publication, because the all-summaries
                                // request at startup switched the shared message to the request
                                // type.
                                messageServicesResume.setMessageType(MessageType.DIRECTORY_RESUME_PUBLICATION);
                                while(iPAddresses.hasMoreElements())
                                {
                                    String iPAddress = (String) iPAddresses.nextElement();
                                    messagesManager.sendInstantaneousMessageTo(messageServicesResume, iPAddress, COMMUNICATION_PORT_VALUE);
                                    logger.debug("DIRECTORY_RESUME_PUBLICATION is sent");
                                    DIRECTORY_RESUME_PUBLICATION_MSG_NUMBER_VALUE ++;
                                }
                            }
                        }
                        catch(Exception ex)
                        {
                            logger.error("Error at Directory.directorySendResumeProcess.run()");
                        }
                    }
                }
            );
            return directorySendResumeProcessThread;
        }
        catch(Exception ex)
        {
            logger.error("at create Directory.directorySendResumeProcess Thread");
        }
        
        return null;
    }
    
    public Thread repositoryUpdateProcess()
    {
        try
        {
            Thread remoteRepositoryUpdateProcessThread = new Thread(
                new Runnable()
                {
                    public void run()
                    {
                        while(deploy)
                        {
                            try
                            {
                                // Sleeps before the first aging pass. Both tables are aged by
                                // TTL_UPDATING_VALUE each pass, every 3000 ms by default.
                                Thread.sleep(TTL_UPDATING_VALUE);
                                registryUpdate();
                                remoteRepositoryUpdate();
                            }
                            catch(Exception ex)
                            {
                                logger.error("at Directory.remoteRepositoryUpdateProcessThread.run()");
                            }
                        }
                    }
                }
            );
            return remoteRepositoryUpdateProcessThread;
        }
        catch(Exception ex)
        {
            logger.error("at create Directory.remoteRepositoryUpdateProcessThread");
        }
        
        return null;
    }

    public Thread DirectroriesChecking()
    {
        try
        {
            Thread directoriesCheckingProcessThread = new Thread(
                new Runnable()
                {
                    public void run()
                    {
                        while(deploy)
                        {
                            try
                            {
                                // TTLs start at ten periods. A peer not heard from for ten periods
                                // (40000 ms, lowered by 4000 per pass with the defaults) reaches 0
                                // and is removed.
                                Thread.sleep(ADVERTISEMENT_PERIOD_VALUE);
                                
                                Iterator directoriesIterator = directories.values().iterator();
                                while(directoriesIterator.hasNext())
                                {
                                    DirectoryResume directory = (DirectoryResume) directoriesIterator.next();
                                    directory.setTTL(directory.getTTL() - ADVERTISEMENT_PERIOD_VALUE);

                                    logger.debug("***TTL dir =" + directory.getTTL());
                                    if (directory.getTTL() <= 0)
                                    {
                                        logger.info("The directory " + directory.getDirectoryProfile().getIPAddress() + " is removed");
                                        // Removal goes through the iterator of the values view,
                                        // which removes the peer from the table itself.
                                        directoriesIterator.remove();
                                    }
                                }
                            }
                            catch(Exception ex)
                            {
                                logger.error("at Dir.DirectoriesCheckingProcessThread.run()");
                            }
                        }
                    }
                }
            );
            return directoriesCheckingProcessThread;
        }
        catch(Exception ex)
        {
            logger.error("at create Dir.DirectoriesChecking Thread");
        }
        
        return null;
    }
    
    public Thread servicePopularityUpdate()
    {
        try
        {
            Thread servicePopularityUpdateThread = new Thread(
                new Runnable()
                {
                    public void run()
                    {
                        int position = 0;
                        while(deploy)
                        {
                            try
                            {
                                // Each pass stores the count of counted lookups in the next of 100
                                // slots and resets it. With daltaT at 30000 ms, this happens every
                                // 300 ms.
                                Thread.sleep(daltaT/100);
                                // Cleared so that getServices waits before counting, and set back
                                // once the slot is stored.
                                requestCounterUpdateAutorized = false;
                                // The lock keeps a request counted at this moment from being lost.
                                synchronized (requestsNumber) { requestsNumber[position] = requestsCounter;
                                requestsCounter = 0; }
                                requestCounterUpdateAutorized = true;
                                position++;
                                // After a full round of 100 slots, covering daltaT, the sum is
                                // spread over the cached entries. For example, 600 lookups over 20
                                // entries give an average of 30.0, and each entry's popularity is
                                // decremented by that amount. With an empty cache the average
                                // stays 0.
                                if (position == 100)
                                {
                                    position = 0;
                                    int sum = 0;
                                    for (int i=0; i<100; i++)
                                    {
                                        sum += requestsNumber[i];
                                    }
                                    logger.debug("sum=" + sum);
                                    logger.debug("WSRemoteRepository.size()=" + WSRemoteRepository.size());
                                    double avgRequest = 0;
                                    Double sumDouble = new Double(sum);
                                    if (WSRemoteRepository.size()>0)
                                    {
                                        avgRequest = (sumDouble.doubleValue()) / WSRemoteRepository.size();
                                    }
                                    logger.debug("avgRequest=" + avgRequest);
                                    Enumeration registryEnumeration = WSRemoteRepository.elements();
                                    while (registryEnumeration.hasMoreElements())
                                    {
                                        WSRegistryEntry entry = (WSRegistryEntry) registryEnumeration.nextElement();
                                        entry.decrementPopularity(avgRequest);
                                    }
                                }
                            }
                            catch(Exception ex)
                            {
                                logger.error("Error at Dir.servicePopularityUpdateThread.run()");
                            }
                        }
                    }
                }
            );
            return servicePopularityUpdateThread;
        }
        catch(Exception ex)
        {
            logger.error("at create Dir.servicePopularityUpdate Thread");
        }
        return null;
    }
    
    //logger
    static
    {
        // Runs when the class loads, before any constructor calls logger.setLevel.
        logger = Logger.getLogger(Directory.class);
    }
}
