/*
 * Runs one node's side of a service discovery protocol: the node either learns of directory nodes
 * or hosts a directory itself, then sends service registration, unregistration and lookup to its
 * own Directory or, as messages, to every known remote directory. start() creates the shared
 * MessagesManager and NodeProfile, starts the listening thread, blocks in findDirectory() until a
 * directory is known or deployed, then starts the two monitor threads. The threads coordinate only
 * through the volatile flags started, stoped, findDirStarted and hasDirectory and through the
 * directories table keyed by IP string. Outgoing payloads and the getServicesFrom parser both use
 * sections made of a four-byte length built or read with BigBitSet, followed by the raw string
 * bytes.
 */
package lanbenor.discovery;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import lanbenor.configuration.Setting;
import lanbenor.discovery.message.Message;
import lanbenor.discovery.message.MessageFactory;
import lanbenor.discovery.message.MessagesManager;
import lanbenor.discovery.message.util.HOPS;
import lanbenor.discovery.message.util.MessageType;
import lanbenor.net.IPAddress;
import lanbenor.profile.NodeProfile;
import lanbenor.util.BigBitSet;
import lanbenor.util.BitSet2;

/**
 * manager and localProfile are static, so every SD instance shares them and each start() replaces
 * them; the other public methods expect start() to have run first.
 */
public class SD {

	/**
	 * Keys for the property accessors: keys 0 to 15 are int properties handled by
	 * setProperty(int,int) and getPropertyValue, and key 16 is the one float property handled by
	 * the float overloads.
	 */
	private static final int LISTENING_PERIOD = 0;
	private static final int ADVERTISEMENT_PERIOD = 1;
	private static final int COMMUNICATION_PORT = 2;
	private static final int DIRECTORY_ELECTION_PROCESS_MSG_NUMBER = 3;
	private static final int DIRECTORY_ELECTION_PROCESS_RESPONSE_MSG_NUMBER = 4;
	private static final int DIRECTORY_ELECT_MSG_NUMBER = 5;
	private static final int GET_SERVICE_FROM_SD_MSG_NUMBER = 6;
	private static final int DIRECTORY_REGISTER_SERVICE_MSG_NUMBER = 7;
	private static final int DIRECTORY_UNREGISTER_SERVICE_MSG_NUMBER = 8;
	private static final int ELECTION_WAITING_RESPONSE_TIME = 9;
	private static final int WAITING_GET_SERVICE_RESPONSE_MIN = 10;
	private static final int WAITING_GET_SERVICE_RESPONSE_MAX = 11;
	private static final int PROFILE_PORT = 12;
	private static final int HOPS_NUMBER = 13;
	private static final int GET_SERVICE_REQUEST_HOPS = 14;
	private static final int CHECKING_PERFORMANCE_PERIOD = 15;
	private static final int MIN_PERFORMANCE_THRESHOLD = 16;
	
	/**
	 * These values are static, so the constructor and setProperty change them for every instance;
	 * the worker threads read them on each pass, so a change takes effect on their next loop.
	 */
	private static int LISTENING_PERIOD_VALUE = 5;
	private static int ADVERTISEMENT_PERIOD_VALUE = 6000;
	private static int COMMUNICATION_PORT_VALUE = 9999;
	/**
	 * Of these counters, the shown code increments only GET_SERVICE_FROM_SD_MSG_NUMBER_VALUE (in
	 * getServices) and DIRECTORY_ELECTION_PROCESS_RESPONSE_MSG_NUMBER_VALUE (in
	 * electionMessagesRequest).
	 */
	private static int DIRECTORY_ELECTION_PROCESS_MSG_NUMBER_VALUE = 0;
	private static int DIRECTORY_ELECTION_PROCESS_RESPONSE_MSG_NUMBER_VALUE = 0;
	private static int DIRECTORY_ELECT_MSG_NUMBER_VALUE = 0;
	private static int GET_SERVICE_FROM_SD_MSG_NUMBER_VALUE = 0;
	private static int DIRECTORY_REGISTER_SERVICE_MSG_NUMBER_VALUE = 0;
	private static int DIRECTORY_UNREGISTER_SERVICE_MSG_NUMBER_VALUE = 0;
	private static int ELECTION_WAITING_RESPONSE_TIME_VALUE = 2000;
	private static int WAITING_GET_SERVICE_RESPONSE_MIN_VALUE = 50;
	private static int WAITING_GET_SERVICE_RESPONSE_MAX_VALUE = 20000;
	private static int PROFILE_PORT_VALUE = 5555;
	/**
	 * Each int hop count has a BitSet2 partner field; the int is what getPropertyValue reports and
	 * the BitSet2 is what goes into message hop fields, and the constructor and setProperty always
	 * update the two together.
	 */
	private static int INT_HOPS_NUMBER_VALUE = 1;
	private static int INT_GET_SERVICE_REQUEST_HOPS_VALUE = 1;
	private static int CHECKING_PERFORMANCE_PERIOD_VALUE = 60000;
	/**
	 * The threshold, 0.5 by default, is passed to Election.election and is checked in
	 * PerformanceChecking, where a hosting node whose benefit falls below it gives up its
	 * directory.
	 */
	private static float MIN_PERFORMANCE_THRESHOLD_VALUE = new Float(0.5).floatValue();
	
	/**
	 * Set only by the directoryElect overloads, and used only on paths where hasDirectory is true.
	 */
	Directory localDirectory = null;
	/**
	 * Maps a directory's IP address string to its DirectoryResume; start() creates a new table
	 * each time, so the methods that read it need start() to have run.
	 */
	private Hashtable directories = null;
	/**
	 * True while this node hosts the directory; register, unregister and getServices then go to
	 * localDirectory and no messages are sent.
	 */
	private volatile boolean hasDirectory = false;
	public static MessagesManager manager = null;
	public static NodeProfile localProfile = null;
	/**
	 * These flags decide which worker loops run: listening runs while (started or findDirStarted)
	 * and no local directory, directory checking runs while started, not searching and no local
	 * directory, and performance checking runs while started and hosting.
	 */
	private volatile boolean started = false;
	private volatile boolean stoped = false;
	private volatile boolean findDirStarted = false;
	private Setting setting = null;
	/**
	 * "true" deploys a local directory at once, "false" waits for one to appear, and any other
	 * value, including the default "auto", runs the election loop in findDirectory.
	 */
	private String deploymentManner = "auto";
	/**
	 * The three worker threads are built here and again on every start(), which starts them.
	 */
	private Thread listening = listeningProcess();
	private Thread performanceChecking = PerformanceChecking();
	private Thread directoryChecking = DirectroriesChecking();
	/**
	 * Set when this node answers another node's election request, so findDirectory skips starting
	 * its own election in that round.
	 */
	private boolean thereIsAnotherElection = false;
	/**
	 * Default hop values, replaced by the constructor only when the configured count is in range.
	 */
	private BitSet2 HOPS_NUMBER_VALUE = HOPS.N1;
	private BitSet2 GET_SERVICE_REQUEST_HOPS_VALUE = HOPS.N1;
	
	private static Logger logger;
	private Level loggerLevel = Level.INFO;
	
	static {
	    logger = Logger.getLogger(SD.class);
	}
	
	public SD() {
		// log4j's basic console setup is applied only when no appender exists yet, so a
		// configuration already present is kept.
		if(!logger.getAllAppenders().hasMoreElements())
			BasicConfigurator.configure();
		logger.setLevel(loggerLevel);
		setting = new Setting();
		
		// Hop counts are taken only inside the open ranges (1,128) and (0,128); otherwise the
		// HOPS.N1 default stays. Only the first BitSet2 of the BigBitSet becomes the hop field
		// value.
		if(Setting.HopsNumber > 1 & Setting.HopsNumber < 128) {
			INT_HOPS_NUMBER_VALUE = Setting.HopsNumber;
			BigBitSet tmp = new BigBitSet(INT_HOPS_NUMBER_VALUE);
			HOPS_NUMBER_VALUE = tmp.getBitSet()[0];}
		if(Setting.GetServiceRequestHops > 0 & Setting.GetServiceRequestHops < 128) {
			INT_GET_SERVICE_REQUEST_HOPS_VALUE = Setting.GetServiceRequestHops;
			BigBitSet tmp = new BigBitSet(INT_GET_SERVICE_REQUEST_HOPS_VALUE);
			GET_SERVICE_REQUEST_HOPS_VALUE = tmp.getBitSet()[0];}
		// Period and threshold override their defaults only when positive.
		if(Setting.SD_CHECKING_PERFORMANCE_PERIOD > 0)
			CHECKING_PERFORMANCE_PERIOD_VALUE = Setting.SD_CHECKING_PERFORMANCE_PERIOD;
		if(Setting.MinPerformance > 0)
			MIN_PERFORMANCE_THRESHOLD_VALUE = Setting.MinPerformance;
		
		deploymentManner = Setting.DirectoryDeployment;
		
		//Setting values
		COMMUNICATION_PORT_VALUE = Setting.PortNumber;
		// Unlike the guarded values above, ports and timing values are copied from Setting without
		// any check.
		PROFILE_PORT_VALUE = Setting.ProfilePort;
		LISTENING_PERIOD_VALUE = Setting.SD_LISTENING_PERIOD_VALUE;
		ADVERTISEMENT_PERIOD_VALUE = Setting.SD_ADVERTISEMENT_PERIOD_VALUE;
		ELECTION_WAITING_RESPONSE_TIME_VALUE = Setting.SD_ELECTION_WAITING_RESPONSE_TIME_VALUE;
		WAITING_GET_SERVICE_RESPONSE_MIN_VALUE = Setting.SD_WAITING_GET_SERVICE_RESPONSE_MIN_VALUE;
		WAITING_GET_SERVICE_RESPONSE_MAX_VALUE = Setting.SD_WAITING_GET_SERVICE_RESPONSE_MAX_VALUE;
	}

	/**
	 * Set one respective property value to an  given value
	 * @param propertyName   the name of property
	 * @param propertyValue  the given value to set for this property
	 */
	public void setProperty(int propertyName, int propertyValue) {
		// An unknown key, including MIN_PERFORMANCE_THRESHOLD, is ignored without notice. The two
		// hop cases rebuild the BitSet2 with no range check, unlike the constructor.
		switch(propertyName) {
			case LISTENING_PERIOD: LISTENING_PERIOD_VALUE=propertyValue;
					break;
			case ADVERTISEMENT_PERIOD: ADVERTISEMENT_PERIOD_VALUE=propertyValue;
					break;
			case COMMUNICATION_PORT: COMMUNICATION_PORT_VALUE=propertyValue;
					break;
			case DIRECTORY_ELECTION_PROCESS_MSG_NUMBER: DIRECTORY_ELECTION_PROCESS_MSG_NUMBER_VALUE=propertyValue;
					break;
			case DIRECTORY_ELECTION_PROCESS_RESPONSE_MSG_NUMBER: DIRECTORY_ELECTION_PROCESS_RESPONSE_MSG_NUMBER_VALUE=propertyValue;
					break;
			case DIRECTORY_ELECT_MSG_NUMBER: DIRECTORY_ELECT_MSG_NUMBER_VALUE=propertyValue;
					break;
			case GET_SERVICE_FROM_SD_MSG_NUMBER: GET_SERVICE_FROM_SD_MSG_NUMBER_VALUE=propertyValue;
					break;
			case DIRECTORY_REGISTER_SERVICE_MSG_NUMBER: DIRECTORY_REGISTER_SERVICE_MSG_NUMBER_VALUE=propertyValue;
					break;
			case DIRECTORY_UNREGISTER_SERVICE_MSG_NUMBER: DIRECTORY_UNREGISTER_SERVICE_MSG_NUMBER_VALUE=propertyValue;
					break;
			case ELECTION_WAITING_RESPONSE_TIME: ELECTION_WAITING_RESPONSE_TIME_VALUE=propertyValue;
					break;
			case WAITING_GET_SERVICE_RESPONSE_MIN: WAITING_GET_SERVICE_RESPONSE_MIN_VALUE=propertyValue;
					break;
			case WAITING_GET_SERVICE_RESPONSE_MAX: WAITING_GET_SERVICE_RESPONSE_MAX_VALUE=propertyValue;
					break;
			case PROFILE_PORT: PROFILE_PORT_VALUE=propertyValue;
					break;
			case HOPS_NUMBER: INT_HOPS_NUMBER_VALUE=propertyValue;
					BigBitSet tmp = new BigBitSet(INT_HOPS_NUMBER_VALUE);
					HOPS_NUMBER_VALUE = tmp.getBitSet()[0];
					break;
			case GET_SERVICE_REQUEST_HOPS: INT_GET_SERVICE_REQUEST_HOPS_VALUE=propertyValue;
					BigBitSet tmp2 = new BigBitSet(INT_GET_SERVICE_REQUEST_HOPS_VALUE);
					GET_SERVICE_REQUEST_HOPS_VALUE = tmp2.getBitSet()[0];
					break;
			case CHECKING_PERFORMANCE_PERIOD: CHECKING_PERFORMANCE_PERIOD_VALUE = propertyValue; 
					break;
		}
	}

	/**
	 * 
	 * @param propertyName  the given property name
	 * @return   the value of the given property 
	 */
	public int getPropertyValue(int propertyName) {
		// Returns -1 for any key with no int case, including the float key 16, so -1 cannot be
		// told apart from a stored -1.
		switch(propertyName) {
			case LISTENING_PERIOD: return LISTENING_PERIOD_VALUE;
			case ADVERTISEMENT_PERIOD: return ADVERTISEMENT_PERIOD_VALUE;
			case COMMUNICATION_PORT: return COMMUNICATION_PORT_VALUE;
			case DIRECTORY_ELECTION_PROCESS_MSG_NUMBER: return DIRECTORY_ELECTION_PROCESS_MSG_NUMBER_VALUE;
			case DIRECTORY_ELECTION_PROCESS_RESPONSE_MSG_NUMBER: return DIRECTORY_ELECTION_PROCESS_RESPONSE_MSG_NUMBER_VALUE;
			case DIRECTORY_ELECT_MSG_NUMBER: return DIRECTORY_ELECT_MSG_NUMBER_VALUE;
			case GET_SERVICE_FROM_SD_MSG_NUMBER: return GET_SERVICE_FROM_SD_MSG_NUMBER_VALUE;
			case DIRECTORY_REGISTER_SERVICE_MSG_NUMBER: return DIRECTORY_REGISTER_SERVICE_MSG_NUMBER_VALUE;
			case DIRECTORY_UNREGISTER_SERVICE_MSG_NUMBER: return DIRECTORY_UNREGISTER_SERVICE_MSG_NUMBER_VALUE;
			case ELECTION_WAITING_RESPONSE_TIME: return ELECTION_WAITING_RESPONSE_TIME_VALUE;
			case WAITING_GET_SERVICE_RESPONSE_MIN: return WAITING_GET_SERVICE_RESPONSE_MIN_VALUE;
			case WAITING_GET_SERVICE_RESPONSE_MAX: return WAITING_GET_SERVICE_RESPONSE_MAX_VALUE;
			case PROFILE_PORT: return PROFILE_PORT_VALUE;
			case HOPS_NUMBER: return INT_HOPS_NUMBER_VALUE;
			case GET_SERVICE_REQUEST_HOPS: return INT_GET_SERVICE_REQUEST_HOPS_VALUE;
			case CHECKING_PERFORMANCE_PERIOD: return CHECKING_PERFORMANCE_PERIOD_VALUE;
		}
		return -1;
	}
	
	/**
	 * set property
	 * @param propertyName property name
	 * @param propertyValue property value
	 */
	public void setProperty(int propertyName, float propertyValue) {	
		// Only MIN_PERFORMANCE_THRESHOLD is accepted; any other key is ignored.
		switch(propertyName) {
			case MIN_PERFORMANCE_THRESHOLD: MIN_PERFORMANCE_THRESHOLD_VALUE = propertyValue; 
					break;
		}
	}	
		
	/**
	 * return property value
	 * @param propertyName property name
	 * @return property value
	 */
	public float getPropertyFloatValue(int propertyName) {
		// Returns -1 for any key other than MIN_PERFORMANCE_THRESHOLD.
		switch(propertyName) {
			case MIN_PERFORMANCE_THRESHOLD: return MIN_PERFORMANCE_THRESHOLD_VALUE;
		}
		return -1;
	}
	
	/**
	 * Start  the Lanbenor service discovery
	 */
	public void start() {
		// A second call while running returns at once; after stop() clears started, start() can
		// run again.
		if(started)
			return;
		logger.info("Please wait for starting Lanbenor Service Discovery...");
		// Cleared before the new threads are built so their while(!stoped) loops do not exit at
		// once.
		stoped = false;
		// A thread runs only once, so each start builds the three worker threads anew.
		listening = listeningProcess();
		performanceChecking = PerformanceChecking();
		directoryChecking = DirectroriesChecking();
		// Directories learned in an earlier run are dropped here.
		directories = new Hashtable();
		localProfile=new NodeProfile("0", PROFILE_PORT_VALUE);
		logger.debug("localProfile="+localProfile.getXMLProfile());
		try {
			// A fixed five second pause comes before the messaging layer is opened; an interrupt
			// only prints a message and startup goes on.
			Thread.sleep(5000);
		}
		catch (Exception ex) { System.out.println("no");}
		// The manager must exist before listening.start(), because the listening thread polls it
		// on every pass.
		manager = new MessagesManager();
		manager.start(COMMUNICATION_PORT_VALUE);
		// Setting this before starting the listening thread makes its loop condition true while
		// findDirectory blocks, so advertisements and election requests are handled during the
		// search.
		findDirStarted = true;
		listening.start();
		// Blocks until a directory is known or deployed here; in mode "false" this has no time
		// limit.
		findDirectory();
		findDirStarted = false;
		started = true;

		logger.info("Lanbenor Service Discovery is started");
		// The monitor threads start only after discovery; directory checking also waits while
		// findDirStarted is true.
		directoryChecking.start();
		performanceChecking.start();
		started = true;
	}
	
	/**
	 * To find the directory
	 */
	public void findDirectory() {
		// manager.clean is given the advertisement and election-request types at the start of
		// every search.
		manager.clean(new BitSet2[]{MessageType.DIRECTORY_ADVERTISEMENT, MessageType.DIRECTORY_ELECTION_PROCESS_REQUEST});
		thereIsAnotherElection = false;
		findDirStarted=true;
		// Clearing started pauses the directory-checking and performance-checking loops during the
		// search, while findDirStarted keeps the listening loop running.
		started = false;
		if (directories==null)
			logger.debug("directories is null");
		// Mode "true" deploys a local directory without waiting for any other node.
		if(deploymentManner.equals("true"))
			directoryElect();
		else
		if(deploymentManner.equals("false")) {
			// Mode "false" polls every 200 ms until the listening thread adds a directory or a
			// DIRECTORY_ELECT message deploys one here.
			while (!hasDirectory && directories.size()==0) {
				try {
					Thread.sleep(200);
				}
				catch (Exception ex) {logger.error("at SD.sleep");}
			}
		}
		else {
			while (!hasDirectory && directories.size()==0) {
				try {
					logger.debug("SD.sleep "+ADVERTISEMENT_PERIOD_VALUE);
					// Waits up to one advertisement period in 50 ms steps and stops early once
					// something is found; with the 6000 ms default that is at most 120 sleeps.
					for(int counter=0; !hasDirectory && directories.size()==0 && counter<ADVERTISEMENT_PERIOD_VALUE; counter+=50)
						Thread.sleep(50);
					logger.debug("SD.wakeup");
				}
				catch(Exception ex) {logger.error("Error at Election.sleep");}
				logger.debug("hasDirectory="+hasDirectory+" directories.size()="+directories.size()+" thereIsAnotherElection="+thereIsAnotherElection);
				// This node starts its own election only if nothing was found and it did not
				// answer another node's election during the wait.
				if(!hasDirectory && directories.size()==0 && !thereIsAnotherElection) {
					logger.debug("Election will begin");
					// With started already false, clearing this flag stops the listening loop
					// while Election runs, so no advertisements, election requests or elect
					// messages are handled meanwhile.
					findDirStarted = false;
					Election election = new Election();
					NodeProfile[] nodeProfiles = election.election(MIN_PERFORMANCE_THRESHOLD_VALUE);
					findDirStarted = true;
					// If the first winner has this node's IP, a local directory is deployed with
					// that profile's ideal ray as its spread; otherwise every returned profile is
					// stored as a remote directory.
					if (nodeProfiles != null && nodeProfiles.length != 0)
						if (nodeProfiles[0].getIPAddress().equals(localProfile.getIPAddress()))
							directoryElect(nodeProfiles[0].getIdealRay());
						else
							addDirectory(nodeProfiles);
					else try {
						// With no winner, waits Election hops times the advertisement period, for
						// example 3 × 6000 = 18000 ms, again in 50 ms steps that end early once a
						// directory appears.
						long timeToWait=election.getPropertyValue(Election.HOPS_NUMBER)*ADVERTISEMENT_PERIOD_VALUE;
						logger.debug("SD Sleep "+timeToWait);
						for(int counter=0; !hasDirectory && directories.size()==0 && counter<timeToWait; counter+=50) {
							Thread.sleep(50);
						}
						logger.debug("SD Sleep end");
					}
					catch(Exception ex) {logger.error("at SD.sleep ");}
				}
				// Reset so that the next round may hold its own election unless another request
				// arrives first.
				thereIsAnotherElection = false;
				try {
					// Every round then waits Setting.ELECTION_HOPS_VALUE advertisement periods,
					// ending early once a directory is found.
					long timeToWait = Setting.ELECTION_HOPS_VALUE*ADVERTISEMENT_PERIOD_VALUE;
					logger.debug("SD Sleep "+timeToWait);
					for(int counter=0; !hasDirectory && directories.size()==0 && counter<timeToWait; counter+=50)
						Thread.sleep(50);
					logger.debug("SD Sleep end");
				}
				catch(Exception ex) {logger.error("Error at SD.sleep ");}
			}
		}
		// The search is over in every mode, so the monitor loops can resume.
		findDirStarted = false;
		started = true;
	}

	/**
	 * return if SD is started or not
	 * @return if SD is started: true, else return false.
	 */
	public boolean isStarted() {
		return started;
	}
	
	/**
	 * Stop process of service discovery.
	 */
	public void stop() {
		// stoped ends the outer loop of each worker thread; manager and localProfile must have
		// been created by start() before this runs.
		stoped = true;
		started = false;
		manager.stop();
		localProfile.stopCoverageDetection();
		// A hosted directory is undeployed; the directories table is left as it is.
		if(hasDirectory)
			localDirectory.undeploy();
		hasDirectory = false;
		logger.debug("SD is stoped");
	}

	/**
	 * Receive directory advertisement and convert message to NodeProfile
	 * @param messages the directory advertisement
	 */
	public void directoryAdvertisement(Message[] messages) {
		if (messages == null || messages.length == 0)
			return;
		// Each advertisement's content is parsed into a NodeProfile and then stored the same way
		// election winners are.
		NodeProfile[] directoryProfiles = new NodeProfile[messages.length];
		for(int i=0; i<messages.length; i++) {
			directoryProfiles[i] = new NodeProfile(messages[i].getMessageContent());
		}
		addDirectory(directoryProfiles);
	}

	/**
	 * Add directory nodes profile to the local directories
	 * @param nodeProfiles node profile
	 */
	public void addDirectory(NodeProfile[] nodeProfiles) {
		// When the first directory is added to an empty table, the profile's message type becomes
		// "1"; DirectroriesChecking sets it back to "0" when the table empties.
		if(directories.size()==0)
			localProfile.setMessageType("1");
		for (int i=0; i<nodeProfiles.length; i++) {
			// A directory seen again replaces its old entry, which resets its TTL to five
			// advertisement periods (30000 ms with the 6000 ms default); DirectroriesChecking
			// subtracts one period per pass, so an entry not advertised again is dropped after
			// five passes.
			if (directories.containsKey(nodeProfiles[i].getIPAddress()))
				directories.remove(nodeProfiles[i].getIPAddress());
			DirectoryResume directory = new DirectoryResume(nodeProfiles[i]);
			directory.setTTL(ADVERTISEMENT_PERIOD_VALUE*5);
			directories.put(nodeProfiles[i].getIPAddress(), directory);
			logger.info("Directory found at "+nodeProfiles[i].getIPAddress());
		}
	}

	/**
	 * Initialisation of a local directory for the current node.
	 */
	public void directoryElect() {
		// Only the first call deploys; later calls do nothing until stop() or the performance
		// check clears hasDirectory. Setting the flag stops the listening and directory-checking
		// loops and turns on the performance loop.
		if(!hasDirectory) {
			hasDirectory = true;
			localDirectory = new Directory();
			localDirectory.deploy();
		}
	}

	/**
	 * Initialisation of a local directory for the current node.
	 * @param hops  the spread of a new directory in the network
	 */
	public void directoryElect(int hops) {
		// Same as the no-argument form, but the directory is deployed with the given hop spread.
		if(!hasDirectory) {
			hasDirectory = true;
			localDirectory = new Directory();
			localDirectory.deploy(hops);
		}
	}
	
	/**
	 * Receive a directory elect message and initialise a local directory at the current node.
	 * @param messages  the directory elect message
	 */
	public void directoryElect(Message[] messages) {
		// Only the first message is used, and its first content byte, read as a BitSet2, gives the
		// hop spread; any further messages are ignored.
		if(messages != null && messages.length > 0) {
			byte[] content = messages[0].getMessageContent();
			BitSet2 hops = new BitSet2(content[0]);
			directoryElect(hops.getInt());
		}
	}

	/**
	 * Receive an election request message and return an election response message.
	 * @param messages  all election request message
	 */
	public void electionMessagesRequest(Message[] messages) {
	    // For each request, replies with this node's profile plus every response already collected
	    // from farther nodes for that request, sent to the node that forwarded it rather than to
	    // the initiator.
	    if (messages == null || messages.length == 0)
			return;

		byte[] byteProfile = null;
		localProfile.profileUpdate();
		thereIsAnotherElection = true;
		// One Message object is reused for all requests; only initiator, number and content change
		// from one reply to the next.
		Message messageElectionResponse = MessageFactory.createMessage();
		messageElectionResponse.setMessageType(MessageType.DIRECTORY_ELECTION_PROCESS_RESPONSE);
		messageElectionResponse.setMessageSource(new IPAddress(localProfile.getIPAddress()));
		messageElectionResponse.setMessagePort(COMMUNICATION_PORT_VALUE);
		messageElectionResponse.setMessageHop(HOPS_NUMBER_VALUE);
		messageElectionResponse.setMessageHopCounter(new BitSet2());

		long timeToWait;
		long totalTime=0;
		for (int i=0; i<messages.length; i++) {
			byteProfile = null;
			localProfile.profileUpdate();
			// This node's distance from the initiator is the request's hop counter plus one.
			localProfile.setHopsNumberFromInitiatir(messages[i].getMessageHopCounter().getInt()+1);
			byteProfile = localProfile.getBytes();

			
			logger.debug("Election Request from "+messages[i].getMessageSource().getHostIPAddress()+"is received");
			messageElectionResponse.setMessageInitiator(messages[i].getMessageInitiator());
			messageElectionResponse.setMessageNumber(messages[i].getMessageNumber());
			try{
				// wait in proportion to the hops still remaining for this request
				timeToWait = ELECTION_WAITING_RESPONSE_TIME_VALUE * 
								(messages[i].getMessageHop().getInt() 
										- (messages[i].getMessageHopCounter().getInt() + 1));
				logger.debug("ELECTION_WAITING_RESPONSE_TIME_VALUE="+ELECTION_WAITING_RESPONSE_TIME_VALUE);
				logger.debug("messages[i].getMessageHop().getInt()="+messages[i].getMessageHop().getInt());
				logger.debug("messages[i].getMessageHopCounter().getInt()"+messages[i].getMessageHopCounter().getInt());
				logger.debug("timeToWait="+timeToWait);
				logger.debug("totalTime="+totalTime);
				// Waits add up across the batch: time already slept is subtracted. Example with a
				// 2000 ms wait unit: hop 3 and counter 0 give 2000×(3−1)=4000 ms; a next request
				// with hop 2 and counter 0 gives 2000 ms, already covered, so it waits 0. A
				// negative product also becomes 0.
				if(timeToWait > totalTime)
					timeToWait -= totalTime;
				else
					timeToWait = 0;
				logger.debug("waiting for election response from the others nodes, time="+timeToWait);
				Thread.sleep(timeToWait);
				totalTime += timeToWait;
			}
			catch(Exception ex){logger.error("Error at waiting for election response from the others nodes");}
			byte[] toSend = new byte[0];
			// The payload is a four-byte length and this node's profile bytes, followed by the raw
			// contents of every collected response joined together; with no profile the length
			// prefix is left out as well.
			int totalLength = 0;
			if(byteProfile != null)
				totalLength = 4+byteProfile.length;
			// Responses are matched to this request by its message number and initiator.
			Message[] responseMessages = manager.getMessagesType(MessageType.DIRECTORY_ELECTION_PROCESS_RESPONSE,
					messages[i].getMessageNumber(),
					messages[i].getMessageInitiator());
			if(responseMessages != null) {
				for(int r=0; r<responseMessages.length; r++)
					if(responseMessages[r].getMessageContent() != null)
					totalLength += responseMessages[r].getMessageContent().length;}
			
			toSend = new byte[totalLength];
			int position = 0;
			if(byteProfile != null) {
				logger.debug("my profile length ="+byteProfile.length);
				// The first four BitSet2 values of the BigBitSet form the four-byte length prefix.
				BigBitSet profileLength = new BigBitSet(byteProfile.length);
				BitSet2[] bitSet = profileLength.getBitSet();
				toSend[0] = bitSet[0].getByte();
				toSend[1] = bitSet[1].getByte();
				toSend[2] = bitSet[2].getByte();
				toSend[3] = bitSet[3].getByte();
				position = 4;
				for(int z=0; z<byteProfile.length; z++) {
					toSend[position] = byteProfile[z];
					position++;
				}
			}
			if(responseMessages != null)
				for(int r=0; r<responseMessages.length; r++) {
					if(responseMessages[r].getMessageContent() != null)
						for(int z=0; z<responseMessages[r].getMessageContent().length; z++) {
							toSend[position] = responseMessages[r].getMessageContent()[z];
							position++;}}
			logger.debug("Total length of sent profile="+toSend.length);
			messageElectionResponse.setMessageContent(toSend);
			// Sent straight to the request's source host on this node's communication port.
			manager.sendInstantaneousMessageTo(messageElectionResponse,
					messages[i].getMessageSource().getHostIPAddress(),
					COMMUNICATION_PORT_VALUE);
			// The counter goes up for each reply, but the reply's own number is copied from the
			// request.
			DIRECTORY_ELECTION_PROCESS_RESPONSE_MSG_NUMBER_VALUE++;
			logger.debug("Election candidature (type="+messageElectionResponse.getMessageType().getInt()+")is sent to "+messages[i].getMessageSource().getHostIPAddress()+" with final destination is "+messages[i].getMessageInitiator().getHostIPAddress());

		}
	  
	}
	
	/**
	 * Send a registeration message for a web service to the directory.
	 * @param wsdl WSDL document for a service
	 * @param EP EPR
	 * @param wsdlCustLocal WSDL document for an associated local QoS policy
	 * @param wsdlCustRemote WSDL document for an associated remote QoS policy
	 */
	public void register(String wsdl, String EP, String wsdlCustLocal, String wsdlCustRemote) {
		// Without a local directory the service is encoded and sent to every known directory; with
		// an empty table nothing is sent and no error is raised.
		if(!hasDirectory) {
			logger.debug("hasn't local Directory");
			Message messageRegisterService = MessageFactory.createMessage();
			messageRegisterService.setMessageType(MessageType.REGISTER_SERVICE);
			messageRegisterService.setMessageSource(new IPAddress(localProfile.getIPAddress()));
			messageRegisterService.setMessagePort(COMMUNICATION_PORT_VALUE);
			messageRegisterService.setMessageHop(HOPS_NUMBER_VALUE);
			messageRegisterService.setMessageHopCounter(new BitSet2());
			// getBytes uses the platform's default charset, so each length counts bytes, not
			// characters.
			byte[] byteEP = EP.getBytes();
			byte[] byteWSDL = wsdl.getBytes();
			byte[] byteWSDLCustLocal = wsdlCustLocal.getBytes();
			byte[] byteWSDLCustRemote = wsdlCustRemote.getBytes();
			int EPLength = byteEP.length;
			int WSDLLength = byteWSDL.length;
			int WSDLCustLocalLength = byteWSDLCustLocal .length;
			int WSDLCustRemoteLength = byteWSDLCustRemote.length;
			// Four sections, each a four-byte length followed by bytes: endpoint, WSDL, local QoS
			// WSDL, remote QoS WSDL. Example: a 2-byte EP, a 10-byte WSDL and two empty strings
			// give 4+2+4+10+4+0+4+0 = 28 bytes.
			byte[] content = new byte[4+EPLength+4+WSDLLength+4+WSDLCustLocalLength+4+WSDLCustRemoteLength];
			BigBitSet length = new BigBitSet(EPLength);
			content[0] = length.getBitSet()[0].getByte();
			content[1] = length.getBitSet()[1].getByte();
			content[2] = length.getBitSet()[2].getByte();
			content[3] = length.getBitSet()[3].getByte();
			int i=4;
			int k=0;
			for (k=0;k<EPLength; k++) {
				content[i] = byteEP[k];
				i++;}
			length = new BigBitSet(WSDLLength);
			content[i] = length.getBitSet()[0].getByte();
			i++;
			content[i] = length.getBitSet()[1].getByte();
			i++;
			content[i] = length.getBitSet()[2].getByte();
			i++;
			content[i] = length.getBitSet()[3].getByte();
			i++;
			for (k=0; k<WSDLLength; k++) {
				content[i] = byteWSDL[k];
				i++;}
			length = new BigBitSet(WSDLCustLocalLength);
			content[i] = length.getBitSet()[0].getByte();
			i++;
			content[i] = length.getBitSet()[1].getByte();
			i++;
			content[i] = length.getBitSet()[2].getByte();
			i++;
			content[i] = length.getBitSet()[3].getByte();
			i++;
			for (k=0; k<WSDLCustLocalLength; k++) {
				content[i] = byteWSDLCustLocal[k];
				i++;
			}
			length = new BigBitSet(WSDLCustRemoteLength);
			content[i] = length.getBitSet()[0].getByte();
			i++;
			content[i] = length.getBitSet()[1].getByte();
			i++;
			content[i] = length.getBitSet()[2].getByte();
			i++;
			content[i] = length.getBitSet()[3].getByte();
			i++;
			for(k=0; k<WSDLCustRemoteLength; k++) {
				content[i] = byteWSDLCustRemote[k];
				i++;
			}
			messageRegisterService.setMessageContent(content);
			logger.debug("messageRegisterService.getMessageContent().length="+
					messageRegisterService.getMessageContent().length);
			Enumeration ipAddresses = directories.keys();
			while(ipAddresses.hasMoreElements()){
				manager.sendInstantaneousMessageTo(messageRegisterService,
						(String) ipAddresses.nextElement(),
						COMMUNICATION_PORT_VALUE);
			}
		}
		else
			localDirectory.register(wsdl, EP, wsdlCustLocal, wsdlCustRemote);
	}
	
	/**
	 * Send an Unregisteration message for a web service to the directory.
	 * @param wsdl WSDL document for the service
	 * @param EP EPR
	 */
	public void unregister(String wsdl, String EP) {
		if(!hasDirectory) {
			Message messageUnregisterService = MessageFactory.createMessage();
			messageUnregisterService.setMessageType(MessageType.UNREGISTER_SERVICE);
			messageUnregisterService.setMessageSource(new IPAddress(localProfile.getIPAddress()));
			messageUnregisterService.setMessagePort(COMMUNICATION_PORT_VALUE);
			messageUnregisterService.setMessageHop(HOPS_NUMBER_VALUE);
			messageUnregisterService.setMessageHopCounter(new BitSet2());
			byte[] byteEP = EP.getBytes();
			byte[] byteWSDL = wsdl.getBytes();
			int EPLength = byteEP.length;
			BigBitSet length = new BigBitSet(EPLength);
			// Only the endpoint has a length prefix; the WSDL bytes run from byte 4+EPLength to
			// the end of the content.
			byte[] content = new byte[4+EPLength+byteWSDL.length];
			content[0] = length.getBitSet()[0].getByte();
			content[1] = length.getBitSet()[1].getByte();
			content[2] = length.getBitSet()[2].getByte();
			content[3] = length.getBitSet()[3].getByte();
			for (int i=0; i<EPLength; i++)
				content[4+i] = byteEP[i];
			for (int i=0; i<byteWSDL.length; i++)
				content[4+EPLength+i] = byteWSDL[i];
			messageUnregisterService.setMessageContent(content);
			Enumeration ipAddresses = directories.keys();
			while(ipAddresses.hasMoreElements()){
				manager.sendInstantaneousMessageTo(messageUnregisterService,
						(String) ipAddresses.nextElement(),
						COMMUNICATION_PORT_VALUE);
			}
		}
		else
			localDirectory.unregister(wsdl, EP);
	}
	
	/**
	 * Get service endpoints and WSDL documents and their corresponding QoS policies
	 * for the services that match the specified functional properties
	 * @param wsdl WSDL document giving required functionality
	 * @return EPs, WSDLs, WSDLsCustLocal and WSDLsCustRemote
	 */
	public GetServiceData[] getServices(String wsdl) {
		// manager.clean is given the response type before each lookup. With a local directory the
		// lookup runs there, with the request hop value and a zeroed hop counter.
		manager.clean(new BitSet2[]{MessageType.GET_SERVICE_RESPONSE_TO_SD});
		if(hasDirectory)
			return localDirectory.getServices(wsdl, GET_SERVICE_REQUEST_HOPS_VALUE, new BitSet2());
		else {
			Message messageGetService = MessageFactory.createMessage();
			// Each remote request takes the next counter value, and replies are later picked out
			// by that number.
			messageGetService.setMessageNumber(GET_SERVICE_FROM_SD_MSG_NUMBER_VALUE);
			GET_SERVICE_FROM_SD_MSG_NUMBER_VALUE++;
			messageGetService.setMessageType(MessageType.GET_SERVICE_FROM_SD);
			messageGetService.setMessageSource(new IPAddress(localProfile.getIPAddress()));
			messageGetService.setMessagePort(COMMUNICATION_PORT_VALUE);
			messageGetService.setMessageHop(GET_SERVICE_REQUEST_HOPS_VALUE);
			messageGetService.setMessageHopCounter(new BitSet2(0));
			messageGetService.setMessageContent(wsdl.getBytes());
			Enumeration ipAddresses = directories.keys();
			while(ipAddresses.hasMoreElements()) {
				manager.sendInstantaneousMessageTo(messageGetService,
						(String) ipAddresses.nextElement(),
						COMMUNICATION_PORT_VALUE);
			}
			Message[] messages = null;
			int time=0;
			// Polls every MIN ms until a reply arrives or MAX ms have passed; with defaults 50 and
			// 20000 that is at most 400 polls. The first non-empty poll ends the wait, so later
			// replies are not collected by this call.
			while((messages == null || messages.length == 0) && time<WAITING_GET_SERVICE_RESPONSE_MAX_VALUE) {
				try {
					Thread.sleep(WAITING_GET_SERVICE_RESPONSE_MIN_VALUE);
					time+=WAITING_GET_SERVICE_RESPONSE_MIN_VALUE;
				}
				catch (Exception ex) {logger.error("at SD.sleep");}
				messages = manager.getMessagesType(MessageType.GET_SERVICE_RESPONSE_TO_SD, messageGetService.getMessageNumber());
			}
			// Services from all replies in the batch are joined in order; on timeout an empty
			// array is returned.
			if(messages != null && messages.length != 0) {
				Vector servicesEPTmp = new Vector();
				for (int i=0; i<messages.length; i++) {
					Vector vectTmp = getServicesFrom(messages[i].getMessageContent());
					for (int z=0; z<vectTmp.size(); z++)
						servicesEPTmp.add(vectTmp.elementAt(z));
				}
				GetServiceData[] forReturn = new GetServiceData[servicesEPTmp.size()];
				for(int i=0; i<forReturn.length; i++)
					forReturn[i] = (GetServiceData)servicesEPTmp.elementAt(i);
				return forReturn;
			}
			else
				return new GetServiceData[0];
		}
	}

	/**
	 * get services by instance url
	 * @param wsdl wsdl file
	 * @param instance_URL instance url
	 * @return return services
	 */
	public GetServiceData[] getServices_ByInstanceURL(String wsdl, String instance_URL) {
		String QoS = "";
		// The closing tag "</ServiceDiscovery>" is 19 characters, so the +19 keeps it inside QoS;
		// without both tags QoS stays "".
		if ((wsdl.indexOf("<ServiceDiscovery>")!=-1)&&(wsdl.indexOf("</ServiceDiscovery>")!=-1))
			QoS = wsdl.substring(wsdl.indexOf("<ServiceDiscovery>"), wsdl.indexOf("</ServiceDiscovery>")+19);
		// The document part is whatever follows the first QoS.length() characters, so the block is
		// expected at the very start of wsdl.
		String wsdlDocument = wsdl.substring(QoS.length());
		logger.debug("getServices_ByInstanceURL: QoS="+QoS);
		QoSParameters QoSParam = new QoSParameters(QoS);
		logger.debug("QoSParam created with QoS");
		// The instance URL is added as a QoS parameter named "instance", and the rebuilt block
		// goes in front of the unchanged document before the usual lookup.
		QoSParam.addQoSParameter("instance", 1, -1, instance_URL, -1L);
		logger.debug("instance QoS is add to QoS");
		logger.debug("new QoSParam ="+QoSParam.getXMLDocument());
		wsdl="<ServiceDiscovery>"+QoSParam.getXMLDocument()+"</ServiceDiscovery>"+wsdlDocument;
		return getServices(wsdl);
	}
	
	/**
	 * Not implemented; always returns null.
	 * @param GroupServiceWAU WSAU about a service that represents a group of services
	 * @return null
	 */ 
	public GetServiceData[] getAllServices(String GroupServiceWAU) {
		return null;
	}

	/**
	 * Convert the socket message to a GetServiceData format.
	 * @param data EPs, WSDLs, WSDLsCustLocal and WSDLsCustRemote
	 * @return getServiceDatas
	 */
	public static Vector getServicesFrom(byte[] data) {
		// Each service record has six sections, each a four-byte length and bytes: endpoint, WSDL,
		// local endpoint, local WSDL, remote endpoint, remote WSDL. Parsing stops at the first
		// short or negative length and returns the records decoded so far; null or empty data
		// gives an empty Vector.
		if (data != null)
			logger.debug("data.length="+data.length);
		Vector forReturn = new Vector();
		if (data == null || data.length == 0)
			return forReturn;

		int pos =0;
		while (pos < data.length) {
			//read endpoint
			if (!fits(data, pos, 4))
				break;
			// The four bytes are turned into an int by BigBitSet, the same encoding the senders in
			// this class use.
			byte[] EPLength = new byte[4];
			EPLength[0] = data[pos++];
			EPLength[1] = data[pos++];
			EPLength[2] = data[pos++];
			EPLength[3] = data[pos++];
			BigBitSet bitSetLength = new BigBitSet(EPLength);
			int length = bitSetLength.getInt();
			if (!fits(data, pos, length))
				break;
			byte[] EPbytes = new byte[length];
			for (int i=0; i<length; i++)
				EPbytes[i] = data[pos++];
			String EP = new String(EPbytes);
			//read WSDL
			if (!fits(data, pos, 4))
				break;
			byte[] WSDLLength = new byte[4];
			WSDLLength[0] = data[pos++];
			WSDLLength[1] = data[pos++];
			WSDLLength[2] = data[pos++];
			WSDLLength[3] = data[pos++];
			BigBitSet bitSetWSDLLength = new BigBitSet(WSDLLength);
			int WSDLLength2 = bitSetWSDLLength.getInt();
			if (!fits(data, pos, WSDLLength2))
				break;
			byte[] WSDLbytes = new byte[WSDLLength2];
			for (int i=0; i<WSDLLength2; i++)
				WSDLbytes[i] = data[pos++];
			String WSDL = new String(WSDLbytes);

			//read Custumized localEP
			if (!fits(data, pos, 4))
				break;
			byte[] EPCustLocalLength = new byte[4];
			EPCustLocalLength[0] = data[pos++];
			EPCustLocalLength[1] = data[pos++];
			EPCustLocalLength[2] = data[pos++];
			EPCustLocalLength[3] = data[pos++];
			BigBitSet bitSetCustLocalLength = new BigBitSet(EPCustLocalLength);
			int CustLocalLength = bitSetCustLocalLength.getInt();
			if (!fits(data, pos, CustLocalLength))
				break;
			byte[] EPCustLocalbytes = new byte[CustLocalLength];
			for (int i=0; i<CustLocalLength; i++)
				EPCustLocalbytes[i] = data[pos++];
			String EPCustLocal = new String(EPCustLocalbytes);
			//read WSDL Customized local
			if (!fits(data, pos, 4))
				break;
			byte[] WSDLCustLocalLength = new byte[4];
			WSDLCustLocalLength[0] = data[pos++];
			WSDLCustLocalLength[1] = data[pos++];
			WSDLCustLocalLength[2] = data[pos++];
			WSDLCustLocalLength[3] = data[pos++];
			BigBitSet bitSetWSDLCustLocalLength = new BigBitSet(WSDLCustLocalLength);
			int WSDLCustLocalLength2 = bitSetWSDLCustLocalLength.getInt();
			if (!fits(data, pos, WSDLCustLocalLength2))
				break;
			byte[] WSDLCustLocalbytes = new byte[WSDLCustLocalLength2];
			for (int i=0; i<WSDLCustLocalLength2; i++)
				WSDLCustLocalbytes[i] = data[pos++];
			String WSDLCustLocal = new String(WSDLCustLocalbytes);

			//read Custumized RemoteEP
			if (!fits(data, pos, 4))
				break;
			byte[] EPCustRemoteLength = new byte[4];
			EPCustRemoteLength[0] = data[pos++];
			EPCustRemoteLength[1] = data[pos++];
			EPCustRemoteLength[2] = data[pos++];
			EPCustRemoteLength[3] = data[pos++];
			BigBitSet bitSetCustRemoteLength = new BigBitSet(EPCustRemoteLength);
			int CustRemoteLength = bitSetCustRemoteLength.getInt();
			if (!fits(data, pos, CustRemoteLength))
				break;
			byte[] EPCustRemotebytes = new byte[CustRemoteLength];
			for (int i=0; i<CustRemoteLength; i++)
				EPCustRemotebytes[i] = data[pos++];
			String EPCustRemote = new String(EPCustRemotebytes);
			//read WSDL Customized remote
			if (!fits(data, pos, 4))
				break;
			byte[] WSDLCustRemoteLength = new byte[4];
			WSDLCustRemoteLength[0] = data[pos++];
			WSDLCustRemoteLength[1] = data[pos++];
			WSDLCustRemoteLength[2] = data[pos++];
			WSDLCustRemoteLength[3] = data[pos++];
			BigBitSet bitSetWSDLCustRemoteLength = new BigBitSet(WSDLCustRemoteLength);
			int WSDLCustRemoteLength2 = bitSetWSDLCustRemoteLength.getInt();
			if (!fits(data, pos, WSDLCustRemoteLength2))
				break;
			byte[] WSDLCustRemotebytes = new byte[WSDLCustRemoteLength2];
			for (int i=0; i<WSDLCustRemoteLength2; i++)
				WSDLCustRemotebytes[i] = data[pos++];
			String WSDLCustRemote = new String(WSDLCustRemotebytes);

			// A service is added only after all six sections were read in full.
			GetServiceData service = new GetServiceData();
			service.setServiceEP(EP);
			service.setWSDLDocument(WSDL);
			service.setCustLocalEP(EPCustLocal);
			service.setWSDLCustLocal(WSDLCustLocal);
			service.setCustRemoteEP(EPCustRemote);
			service.setWSDLCustRemote(WSDLCustRemote);
			forReturn.add(service);
		}
		return forReturn;
	}

	/**
	 * Checks that length bytes remain from pos, written as a subtraction so that pos plus length
	 * cannot overflow. Example: data length 10, pos 8, length 3 gives 3 <= 2, which is false.
	 */
	private static boolean fits(byte[] data, int pos, int length) {
		return length >= 0 && pos >= 0 && pos <= data.length && length <= data.length - pos;
	}

	/**
	 * Builds the listening thread without starting it; start() starts it.
	 */
	public Thread listeningProcess(){
		try {
	        Thread listeningProcessThread = new Thread (new Runnable(){
	            public void run(){
	            	Message[] messages;
	            	while(!stoped) {
	            		while((started || findDirStarted) && !hasDirectory) {
	            			// Advertisements are handled first, then election requests, which can
	            			// sleep for seconds, then elect messages; each pass ends with a sleep
	            			// of LISTENING_PERIOD_VALUE ms, 5 by default.
	            			messages = manager.getMessagesType(MessageType.DIRECTORY_ADVERTISEMENT);
	            			directoryAdvertisement(messages);
	            			messages = manager.getMessagesType(MessageType.DIRECTORY_ELECTION_PROCESS_REQUEST);
	            			electionMessagesRequest(messages);
	            			messages = manager.getMessagesType(MessageType.DIRECTORY_ELECT);
	            			directoryElect(messages);
	            			// Directory-to-directory types are passed to clean each pass, since
	            			// this class has no handler for them.
	            			manager.clean(new BitSet2[]{MessageType.DIRECTORY_TO_DIRECTORY_ADVERTISEMENT,
	            					MessageType.DIRECTORY_GET_ALL_RESUMES});
	            			try {
	                    	    Thread.sleep(LISTENING_PERIOD_VALUE);}
	            			catch (Exception ex){
	                    	    	System.out.println("Error at SD.listeningProcess: Thread.sleep");}
	                    }
	                }
	            	}
	            });
	        return listeningProcessThread;
		}
		catch(Exception ex) {
			logger.error("at create SD.listeningProcess Thread");
			return null;
		}
	}
	
	/**
	 * Builds the performance thread without starting it. While this node hosts, it sleeps one
	 * period (60000 ms by default) before each check.
	 */
	public Thread PerformanceChecking() {
		try {
	        Thread checkingProcessThread = new Thread (new Runnable(){
	            public void run(){
	            	while(!stoped) {
	            		while(started && hasDirectory) {
                    		try {
                    			Thread.sleep(CHECKING_PERFORMANCE_PERIOD_VALUE);
                    			localProfile.profileUpdate();
                    			// Example: a benefit of 0.4 against the 0.5 threshold undeploys
                    			// the directory, and findDirectory then runs on this thread until
                    			// a new directory is found; because findDirectory sets started to
                    			// false and hasDirectory is now false, the inner loop ends after
                    			// it.
                    			if (localProfile.getBenefit() < MIN_PERFORMANCE_THRESHOLD_VALUE) {
                    				logger.warn("poor performances of this node");
                    				localDirectory.undeploy();
                    				logger.info("local directory is undeployed");
                    				hasDirectory = false;
                    				findDirectory();
                    			}
                    		}
                    		catch (Exception ex) {logger.error("at SD.checkingProcessThread.run()");}
                    	}
                    }
		        }
	        });
	        return checkingProcessThread;
	    }
	    catch(Exception ex) {
	        logger.error("at create SD.PerformanceChecking Thread");
	        return null;
    	}
	}
	
	/**
	 * Builds the directory-checking thread without starting it. While this node hosts nothing and
	 * is not searching, it ages every entry once per advertisement period.
	 */
	public Thread DirectroriesChecking() {
		try {
	        Thread directoriesCheckingProcessThread = new Thread (new Runnable(){
	            public void run(){
	            	while(!stoped) {
	            		while(started && !findDirStarted && !hasDirectory) {
	            			try {
	            				Thread.sleep(ADVERTISEMENT_PERIOD_VALUE);
	            				DirectoryResume directory;
	            				// Holding the table's lock keeps addDirectory from changing it during the walk.
	            				synchronized (directories) {
	            				for (Iterator directoriesIterator = directories.values().iterator();
	            						directoriesIterator.hasNext();) {
	            					directory = (DirectoryResume) directoriesIterator.next();
	            					// Example: a TTL of 30000 with a 6000 ms period reaches 0 on
	            					// the fifth pass, and the entry is removed through the
	            					// iterator.
	            					directory.setTTL(directory.getTTL()-ADVERTISEMENT_PERIOD_VALUE);
	            					if (directory.getTTL() <= 0) {
	            						logger.info("directory "+
		            							directory.getDirectoryProfile().getIPAddress()+" is removed");
				            			directoriesIterator.remove();
	            					}
	            				}
	            				}
	            				// Once the last directory has expired, the message type goes back
	            				// to "0" and a new search runs on this thread.
	            				if (directories.size() == 0 && started) {
	            					logger.info("SD.DirectoriesCheckingProcessThread no directory");
	            					localProfile.setMessageType("0");
	            					findDirectory();
		            			}
	            			}
	            			catch (Exception ex) {
	            				logger.error("at SD.DirectoriesCheckingProcessThread.run()");
	            				ex.printStackTrace();
	            			}
	            		}
	            	}
		        }
	        });
	        return directoriesCheckingProcessThread;
	    }
	    catch(Exception ex) {
	        logger.error("at create SD.DirectoriesChecking Thread");
	        return null;
    	}
	}
}
