package lanbenor.discovery.message;

import lanbenor.net.IPAddress;
import lanbenor.util.BigBitSet;
import lanbenor.util.BitSet2;

/**
 * This class creates Message elements
 *
 * @see Message
 * @see lanbenor.util.BitSet2
 * @see MessageImpl
 */
public class MessageFactory {

    /**
     * Create a new Message and return its address
     *
     * @return the Address of a new Message
     * @see Message
     */
    public static Message createMessage() {
        return new MessageImpl();
    }

    /**
     * Create a new Message and return its address from the raw information
     * represented by the byte array
     *
     * @param data byte[] data must be at least 31 bytes
     * @return A Message
     */
    public static Message createMessage(byte[] data) {
        // Rejected input still yields a message, never null. Its fields keep whatever values were
        // set before the check that failed.
        Message message = new MessageImpl();
        // the fixed header, including the MPR list length, takes 31 bytes
        if ((data == null) || (data.length < 31)) {
            System.out.println("Message not compatible with our system");
            return message;
        }

        // Layout: bytes 0-3 are the number, 4 the type, 5-8 the source, 9-12 the destination,
        // 13-16 the initiator and 17-20 the port. Byte 21 is the hop, 22 the hop counter, 23-26
        // the length and 27-30 the MPR count. Then come 4 bytes per MPR and the content.
        BitSet2[] tmpMessNum = new BitSet2[4];
        tmpMessNum[0] = new BitSet2(data[0]);
        tmpMessNum[1] = new BitSet2(data[1]);
        tmpMessNum[2] = new BitSet2(data[2]);
        tmpMessNum[3] = new BitSet2(data[3]);

        // The four bytes go in the same order that getBytes writes getBitSet()[0] to [3].
        BigBitSet bigBitSet = new BigBitSet(tmpMessNum);

        message.setMessageNumber(bigBitSet.getInt());

        BitSet2 tmp2 = new BitSet2(data[4]);
        message.setMessageType(tmp2);

        BitSet2[] tmp3 = new BitSet2[4];
        tmp3[0] = new BitSet2(data[5]);
        tmp3[1] = new BitSet2(data[6]);
        tmp3[2] = new BitSet2(data[7]);
        tmp3[3] = new BitSet2(data[8]);

        message.setMessageSource(new IPAddress(tmp3));

        tmp3 = new BitSet2[4];
        tmp3[0] = new BitSet2(data[9]);
        tmp3[1] = new BitSet2(data[10]);
        tmp3[2] = new BitSet2(data[11]);
        tmp3[3] = new BitSet2(data[12]);

        message.setMessageDestination(new IPAddress(tmp3));

        tmp3 = new BitSet2[4];
        tmp3[0] = new BitSet2(data[13]);
        tmp3[1] = new BitSet2(data[14]);
        tmp3[2] = new BitSet2(data[15]);
        tmp3[3] = new BitSet2(data[16]);

        message.setMessageInitiator(new IPAddress(tmp3));

        BitSet2[] tmpMessPort = new BitSet2[4];
        tmpMessPort[0] = new BitSet2(data[17]);
        tmpMessPort[1] = new BitSet2(data[18]);
        tmpMessPort[2] = new BitSet2(data[19]);
        tmpMessPort[3] = new BitSet2(data[20]);

        bigBitSet = new BigBitSet(tmpMessPort);

        message.setMessagePort(bigBitSet.getInt());


        tmp2 = new BitSet2(data[21]);
        message.setMessageHop(tmp2);

        tmp2 = new BitSet2(data[22]);
        message.setMessageHopCounter(tmp2);

        BitSet2[] tmpMessLen = new BitSet2[4];
        tmpMessLen[0] = new BitSet2(data[23]);
        tmpMessLen[1] = new BitSet2(data[24]);
        tmpMessLen[2] = new BitSet2(data[25]);
        tmpMessLen[3] = new BitSet2(data[26]);

        bigBitSet = new BigBitSet(tmpMessLen);
        // This value is replaced below, because setMessageContent sets the length to the content
        // size.
        message.setMessageLength(bigBitSet.getInt());

        BitSet2[] tmpMPRLength = new BitSet2[4];
        tmpMPRLength[0] = new BitSet2(data[27]);
        tmpMPRLength[1] = new BitSet2(data[28]);
        tmpMPRLength[2] = new BitSet2(data[29]);
        tmpMPRLength[3] = new BitSet2(data[30]);
        bigBitSet = new BigBitSet(tmpMPRLength);

        // For 43 bytes, at most (43 - 31) / 4 = 3 addresses fit. A negative or larger count leaves
        // the header set but the MPR list and content empty.
        int mprCount = bigBitSet.getInt();
        // each MPR address takes 4 bytes after the fixed header
        if ((mprCount < 0) || (mprCount > (data.length - 31) / 4)) {
            System.out.println("Message not compatible with our system");
            return message;
        }

        IPAddress[] MPRList = new IPAddress[mprCount];

        for (int j = 0; j < MPRList.length; j++) {

            BitSet2[] tmpAddress = new BitSet2[4];

            tmpAddress[0] = new BitSet2(data[31 + (4 * j)]);
            tmpAddress[1] = new BitSet2(data[31 + (4 * j) + 1]);
            tmpAddress[2] = new BitSet2(data[31 + (4 * j) + 2]);
            tmpAddress[3] = new BitSet2(data[31 + (4 * j) + 3]);
            MPRList[j] = new IPAddress(tmpAddress);
        }

        message.setMPRList(MPRList);

        // Whatever follows the addresses is content, and it may be empty. For example, 43 bytes
        // with 2 MPRs gives 43 - 39 = 4 bytes.
        byte[] content = new byte[data.length - (31 + (4 * MPRList.length))];
        for (int i = 0; i < content.length; i++) {
            content[i] = data[i + (31 + (4 * MPRList.length))];
        }

        message.setMessageContent(content);
        return message;
    }

    /**
     * Create a new Message factory
     *
     * @return A MessageFactory
     */
    public static MessageFactory newInstance() {
        return new MessageFactory();
    }
}
