package lanbenor.profile;

import lanbenor.net.IPAddress;
import lanbenor.net.NetworkCover;
import lanbenor.util.BigBitSet;
import lanbenor.util.BitSet2;


/**
 * The NodeProfile class implements a node profile that contains
 * the IP address, the Energy, the IP addresses of
 * neighbors Security Domain elements, the IP addresses of
 * neighbors directories, number of neighbors, total memory, free memory, CPU Capacity, Cache Size,
 * Bandwith consumption, etc. of a Node in an lanbenor network scenario.
 *
 * <p> It can be used in different network nodes in order to apply different algorithms in order to take
 * decisions based in this data.
 * <p> A static NetworkCover is included in order to calculate
 * coverages and update neighbors data.
 */
public class NodeProfile
{
    /** Own IP Address. */
    IPAddress iPAddress=new IPAddress();
    /** IP Address of all the neighbors Security Domains. */
    IPAddress[] neighborsSD=new IPAddress[0];
    /** IP Address of all the neighbors not covered Security Domains. */
    IPAddress[] neighborsNotCoveredSD=new IPAddress[0];
    /** IP Address of all the neighbors Directories. */
    IPAddress[] neighborsDirectory=new IPAddress[0];

    /** Number of Nodes in range. */
    int Neighbors;
    /** Number of Nodes in range, normalized between 0 an 1 */
    float NeighborsNormalized;
    /** Number of Security Domain of the Nodes in range. */
    int SDNeighborsOfMyNeighbors;
    /** Number of not covered Security Domain of the Nodes in range. */
    int NotCoveredSDNeighborsOfMyNeighbors;
    /** Number of Directories of the Nodes in range. */
    int DirNeighborsOfMyNeighbors;

    /** Energy of the node. */
    int Energy;
    /** Energy of the node, normalized between 0 an 1 */
    float EnergyNormalized;
    /** Total Memory. */
    int TotalMemory;
    /** Total Memory, normalized between 0 an 1 */
    float TotalMemoryNormalized;
    /** Free Memory. */
    int FreeMemory;
    /** Free Memory, normalized between 0 an 1 */
    float FreeMemoryNormalized;
    /** CPU Capacity. */
    int CPUCapacity;
    /** CPU Capacity, normalized between 0 an 1 */
    float CPUCapacityNormalized;
    /** Cache Size. */
    int CacheSize;
    /** Cache Size, normalized between 0 an 1 */
    float CacheSizeNormalized;
    /** Bandwith. */
    int Bandwith;
    /** Bandwith, normalized between 0 an 1 */
    float BandwithNormalized;
    /** Gateway flag. */
    boolean Gateway;

    /** Ideal Ray. */
    int idealRay   = 1;
    /** Hops number from the initiator. */
    int hopsNumberFromInitiator=0;


    /** For automatic profile updating mode. */
    volatile boolean automaticUpdate = false;

    /** Update time (it is necessary only when the automatic mode is activated). */
    int updateTime=10000;

    /** Neighbor message information. */
    String neighborMessage="";

    /** Send Port */
    int sendPort=0;

    /** Network coverage detector. */
    public static NetworkCover networkCover  = null;



    /** Creates a new instance of NodeProfile, starting the coverage detection and loading the local data. */
    public NodeProfile(String messageType, int port){
       // Node coverage start
       networkCover = new NetworkCover(port, messageType);
       // Profile load
       setIPAddress(lanbenor.net.NetworkManager.getLocalIPAddresses()[0]);
       // Takes the first local address as this node's own. Everything after reads the NetworkCover
       // just created, which is stored in the static field and so replaces the one seen by every
       // other NodeProfile.
       setNeighbors(networkCover.getNeighborsNumber());
       setNeighborsSDAddresses(networkCover.getSDNeighborsAddresses());
       setNeighborsNotCoveredSDAddresses(networkCover.getNotCoveredSDNeighborsAddresses());
       setNeighborsDirectoriesAddresses(networkCover.getDirectoriesNeighborsAddresses());
       setSDNeighborsOfMyNeighbors(networkCover.getSDNeighborsOfNeighborsNumber());
       setNotCoveredSDNeighborsOfMyNeighbors(networkCover.getNotCoveredSDNeighborsOfNeighborsNumber());
       setDirNeighborsOfMyNeighbors(networkCover.getDirNeighborsOfNeighborsNumber());
       setEnergy(lanbenor.util.system.SystemInfo.getEnergy());
       setTotalMemory(lanbenor.util.system.SystemInfo.getTotalMemory());
       setFreeMemory(lanbenor.util.system.SystemInfo.getFreeMemory());
       setCPUCapacity(lanbenor.util.system.SystemInfo.getCPUCapacity());
       setCacheSize(lanbenor.util.system.SystemInfo.getCacheSize());
       setGateway(lanbenor.net.NetworkManager.isGateway());
       // Ideal ray only changes when the cover reports a positive level; otherwise it keeps its
       // initial value of 1.
       setIdealRay(networkCover.getHighNotCoveredSDLevel());
    }


    /** Empty Constructor */
    public NodeProfile(){}


    public void stopCoverageDetection(){
       // networkCover is static and null until the two-argument constructor has run once, so this
       // stops the most recently created cover, not one owned by this instance.
       networkCover.stop();
    }

    public void setMessageType(String messageType){
       // Acts on the same shared cover as stopCoverageDetection, so the change affects every
       // profile in the process.
       networkCover.setMessageType(messageType);
    }

    /** Constructor from byte profile representation.
     * @param profil byte representation of the node profile.
     */
    public NodeProfile(byte [] profil){
       // Byte layout, matching getBytes: own IP (4 bytes), directory count (4), directory IPs (4
       // each), SD count (4), SD IPs, not covered SD count (4), not covered SD IPs, then
       // '#'-separated text. Any exception, including a rejected count, is caught below. Fields
       // read so far stay set and the rest keep their initial values.
       try{
          BitSet2[] bitsets=new BitSet2[4];
          bitsets[0]=new BitSet2(profil[0]);
          bitsets[1]=new BitSet2(profil[1]);
          bitsets[2]=new BitSet2(profil[2]);
          bitsets[3]=new BitSet2(profil[3]);
          IPAddress address=new IPAddress(bitsets);
          setIPAddress(address);

          bitsets=new BitSet2[4];
          bitsets[0]=new BitSet2(profil[4]);
          bitsets[1]=new BitSet2(profil[5]);
          bitsets[2]=new BitSet2(profil[6]);
          bitsets[3]=new BitSet2(profil[7]);
          BigBitSet bitSetLength=new BigBitSet(bitsets);
          // The count is checked against the bytes left, so an oversized or negative value fails
          // before the array is allocated. For example, 28 bytes after offset 8 allow at most 7
          // addresses.
          int dirLength=checkedAddressCount(bitSetLength.getInt(), profil, 8);

          // From here on, position tracks the next unread byte, and each address advances it by
          // exactly 4.
          int position=8;
          int i=0;

          IPAddress [] dirIPAddress=new IPAddress[dirLength];
          for(i=0;i<dirLength;i++){
             bitsets=new BitSet2[4];
             bitsets[0]=new BitSet2(profil[position]);
             position++;
             bitsets[1]=new BitSet2(profil[position]);
             position++;
             bitsets[2]=new BitSet2(profil[position]);
             position++;
             bitsets[3]=new BitSet2(profil[position]);
             position++;
             dirIPAddress[i]=new IPAddress(bitsets);
          }
          setNeighborsDirectoriesAddresses(dirIPAddress);

          // The SD count follows the last directory address directly, with no separator.
          bitsets=new BitSet2[4];
          bitsets[0]=new BitSet2(profil[position]);
          position++;
          bitsets[1]=new BitSet2(profil[position]);
          position++;
          bitsets[2]=new BitSet2(profil[position]);
          position++;
          bitsets[3]=new BitSet2(profil[position]);
          position++;
          bitSetLength=new BigBitSet(bitsets);
          // Checked against the bytes after the count itself, since position has already moved
          // past it.
          int sdLength=checkedAddressCount(bitSetLength.getInt(), profil, position);

          IPAddress [] sdIPAddress=new IPAddress[sdLength];
          for(i=0;i<sdLength;i++){
             bitsets=new BitSet2[4];
             bitsets[0]=new BitSet2(profil[position]);
             position++;
             bitsets[1]=new BitSet2(profil[position]);
             position++;
             bitsets[2]=new BitSet2(profil[position]);
             position++;
             bitsets[3]=new BitSet2(profil[position]);
             position++;
             sdIPAddress[i]=new IPAddress(bitsets);
          }
          setNeighborsSDAddresses(sdIPAddress);


          bitsets=new BitSet2[4];
          bitsets[0]=new BitSet2(profil[position]);
          position++;
          bitsets[1]=new BitSet2(profil[position]);
          position++;
          bitsets[2]=new BitSet2(profil[position]);
          position++;
          bitsets[3]=new BitSet2(profil[position]);
          position++;
          bitSetLength=new BigBitSet(bitsets);
          int notCoveredSDLength=checkedAddressCount(bitSetLength.getInt(), profil, position);

          IPAddress [] notCoveredSDIPAddress=new IPAddress[notCoveredSDLength];
          for(i=0;i<notCoveredSDLength;i++){
             bitsets=new BitSet2[4];
             bitsets[0]=new BitSet2(profil[position]);
             position++;
             bitsets[1]=new BitSet2(profil[position]);
             position++;
             bitsets[2]=new BitSet2(profil[position]);
             position++;
             bitsets[3]=new BitSet2(profil[position]);
             position++;
             notCoveredSDIPAddress[i]=new IPAddress(bitsets);
          }
          setNeighborsNotCoveredSDAddresses(notCoveredSDIPAddress);

          // The text starts after the own IP and the three counts (3 * 4 bytes), plus 4 bytes per
          // address. With 1 directory, 2 SD and 0 not covered addresses it begins at
          // 4+4*(1+2+0+3)=28. It is decoded with the platform default charset, the same one
          // getBytes encodes with.
          String strProfil = new String(profil, 4+(4*(sdLength+notCoveredSDLength+dirLength+3)), profil.length-(4+(4*(sdLength+notCoveredSDLength+dirLength+3))));

          // The text begins with '#', so the first value starts at index 1. Values must be read in
          // the same order getBytes writes them.
          int beginIndex=1;
          int endIndex=strProfil.indexOf("#",beginIndex);
          String str=strProfil.substring(beginIndex, endIndex);
          // A missing '#' makes indexOf return -1 and substring throw, and a non-numeric value
          // throws NumberFormatException. Either one ends parsing through the catch below.
          Energy=new Integer(str).intValue();

          beginIndex=endIndex+1;
          endIndex=strProfil.indexOf("#",beginIndex);
          str=strProfil.substring(beginIndex, endIndex);
          Neighbors=new Integer(str).intValue();

          beginIndex=endIndex+1;
          endIndex=strProfil.indexOf("#",beginIndex);
          str=strProfil.substring(beginIndex, endIndex);
          SDNeighborsOfMyNeighbors=new Integer(str).intValue();

          beginIndex=endIndex+1;
          endIndex=strProfil.indexOf("#",beginIndex);
          str=strProfil.substring(beginIndex, endIndex);
          NotCoveredSDNeighborsOfMyNeighbors=new Integer(str).intValue();

          beginIndex=endIndex+1;
          endIndex=strProfil.indexOf("#",beginIndex);
          str=strProfil.substring(beginIndex, endIndex);
          DirNeighborsOfMyNeighbors=new Integer(str).intValue();

          beginIndex=endIndex+1;
          endIndex=strProfil.indexOf("#",beginIndex);
          str=strProfil.substring(beginIndex, endIndex);
          TotalMemory=new Integer(str).intValue();

          beginIndex=endIndex+1;
          endIndex=strProfil.indexOf("#",beginIndex);
          str=strProfil.substring(beginIndex, endIndex);
          FreeMemory=new Integer(str).intValue();

          beginIndex=endIndex+1;
          endIndex=strProfil.indexOf("#",beginIndex);
          str=strProfil.substring(beginIndex, endIndex);
          CPUCapacity=new Integer(str).intValue();

          beginIndex=endIndex+1;
          endIndex=strProfil.indexOf("#",beginIndex);
          str=strProfil.substring(beginIndex, endIndex);
          CacheSize=new Integer(str).intValue();

          beginIndex=endIndex+1;
          endIndex=strProfil.indexOf("#",beginIndex);
          str=strProfil.substring(beginIndex, endIndex);
          Bandwith=new Integer(str).intValue();

          beginIndex=endIndex+1;
          endIndex=strProfil.indexOf("#",beginIndex);
          str=strProfil.substring(beginIndex, endIndex);
          // Assigned directly, so unlike setIdealRay a zero or negative ray from the bytes is
          // kept.
          idealRay=new Integer(str).intValue();

          beginIndex=endIndex+1;
          endIndex=strProfil.indexOf("#",beginIndex);
          str=strProfil.substring(beginIndex, endIndex);
          hopsNumberFromInitiator=new Integer(str).intValue();


          // Gateway is the last value and has no trailing '#', so it runs to the end of the text.
          // Anything other than "false" counts as true.
          beginIndex=endIndex+1;
          str=strProfil.substring(beginIndex);
          str=str.trim();
          if(str.equals("false"))setGateway(false);
          else setGateway(true);
       }catch(Exception ex){
          System.out.println("NodeProfile: Erroneous Profile");
       }
    }

    /**
     * Checks that an address count read from a byte profile fits in the remaining bytes.
     */
    private static int checkedAddressCount(int count, byte[] profil, int position){
       // Each address takes 4 bytes, so (length - position) / 4 is the most that can still fit; 10
       // bytes left allow 2.
       if(count<0 || count>(profil.length-position)/4)
          throw new IllegalArgumentException("NodeProfile: invalid address count");
       return count;
    }




    /**
     * Activates the automatic update mode for the profile.
     * @param automaticUpdate Boolean indicating the automatic update state, activated (true) or deactivated (false).
     */
    public void setAutomaticUpdate(boolean automaticUpdate){
        this.automaticUpdate = automaticUpdate;
    }




    /**
     * Returns true if the Node is on the automatic profile update mode.
     * @return Boolean indicating the automatic update state, activated (true) or deactivated (false).
     */
    public boolean isAutomaticUpdate(){
        return automaticUpdate;
    }





    /**
     * Sets the IP Address of the Node.
     */
    public void setIPAddress(IPAddress iPAddress){
        // Stores the given object itself, so a later setIPAddress(String) changes that same
        // object.
        this.iPAddress=iPAddress;
    }





    /**
     * Sets the IP Address of the Node, in String format(xx.xx.xx.xx).
     * @param iPAddress IP address.
     */
    public void setIPAddress(String iPAddress){
        // Changes the current IPAddress object in place rather than replacing it.
        this.iPAddress.setIPAddress(iPAddress);
    }









    /**
     * Sets the Energy of the Node.
     * @param Energy Ennergy level (%)
     */
    public void setEnergy(int Energy){
        this.Energy=Energy;
    }





    /**
     * Sets the number of neighbors of the Nod .
     * @param Neighbors Number of neighbors nodes.
     */
    public void setNeighbors(int Neighbors){
        this.Neighbors=Neighbors;
    }



    /**
     * Sets the IP addresses of the neighbors Security Domains.
     * @param SDAddresses IPAddress[] vector with the addresses.
     */
    public synchronized void setNeighborsSDAddresses(IPAddress[] SDAddresses){
        // Stores the array itself, so later changes to it by the caller show through
        // getNeighborsSDAddresses and getBytes.
        neighborsSD=SDAddresses;
    }



    /**
     * Sets the IP addresses of the neighbors not covered Security Domains.
     * @param NotCoveredSDAddresses IPAddress[] vector with the addresses.
     */
    public synchronized void setNeighborsNotCoveredSDAddresses(IPAddress[] NotCoveredSDAddresses){
        // Stores the array itself, as setNeighborsSDAddresses does.
        neighborsNotCoveredSD=NotCoveredSDAddresses;
    }



    /**
     * Sets the IP addresses of the neighbors Security Domains.
     * @param SDAddresses String[] vectir with the addresses.
     */
    public synchronized void setNeighborsSDAddresses(String[] SDAddresses){
        // A null array leaves the previous addresses unchanged.
        if(SDAddresses==null) return;
        neighborsSD=new IPAddress[SDAddresses.length];
        for(int i=0;i<neighborsSD.length;i++){
            neighborsSD[i]=new IPAddress(SDAddresses[i]);
        }
    }



    /**
     * Sets the IP addresses of the neighbors not covered Security Domains.
     * @param NotCoveredSDAddresses String[] vector with the addresses.
     */
    public synchronized void setNeighborsNotCoveredSDAddresses(String[] NotCoveredSDAddresses){
        // A null array is reported and leaves the previous addresses unchanged.
        if(NotCoveredSDAddresses==null){
            System.out.println("Profile: NotCoveredSDAddresses is null");
            return;
        }
        neighborsNotCoveredSD=new IPAddress[NotCoveredSDAddresses.length];
        for(int i=0;i<neighborsNotCoveredSD.length;i++){
            neighborsNotCoveredSD[i]=new IPAddress(NotCoveredSDAddresses[i]);
        }
    }



    /**
     * Sets the IP addresses of the neighbors directories.
     * @param DirectoriesAddresses IPAddress[] vector with the IP addresses.
     */
    public synchronized void setNeighborsDirectoriesAddresses(IPAddress[] DirectoriesAddresses){
        // Stores the array itself; the caller's later changes show through the getters and
        // getBytes.
        neighborsDirectory=DirectoriesAddresses;
    }



    /**
     * Sets the IP addresses of the neighbors directories.
     * @param DirectoriesAddresses String[] vectir with the addresses.
     */
    public synchronized void setNeighborsDirectoriesAddresses(String[] DirectoriesAddresses){
        // Unlike the other String[] setters there is no null check, so the argument must not be
        // null.
        neighborsDirectory=new IPAddress[DirectoriesAddresses.length];
        for(int i=0;i<neighborsDirectory.length;i++){
            neighborsDirectory[i]=new IPAddress(DirectoriesAddresses[i]);
        }
    }



    /**
     * Sets number of Security Domains neighbor's of your neighbors.
     * @param sdNumber
     */
    public void setSDNeighborsOfMyNeighbors(int sdNumber){
        SDNeighborsOfMyNeighbors=sdNumber;
    }



    /**
     * Sets number of not covered Security Domains neighbor's of your neighbors.
     * @param notCoveredSDNumber
     */
    public void setNotCoveredSDNeighborsOfMyNeighbors(int notCoveredSDNumber){
        NotCoveredSDNeighborsOfMyNeighbors=notCoveredSDNumber;
    }




    /**
     * Sets number of directories neighbor's of your neighbors.
     * @param dirNumber
     */
    public void setDirNeighborsOfMyNeighbors(int dirNumber){
        DirNeighborsOfMyNeighbors=dirNumber;
    }








    /**
     * Sets the Total Memory of the Node.
     * @param TotalMemory Total Memory in MBytes.
     */
    public void setTotalMemory(int TotalMemory){
        this.TotalMemory=TotalMemory;
    }



    /**
     * Sets the Free Memory of the Node.
     * @param FreeMemory Free Memory in MBytes.
     */
    public void setFreeMemory(int FreeMemory){
        this.FreeMemory=FreeMemory;
    }



    /**
     * Sets the CPU Capacity of the Node.
     * @param CPUCapacity CPU Capacity.
     */
    public void setCPUCapacity(int CPUCapacity){
        this.CPUCapacity=CPUCapacity;
    }



    /**
     * Sets the CacheSize of the Node.
     * @param CacheSize Cache Size in MBytes.
     */
    public void setCacheSize(int CacheSize){
        this.CacheSize=CacheSize;
    }



    /**
     * Sets the Bandwith of the Node.
     * @param Bandwith Bandwith level (%).
     */
    public void setBandwith(int Bandwith){
        this.Bandwith=Bandwith;
    }



    /**
     * Sets the Gateway state of this NodeProfile.
     * @param Gateway True if the Node is Gateway.
     */
    public void setGateway(boolean Gateway){
        this.Gateway=Gateway;
    }



    /**
     * Sets the Ideal Ray.
     * @param ray Ideal ray.
     */
    public void setIdealRay(int ray){
        // Non-positive values are ignored, so the ray stays at least 1 when set through this
        // method.
        if(ray>0)idealRay=ray;
    }



    /**
     * Sets the Hops Number from Initiator.
     * @param hops.
     */
    public void setHopsNumberFromInitiatir(int hops){
        hopsNumberFromInitiator=hops;
    }



    /**
     * Gets the IP address.
     * @return IP address of the Node.
     */
    public String getIPAddress(){
        // Returns the text form, not the IPAddress object passed to setIPAddress.
        return iPAddress.getHostIPAddress();
    }






    /**
     * Gets the energy of the Node.
     * @return Energy of the Node.
     */
    public int getEnergy(){
        return Energy;
    }

    /**
     * Gets the number of neighbors of this Node.
     * @return Number of neighbors of this Node.
     */
    public int getNeighbors(){
        return Neighbors;
    }


    /**
     * Gets the IP addresses of the neighbors nodes Security Domains.
     * @return IPAddress[] vector with the IP addresses of the neighbors Security Domains.
     */
    public IPAddress[] getNeighborsSDAddresses(){
        return neighborsSD;
    }



    /**
     * Gets the IP addresses of the neighbors nodes not covered Security Domains.
     * @return IPAddress[] vector with the IP addresses of the neighbors not covered Security Domains.
     */
    public IPAddress[] getNeighborsNotCoveredSDAddresses(){
        return neighborsNotCoveredSD;
    }


    /**
     * Gets the IP addresses of the neighbors Directories.
     * @return IPAddress[] vector with the IP addresses of the neighbors Directories.
     */
    public IPAddress[] getNeighborsDirectoriesAddresses(){
        return neighborsDirectory;
    }


    /**
     * Gets the number of Security Domains of the neighbors nodes.
     * @return Number of Security Domains of the neighbors nodes.
     */
    public int getSDNeighborsOfMyNeighbors(){
        return SDNeighborsOfMyNeighbors;
    }



    /**
     * Gets the number of not covered Security Domains of the neighbors nodes.
     * @return Number of not covered Security Domains of the neighbors nodes.
     */
    public int getNotCoveredSDNeighborsOfMyNeighbors(){
        return NotCoveredSDNeighborsOfMyNeighbors;
    }




    /**
     * Gets the number of Directories of the neighbors nodes.
     * @return Number of Directories of the neighbors nodes.
     */
    public int getDirNeighborsOfMyNeighbors(){
        return DirNeighborsOfMyNeighbors;
    }




    /**
     * Gets the Total Memory of the Node.
     * @return Total Memory of the Node (MBytes).
     */
    public int getTotalMemory(){
        return TotalMemory;
    }



    /**
     * Gets the Free Memory of the Node.
     * @return Free Memory of the Node (MBytes).
     */
    public int getFreeMemory(){
        return FreeMemory;
    }



    /**
     * Gets the CPU Capacity of the Node.
     * @return CPU Capacity of the Node.
     */
    public int getCPUCapacity(){
        return CPUCapacity;
    }



    /**
     * Gets the Cache Size of the Node.
     * @return Cache Size of the Node (Mbytes).
     */
    public int getCacheSize(){
        return CacheSize;
    }



    /**
     * Gets the Bandwith of the Node.
     * @return Bandwith of the Node.
     */
    public int getBandwith(){
        return Bandwith;
    }



    /**
     * Gets the Gateway state.
     * @return True if the Node is a Gateway.
     */
    public boolean isGateway(){
        return Gateway;
    }


    /**
     * Gets the Ideal Ray of this User.
     * @return Ideal Ray of this User.
     */
    public int getIdealRay(){
        return idealRay;
    }



    /**
     * Gets the Hops Number from Initiator.
     * @return Hops Number.
     */
    public int getHopsNumberFromInitiator(){
        return hopsNumberFromInitiator;
    }

   /**
    * Sets the automatic update period; values outside 0..999999 are ignored.
    */
   public void setUpdateTime(int updateTime){
      // Out-of-range values are dropped silently and the previous period stays. The value is the
      // sleep in milliseconds between automatic updates.
      if(updateTime<0 || updateTime>999999)return;
      this.updateTime=updateTime;
   }




   /**
    * Reloads the changing data of the profile.
    */
   public void profileUpdate(){
          // Profile load
       setIPAddress(lanbenor.net.NetworkManager.getLocalIPAddresses()[0]);
       // Only changing data is reloaded: total memory, CPU capacity and cache size keep the values
       // read at construction. This needs networkCover to be set, which only the two-argument
       // constructor does.
       setNeighbors(networkCover.getNeighborsNumber());
       setNeighborsSDAddresses(networkCover.getSDNeighborsAddresses());
       setNeighborsNotCoveredSDAddresses(networkCover.getNotCoveredSDNeighborsAddresses());
       setNeighborsDirectoriesAddresses(networkCover.getDirectoriesNeighborsAddresses());
       setSDNeighborsOfMyNeighbors(networkCover.getSDNeighborsOfNeighborsNumber());
       setNotCoveredSDNeighborsOfMyNeighbors(networkCover.getNotCoveredSDNeighborsOfNeighborsNumber());
       setDirNeighborsOfMyNeighbors(networkCover.getDirNeighborsOfNeighborsNumber());
       setEnergy(lanbenor.util.system.SystemInfo.getEnergy());
       setFreeMemory(lanbenor.util.system.SystemInfo.getFreeMemory());
       setGateway(lanbenor.net.NetworkManager.isGateway());
       setIdealRay(networkCover.getHighNotCoveredSDLevel());
   }



    /**
     * Gets the byte representation of the Node Profile.
     * @return Byte representation of the Node Profil.
     */
    public synchronized byte[] getBytes(){
        // Synchronized with the neighbour setters, so the lists sized here are the ones written.
        // Text part: a leading '#', then Energy, Neighbors, the three neighbors-of-neighbors
        // counts, TotalMemory, FreeMemory, CPUCapacity, CacheSize, Bandwith, idealRay and hops,
        // each followed by '#', with Gateway as "true" or "false" last. Changing this order
        // requires the same change in the byte constructor.
        String profile="#"+Energy+"#"+
                       Neighbors+"#"+
                       SDNeighborsOfMyNeighbors+"#"+
                       NotCoveredSDNeighborsOfMyNeighbors+"#"+
                       DirNeighborsOfMyNeighbors+"#"+
                       TotalMemory+"#"+
                       FreeMemory+"#"+
                       CPUCapacity+"#"+
                       CacheSize+"#"+
                       Bandwith+"#"+
                       idealRay+"#"+
                       hopsNumberFromInitiator+"#"+
                       Gateway;

        // Encoded with the platform default charset; the byte constructor decodes with the same
        // default.
        byte []strProfile=profile.getBytes();
        // Size is the own IP (4), three counts (3 * 4), 4 bytes per address and the text. With no
        // neighbors and a 30 byte text: 4+30+4*3=46.
        byte []forReturn=new byte[4+strProfile.length+4*(neighborsSD.length+neighborsNotCoveredSD.length+neighborsDirectory.length+3)];
        BitSet2[] bitsets=iPAddress.getIPAddress();
        forReturn[0]=bitsets[0].getByte();
        forReturn[1]=bitsets[1].getByte();
        forReturn[2]=bitsets[2].getByte();
        forReturn[3]=bitsets[3].getByte();
        
        BigBitSet bigBitSet=null;

        // Each list is preceded by its length as four bytes from BigBitSet, which the byte
        // constructor reads back with getInt.
        if(neighborsDirectory==null)bigBitSet=new BigBitSet(0);
        else bigBitSet=new BigBitSet(neighborsDirectory.length);
        bitsets=bigBitSet.getBitSet();
        forReturn[4]=bitsets[0].getByte();
        forReturn[5]=bitsets[1].getByte();
        forReturn[6]=bitsets[2].getByte();
        forReturn[7]=bitsets[3].getByte();
        int position=8;
        int i=0;
        if(neighborsDirectory!=null)
            for( i=0;i<neighborsDirectory.length;i++){
                bitsets=neighborsDirectory[i].getIPAddress();
                forReturn[position]=bitsets[0].getByte();
                position++;
                forReturn[position]=bitsets[1].getByte();
                position++;
                forReturn[position]=bitsets[2].getByte();
                position++;
                forReturn[position]=bitsets[3].getByte();
                position++;
            }


        // Lists are written directories first, then SD, then not covered SD, and the byte
        // constructor reads them in that order.
        if(neighborsSD==null)bigBitSet=new BigBitSet(0);
        else bigBitSet=new BigBitSet(neighborsSD.length);
        bitsets=bigBitSet.getBitSet();
        forReturn[position]=bitsets[0].getByte();
        position++;
        forReturn[position]=bitsets[1].getByte();
        position++;
        forReturn[position]=bitsets[2].getByte();
        position++;
        forReturn[position]=bitsets[3].getByte();
        position++;
        if(neighborsSD!=null)
            for( i=0;i<neighborsSD.length;i++){
                bitsets=neighborsSD[i].getIPAddress();
                forReturn[position]=bitsets[0].getByte();
                position++;
                forReturn[position]=bitsets[1].getByte();
                position++;
                forReturn[position]=bitsets[2].getByte();
                position++;
                forReturn[position]=bitsets[3].getByte();
                position++;
            }




        if(neighborsNotCoveredSD==null)bigBitSet=new BigBitSet(0);
        else bigBitSet=new BigBitSet(neighborsNotCoveredSD.length);
        bitsets=bigBitSet.getBitSet();
        forReturn[position]=bitsets[0].getByte();
        position++;
        forReturn[position]=bitsets[1].getByte();
        position++;
        forReturn[position]=bitsets[2].getByte();
        position++;
        forReturn[position]=bitsets[3].getByte();
        position++;
        if(neighborsNotCoveredSD!=null)
            for( i=0;i<neighborsNotCoveredSD.length;i++){
                bitsets=neighborsNotCoveredSD[i].getIPAddress();
                forReturn[position]=bitsets[0].getByte();
                position++;
                forReturn[position]=bitsets[1].getByte();
                position++;
                forReturn[position]=bitsets[2].getByte();
                position++;
                forReturn[position]=bitsets[3].getByte();
                position++;
            }

        // At this point position equals 4+4*(addresses+3), the offset where the byte constructor
        // starts reading the text.
        for(i=0;i<strProfile.length;i++)forReturn[position+i]=strProfile[i];
        return forReturn;
    }








    /**
     * Gets the NodeProfile in an XML representation.
     * @return XML representation of the Node Profil.
     */
    public String getXMLProfile(){
        StringBuffer XMLProfil=new StringBuffer();
        XMLProfil=XMLProfil.append("<?xml version=");
        XMLProfil=XMLProfil.append('"');
        XMLProfil=XMLProfil.append("1.0");
        XMLProfil=XMLProfil.append('"');
        XMLProfil=XMLProfil.append(" encoding=");
        XMLProfil=XMLProfil.append('"');
        XMLProfil=XMLProfil.append("UTF-8");
        XMLProfil=XMLProfil.append('"');
        XMLProfil=XMLProfil.append("?>");

        XMLProfil=XMLProfil.append("<NodeProfil>");

        // idealRay and hops from initiator appear only in getBytes, not in this XML form.
        XMLProfil=XMLProfil.append("<IPAddress>"+iPAddress.getHostIPAddress()+"</IPAddress>");

        XMLProfil=XMLProfil.append("<Energy>"+Energy+"</Energy>");



        XMLProfil=XMLProfil.append("<Neighbors>"+Neighbors+"</Neighbors>");



        // A null or empty list is written as a self-closing element; the same rule applies to the
        // SD lists below.
        if(neighborsDirectory!=null && neighborsDirectory.length!=0){
            XMLProfil=XMLProfil.append("<DirNeighbors>");
            for(int i=0;i<neighborsDirectory.length;i++){
                XMLProfil=XMLProfil.append("<IP>"+neighborsDirectory[i].getHostIPAddress()+"</IP>");
            }
            XMLProfil=XMLProfil.append("</DirNeighbors>");
        }else XMLProfil=XMLProfil.append("<DirNeighbors/>");


        if(neighborsSD!=null && neighborsSD.length!=0){
            XMLProfil=XMLProfil.append("<SDNeighbors>");
            for(int i=0;i<neighborsSD.length;i++){
                XMLProfil=XMLProfil.append("<IP>"+neighborsSD[i].getHostIPAddress()+"</IP>");
            }
            XMLProfil=XMLProfil.append("</SDNeighbors>");
        }else XMLProfil=XMLProfil.append("<SDNeighbors/>");




        if(neighborsNotCoveredSD!=null && neighborsNotCoveredSD.length!=0){
            XMLProfil=XMLProfil.append("<NotCoveredSDNeighbors>");
            for(int i=0;i<neighborsNotCoveredSD.length;i++){
                XMLProfil=XMLProfil.append("<IP>"+neighborsNotCoveredSD[i].getHostIPAddress()+"</IP>");
            }
            XMLProfil=XMLProfil.append("</NotCoveredSDNeighbors>");
        }else XMLProfil=XMLProfil.append("<NotCoveredSDNeighbors/>");


        XMLProfil=XMLProfil.append("<DirNeighborsOfMyNeighbors>"+DirNeighborsOfMyNeighbors+"</DirNeighborsOfMyNeighbors>");

        XMLProfil=XMLProfil.append("<SDNeighborsOfMyNeighbors>"+SDNeighborsOfMyNeighbors+"</SDNeighborsOfMyNeighbors>");

                XMLProfil=XMLProfil.append("<NotCoveredSDNeighborsOfMyNeighbors>"+NotCoveredSDNeighborsOfMyNeighbors+"</NotCoveredSDNeighborsOfMyNeighbors>");

        XMLProfil=XMLProfil.append("<TotalMemory>"+TotalMemory+"</TotalMemory>");

        XMLProfil=XMLProfil.append("<FreeMemory>"+FreeMemory+"</FreeMemory>");

        XMLProfil=XMLProfil.append("<CPUCapacity>"+CPUCapacity+"</CPUCapacity>");

        XMLProfil=XMLProfil.append("<CacheSize>"+CacheSize+"</CacheSize>");

        XMLProfil=XMLProfil.append("<Bandwith>"+Bandwith+"</Bandwith>");

        XMLProfil=XMLProfil.append("<Gateway>"+Gateway+"</Gateway>");




        XMLProfil=XMLProfil.append("</NodeProfil>");
        return XMLProfil.toString();
    }








    /**
     * Gets the Node benefit.
     * @return Benefit of this NodeProfile.
     */
    public float getBenefit(){
        // Weighted sum of each value divided by its Weight standard value; the normalized fields
        // of this class are not used here.
        float benefit=
            (((Energy/Weight.StandardEnergy)*Weight.Energy)+
             ((Neighbors/Weight.StandardNeighbors)*Weight.Neighbors)+
             ((TotalMemory/Weight.StandardTotalMemory)*Weight.TotalMemory)+
             ((FreeMemory/Weight.StandardFreeMemory)*Weight.FreeMemory)+
             ((CPUCapacity/Weight.StandardCPUCapacity)*Weight.CPUCapacity)+
             ((CacheSize/Weight.StandardCacheSize)*Weight.CacheSize)+
             ((Bandwith/Weight.StandardBandwith)*Weight.Bandwith));
        return benefit;
    }









    /**
     * Gets a reference to the Updating Thread Process object of this NodeProfile.
     * It does not automatically start the process execution.
     * @return Reference to the Updating Thread.
     */
    public Thread updateProcess(){
        try{
            // The thread is only created here; the caller must start it.
            Thread updateProcessThread=new Thread(new Runnable(){
                public void run(){
                    // The loop runs only while automaticUpdate is true, so
                    // setAutomaticUpdate(true) must be called before the thread starts or run
                    // returns at once. Setting it false ends the loop after the current sleep and
                    // update.
                    while(automaticUpdate){
                        try{
                           // Sleeps first, so the first refresh happens one updateTime after
                           // start.
                           Thread.sleep(updateTime);
                           profileUpdate();
                        }catch(Exception ex){
                            // An error in one round is printed and the loop goes on to the next
                            // round.
                            System.out.println("Error at NodeProfil.updateProcess.run()");
                        }
                    }
                }
            });
            return updateProcessThread;
        }catch(Exception ex){
            System.out.println("Error at create NodeProfil.updateProcess Thread");
            return null;
        }
    }


}
