package lanbenor.discovery.message;

import lanbenor.net.IPAddress;
import lanbenor.util.BigBitSet;
import lanbenor.util.BitSet2;

/**
 * This class represent Message elements
 *
 */
public class MessageImpl implements Message {

    /**
     * Message number
     */
    int messageNumber = 0;
    /**
     * Message type
     */
    BitSet2 messageType = new BitSet2();
    /**
     * Source IP Address
     */
    IPAddress messageSource = new IPAddress();
    /**
     * Destination IP Address
     */
    IPAddress messageDestination = new IPAddress();
    /**
     * Switch IP Address
     */
    IPAddress messageInitiator = new IPAddress();
    /**
     * UDP Port
     */
    int port = 0;
    /**
     * Number of hop
     */
    BitSet2 messageHop = new BitSet2();
    /**
     * The maximum number of hop that a message can perform
     */
    BitSet2 hopCounter = new BitSet2();
    /**
     * This variable contains the length of the message
     */
    int messageLength = 0;
    /**
     * Message content
     */
    byte[] messageContent = new byte[0];
    /**
     * Time to live
     */
    int ttl;
    /*MPR address list*/
    IPAddress[] MPR = new IPAddress[0];

    /**
     * Set Message number
     * @param messageNumber
     */
    public void setMessageNumber(int messageNumber) {
        this.messageNumber = messageNumber;
    }

    /**
     * Set Message type
     * @param messageType
     */
    public void setMessageType(BitSet2 messageType) {
        this.messageType = messageType;
    }

    /**
     * Set Source IP Address
     * @param messageSource
     */
    public void setMessageSource(IPAddress messageSource) {
        this.messageSource = messageSource;
    }

    /**
     * Set Destination IP Address
     * @param messageDestination
     */
    public void setMessageDestination(IPAddress messageDestination) {
        this.messageDestination = messageDestination;
    }

    /**
     * Set Switch IP Address
     * @param messageInitiator
     */
    public void setMessageInitiator(IPAddress messageInitiator) {
        this.messageInitiator = messageInitiator;
    }

    /**
     * Set UDP port
     * @param port
     */
    public void setMessagePort(int port) {
        this.port = port;
    }

    /**
     * Set Hop
     * @param messageHop
     */
    public void setMessageHop(BitSet2 messageHop) {
        this.messageHop = messageHop;
    }

    /**
     * Set HOP Counter
     * @param hopCounter
     */
    public void setMessageHopCounter(BitSet2 hopCounter) {
        this.hopCounter = hopCounter;
    }

    /**
     * Set Message Content
     * @param messageContent
     */
    public void setMessageContent(byte[] messageContent) {
        this.messageContent = messageContent;
        // The length always follows the content set here, and a null array throws
        // NullPointerException. Call setMessageLength afterwards to store another value.
        this.messageLength = this.messageContent.length;
    }
    /**
     * Set TTL
     * @param ttl
     */
     public void setTTL(int ttl) {
       this.ttl = ttl;
    }
    public void setMPRList(IPAddress[] MPR) {
        // The array is kept as given, not copied.
        this.MPR = MPR;
    }


    /**
     * Set Message Content length
     * @param length
     */
    public void setMessageLength(int length) {
        // getBytes writes this value, not the content size, so a length set here can differ from
        // the bytes that follow.
        this.messageLength = length;
    }

    /**
     * Get Message Number
     * @return the Message Number
     */
    public int getMessageNumber() {
        return messageNumber;
    }

    /**
     * Get Message type
     * @return the Message type
     */
    public BitSet2 getMessageType() {
        return messageType;
    }

    /**
     * Get the Source IP address
     * @return the Message Source IP Address
     */
    public IPAddress getMessageSource() {
        return messageSource;
    }

    /**
     * Get the Destination IP Address
     * @return the Message Destination IP Address
     */
    public IPAddress getMessageDestination() {
        return messageDestination;
    }

    /**
     * Get the Switch IP Address
     * @return the Message Initiator IP Address
     */
    public IPAddress getMessageInitiator() {
        return messageInitiator;
    }

    /**
     * Get the Message UDP port
     * @return the Message UDP Port
     */
    public int getMessagePort() {
        return port;
    }

    /**
     * Get the Message HOP
     * @return the Message HOP
     */
    public BitSet2 getMessageHop() {
        return messageHop;
    }

    /**
     * Get the Message HOP Counter
     * @return the Message HOP Counter
     */
    public BitSet2 getMessageHopCounter() {
        return hopCounter;
    }

    /**
     * Get the Message Content
     * @return the Message Content
     */
    public byte[] getMessageContent() {
        return messageContent;
    }

    /**
     * Get the Message TTL
     * @return the Message TTL
     */
    public int getTTL() {
        return ttl;
    }
    /*MPR address list*/
    public IPAddress[] getMPRList() {
        return MPR;
    }
    /**
     * Get the Message Content Length
     * @return the Message Content length
     */
    public int getMessageLength() {
        return messageLength;
    }

    /**
     * Serialize in the layout that MessageFactory.createMessage(byte[]) reads. Setters store null
     * as given, so any null field or MPR entry makes this throw NullPointerException.
     */
    public byte[] getBytes() {

        // These are the 27 fixed bytes up to the length field. The MPR count is written after
        // them.
        byte[] tmp = new byte[27];
        BigBitSet bigBitSet = new BigBitSet(messageNumber);
        tmp[0] = bigBitSet.getBitSet()[0].getByte();
        tmp[1] = bigBitSet.getBitSet()[1].getByte();
        tmp[2] = bigBitSet.getBitSet()[2].getByte();
        tmp[3] = bigBitSet.getBitSet()[3].getByte();

        tmp[4] = messageType.getByte();

        tmp[5] = messageSource.getIPAddress()[0].getByte();
        tmp[6] = messageSource.getIPAddress()[1].getByte();
        tmp[7] = messageSource.getIPAddress()[2].getByte();
        tmp[8] = messageSource.getIPAddress()[3].getByte();

        tmp[9] = messageDestination.getIPAddress()[0].getByte();
        tmp[10] = messageDestination.getIPAddress()[1].getByte();
        tmp[11] = messageDestination.getIPAddress()[2].getByte();
        tmp[12] = messageDestination.getIPAddress()[3].getByte();

        tmp[13] = messageInitiator.getIPAddress()[0].getByte();
        tmp[14] = messageInitiator.getIPAddress()[1].getByte();
        tmp[15] = messageInitiator.getIPAddress()[2].getByte();
        tmp[16] = messageInitiator.getIPAddress()[3].getByte();

        bigBitSet = new BigBitSet(port);
        tmp[17] = bigBitSet.getBitSet()[0].getByte();
        tmp[18] = bigBitSet.getBitSet()[1].getByte();
        tmp[19] = bigBitSet.getBitSet()[2].getByte();
        tmp[20] = bigBitSet.getBitSet()[3].getByte();

        tmp[21] = messageHop.getByte();
        tmp[22] = hopCounter.getByte();

        bigBitSet = new BigBitSet(messageLength);
        tmp[23] = bigBitSet.getBitSet()[0].getByte();
        tmp[24] = bigBitSet.getBitSet()[1].getByte();
        tmp[25] = bigBitSet.getBitSet()[2].getByte();
        tmp[26] = bigBitSet.getBitSet()[3].getByte();

        // The size is 27 + 4 for the count + 4 per MPR + the content. For example, 2 MPRs and 10
        // content bytes give 27 + 4 + 8 + 10 = 49.
        byte[] toReturn = new byte[messageContent.length + tmp.length + 4 + (MPR.length * 4)];
        int i = 0;
        for (i = 0; i < tmp.length; i++) {
            toReturn[i] = tmp[i];
        }
        // i is 27 after the loop, so the count fills bytes 27-30.
        bigBitSet = new BigBitSet(MPR.length);
        toReturn[i] = bigBitSet.getBitSet()[0].getByte();
        i++;
        toReturn[i] = bigBitSet.getBitSet()[1].getByte();
        i++;
        toReturn[i] = bigBitSet.getBitSet()[2].getByte();
        i++;
        toReturn[i] = bigBitSet.getBitSet()[3].getByte();
        i++;
        int k = 0;
        for (k = 0; k < MPR.length; k++) {
            toReturn[i + (4 * k)] = MPR[k].getIPAddress()[0].getByte();
            toReturn[i + (4 * k) + 1] = MPR[k].getIPAddress()[1].getByte();
            toReturn[i + (4 * k) + 2] = MPR[k].getIPAddress()[2].getByte();
            toReturn[i + (4 * k) + 3] = MPR[k].getIPAddress()[3].getByte();
        }
        // Skip past the addresses, so the content starts at 31 + 4 * MPR.length.
        i += MPR.length * 4;
        for (int j = 0; j < messageContent.length; j++) {
            toReturn[i + j] = messageContent[j];
        }
        return toReturn;
    }

    public Object clone() {

        // The copy takes the same type, address, hop, MPR list and content objects, not copies of
        // them, so changing one in place shows in both messages.
        Message message = new MessageImpl();
        message.setMessageNumber(this.getMessageNumber());
        message.setMessageType(this.getMessageType());
        message.setMessageSource(this.getMessageSource());
        message.setMessageDestination(this.getMessageDestination());
        message.setMessageInitiator(this.getMessageInitiator());
        message.setMessagePort(this.getMessagePort());
        message.setMessageHop(this.getMessageHop());
        message.setMessageHopCounter(this.getMessageHopCounter());
        message.setTTL(this.getTTL());
        message.setMPRList(this.getMPRList());
        message.setMessageContent(this.getMessageContent());
        // This is set after the content, so a length stored with setMessageLength survives instead
        // of the one setMessageContent derives.
        message.setMessageLength(this.getMessageLength());

        return message;
    }
}
