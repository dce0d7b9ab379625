/*
 * Sends byte messages over TCP, UDP or the configured broadcast address through short-lived
 * sockets, and receives them either through static one-shot calls or through instance state.
 * listenToPort binds a TCP and a UDP socket on one port, each with a 4-second timeout, and stores
 * them with a shared receive packet. The instance getReceivedData and getReceivedUDPData then read
 * from those sockets until close releases them. TCP receives read until the sender closes and grow
 * their result with concat. Failures are printed and turned into null or false results rather than
 * thrown.
 */
package lanbenor.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import lanbenor.configuration.Setting;
import lanbenor.util.system.IFUtils;

public class NetworkManager {

    /**
     * UDP socket bound by listenToPort and read by getReceivedUDPData; it stays null until
     * listenToPort reaches the UDP bind.
     */
    private DatagramSocket dataSocServer = null;
    /**
     * TCP server socket bound by listenToPort and accepted on by the instance getReceivedData.
     */
    private ServerSocket socServer = null;
    /**
     * Reusable receive packet sized to the UDP socket's receive buffer; every getReceivedUDPData
     * call overwrites its buffer.
     */
    private DatagramPacket dataPacket = null;

    /**
     * Delegates to IFUtils for the host's addresses; getReceivedUDPData treats element 0 as this
     * host's own address.
     */
    public static String[] getLocalIPAddresses() {
        IFUtils ifUtils = new IFUtils();
        return ifUtils.getLocalHostAddresses();
    }

    /**
     * Always a one-element array holding the configured broadcast address, which is why callers
     * index [0].
     */
    public static String[] getBroadcastIPAddresses() {
        return new String[]{Setting.BroadcastAddress};
    }

    /**
     * Reports true only when at least two local addresses exist and the first byte of the
     * ip_forward file is the character '1'; a missing file or any read error gives false.
     */
    public static boolean isGateway() {
        if (getLocalIPAddresses().length < 2) {
            return false;
        }
        try {
            File forwardFile = new File("/proc/sys/net/ipv4/ip_forward");
            if (forwardFile.exists()) {
                FileInputStream forwardFileIn = new FileInputStream(forwardFile);
                // read() returns just the first byte as an int, or -1 at end of file, which then
                // fails the comparison below.
                int forward = forwardFileIn.read();
                forwardFileIn.close();

                // 49 is the character '1', i.e. forwarding enabled
                String forwardStr = String.valueOf(forward);
                if (forwardStr != null && forwardStr.equals("49")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            System.out.println("Error at NetworkManager.isGateway()");
            return false;

        }
    }

    /**
     * Sends one datagram to the configured broadcast address from a throwaway socket; a null
     * message sends nothing, and failures are printed rather than thrown.
     */
    public static void broadcast(byte[] message, int port) {
        DatagramSocket dataSoc = null;
        try {
            InetAddress address = InetAddress.getByName(getBroadcastIPAddresses()[0]);
            dataSoc = new DatagramSocket();
            dataSoc.setReuseAddress(true);
            if (message != null) {
                dataSoc.send(new DatagramPacket(message, message.length, address, port));
            }
            dataSoc.close();
        } catch (Exception ex) {
            System.out.println("Error at NetworkManager.Broadcast() : address=" + getBroadcastIPAddresses()[0]);
            if (dataSoc != null) {
                dataSoc.close();
            }
            ex.printStackTrace();
        }
    }

    /**
     * Resolves the host name or textual address, encodes with the platform default charset, then
     * delegates to the byte-array TCP sendTo.
     */
    public static void sendTo(String message, String IPAddress, int port) {
        try {
            InetAddress address = InetAddress.getByName(IPAddress);
            byte[] messageByte = message.getBytes();
            if (messageByte != null) {
                sendTo(messageByte, address, port);
            }
        } catch (Exception ex) {
            System.out.println("Error at NetworkManager.sendTo()");
            ex.printStackTrace();
        }
    }

    /**
     * Encodes with the platform default charset and forwards to the byte-array TCP sendTo; a null
     * message ends in the catch block.
     */
    public static void sendTo(String message, InetAddress Address, int port) {
        try {
            byte[] messageByte = message.getBytes();
            sendTo(messageByte, Address, port);
        } catch (Exception ex) {
            System.out.println("Error at NetworkManager.sendTo()");
            ex.printStackTrace();
        }

    }

    public static void sendTo(byte[] message, InetAddress Address, int port) {
        // Opens one TCP connection per call, closed on every path. With a null message it
        // connects and closes without writing. Errors are printed, not thrown.
        try (Socket soc = new Socket(Address, port)) {
            soc.setReuseAddress(true);
            OutputStream outsoc = soc.getOutputStream();
            if (message != null) {
                outsoc.write(message);
            }
            outsoc.flush();
            outsoc.close();
            soc.close();
        } catch (Exception ex) {
            System.out.println("Error at NetworkManager.sendTo()");
            ex.printStackTrace();
        }

    }

    /**
     * Sends a single datagram, unlike sendTo, which uses TCP; the socket is closed by
     * try-with-resources, and a null message sends nothing.
     */
    public static void sendUDPTo(byte[] message, InetAddress Address, int port) {
        try (DatagramSocket dataSoc = new DatagramSocket()) {
            dataSoc.setReuseAddress(true);
            if (message != null) {
                dataSoc.send(new DatagramPacket(message, message.length, Address, port));
            }
        } catch (Exception ex) {
            System.out.println("Error at NetworkManager.sendTo()");
            ex.printStackTrace();
        }

    }

    public static byte[] getReceivedData(int port) {
        // Starts as one byte so the first read fills it; later chunks are appended by concat, so
        // the length is the total received. Example: a 5-byte payload gives 1 byte from the first
        // read plus 4 appended. An empty stream still yields a one-byte array holding 0.
        byte[] forReturn = new byte[1];
        // Binds a fresh server socket per call and serves exactly one connection. Both sockets
        // are closed before returning, on every path.
        try (ServerSocket socServer = new ServerSocket(port); Socket soc = socServer.accept()) {
            int num;

            socServer.setReuseAddress(true);

            soc.setReuseAddress(true);

            InputStream socinput = soc.getInputStream();
            num = socinput.read(forReturn);

            // As in the instance version, it reads until the sender closes.
            while (((socinput.available() > 0) || (num > 0))) {
                // A new 1024-byte chunk per read; only its first num bytes are appended.
                byte[] datatmp = new byte[1024];
                num = socinput.read(datatmp);

                if (num > 0) {
                    forReturn = concat(forReturn, datatmp, num);
                }
            }
            socinput.close();
            soc.close();
            socServer.close();
            return forReturn;
        } catch (Exception ex) {
            System.out.println("Error at NetworkManager.getReceivedData");
            ex.printStackTrace();
            // null signals that the bind, accept or read failed, so callers must check for it.
            return null;
        }
    }

    /**
     * Binds its own UDP socket for one datagram, apart from the listenToPort fields, which the
     * local names shadow. The packet buffer is the full receive buffer size, so callers need
     * getLength() to know the payload.
     */
    public DatagramPacket getReceivedUDPData2(int port) {
        DatagramSocket dataSocServer = null;
        try {
            dataSocServer = new DatagramSocket(port);
            dataSocServer.setReuseAddress(true);

            DatagramPacket dataPacket = new DatagramPacket(new byte[dataSocServer.getReceiveBufferSize()], dataSocServer.getReceiveBufferSize());
            dataSocServer.receive(dataPacket);
            dataSocServer.close();
            return dataPacket;
        } catch (Exception ex) {
            System.out.println("Error at NetworkManager.getReceivedData2()");
            if (dataSocServer != null) {
                dataSocServer.close();
            }
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a new array of dist followed by the first num bytes of source; when num exceeds
     * source.length, dist is returned unchanged. Example: dist {7} with source {1,2,3} and num 2
     * gives {7,1,2}.
     */
    private static byte[] concat(byte[] dist, byte[] source, int num) {
        if (num > source.length) {
            return dist;
        }

        if ((source == null) || (dist == null)) {
            return dist;
        }

        byte[] result = new byte[dist.length + num];
        for (int i = 0; i < dist.length; i++) {
            result[i] = dist[i];
        }

        for (int j = 0; j < num; j++) {
            result[j + dist.length] = source[j];
        }
        return result;
    }

    /**
     * Binds TCP and UDP on the same port number, so accept and receive each give up after 4000 ms.
     * Returns false if either bind fails. Without a successful call, the instance receive methods
     * return null.
     */
    public boolean listenToPort(int port) {
        try {
            socServer = new ServerSocket(port);
            socServer.setSoTimeout(4000);
            socServer.setReuseAddress(true);

            dataSocServer = new DatagramSocket(port);
            dataSocServer.setReuseAddress(true);
            dataSocServer.setSoTimeout(4000);
            // The buffer matches the socket's receive buffer size so that one datagram fits.
            dataPacket = new DatagramPacket(new byte[dataSocServer.getReceiveBufferSize()], dataSocServer.getReceiveBufferSize());
            return true;
        } catch (Exception ex) {
            // A TCP port bound before the UDP bind failed is freed again.
            close();
            return false;
        }
    }

    /**
     * Frees the port bound by listenToPort; a receive waiting on it ends with null.
     */
    public void close() {
        try {
            if (socServer != null) {
                socServer.close();
            }
        } catch (Exception ex) {
        }
        // DatagramSocket.close declares no checked exception, so this call needs no try block.
        if (dataSocServer != null) {
            dataSocServer.close();
        }
    }

    /**
     * Accepts one connection on the listenToPort socket and reads it until the sender closes. An
     * accept timeout or an unbound socket returns null. The result has the same one-byte-start
     * layout as the static getReceivedData.
     */
    public byte[] getReceivedData() {
        byte[] forReturn = new byte[1];
        Socket soc = null;
        try {
            soc = socServer.accept();
        } catch (Exception ex) {
            return null;
        }
        // The accepted connection is closed on every path.
        try (Socket accepted = soc) {

            int num;

            InputStream socinput = soc.getInputStream();
            num = socinput.read(forReturn);

            while (((socinput.available() > 0) || (num > 0))) {
                byte[] datatmp = new byte[1024];
                num = socinput.read(datatmp);

                if (num > 0) {
                    forReturn = concat(forReturn, datatmp, num);
                }
            }
            socinput.close();
            soc.close();
            return forReturn;
        } catch (Exception ex) {
        	System.out.println("Error at NetworkManager.getReceivedData()");
        	ex.printStackTrace();
            return null;
        }
    }

    /**
     * Waits, each receive bounded by the 4-second timeout, for a datagram whose sender differs
     * from this host's first local address; a timeout or error returns null.
     */
    public byte[] getReceivedUDPData() {
        byte[] forReturn;
        InetAddress address = null;
        // skip packets sent from this host
        while ((address == null) || (address.getHostAddress().equals(NetworkManager.getLocalIPAddresses()[0]))) {
            try {
                dataSocServer.receive(dataPacket);

            } catch (Exception ex) {
                return null;
            }
            // getAddress is the sender, and the loop repeats while it equals the local address.
            address = dataPacket.getAddress();
        }

        // Only the getLength() bytes of the datagram received, copied out of the shared buffer.
        forReturn = java.util.Arrays.copyOf(dataPacket.getData(), dataPacket.getLength());
        return forReturn;
    }
}
