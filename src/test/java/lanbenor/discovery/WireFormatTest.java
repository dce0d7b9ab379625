/*
 * Checks the byte formats. A Message is built field by field, turned into bytes and parsed back by
 * MessageFactory. Data that is too short or inconsistent is fed to the parser, NodeProfile is
 * round-tripped through bytes, the services record is read by SD.getServicesFrom, and BigBitSet's
 * four-byte integer form is checked. field builds the record layout used here: four length bytes
 * from BigBitSet followed by the text bytes.
 */
package lanbenor.discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

import lanbenor.discovery.message.Message;
import lanbenor.discovery.message.MessageFactory;
import lanbenor.discovery.message.util.HOPS;
import lanbenor.discovery.message.util.MessageType;
import lanbenor.net.IPAddress;
import lanbenor.profile.NodeProfile;
import lanbenor.util.BigBitSet;
import lanbenor.util.BitSet2;

public class WireFormatTest
{
	static Message message(byte[] content, String... mprs)
	{
		Message m = MessageFactory.createMessage();
		// 70000 is above 65535, so the number has to survive in more than 16 bits.
		m.setMessageNumber(70000);
		m.setMessageType(MessageType.GET_SERVICE_FROM_SD);
		m.setMessageSource(new IPAddress("10.1.2.3"));
		m.setMessageDestination(new IPAddress("10.1.2.4"));
		m.setMessageInitiator(new IPAddress("10.1.2.5"));
		m.setMessagePort(9999);
		m.setMessageHop(HOPS.N6);
		m.setMessageHopCounter(HOPS.N1);
		IPAddress[] list = new IPAddress[mprs.length];
		for (int i = 0; i < mprs.length; i++)
			list[i] = new IPAddress(mprs[i]);
		m.setMPRList(list);
		m.setMessageContent(content);
		return m;
	}

	@Test
	public void messageReadBackKeepsEveryField()
	{
		// The content holds negative bytes, including 200 cast to -56, so any change to byte
		// values would show up in the comparison.
		byte[] content = {1, -2, 3, (byte) 200};
		Message m = MessageFactory.createMessage(message(content, "10.0.0.7", "192.168.255.1").getBytes());
		assertEquals(70000, m.getMessageNumber());
		assertEquals(MessageType.GET_SERVICE_FROM_SD.getInt(), m.getMessageType().getInt());
		assertEquals("10.1.2.3", m.getMessageSource().getHostIPAddress());
		assertEquals("10.1.2.4", m.getMessageDestination().getHostIPAddress());
		assertEquals("10.1.2.5", m.getMessageInitiator().getHostIPAddress());
		assertEquals(9999, m.getMessagePort());
		assertEquals(HOPS.N6.getInt(), m.getMessageHop().getInt());
		assertEquals(HOPS.N1.getInt(), m.getMessageHopCounter().getInt());
		assertEquals(2, m.getMPRList().length);
		assertEquals("192.168.255.1", m.getMPRList()[1].getHostIPAddress());
		assertArrayEquals(content, m.getMessageContent());
		// The TTL is set after parsing. The clone is expected to keep it and to produce the same
		// bytes.
		m.setTTL(3);
		Message copy = (Message) m.clone();
		assertArrayEquals(m.getBytes(), copy.getBytes());
		assertEquals(3, copy.getTTL());
	}

	@Test
	public void shortDataOrAnMprCountPastTheEndIsRefused()
	{
		// Thirty zero bytes are too short to be a message. The parser is expected to give back a
		// message whose port is 0.
		assertEquals(0, MessageFactory.createMessage(new byte[30]).getMessagePort());
		byte[] data = message(new byte[0], "10.0.0.7").getBytes();
		data[27] = 2; // two MPRs announced, one present
		Message m = MessageFactory.createMessage(data);
		// Because the announced count runs past the data, both the MPR list and the content are
		// expected to come back empty.
		assertEquals(0, m.getMPRList().length);
		assertEquals(0, m.getMessageContent().length);
	}

	@Test
	public void profileReadBackKeepsAddressesAndNumbers()
	{
		NodeProfile p = new NodeProfile();
		p.setIPAddress("10.0.0.1");
		p.setNeighborsDirectoriesAddresses(new String[] {"10.0.0.9"});
		p.setNeighborsSDAddresses(new String[] {"10.0.0.2", "10.0.0.3"});
		p.setNeighborsNotCoveredSDAddresses(new String[] {"10.0.0.4"});
		p.setEnergy(87);
		p.setTotalMemory(24683532);
		p.setIdealRay(2);
		p.setGateway(true);
		// Round trip through bytes: every address list and number set above is expected to come
		// back unchanged.
		NodeProfile q = new NodeProfile(p.getBytes());
		assertEquals("10.0.0.1", q.getIPAddress());
		assertEquals("10.0.0.9", q.getNeighborsDirectoriesAddresses()[0].getHostIPAddress());
		assertEquals("10.0.0.3", q.getNeighborsSDAddresses()[1].getHostIPAddress());
		assertEquals("10.0.0.4", q.getNeighborsNotCoveredSDAddresses()[0].getHostIPAddress());
		assertEquals(87, q.getEnergy());
		assertEquals(24683532, q.getTotalMemory());
		assertEquals(2, q.getIdealRay());
		assertEquals(true, q.isGateway());
	}

	static byte[] field(String text)
	{
		byte[] bytes = text.getBytes();
		byte[] out = new byte[4 + bytes.length];
		// BigBitSet splits the length into four BitSet2 pieces of one byte each, and these become
		// the prefix.
		BitSet2[] length = new BigBitSet(bytes.length).getBitSet();
		for (int i = 0; i < 4; i++)
			out[i] = length[i].getByte();
		System.arraycopy(bytes, 0, out, 4, bytes.length);
		return out;
	}

	@Test
	public void servicesRecordCutShortIsDroppedAndWholeOnesKept()
	{
		java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
		for (String f : new String[] {"http://a", "<wsdl/>", "http://l", "", "", ""})
			data.writeBytes(field(f));
		data.writeBytes(field("http://b"));
		data.writeBytes(field("<cut"));
		byte[] bytes = data.toByteArray();
		// Dropping the last 2 bytes leaves "<cut" with a length of 4 but only 2 bytes present.
		// Only the first, whole record is expected back.
		Vector services = SD.getServicesFrom(java.util.Arrays.copyOf(bytes, bytes.length - 2));
		assertEquals(1, services.size());
		assertEquals("http://a", ((GetServiceData) services.get(0)).getServiceEP());
		assertEquals("http://l", ((GetServiceData) services.get(0)).getCustLocalEP());
	}

	@Test
	public void bigBitSetKeepsTheSignOfANegativeInt()
	{
		// -300 goes through the four-byte form and back, so the sign bit has to be kept.
		BitSet2[] bits = new BigBitSet(-300).getBitSet();
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++)
			bytes[i] = bits[i].getByte();
		assertEquals(-300, new BigBitSet(bytes).getInt());
	}
}
