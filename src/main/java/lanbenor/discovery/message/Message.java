package lanbenor.discovery.message;

import lanbenor.net.IPAddress;
import lanbenor.util.BitSet2;

/**
 * This interface represent Message elements
 *
 * @see MessageFactory
 * @see lanbenor.util.BitSet2
 */
public interface Message {
    /**
     * Set the message number
     *
     * @param messageNumber
     */
    public void setMessageNumber(int messageNumber);

    /**
     * Set the message type
     *
     * @param messageType
     */
    public void setMessageType(BitSet2 messageType);

    /**
     * Set the Source IP address
     *
     * @param messageSource
     */
    public void setMessageSource(IPAddress messageSource);

    /**
     * Set the Destination IP address
     *
     * @param messageDestination
     */
    public void setMessageDestination(IPAddress messageDestination);

    /**
     * Set the switch IP address
     *
     * @param messageInitiator
     */
    public void setMessageInitiator(IPAddress messageInitiator);

    /**
     * Set the UDP port
     *
     * @param port
     */
    public void setMessagePort(int port);

    /**
     * Set the number of Hop
     *
     * @param messageHop
     */
    public void setMessageHop(BitSet2 messageHop);

    /**
     * Set the maximum value of Hop
     *
     * @param hopCounter
     */
    public void setMessageHopCounter(BitSet2 hopCounter);

    /**
     * Set the content of Message
     *
     * @param messageContent
     */
    public void setMessageContent(byte[] messageContent);

    /**
     * Set the length of the message
     *
     * @param messageLength
     */
    public void setMessageLength(int messageLength);

    /**
     * Set the TTL of the message
     *
     * @param ttl
     */
    public void setTTL(int ttl);

    /**
     * Set the MPR address list. getBytes writes its count in 4 bytes, then 4 bytes per address,
     * between the header and the content. The list is not counted in the message length, which
     * covers only the content.
     */
    public void setMPRList(IPAddress[] MPR);

    /**
     * return the value of the Message Number
     *
     * @return the value of the Message Number
     */
    public int getMessageNumber();

    /**
     * return the value of the Message Type
     *
     * @return the value of the Message Type
     */
    public BitSet2 getMessageType();

    /**
     * return the value of the Message Source (IP Address)
     *
     * @return the value of the Message Source
     */
    public IPAddress getMessageSource();

    /**
     * return the value of the Message Destination (IP Address)
     *
     * @return the value of the Message Destination
     */
    public IPAddress getMessageDestination();

    /**
     * return the value of the Message Initiator (IP Address)
     *
     * @return the value of the Message Initiator
     */
    public IPAddress getMessageInitiator();

    /**
     * return the value of the Message UDP Port
     *
     * @return the value of the Message UDP Port
     */
    public int getMessagePort();

    /**
     * return the value of the Message Hop
     *
     * @return the value of the Message Hop
     */
    public BitSet2 getMessageHop();

    /**
     * return the value of the HOP Counter
     *
     * @return the value of the HOP Counter
     */
    public BitSet2 getMessageHopCounter();

    /**
     * return the value of the Message content
     *
     * @return the value of the message content
     */
    public byte[] getMessageContent();

    /**
     * return the value of the Message Coontent Length
     *
     *
     * @return the value of the message Length
     */
    public int getMessageLength();

    /**
     * return the byte representation of this message
     */
    public byte[] getBytes();

    /**
     * return the value of the TTL
     *
     * @return the value of the TTL
     */
    public int getTTL();

    /**
     * A new MessageImpl starts with an empty array. The factory leaves it empty when the input is
     * too short or the count does not fit the data.
     */
    public IPAddress[] getMPRList();

    /**
     * MessageImpl returns a new MessageImpl, so the result can be cast to Message.
     */
    public Object clone();

}
