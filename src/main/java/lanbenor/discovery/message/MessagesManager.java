/*
 * Receives messages from a NetworkManager into a shared inbox, drops duplicates and this node's
 * own messages using short-lived traces, relays flooded UDP messages when this node is in the
 * sender's MPR list, and lets callers pull messages out by type, number or initiator. start()
 * opens the listen port, empties the queues and launches five worker threads, which loop while the
 * volatile start flag is set. stop() clears the flag and closes the port. The inbox is shared
 * between the two listening threads and the getter and clean methods. The trace list is shared
 * between the UDP listener and the TTL thread, which ages each trace and drops it when it expires.
 */
package lanbenor.discovery.message;

import java.util.Iterator;
import java.util.Vector;

import lanbenor.discovery.message.util.MessageType;
import lanbenor.net.IPAddress;
import lanbenor.net.NetworkCover;
import lanbenor.net.NetworkManager;
import lanbenor.profile.NodeProfile;
import lanbenor.util.BitSet2;

/**
 * <p>Title: MessagesManager </p>
 * <p>Description: This Class manages and controls the messaging (send and receive) at the node</p>
 */

public class MessagesManager {

    /**
     * Outgoing queues drained head-first by sendProcess and broadcastProcess; each entry is sent
     * once and then removed.
     */
    private Vector messagesToSend = new Vector();
    private Vector messagesToBroadcast = new Vector();

    /**
     * Shared inbox filled by both listening threads and drained by the getMessagesType,
     * getAllMessages and clean methods; a message leaves it once it has been handed out.
     */
    private Vector messagesReceived = new Vector();
    /**
     * Traces of accepted messages, each built from source IP, type and number, with a TTL in
     * milliseconds; a new message that equals a trace counts as already received until the TTL
     * thread removes the trace.
     */
    private Vector messagesToIgnore = new Vector();

    private int listenPort = 0;
    /**
     * Tested by every worker loop; volatile so that a stop() called from another thread is seen
     * when a loop next checks it.
     */
    public volatile boolean start = false;
    private boolean dontRemove = true;

    private NetworkManager network = null;
    /**
     * Threads from the latest start(), kept so that a later start() can join them before it clears
     * and reuses the shared queues.
     */
    private Thread[] threads = new Thread[0];

    /**
     * TTL stamped on messages queued through addMessage.
     */
    private int TTL4ReceivedMessages = 30000;
    /**
     * TTL stamped on messages queued by the UDP listener through addUDPMessage.
     */
    private int TTL4ReceivedUDPMessages = 4000;
    /**
     * The TTL thread subtracts 100 every pass of about 100 ms, so a trace lasts about 40 passes,
     * or longer if a pass waits on the lock.
     */
    private int TTL4MessagesTraces = 4000; // 4 seconds

    /**
     * Static, so all instances share one cover and each constructor overwrites it with the current
     * NodeProfile value.
     */
    private static NetworkCover networkCover = null;

    public MessagesManager() {
        networkCover = NodeProfile.networkCover;
    }

    /**
     * Like the default constructor, but also opens the port and starts the worker threads at once.
     */
    public MessagesManager(int listenPort) {
        networkCover = NodeProfile.networkCover;
        start(listenPort);
    }

    public void sendInstantaneousMessageTo(Message msg,
                                           String IPDestination,
                                           int destinationPort) {
        // Sends on the caller's thread, skipping the send queue and its 50 ms polling delay.
        IPAddress destIP = new IPAddress(IPDestination);

        NetworkManager.sendTo(msg.getBytes(),
                              destIP.getIPInetAddress(),
                              destinationPort);
    }

    //methods to retrieve messages

    public Message[] getMessagesType(BitSet2 messageType) {

        // The index only moves on when nothing was removed, because removeElementAt shifts the
        // next element into slot i; e.g. inbox [A,B,A] with type A removes slot 0, keeps B at 0,
        // then removes the A that has moved to slot 1.
        int i = 0;
        Message message;
        Vector forReturn = new Vector();

        while (i < messagesReceived.size()) {
            message = (Message) messagesReceived.elementAt(i);
            if (message.getMessageType().equals(messageType)) {
                forReturn.add((Message) message.clone());
                messagesReceived.removeElementAt(i);
            } else
                i++;
        }

        // Copies the matches into a typed array in arrival order. Callers get clones, and each
        // original has left the inbox, so a message is handed out only once.
        Message[] messagesArray = new Message[forReturn.size()];
        for (i = 0; i < messagesArray.length; i++)
            messagesArray[i] = (Message) forReturn.elementAt(i);
        return messagesArray;
    }

    /**
     * Same take-and-remove scan, but the message number must also match; a message of the right
     * type with another number stays queued.
     */
    public Message[] getMessagesType(BitSet2 messageType, int messageNumber) {

        int i = 0;
        Message message;
        Vector forReturn = new Vector();

        while (i < messagesReceived.size()) {
            message = (Message) messagesReceived.elementAt(i);
            if (message.getMessageType().equals(messageType) &&
                message.getMessageNumber() == messageNumber) {
                forReturn.add((Message) message.clone());
                messagesReceived.removeElementAt(i);
            } else
                i++;
        }

        Message[] messagesArray = new Message[forReturn.size()];
        for (i = 0; i < messagesArray.length; i++)
            messagesArray[i] = (Message) forReturn.elementAt(i);
        return messagesArray;
    }

    /**
     * Adds an initiator match by host IP string, so two different IPAddress objects for the same
     * host count as equal.
     */
    public Message[] getMessagesType(BitSet2 messageType, int messageNumber,
                                     IPAddress initiator) {

        int i = 0;
        Message message;
        Vector forReturn = new Vector();

        while (i < messagesReceived.size()) {
            message = (Message) messagesReceived.elementAt(i);
            if (message.getMessageType().equals(messageType) &&
                message.getMessageNumber() == messageNumber &&
                message.getMessageInitiator().getHostIPAddress().equals(initiator.
                    getHostIPAddress())) {
                forReturn.add((Message) message.clone());
                messagesReceived.removeElementAt(i);
            } else
                i++;
        }

        Message[] messagesArray = new Message[forReturn.size()];
        for (i = 0; i < messagesArray.length; i++)
            messagesArray[i] = (Message) forReturn.elementAt(i);
        return messagesArray;
    }

    public Message[] getAllMessages() {
        // Drains the whole received queue and returns clones in arrival order. The queue's lock
        // holds back a message that arrives meanwhile until the queue is cleared.
        synchronized (messagesReceived) {
        Message[] messagesArray = new Message[messagesReceived.size()];
        int i;
        for (i = 0; i < messagesArray.length; i++)
            messagesArray[i] = (Message) (
                    (Message) messagesReceived.elementAt(i)).clone();
        messagesReceived.removeAllElements();
        return messagesArray;
        }
    }

    /**
     * Stamps the message with this node's current MPR list from the network cover, so receivers
     * can tell whether they should relay it, then broadcasts it at once on the caller's thread.
     */
    public void instantaneousBroadcastMessage(Message msgToBrodcast,
                                              int destinationPort) {
        // I will calculate the MPR list based on my covrage

        String[] MPRList = networkCover.getMPR();

        IPAddress[] MPRAddress = new IPAddress[MPRList.length];

        for (int i = 0; i < MPRList.length; i++) {
            MPRAddress[i] = new IPAddress(MPRList[i]);
        }

        msgToBrodcast.setMPRList(MPRAddress);

        // A port of -1 means the port stored in the message is used instead.
        if (destinationPort != -1) {
            NetworkManager.broadcast(msgToBrodcast.getBytes(), destinationPort);
        } else {
            NetworkManager.broadcast(msgToBrodcast.getBytes(),
                                     msgToBrodcast.getMessagePort());
        }
    }

    //initialization

    public void start(int listenPort) {

        // Clears the flag and waits until threads still running from an earlier start have left
        // their loops.
        this.stop(); //if the messages manager is running stops it
        for (int i = 0; i < threads.length; i++)
            try { threads[i].join(); } catch (InterruptedException ex) { }

        this.listenPort = listenPort;
        // A new NetworkManager is made on every start; stop() has already closed the one from the
        // previous start.
        network = new NetworkManager();
        network.listenToPort(this.listenPort);

        //messages data structures initialization

        messagesToSend.removeAllElements();
        // The queues are emptied only after the old threads have been joined, so no earlier thread
        // can still be draining or filling them.
        messagesToBroadcast.removeAllElements();
        messagesReceived.removeAllElements();

        //sub threads creation
        Thread listeningUDP = this.listenUDPProcess();
        Thread listening = this.listenProcess();
        Thread sending = this.sendProcess();
        Thread broadcasting = this.broadcastProcess();
        Thread update = this.updateTTLProcess();
        // The threads are only created here; they run once started below.
        threads = new Thread[] {listeningUDP, listening, sending, broadcasting, update};

        //sub threads running

        start = true;

        // The flag was set before any thread starts, so no loop sees false and exits at once.
        listeningUDP.start();
        listening.start();
        sending.start();
        broadcasting.start();
        update.start();
    }

    public void stop() {
        // Clears the flag and frees the port, which ends a waiting receive. Each thread ends when
        // it next tests the flag, after its current receive or sleep.
        start = false;
        // Before the first start, network is null, and stop only clears the flag.
        if (network != null)
            network.close();
    }

    public void clean() {
        // Discards every received message regardless of type.
        messagesReceived.removeAllElements();
    }

    /**
     * Removes every queued message whose type equals any entry of the array; an empty array
     * removes nothing.
     */
    public void clean(BitSet2[] messageType) {
        Message message;
        // The queue's lock holds back the listening threads while the iterator walks it.
        synchronized (messagesReceived) {
        Iterator messagesIterator = messagesReceived.iterator();
        while (messagesIterator.hasNext()) {
            message = (Message) messagesIterator.next();
            for (int i = 0; i < messageType.length; i++)
                if (messageType[i].equals(message.getMessageType())) {
                    messagesIterator.remove();
                    // Pushing i past the end stops the inner loop, so the iterator's remove runs
                    // at most once per message; a second remove on the same element would throw
                    // IllegalStateException.
                    i = messageType.length;
                }
        }
        }
    }

    public void dontRemove(boolean dontRemove) {
        this.dontRemove = dontRemove;
    }

    /**
     * Queues a message only if isAlreadyReceived says to keep it; the trace is recorded before
     * queuing, so a copy arriving later is caught.
     */
    private void addMessage(Message message) {
        if (!isAlreadyReceived(message)) {
            received(message);
            message.setTTL(TTL4ReceivedMessages);
            messagesReceived.add(message);
        } else
            System.out.println("MessagesManager: Ignored Message IP=" +
                               message.getMessageSource().getHostIPAddress() +
                               " Type=" + message.getMessageType().getInt() +
                               " Number=" + message.getMessageNumber() +
                               "HOPS=" +
                               (message.getMessageHop().getInt()));
    }

    /**
     * Same as addMessage but with the shorter UDP TTL; the UDP listener calls it after its own
     * check.
     */
    private void addUDPMessage(Message message) {
        if (!isAlreadyReceived(message)) {
            received(message);
            message.setTTL(TTL4ReceivedUDPMessages);
            messagesReceived.add(message);
        } else
            System.out.println("MessagesManager: Ignored Message IP=" +
                               message.getMessageSource().getHostIPAddress() +
                               " Type=" + message.getMessageType().getInt() +
                               " Number=" + message.getMessageNumber() +
                               "HOPS=" +
                               (message.getMessageHop().getInt()));
    }

    /**
     * True only for an election request, compared by the type's integer value.
     */
    private boolean isRequest(BitSet2 type) {

        if (type.getInt() ==
            MessageType.DIRECTORY_ELECTION_PROCESS_REQUEST.getInt())
            return true;
        else
            return false;

    }

    /**
     * Returns true when the message should be dropped: a null message, one whose source is this
     * node's first local address, an election request this node started that has come back, or one
     * equal to a stored trace.
     */
    private boolean isAlreadyReceived(Message message) {
        // if a message received is null, ignore it
        if (message == null)
            return true;

        // Builds the same key that received() stores, so the traces are compared with
        // MessageInfo.equals rather than with whole messages.
        MessageInfo info = new MessageInfo();
        info.setIPSource(message.getMessageSource().getHostIPAddress());
        info.setType(message.getMessageType().getInt());
        info.setNumber(message.getMessageNumber());

        // if a message received is from me, ignore it

        if (info.getIPSource().equals(NetworkManager.getLocalIPAddresses()[0]))
            return true;

        // Only election requests are dropped here; other message types that this node started are
        // still accepted when they come back.
        if (message.getMessageInitiator().getHostIPAddress().equals(
                NetworkManager.getLocalIPAddresses()[0])) {
            if (isRequest(message.getMessageType()))
                return true;
        }

        MessageInfo ExistingMessageInfo;

        // The traces' lock keeps the TTL thread from removing entries during the scan.
        synchronized (messagesToIgnore) {
        for (int i = 0; i < messagesToIgnore.size(); i++) {

            try{

            ExistingMessageInfo = (MessageInfo) messagesToIgnore.elementAt(i);
            if (info.equals(ExistingMessageInfo))
                return true;
            }catch(Exception ex){
                // If reading one trace fails, the failure is logged and the scan moves on to the
                // next index.
                System.out.println("Messages Manager: read write at the same time in messagesToIgnor");
            }
        }
        }

        return false;
    }

    private void received(Message message) {
        // Records a trace with the full trace TTL; both add methods call this right after the
        // duplicate check passes.
        MessageInfo info = new MessageInfo();
        info.setIPSource(message.getMessageSource().getHostIPAddress());
        info.setType(message.getMessageType().getInt());
        info.setNumber(message.getMessageNumber());
        info.setTTL(TTL4MessagesTraces);
        messagesToIgnore.add(info);
    }

    //Threads

    public Thread sendProcess() {
        try {
            Thread sendProcessThread = new Thread(new Runnable() {
                public void run() {
                    while (start) {
                        try {
                            // Sends each queued message to its destination and port, then sleeps
                            // 50 ms before checking the queue again.
                            while (messagesToSend.size() > 0) {
                                Message message = (Message) messagesToSend.
                                        elementAt(0);
                                NetworkManager.sendTo(message.getBytes(),
                                        message.getMessageDestination().
                                        getIPInetAddress(),
                                        message.getMessagePort());

                                if (message != null && message.getMessageType().
                                    equals(MessageType.
                                           DIRECTORY_ELECTION_PROCESS_RESPONSE))
                                    System.out.println(
                                            "Messages Manager:Election Response is sent to " +
                                            message.getMessageDestination());

                                // The message is removed only after sendTo returns, so if sending
                                // throws, it stays at the head and is tried again on the next
                                // pass.
                                messagesToSend.removeElementAt(0);
                            }
                            Thread.sleep(50);
                        } catch (Exception ex) {
                            System.out.
                                    println("Error at MessageManager.sendProcess.run()");
                            ex.printStackTrace();
                        }
                    }
                }
            });
            // Returned unstarted; start() starts it after setting the flag.
            return sendProcessThread;
        } catch (Exception ex) {
            System.out.
                    println("Error at create MessageManager.sendProcess Thread");
            return null;
        }
    }

    public Thread broadcastProcess() {
        try {
            Thread broadcastProcessThread = new Thread(new Runnable() {
                public void run() {
                    while (start) {
                        try {
                            while (messagesToBroadcast.size() > 0) {
                                Message message = (Message) messagesToBroadcast.
                                        elementAt(0);
                                NetworkManager.broadcast(message.getBytes(),
                                        message.getMessagePort());
                                // Removed only after the broadcast returns, so a message whose
                                // broadcast throws is tried again on the next pass.
                                messagesToBroadcast.removeElementAt(0);
                            }
                            Thread.sleep(50);
                        } catch (Exception ex) {
                            System.out.println(
                                    "Error at MessageManager.broadcastProcess.run()");
                            ex.printStackTrace();
                        }
                    }
                }
            });
            return broadcastProcessThread;
        } catch (Exception ex) {
            System.out.println(
                    "Error at create MessageManager.broadcastProcess Thread");
            return null;
        }
    }

    public Thread listenUDPProcess() {
        try {
            Thread listenUDPProcessThread = new Thread(new Runnable() {
                public void run() {
                    while (start) {
                        Message message;
                        try {
                            // Null data means nothing to handle on this pass and the loop checks
                            // the flag again.
                            byte[] data = network.getReceivedUDPData();

                            if (data != null) {
                                message = MessageFactory.createMessage(data);
                                // addUDPMessage checks again; that check also passes because no
                                // trace exists yet, and it then records the trace.
                                if (!isAlreadyReceived(message)) {
                                    addUDPMessage(message);

                                    // The sender's MPR list is turned into host strings so that
                                    // contains compares by string with the local address.
                                    IPAddress[] MPRAddress = message.getMPRList();
                                    Vector MPRVect = new Vector();
                                    for (int z = 0; z < MPRAddress.length; z++)
                                        MPRVect.add(MPRAddress[z].
                                                    getHostIPAddress());

                                    // forward only if this node is one of the sender's MPRs and hops remain
                                    if (MPRVect.contains(NetworkManager.
                                                         getLocalIPAddresses()[
                                                         0])) {
                                        // Relays only while the hop limit is greater than counter
                                        // plus one; e.g. limit 3 and counter 1 gives 3 > 2, so it
                                        // relays with counter 2, and a node receiving that copy
                                        // gets 3 > 3, which is false, so it stops.
                                        if (message.getMessageHop().getInt() >
                                            (message.getMessageHopCounter().
                                             getInt() + 1)) {

                                            System.out.
                                                    println(
                                                            "I will forward the message from " +
                                                            message.
                                                            getMessageSource().
                                                            getHostIPAddress());

                                            System.out.println(
                                                    "MPRVect received is =" +
                                                    MPRVect.toString());

                                            // Works on a clone so the queued original keeps its
                                            // source, MPR list and hop counter.
                                            Message messageToForward = (Message) message.
                                                    clone();

                                            // The relayed copy carries this node's own MPR list,
                                            // so only this node's MPRs relay it further.
                                            String[] StrIPAddress = networkCover.
                                                    getMPR();
                                            MPRAddress = new IPAddress[
                                                    StrIPAddress.length];
                                            for (int z = 0;
                                                         z < StrIPAddress.length;
                                                         z++)
                                                MPRAddress[z] = new IPAddress(
                                                        StrIPAddress[z]);

                                            if (messageToForward.getMessageType().
                                                equals(MessageType.
                                                       DIRECTORY_ELECTION_PROCESS_REQUEST)) {
                                                System.out.println(
                                                        "I will forward an election request message from " +
                                                        messageToForward.getMessageSource()
                                                        .getHostIPAddress());
                                                // Election requests are relayed with this node as
                                                // the source; other types keep their original
                                                // source.
                                                messageToForward.setMessageSource(
                                                        new IPAddress(
                                                                NetworkManager.
                                                                getLocalIPAddresses()[
                                                                0]));
                                            }

                                            messageToForward.setMPRList(
                                                    MPRAddress);
                                            // The counter is cloned before it is incremented so
                                            // that the queued original's counter does not change.
                                            BitSet2 counter = (BitSet2) (messageToForward.
                                                                        getMessageHopCounter().
                                                                        clone());
                                            counter.increment();
                                            messageToForward.setMessageHopCounter(
                                                    counter);
                                            instantaneousBroadcastMessage(
                                                    messageToForward,
                                                    messageToForward.
                                                    getMessagePort());
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Errors are logged without a stack trace and the loop goes on.
                            System.out.println(
                                    "Error at MessageManager.listenUDPProcess.run()");
                        }
                    }
                }
            });
            return listenUDPProcessThread;
        } catch (Exception ex) {
            System.out.println(
                    "Error at create MessageManager.listenUDPProcess Thread");
            return null;
        }
    }

    public Thread listenProcess() {
        try {
            Thread listenProcessThread = new Thread(new Runnable() {
                public void run() {
                    while (start) {
                        try {
                            // Reads from the manager's other receive channel, separate from the
                            // UDP data read by listenUDPProcess.
                            byte[] data = network.getReceivedData();
                            if (data != null) {
                                if (data == null)
                                    System.out.println(
                                            "in MessageManager.ListenProcess the received data are nul");
                                Message message = MessageFactory.createMessage(
                                        data);
                                // Logs election responses as they arrive.
                                if (message != null &&
                                    message.getMessageType().equals(
                                        MessageType.
                                        DIRECTORY_ELECTION_PROCESS_RESPONSE))
                                    System.out.println(
                                            "Messages Manager:Election Response is received from " +
                                            message.getMessageSource().
                                            getHostIPAddress());
                                // Unlike the UDP path, these messages skip the duplicate check and
                                // get no TTL stamp. Data that is no message is dropped.
                                if (message != null)
                                    messagesReceived.add(message);
                            }
                        } catch (Exception ex) {
                            System.out.println(
                                    "Error at MessageManager.listenProcess.run()");
                            ex.printStackTrace();
                        }
                    }
                }
            });
            return listenProcessThread;
        } catch (Exception ex) {
            System.out.println(
                    "Error at create MessageManager.listenProcess Thread");
            return null;
        }
    }

    public Thread updateTTLProcess() {
        try {
            Thread updateTTLProcessThread = new Thread(new Runnable() {
                public void run() {
                    while (start) {
                        try {
                            // The traces' lock holds back the UDP thread's scans and additions
                            // while entries are aged and removed.
                            synchronized (messagesToIgnore) {
                            Iterator messagesToIgnoreIterator = messagesToIgnore.
                                                                iterator();
                            MessageInfo info;
                            while (messagesToIgnoreIterator.hasNext()) {
                                info = (MessageInfo) messagesToIgnoreIterator.
                                       next();
                                // Each pass takes 100 from every trace to match the 100 ms sleep
                                // below.
                                info.setTTL(info.getTTL() - 100);
                                // A trace is removed once its TTL reaches zero or less; e.g. a
                                // 4000 trace reaches 0 after 40 passes.
                                if (info.getTTL() <= 0)
                                    messagesToIgnoreIterator.remove();
                            }
                            }
                            // Sleeps outside the lock, so the UDP listener can check and add
                            // traces between passes.
                            Thread.sleep(100);
                        } catch (Exception ex) {
                            System.out.println(
                                    "Error at MessageManager.updateTTLProcess.run()");
                            ex.printStackTrace();
                        }
                    }
                }
            });
            return updateTTLProcessThread;
        } catch (Exception ex) {
            System.out.println(
                    "Error at create MessageManager.updateTTLProcess Thread");
            return null;
        }
    }

}
