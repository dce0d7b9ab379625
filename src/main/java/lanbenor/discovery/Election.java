package lanbenor.discovery;

import java.util.Vector;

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
 * This class manages the election of new Directory Nodes
 */
public class Election {

	/** 
	 * Listening period constant.
	 * It  use in getPropertyValue method to obtain the value of the period of time
	 * the node will be listening for Directory Nodes advertisements or 
	 * candidate messages
	 */
	public static final int LISTENING_PERIOD = 0;
	/** 
	 * Advertisement period constant.
	 * It is use in getPropertyValue method to obtain the value of the period of 
	 * time the node will be sending candidate messages
	 */
	public static final int ADVERTISEMENT_PERIOD = 1; 
	/** 
	 * Communication Port constant
	 * It is use in getPropertyValue method to obtain the value of the port 
	 * number the node will use for packet communication
	 */
	public static final int COMMUNICATION_PORT = 2;
	/** 
	 * Election Process Messages Number constant.
	 * It is use in getPropertyValue method to obtain the value of number of the 
	 * current election process
	 */
	public static final int DIRECTORY_ELECTION_PROCESS_MSG_NUMBER = 3;
	/** 
	 * Election Response Messages Number constant.
	 * It is use in getPropertyValue method to obtain the value of number of the 
	 * current election process response
	 */
	public static final int DIRECTORY_ELECTION_PROCESS_RESPONSE_MSG_NUMBER = 4;
	/** 
	 * Directory Elect Message Number constant.
	 * It is use in getPropertyValue method to obtain the value of number of 
	 * Directory Elect Messages
	 */
	public static final int DIRECTORY_ELECT_MSG_NUMBER = 5;
	/** 
	 * Waiting Response Time constant.
	 * It is use in getPropertyValue method to obtain the value of number of time
	 * the node will wait for a response of others SD nodes that received the 
	 * election request before choose the best candidate directory
	 */
	public static final int ELECTION_WAITING_RESPONSE_TIME = 6;
	/** 
	 * Hops Number constant.
	 * It is use in getPropertyValue method to obtain the value of Number of hops
	 * to be use for candidate messages
	 */
	public static final int HOPS_NUMBER = 7;

	/**
	 * Listening Period of time value this value is used when there isn't a valid
	 * value assigned
	 */
	private static int LISTENING_PERIOD_VALUE = 5;
	/**
	 * Advertisement Period of time value this value is used when there isn't a 
	 * valid 
	 * value assigned
	 */
	private static int ADVERTISEMENT_PERIOD_VALUE = 2000;
	/**
	 * Communication Port value this value is used when there isn't a valid value
	 * assigned
	 */
	private static int COMMUNICATION_PORT_VALUE = 9999;
	/**
	 * Number of election process value this value is used when there isn't a 
	 * valid value
	 * assigned
	 */
	private static int DIRECTORY_ELECTION_PROCESS_MSG_NUMBER_VALUE = 0;
	/**
	 * Number of election process response value this value is used when there 
	 * isn't
	 * a valid value
	 * assigned
	 */
        private static int DIRECTORY_ELECTION_PROCESS_RESPONSE_MSG_NUMBER_VALUE = 0;
	/**
	 * Directory Elect messages value this value is used when there isn't a valid
	 * value
	 * assigned
	 */
	private static int DIRECTORY_ELECT_MSG_NUMBER_VALUE = 0;
	/**
	 * Waiting response from others SD Nodes of time value this value is used when
	 * there isn't a valid value
	 * assigned
	 */
	private static int ELECTION_WAITING_RESPONSE_TIME_VALUE = 2000;
	/**
	 * Number value this value is used when there isn't a valid value
	 * assigned
	 */
	private static int INT_HOPS_NUMBER_VALUE = 1;
	/**
	 * Hops Number value this value is used when there isn't a valid value
	 * assigned
	 */
	private BitSet2 HOPS_NUMBER_VALUE = HOPS.N1;

	/**
	 * Message Manager Object
	 */
	public static MessagesManager manager = null;
	/**
	 * Local Node Profile Object
	 */
        private NodeProfile localProfile = null;
	/**
	 * Vector of Candidates
	 */
	private Vector candidates = new Vector();
	/**
	 * Manage all application logging messages
	 */
	private static Logger logger = Logger.getLogger(Election.class);
	/**
	 * Manage application logger level
	 */
	private Level loggerLevel = Level.INFO;

	/**
	 * Constructor Method
	*/
	public Election(){
		logger.setLevel(this.loggerLevel);
		// Read hops number
		if(Setting.ELECTION_HOPS_VALUE > 1 && Setting.ELECTION_HOPS_VALUE < 128) {
			this.INT_HOPS_NUMBER_VALUE = Setting.ELECTION_HOPS_VALUE;
			BigBitSet tmp = new BigBitSet(this.INT_HOPS_NUMBER_VALUE);
			this.HOPS_NUMBER_VALUE = tmp.getBitSet()[0];
		}
		
		// Read communication port
		if (Setting.PortNumber > 1024) {
			this.COMMUNICATION_PORT_VALUE = Setting.PortNumber;
		}
		
		// Read Listening Period
		this.LISTENING_PERIOD_VALUE = Setting.ELECTION_LISTENING_PERIOD_VALUE;
		
		// Read Advertisment Period
		this.ADVERTISEMENT_PERIOD_VALUE = 
			Setting.ELECTION_ADVERTISEMENT_PERIOD_VALUE;
		
		// Read Waiting response time
		this.ELECTION_WAITING_RESPONSE_TIME_VALUE = 
			Setting.ELECTION_WAITING_RESPONSE_TIME_VALUE;
		
		// Take the shared local profile
		this.localProfile = SD.localProfile;
	}
        
	// XXX: hay que documentarlo muy bien
        public void setProperty(int propertyName, int propertyValue) {
            switch (propertyName) {          
                case LISTENING_PERIOD: this.LISTENING_PERIOD_VALUE = propertyValue;
                    break;
                
                case ADVERTISEMENT_PERIOD: this.ADVERTISEMENT_PERIOD_VALUE = propertyValue;
                    break;
                
                case COMMUNICATION_PORT: this.COMMUNICATION_PORT_VALUE = propertyValue;
                    break;
                
                case DIRECTORY_ELECTION_PROCESS_MSG_NUMBER: 
                    this.DIRECTORY_ELECTION_PROCESS_MSG_NUMBER_VALUE = propertyValue;
                    break;
                
                case DIRECTORY_ELECTION_PROCESS_RESPONSE_MSG_NUMBER: 
                    this.DIRECTORY_ELECTION_PROCESS_RESPONSE_MSG_NUMBER_VALUE = 
                    	propertyValue;
                    break;
                
                case DIRECTORY_ELECT_MSG_NUMBER: this.DIRECTORY_ELECT_MSG_NUMBER_VALUE = propertyValue;
                    break;
                
                case ELECTION_WAITING_RESPONSE_TIME: this.ELECTION_WAITING_RESPONSE_TIME_VALUE = propertyValue;
                    break;
                
                case HOPS_NUMBER: 
                    this.INT_HOPS_NUMBER_VALUE = propertyValue;
                    BigBitSet tmp = new BigBitSet(this.INT_HOPS_NUMBER_VALUE);
                    this.HOPS_NUMBER_VALUE = tmp.getBitSet()[0];
                    break;

                default:
            }
        }
        
        public int getPropertyValue (int propertyName) {
            switch (propertyName) {                
                case LISTENING_PERIOD: return this.LISTENING_PERIOD_VALUE;                
                case ADVERTISEMENT_PERIOD: return this.ADVERTISEMENT_PERIOD_VALUE;
                case COMMUNICATION_PORT: return this.COMMUNICATION_PORT_VALUE;
                case DIRECTORY_ELECTION_PROCESS_MSG_NUMBER: return this.DIRECTORY_ELECTION_PROCESS_MSG_NUMBER_VALUE;
                case DIRECTORY_ELECTION_PROCESS_RESPONSE_MSG_NUMBER: 
                    return this.DIRECTORY_ELECTION_PROCESS_RESPONSE_MSG_NUMBER_VALUE;
                case DIRECTORY_ELECT_MSG_NUMBER: return this.DIRECTORY_ELECT_MSG_NUMBER_VALUE;
                case ELECTION_WAITING_RESPONSE_TIME: return this.ELECTION_WAITING_RESPONSE_TIME_VALUE;
                case HOPS_NUMBER: return this.INT_HOPS_NUMBER_VALUE;
                default: return -1;
            }
        }
        
	/**
	 * Main Method this Method send a election message demanding nodes that 
	 * become 
	 * candidates to Directory nodes
	 * @param MIN_PERFORMANCE_THRESHOLD_VALUE
	 * @return NodeProfile[]
	 */
	public NodeProfile[] election(float MIN_PERFORMANCE_THRESHOLD_VALUE) {
		this.manager = SD.manager;
                 
           
                //remove obsolete candidate messages
		this.manager.clean(new BitSet2[] { 
			MessageType.DIRECTORY_ELECTION_PROCESS_RESPONSE, 
			MessageType.DIRECTORY_ELECT });
                //Profile Actualization
		this.localProfile.profileUpdate();

		/* map configuration election process request and election process 
		 * response section */
		
		Message messageElectionRequest = MessageFactory.createMessage();
		messageElectionRequest.setMessageNumber(
				this.DIRECTORY_ELECTION_PROCESS_MSG_NUMBER_VALUE);
		messageElectionRequest.setMessageType(
				MessageType.DIRECTORY_ELECTION_PROCESS_REQUEST);
		messageElectionRequest.setMessageSource(
				new IPAddress(this.localProfile.getIPAddress()));
		messageElectionRequest.setMessageInitiator(
				new IPAddress(this.localProfile.getIPAddress()));
		messageElectionRequest.setMessagePort(this.COMMUNICATION_PORT_VALUE);
		/** construction of Hops and Hops counter */
		int hopsNumber = this.HOPS_NUMBER_VALUE.getInt();
		BigBitSet hopsBits = new BigBitSet(hopsNumber * 2);
		BitSet2[] bitSetHops = hopsBits.getBitSet();
		messageElectionRequest.setMessageHop(bitSetHops[0]);
		messageElectionRequest.setMessageHopCounter(new BitSet2());
		/** Content i.e local profile */
		messageElectionRequest.setMessageContent(this.localProfile.getBytes());
		
		this.manager.instantaneousBroadcastMessage(messageElectionRequest, 
				this.COMMUNICATION_PORT_VALUE);
		this.DIRECTORY_ELECTION_PROCESS_MSG_NUMBER_VALUE++;//One request sent

		//Candidates, Directories and Messages are init
		NodeProfile[] directories = null;
		Message[] messages = null;
		Message[] tmp = null;
		int counter = 0; //counter of the while used by the time wait limit

		//map candidacy process section
		
		try {
			/**
			 * Wait for election response or advertisement
			 * 
			 */
			
			long timeToWait = this.ELECTION_WAITING_RESPONSE_TIME_VALUE * 
				hopsNumber * 2;
			logger.debug("Election wait " + timeToWait);
			
			while(counter < timeToWait) {
				
				/**
				 * Stop if a request election message was received
				 * 
				 */
				
				messages = 
					this.manager.getMessagesType(MessageType.DIRECTORY_ELECTION_PROCESS_REQUEST);
				if(this.mustToStop(messages)) {
					logger.debug("Election.election: I STOP MY ELECTION");

					Message messageElectionResponse = 
						MessageFactory.createMessage();
					messageElectionResponse.setMessageNumber(
							this.DIRECTORY_ELECTION_PROCESS_RESPONSE_MSG_NUMBER_VALUE);
					messageElectionResponse.setMessageType(
							MessageType.DIRECTORY_ELECTION_PROCESS_RESPONSE);
					messageElectionResponse.setMessageSource(
							new IPAddress(this.localProfile.getIPAddress()));
					messageElectionResponse.setMessagePort(
							this.COMMUNICATION_PORT_VALUE);
					messageElectionResponse.setMessageHop(
							this.HOPS_NUMBER_VALUE);
					messageElectionResponse.setMessageHopCounter(
							new BitSet2());
					
					/**
					 * Send Profile and candidates messages from initiator
					 * 
					 */
					
					logger.debug("I will send my Profile and the others " +
							"election response");
					long totalTime = 0;
					long timeToWait2;
					for (int i = 0; i < messages.length; i++) {
		
						byte[] byteProfile = null;
						
						// (1) modify local profile to sent true ray

						this.localProfile.setHopsNumberFromInitiatir(
								(messages[i].getMessageHopCounter().getInt()
										+ 1));
						this.localProfile.profileUpdate();
						byteProfile = this.localProfile.getBytes();

						byte[] toSend = new byte[0];
						byte[] tmp1 = null;
						int totalLength = 0;
						if (byteProfile != null) {
							totalLength = 4 + byteProfile.length;
						}
						try {
							/**
							 * Waiting a given time for others election messages
							 * 
							 */
							
							timeToWait2 = this.ELECTION_WAITING_RESPONSE_TIME_VALUE 
						    	* (messages[i].getMessageHop().getInt()
						    		- (messages[i].getMessageHopCounter().getInt() + 1));
							if(timeToWait2 > totalTime) 
								timeToWait2 -= totalTime;
							else
								timeToWait2 = 0;
							
							Thread.sleep(timeToWait2);
							totalTime += timeToWait2;
						} catch (Exception ex) {
							logger.error("at waiting for election " +
							"response from the others nodes");
						}

						/**
						 * Get Messages from the others Candidates elected and 
						 * compute the total of bytes
						 * 
						 */
						tmp1 = null;
						tmp = 
							this.manager.getMessagesType(MessageType.DIRECTORY_ELECTION_PROCESS_RESPONSE,
									messages[i].getMessageNumber(),
									messages[i].getMessageInitiator());
						if(tmp != null) {
							for (int z = 0; z < tmp.length; z++) {
								tmp1 = tmp[z].getMessageContent();
								if (tmp1 != null)
									totalLength += tmp1.length;
							}
						}

						toSend = new byte[totalLength];
						int position = 0;
						if (byteProfile != null) {
							BigBitSet profileLength = 
								new BigBitSet(byteProfile.length);
							BitSet2[] bitSet = profileLength.getBitSet();
							toSend[0] = bitSet[0].getByte();
							toSend[1] = bitSet[1].getByte();
							toSend[2] = bitSet[2].getByte();
							toSend[3] = bitSet[3].getByte();
							position = 4;
							for (int z = 0; z < byteProfile.length; z++) {
								toSend[position] = byteProfile[z];
								position++;
							}
						}
						if(tmp != null) {
							for (int z = 0; z < tmp.length; z++) {
								tmp1 = tmp[z].getMessageContent();
								if (tmp1 != null) {
									for (int k = 0; k < tmp1.length; k++) {
										toSend[position] = tmp1[k];
										position++;
									}
								}
							}
						}
						if (toSend != null && toSend.length > 4) {

							/** same number of the request has been initiated*/
							/** NOTE: others candidates from others nodes profiles on
							 * this initiator*/
							messageElectionResponse.setMessageNumber(
								messages[i].getMessageNumber());
							messageElectionResponse.setMessageInitiator(
								messages[i].getMessageInitiator());
							/*Send my profile and the others candidates profiles */
							messageElectionResponse.setMessageContent(toSend);
							this.manager.sendInstantaneousMessageTo(
								messageElectionResponse, 
								messages[i].getMessageSource().getHostIPAddress(),
								this.COMMUNICATION_PORT_VALUE);
						} 
					}//of for
		
					this.DIRECTORY_ELECTION_PROCESS_RESPONSE_MSG_NUMBER_VALUE++;//One election response sent
					Thread.sleep(timeToWait - counter);
					return null;
					
				} // end if must to stop (candidate message)
				/**
				 * Stop if a directory advertisement message was received
				 * 
				 */
				
				messages = 
					this.manager.getMessagesType(MessageType.DIRECTORY_ADVERTISEMENT);
				
				if (messages != null && messages.length != 0) {
					directories = new NodeProfile[messages.length];
					for (int i = 0; i < messages.length; i++) {
						directories[i] = 
							new NodeProfile(messages[i].getMessageContent());
					}

					return directories;
				}
				
				/**
				 * Continue if a candidate message was received
				 * 
				 */
				
				// Enter candidate messages in the vector
				messages = 
					this.manager.getMessagesType(MessageType.DIRECTORY_ELECTION_PROCESS_RESPONSE,
							messageElectionRequest.getMessageNumber(),
							messageElectionRequest.getMessageInitiator());
				this.addCandidates(messages);

				Thread.sleep(50);
				counter += 50;
			} // end while counter
		} catch (Exception ex) {
			logger.error("Election wait error");
		}

		directories = new NodeProfile[1];
		if (this.candidates.size() == 0) {
			directories[0] = this.localProfile;
		} else {
			/**
			 * Nodes in the vector Candidates become candidates to Directory 
			 * nodes 
			 */
			try {
				logger.debug("some nodes are candidate to become Directories");
				NodeProfile[] nodeProfiles = null;
				int s = 0;
				//local profile and candidates are to keep in the vector of Profiles
				nodeProfiles = new NodeProfile[this.candidates.size() + 1]; 
				//okay to init
				nodeProfiles[0] = this.localProfile;
				logger.debug("localProfile ip=" + this.localProfile.getIPAddress() +" is add as candidate");
				s = 1;
				for (int j = 0; j < this.candidates.size(); j++) {
					nodeProfiles[j + s] = 
						(NodeProfile) this.candidates.elementAt(j);
					logger.debug("NodeProfile ip=" + nodeProfiles[j + s].getIPAddress() +" is add as candidate");
				}

				/**
				 *Apply Nodes election
				 * 
				 */
				
				if(nodeProfiles == null)
					return null;
				else if (nodeProfiles.length > 1) {
					directories = electionChoice(nodeProfiles);
					logger.debug("-------directories choosed are :");
					int m;
					for(m = 0; m < directories.length && !directories[m].getIPAddress().equals(this.localProfile.getIPAddress()); m++);
					if (m > 0 && m < directories.length){ //now m is local profile
					    NodeProfile tmp_ = directories[0];
					    directories[0] = directories[m];
					    directories[m] = tmp_;
					}
				}
				else {// My profile is the best
				   directories[0] = nodeProfiles[0]; 
				   //my profile is the nodeprofile without changing the hops number
				} 

				/**
				 * send Profile election message
				 * 
				 */
				// a directory node is choosed to be DIRECTORY
				
				// TODO extras configs.
				Message messageElect = MessageFactory.createMessage();
				messageElect.setMessageNumber(
						this.DIRECTORY_ELECT_MSG_NUMBER_VALUE);
				messageElect.setMessageType(MessageType.DIRECTORY_ELECT);
				messageElect.setMessageSource(
						new IPAddress(this.localProfile.getIPAddress()));
				messageElect.setMessagePort(this.COMMUNICATION_PORT_VALUE);
				messageElect.setMessageHop(this.HOPS_NUMBER_VALUE);
				messageElect.setMessageHopCounter(new BitSet2());
				for(int m = 0; m < directories.length; m++) {
					if(!directories[m].getIPAddress().equals(this.localProfile.getIPAddress())) {
					int advertisementHops = directories[m].getIdealRay();
					 if(advertisementHops == 0)
					     advertisementHops = 1;
					BigBitSet hops = new BigBitSet(advertisementHops);
					byte[] _content = new byte[1];
					_content[0] = hops.getBitSet()[0].getByte();
					messageElect.setMessageContent(_content);
					this.manager.sendInstantaneousMessageTo(messageElect, 
							directories[m].getIPAddress(), 
							this.COMMUNICATION_PORT_VALUE);
					}
				}

				// end choice SD to be DIRECTORY
			} catch (NullPointerException ex) {
				logger.error("Null pointer Exception in election choice");
			}
		}// End if vector candidates

		return directories;
	}

	/**
	 * Analyze de candidate messages ang get profiles of others nodes
	 * @param MessageElectionResponse[]
	 */
	private void addCandidates(Message[] MessageElectionResponse) {
		
		if(MessageElectionResponse == null)
			return;
		
                for (int j = 0; j < MessageElectionResponse.length; j++) {
	        logger.debug(
	             "candidate Messages are received from " +
		     MessageElectionResponse[j].getMessageSource().getHostIPAddress()
	             );
		byte[] byteProfiles = MessageElectionResponse[j].getMessageContent();
		if ((byteProfiles != null) && (byteProfiles.length >= 4)) {

			for (int i = 0; i + 4 <= byteProfiles.length;) {
				BitSet2[] bitSet = new BitSet2[4];
				bitSet[0] = new BitSet2(byteProfiles[i++]);
				bitSet[1] = new BitSet2(byteProfiles[i++]);
				bitSet[2] = new BitSet2(byteProfiles[i++]);
				bitSet[3] = new BitSet2(byteProfiles[i++]);
				
				BigBitSet bigBitSet = new BigBitSet(bitSet);
				int profileLength = bigBitSet.getInt();
				if (profileLength < 0 || profileLength > byteProfiles.length - i) {
					logger.error("Invalid profile length " + profileLength +
							" in election response");
					break;
				}
				byte[] byteProfile = new byte[profileLength];

				for (int t = 0; t < profileLength; t++) {
					byteProfile[t] = byteProfiles[i++];
				}

				NodeProfile nodeProfile = new NodeProfile(byteProfile);
				if (!nodeProfile.getIPAddress().equals(
						this.localProfile.getIPAddress()))
					this.candidates.add(nodeProfile);
				}
		 }
	      }
        }
		
	private String getIPOf(String iplevel){
		return iplevel.substring(0, iplevel.indexOf(":"));
	}
	
	private int getLevelOf(String iplevel){
		int index = iplevel.indexOf(":");
		if(index == -1)
			return -1;
		return Integer.valueOf(iplevel.substring(index + 1).trim()).intValue();
	}
	
	private void addNotCoveredSDTo(String[][] list, int line, String ip, int level){
		if(ip.equals(list[line][0]))  //not cover itself
			return;
		for(int i = 1;  i < 500 ; i++) {
			if(list[line][i] != null && getIPOf(list[line][i]).equals(ip)) //ip already there
				return;
		}
		int j;
		for(j = 1; j < 201 && list[line][j] != null && !list[line][j].equals(""); j++);
		if(j < 201) //if there are available place
			list[line][j] = ip + ":" + level;
	}
	
	private void addSDTo(String[][] list, int line, String ip, int level){
		if(ip.equals(list[line][0]))  //not cover itself
			return;
		for(int i = 1;  i < 500 ; i++) {
			if(list[line][i] != null && getIPOf(list[line][i]).equals(ip)) //ip already there
				return;
		}
		int j;
		for(j = 201; j < 401 && list[line][j] != null && !list[line][j].equals(""); j++);
		if(j < 401) //if there are available place
			list[line][j] = ip + ":" + level;
	}
		
	private void addDirTo(String[][] list, int line, String ip, int level){
		if(ip.equals(list[line][0]))  //not cover itself
			return;
		for(int i = 1;  i < 500 ; i++) {
			if(list[line][i] != null && getIPOf(list[line][i]).equals(ip)) //ip already there
				return;
		}
		int j;
		for(j = 401; j < 500 && list[line][j] != null && !list[line][j].equals(""); j++);
		if(j < 500) //if there are available place
			list[line][j] = ip + ":" + level;
	}

	public NodeProfile[] electionChoice(NodeProfile[] nodeProfiles) {
                if(nodeProfiles == null || nodeProfiles.length == 0)
                        return null;
                // list[i][0] ip of the candidate node
                // list[i][1..200] not covered SD, list[i][201..400] SD,
                // list[i][401..499] Directories, each as "ip:level"
		String[][] list = new String[nodeProfiles.length][500]; //max 500 columns
		int[] level = new int[nodeProfiles.length];
		for(int i = 0; i < nodeProfiles.length; i++){
			list[i][0] = nodeProfiles[i].getIPAddress();
			//keep hops of the nodeprofiles
			level[i] = nodeProfiles[i].getHopsNumberFromInitiator();
				/*Get the NeighborsNotCoveredSD from NodeProfile in the vector*/
				IPAddress[] notCoveredSDIPAddress = 
					nodeProfiles[i].getNeighborsNotCoveredSDAddresses();
				int k = 0;
				for (k = 0; k < notCoveredSDIPAddress.length; k++) {
					//Neighbor SD NotCoveredSD -> level 1
					list[i][k + 1] = notCoveredSDIPAddress[k].getHostIPAddress()+":1";
				}
				/*Get the NeighborsSD from NodeProfile in the vector*/
				IPAddress[] SDIPAddress = 
					nodeProfiles[i].getNeighborsSDAddresses();
				for (k = 0; k < SDIPAddress.length; k++) {
					//Neighbor SD -> level 1
					list[i][k + 201] = SDIPAddress[k].getHostIPAddress()+":1";
				}
				/*Get the NeighborsDirectories from NodeProfile in the vector*/
				IPAddress[] DirIPAddress = 
					nodeProfiles[i].getNeighborsDirectoriesAddresses();
				for (k = 0; k < DirIPAddress.length; k++) {
					//Neighbor Directories -> level 1
					list[i][k + 401] = DirIPAddress[k].getHostIPAddress()+":1";
				}
		}

		try {
			for (int lev = 1; lev < this.INT_HOPS_NUMBER_VALUE; lev++){
				
			for (int i = 0; i < list.length; i++) {
			    for (int j = 1; j < 500; j++) {
					if (list[i][j] != null && !list[i][j].equals("") && getLevelOf(list[i][j]) == lev) {
						String ip = getIPOf(list[i][j]);
						int k = 0;
						for (; k < list.length && (list[k][0] == null || !list[k][0].equals(ip)); k++);
						if (k < list.length) { // ip found
							int l;
							for (l = 1; l < 201 && list[k][l] != null && getLevelOf(list[k][l]) == 1; l++) // take the level 1 sd
								addNotCoveredSDTo(list, i, getIPOf(list[k][l]), lev + 1);
							for (l = 201; l < 401 && list[k][l] != null && getLevelOf(list[k][l]) == 1; l++) // take the level 1 sd
								addSDTo(list, i, getIPOf(list[k][l]), lev + 1);	
							for (l = 401; l < 500 && list[k][l] != null && getLevelOf(list[k][l]) == 1; l++) // take the level 1 Dir
								addDirTo(list, i,getIPOf(list[k][l]),lev + 1);                       
						}
					}
				}
			}
		    }
		} catch(Exception ex) {
			ex.printStackTrace();      
		}
                //Chose the Profile which more sd covers
		NodeProfile[] selectedProfiles = new NodeProfile[0];
		Vector selectedProfilesVect = new Vector();
		int[] ProfileRay = new int[nodeProfiles.length]; 
		int profileIndex = 0;
		while (this.isThereNotCoveredSD(list, level)) {
			NodeProfile forReturn = nodeProfiles[0];
			int position = 0;
			for (int i = 1; i < nodeProfiles.length; i++) {
				if(nodeProfiles[i].getHopsNumberFromInitiator() <= this.INT_HOPS_NUMBER_VALUE
					&& this.betterProfileComparedTo(list, list[i], list[position], nodeProfiles[i], forReturn)){
				forReturn = nodeProfiles[i];
				position = i;
				}
			}
                        selectedProfilesVect.add(forReturn);
                        ProfileRay[profileIndex] = forReturn.getIdealRay();
                        profileIndex++;
                        System.out.println("Election.election: the Profile of " +
                                forReturn.getIPAddress() + " is chosen" + "ray=" + 
								forReturn.getIdealRay());
                        Vector tmpIP = new Vector();
                        tmpIP.add(forReturn.getIPAddress());
			for (int k = 1; k < 201; k++) {
                                //forReturn.nodosSDNoCubiertos[k] are not covered SD 
				if (list[position][k] != null && !list[position][k].equals("")){ 
                                        tmpIP.add(getIPOf(list[position][k]));
					list[position][k] = null;  //FIXIT: can be a problem
				}
			}
			this.removeNotCoveredSD(list, tmpIP);
		}
		selectedProfiles = new NodeProfile[selectedProfilesVect.size()];
		for(int k = 0; k < selectedProfilesVect.size(); k++){
		        selectedProfiles[k] = (NodeProfile) selectedProfilesVect.elementAt(k);
                        selectedProfiles[k].setIdealRay(ProfileRay[k]);
                }

		return selectedProfiles;
	}
	
	private boolean isThereNotCoveredSD(String[][] list, int[] level){
		for(int i = 0; i < list.length; i++) {
			if(level[i] <= this.INT_HOPS_NUMBER_VALUE) 
				for (int j = 1; j < 201 ; j++) {
					if (list[i][j] != null && !list[i][j].equals(""))
						return true;
				}
		}

		return false;
	}

	private void removeNotCoveredSD(String[][] list, Vector ips){
		for(int i = 0; i < list.length; i++) {
			for (int j = 1; j < 201 ; j++) {
					if (list[i][j] != null && ips.contains(getIPOf(list[i][j])))
						list[i][j] = null; //FIXIT: can be a problem
			}
		}
	}

	/**
	 * Check if an election request comes from a node with a smaller IP address
	 * @param MessageElectionRequest[]
	 * @return boolean
	 */
	private boolean mustToStop(Message[] MessageElectionRequest) {
		if (MessageElectionRequest == null || MessageElectionRequest.length == 0) 
			return false;
		for (int i = 0; i < MessageElectionRequest.length; i++) {
			NodeProfile Profile = new NodeProfile(MessageElectionRequest[i].getMessageContent());
			
			if(Election.smallerThanIPAddress(Profile.getIPAddress(), this.localProfile.getIPAddress())) {
			        logger.debug("Election stoped");
				return true;
			}
		}

		return false;
	}

	/**
	 * Compares two profiles
	 * @param Profile1
	 * @param Profile2
	 * @return boolean
	 */
	static boolean betterProfileComparedTo(NodeProfile Profile1, NodeProfile Profile2) {
		logger.debug("Profile1 IP="+Profile1.getIPAddress());
		logger.debug("Profile2 IP="+Profile2.getIPAddress());

		int NotCoveredSDNeighborsProfile1 = 
			Profile1.getNeighborsNotCoveredSDAddresses().length;
		int NotCoveredSDNeighborsProfile2 = 
			Profile2.getNeighborsNotCoveredSDAddresses().length;
		/**************************************************************************/
		/********************************PRIORITY 1********************************/
		/**************************************************************************/
		/* The Profile who has less distance to the SD not covered by Directoryes is
		 * chosen.
		 */
		if(Profile1.getNeighborsDirectoriesAddresses().length == 0) //itself
			NotCoveredSDNeighborsProfile1++;
		if(Profile2.getNeighborsDirectoriesAddresses().length == 0) //itself
			NotCoveredSDNeighborsProfile2++;
		
		logger.debug("NotCoveredSDNeighborsProfile1=" + NotCoveredSDNeighborsProfile1);
		logger.debug("NotCoveredSDNeighborsProfile2=" + NotCoveredSDNeighborsProfile2);
		if (NotCoveredSDNeighborsProfile1 >
				NotCoveredSDNeighborsProfile2) {
			return true;
		} else if (
				NotCoveredSDNeighborsProfile1 <
				NotCoveredSDNeighborsProfile2) {
			return false;
		}
		
		int IdealRayProfile1 = Profile1.getIdealRay();
		int IdealRayProfile2 = Profile2.getIdealRay();
		logger.debug("IdealRayProfile1=" + IdealRayProfile1);
		logger.debug("IdealRayProfile2=" + IdealRayProfile2);
		if (IdealRayProfile1 < IdealRayProfile2) {
			return true;
		} else if (IdealRayProfile1 > IdealRayProfile2) {
			return false;
		}
		/**************************************************************************/
		/********************************PRIORITY 4********************************/
		/**************************************************************************/
		//the number of my Directory neighbors
		int DirNeighborsOfNeighborsNumberProfile1 = 
			Profile1.getDirNeighborsOfMyNeighbors();
		int DirNeighborsOfNeighborsNumberProfile2 = 
			Profile2.getDirNeighborsOfMyNeighbors();
		logger.debug("DirNeighborsOfNeighborsNumberProfile1=" + DirNeighborsOfNeighborsNumberProfile1);
		logger.debug("DirNeighborsOfNeighborsNumberProfile2=" + DirNeighborsOfNeighborsNumberProfile2);

		int DirNeighborsProfile1 = Profile1.getNeighborsDirectoriesAddresses().length;
		int TotalSDNeighborsProfile1 = Profile1.getNeighbors() - DirNeighborsProfile1;
		int DirNeighborsProfile2 = Profile2.getNeighborsDirectoriesAddresses().length;
		int TotalSDNeighborsProfile2 = Profile2.getNeighbors() - DirNeighborsProfile2;
		
		logger.debug("TotalSDNeighborsProfile1=" + TotalSDNeighborsProfile1);
		logger.debug("TotalSDNeighborsProfile2=" + TotalSDNeighborsProfile2);
		//The nodeprofile wich has no Directories neighbors and more SD around
		//is the most convenient else
		if(DirNeighborsOfNeighborsNumberProfile1 == 0) {//no hay vecinos con directorios no cubiertos los SD atendidos por el
			if(DirNeighborsOfNeighborsNumberProfile2 != 0) 
			  return true;
			if (TotalSDNeighborsProfile1 > TotalSDNeighborsProfile2)
				return true;
			else if (TotalSDNeighborsProfile1 < TotalSDNeighborsProfile2)
				return false;
			float BenefitProfile1 = Profile1.getBenefit();
			float BenefitProfile2 = Profile2.getBenefit();
			logger.debug("BenefitProfile1=" + BenefitProfile1);
			logger.debug("BenefitProfile2=" + BenefitProfile2);
			if(BenefitProfile1 < BenefitProfile2) {
				return false;
			}
			else {
				return true;
			}
		} else {
			if(DirNeighborsOfNeighborsNumberProfile2 == 0) 
			  return false;
	              /*calc the proportion of SD per Directory number of the Profile1*/
		      float floatTotalSDNeighborsProfile1 = TotalSDNeighborsProfile1;
	              float floatDirNeighborsOfNeighborsNumberProfile1 = DirNeighborsOfNeighborsNumberProfile1;
	              float floatTotalSDNeighborsProfile2 = TotalSDNeighborsProfile2;
	              float floatDirNeighborsOfNeighborsNumberProfile2 = DirNeighborsOfNeighborsNumberProfile2;
		      float SDPerDir1 = floatTotalSDNeighborsProfile1 /
	                          floatDirNeighborsOfNeighborsNumberProfile1;
	              /*calc the proportion of SD per Directory number of the Profile2*/
		      float SDPerDir2 = floatTotalSDNeighborsProfile2 /
	                          floatDirNeighborsOfNeighborsNumberProfile2;
	              logger.debug("SDPerDir1="+SDPerDir1);
	              logger.debug("SDPerDir2="+SDPerDir2);
			if(SDPerDir1 > SDPerDir2)
			  return true;
			else if(SDPerDir1 < SDPerDir2)
			  return false;

			float BenefitProfile1 = Profile1.getBenefit();
			float BenefitProfile2 = Profile2.getBenefit();
			logger.debug("BenefitProfile1=" + BenefitProfile1);
			logger.debug("BenefitProfile2=" + BenefitProfile2);
			if(BenefitProfile1 < BenefitProfile2) {
				return false;
			}
			else {
				return true;
			}
			}
	}

	/**
	 * Compares two profiles
	 * @param String[] node1
	 * @param String[] node2
	 * @return boolean
	 */
	private boolean betterProfileComparedTo(String[][] list, String[] node1, String[] node2, NodeProfile Profile1, NodeProfile Profile2) {
		logger.debug("node1 IP=" + node1[0]);
		logger.debug("node2 IP=" + node2[0]);

		int NotCoveredSDNeighborsNode1 = 0;
		int NotCoveredSDNeighborsNode2 = 0;
		int IdealRayNode1 = 0;
		int IdealRayNode2 = 0;
		int i;
		/**************************************************************************/
		/********************************PRIORITY 1********************************/
		/**************************************************************************/
		/* The Profile who has less distance to the SD not covered by Directoryes is
		 * chosen.
		 */
		for (i = 1; i < 201; i++) {
				if (node1[i] != null && !node1[i].equals("")){ //not covered SD
                                        int level = getLevelOf(node1[i]);
                                        if(level > IdealRayNode1) 
                                          IdealRayNode1 = level;
                                       NotCoveredSDNeighborsNode1++;
				}
		}
		for (i = 1; i < 201; i++) {
				if (node2[i] != null && !node2[i].equals("")){ //not covered SD
                                        int level = getLevelOf(node2[i]);
                                        if(level > IdealRayNode2) 
                                          IdealRayNode2 = level;
                                       NotCoveredSDNeighborsNode2++;
				}
		}
                Profile1.setIdealRay(IdealRayNode1);
                Profile2.setIdealRay(IdealRayNode2);
		
		int SDNeighborsNode1 = 0;
		int SDNeighborsNode2 = 0;
		
		for (i = 201; i < 401; i++) {
				if (node1[i] != null && !node1[i].equals("")){ //another SD
				   SDNeighborsNode1++; 
			}
		}
		for (i = 201; i < 401; i++) {
				if (node2[i] != null && !node2[i].equals("")){ 
				   SDNeighborsNode2++; 
			}
		}

		int DirNeighborsNode1 = 0;
		int DirNeighborsNode2 = 0;
		for (i = 401; i < 500; i++) {
				if (node1[i] != null && !node1[i].equals("")){ 
				   DirNeighborsNode1++; 
			}
		}
		for (i = 401; i < 500; i++) {
				if (node2[i] != null && !node2[i].equals("")){ 
				   DirNeighborsNode2++; 
			}
		}
                int itselfNode1 = 0;
                int itselfNode2 = 0;
		if (DirNeighborsNode1 == 0) {
		        NotCoveredSDNeighborsNode1++; //one more itself
			itselfNode1 = 1;
                        if(IdealRayNode1 == 0) //update real ideal ray
		        	IdealRayNode1 = 1;
		}
		else { //avoid the max level 
			if(IdealRayNode1 == 0) //no level cause all sd are sd neighbors
				IdealRayNode1 = 2; //force to not be better
		}
	
		if (DirNeighborsNode2 == 0) {
		        NotCoveredSDNeighborsNode2++; //one more itself
			itselfNode2 = 1;
                        if(IdealRayNode2 == 0) //update real ideal ray
		        	IdealRayNode2 = 1;
		}
		else { //avoid the max level 
			if(IdealRayNode2 == 0)  //no level cause all sd are sd neighbors
				IdealRayNode2 = 2; //force to not be better
		}

		logger.debug("NotCoveredSDNeighborsNode1=" + NotCoveredSDNeighborsNode1);
		logger.debug("NotCoveredSDNeighborsNode2=" + NotCoveredSDNeighborsNode2);
		
		if (NotCoveredSDNeighborsNode1 >
				NotCoveredSDNeighborsNode2) {
			return true;
		} else if (
				NotCoveredSDNeighborsNode1 <
				NotCoveredSDNeighborsNode2) {
			return false;
		} //if the number of not cover are equal
		
		logger.debug("fectif:IdealRayNode1=" + IdealRayNode1);
		logger.debug("fectif:IdealRayNode2=" + IdealRayNode2); //level from node10 for example 
		logger.debug("Real:Profile1.getIdealRay()=" + Profile1.getIdealRay());
		logger.debug("Real:Profile2.getIdealRay()=" + Profile2.getIdealRay());
		if (IdealRayNode1 < IdealRayNode2) { //the best are the min
			return true;
		} else if (IdealRayNode1 > IdealRayNode2) {
			return false;
		}
		
		/**************************************************************************/
		/********************************PRIORITY 4********************************/
		/**************************************************************************/
		
		int DirNeighborsOfNeighborsNumberNode1 = 0;
                int DirNeighborsOfNeighborsNumberNode2 = 0;
		Vector dirTmp =  new Vector();
		for (i = 1; i < 500; i++) {
				if (node1[i] != null && !node1[i].equals("")){ //my neighbors
                                       int k;
                                       for(k = 0; k < list.length && !list[k][0].equals(getIPOf(node1[i])); k++); 
                                       if(k < list.length) { //ip found otherwise nothing to do
                                        for (int z = 401; z < 500; z++) {
                                                if (list[k][z] != null && !list[k][z].equals("")){
                                                                String ip = getIPOf(list[k][z]);
                                                                if(!dirTmp.contains(ip)) //counting only different neighbors
                                                                dirTmp.add(ip);
                                                } 
                                        }			   
			       }
		        }
		}
                DirNeighborsOfNeighborsNumberNode1 = dirTmp.size();
                dirTmp.removeAllElements();
		for (i = 1; i < 500; i++) {
				if (node2[i] != null && !node2[i].equals("")){ //my neighbors
                                       int k;
                                       for(k = 0; k < list.length && !list[k][0].equals(getIPOf(node2[i])); k++); 
                                       if(k < list.length) { //ip found otherwise nothing to do
                                        for (int z = 401; z < 500; z++) {
                                                if (list[k][z] != null && !list[k][z].equals("")){
                                                                String ip = getIPOf(list[k][z]);
                                                                if(!dirTmp.contains(ip)) //counting only different neighbors
                                                                dirTmp.add(ip);
                                                } 
                                        }			   
			       }
		        }
		}
                DirNeighborsOfNeighborsNumberNode2 = dirTmp.size();
                dirTmp.removeAllElements();

		logger.debug("DirNeighborsOfNeighborsNumberNode1=" + DirNeighborsOfNeighborsNumberNode1);
		logger.debug("DirNeighborsOfNeighborsNumberNode2=" + DirNeighborsOfNeighborsNumberNode2);

                int TotalSDNeighborsNode1 = SDNeighborsNode1 + NotCoveredSDNeighborsNode1 - itselfNode1;
                int TotalSDNeighborsNode2 = SDNeighborsNode2 + NotCoveredSDNeighborsNode2 - itselfNode2;

		logger.debug("TotalSDNeighborsNode1=" + TotalSDNeighborsNode1);
		logger.debug("TotalSDNeighborsNode2=" + TotalSDNeighborsNode2);
		//The nodeprofile wich has no Directories neighbors and more SD around
		//is the most convenient else
		if(DirNeighborsOfNeighborsNumberNode1 == 0) {//no hay vecinos con directorios no cubiertos los SD atendidos por el
			if(DirNeighborsOfNeighborsNumberNode2 != 0) 
			  return true;
			if (TotalSDNeighborsNode1 > TotalSDNeighborsNode2)
				return true;
			else if (TotalSDNeighborsNode1 < TotalSDNeighborsNode2)
				return false;
			float BenefitProfile1 = Profile1.getBenefit();
			float BenefitProfile2 = Profile2.getBenefit();
			logger.debug("BenefitProfile1=" + BenefitProfile1);
			logger.debug("BenefitProfile2=" + BenefitProfile2);
			if(BenefitProfile1 < BenefitProfile2) {
				return false;
			}
			else {
				return true;
			}
		} else {
			if(DirNeighborsOfNeighborsNumberNode2 == 0) 
			  return false;
	              /*calc the proportion of SD per Directory number of the Profile1*/
		      float floatTotalSDNeighborsNode1 = TotalSDNeighborsNode1;
	              float floatDirNeighborsOfNeighborsNumberNode1 = DirNeighborsOfNeighborsNumberNode1;
	              float floatTotalSDNeighborsNode2 = TotalSDNeighborsNode2;
	              float floatDirNeighborsOfNeighborsNumberNode2 = DirNeighborsOfNeighborsNumberNode2;
		      float SDPerDir1 = floatTotalSDNeighborsNode1 /
	                          floatDirNeighborsOfNeighborsNumberNode1;
	              /*calc the proportion of SD per Directory number of the Profile2*/
		      float SDPerDir2 = floatTotalSDNeighborsNode2 /
	                          floatDirNeighborsOfNeighborsNumberNode2;
	              logger.debug("SDPerDir1=" + SDPerDir1);
	              logger.debug("SDPerDir2=" + SDPerDir2);
			if(SDPerDir1 > SDPerDir2)
			  return true;
			else if(SDPerDir1 < SDPerDir2)
			  return false;

			float BenefitProfile1 = Profile1.getBenefit();
			float BenefitProfile2 = Profile2.getBenefit();
			logger.debug("BenefitProfile1=" + BenefitProfile1);
			logger.debug("BenefitProfile2=" + BenefitProfile2);
			if(BenefitProfile1 < BenefitProfile2) {
				return false;
			}
			else {
				return true;
			}
			}
	}

	// XXX: ver documentacion
	// XXX: esto habria q ponerlo en una clase mas generic
	static boolean smallerThanIPAddress(String IPAddress1, String IPAddress2) {

		int position1 = 0;
		int position2 = 0;

		String IP1 = IPAddress1 + ".";
		String IP2 = IPAddress2 + ".";
		logger.debug("Election.smallerIP:IP1=" + IP1);
		logger.debug("Election.smallerIP:IP2=" + IP2);

		for (int i = 0; i < 4; i++) {

			String tmp = IP1.substring(position1, IP1.indexOf(".", position1));
			Integer tmpInt1 = new Integer(tmp);

			tmp = IP2.substring(position2, IP2.indexOf(".", position2));
			Integer tmpInt2 = new Integer(tmp);

			if (tmpInt1.intValue() < tmpInt2.intValue()) 
				return true;
			else if (tmpInt1.intValue() > tmpInt2.intValue()) 
				return false;

			position1 = IP1.indexOf(".", position1) + 1;
			position2 = IP2.indexOf(".", position2) + 1;
		}
		return false;
	}

}
