/*
 * Holds a message's source address string, type, number and time-to-live, with equality and
 * hashing built only from source, number and type, so two entries for the same message match
 * whatever their ttl.
 */
package lanbenor.discovery.message;

/**
 * This class contains msg information
 */
public class MessageInfo {

    String ipsource = "";
    int type = -1;
    int number = -1;
    int ttl = 1500;

    public String getIPSource() {
        return ipsource;
    }

    public void setIPSource(String ipsource) {
        this.ipsource = ipsource;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getTTL() {
        return ttl;
    }

    public void setTTL(int ttl) {
        this.ttl = ttl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean equals(Object obj) {

        MessageInfo info = (MessageInfo) obj;

        if ((info.getIPSource().equals(this.ipsource)) && (info.getNumber() == this.number) && (info.getType() == this.type)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Built from the same fields as equals, so equal entries share a hash code.
     */
    public int hashCode() {
        // For number 2 and type 1, this gives (h * 31 + 2) * 31 + 1, where h is the source
        // string's hash; int overflow simply wraps.
        return (ipsource.hashCode() * 31 + number) * 31 + type;
    }
}
