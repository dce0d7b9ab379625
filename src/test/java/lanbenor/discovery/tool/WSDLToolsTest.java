/*
 * Builds small WSDL documents as strings, parses them with WSDLTools.readWSDL, and checks
 * WSDLTools.compare and WSDLTools.getResume against them. document writes one input and one output
 * message per operation and a portType that lists the operations, and wsdl parses that text.
 * literal builds a one-operation variant whose part names an element instead of a type and whose
 * definitions name can be left out. The tests expect compare to be one-way and to need matching
 * definition names and part types or elements, and they expect getResume to give an empty array
 * for text that does not parse.
 */
package lanbenor.discovery.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.wsdl.Definition;

import org.junit.Test;

public class WSDLToolsTest
{
	/** Each operation is "name:inType:outType". */
	static Definition wsdl(String name, String... operations)
	{
		return WSDLTools.readWSDL(document(name, operations));
	}

	static String document(String name, String... operations)
	{
		// targetNamespace and the tns prefix are both urn:t, so message references such as
		// tns:addIn resolve in the same namespace, and the service key in the resume becomes
		// {urn:t}Calc.
		StringBuffer doc = new StringBuffer("<definitions name=\"" + name + "\" targetNamespace=\"urn:t\" xmlns=\"http://schemas.xmlsoap.org/wsdl/\""
			+ " xmlns:tns=\"urn:t\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
		for (String op : operations)
		{
			// f[0], f[1] and f[2] are the operation name, input type and output type, so
			// "add:int:string" yields message addIn with part a of xsd:int and message addOut with
			// part b of xsd:string; a spec with fewer than two colons throws
			// ArrayIndexOutOfBoundsException.
			String[] f = op.split(":");
			doc.append("<message name=\"" + f[0] + "In\"><part name=\"a\" type=\"xsd:" + f[1] + "\"/></message>"
				+ "<message name=\"" + f[0] + "Out\"><part name=\"b\" type=\"xsd:" + f[2] + "\"/></message>");
		}
		doc.append("<portType name=\"P\">");
		for (String op : operations)
		{
			String n = op.split(":")[0];
			doc.append("<operation name=\"" + n + "\"><input message=\"tns:" + n + "In\"/><output message=\"tns:" + n + "Out\"/></operation>");
		}
		return doc.append("</portType></definitions>").toString();
	}

	@Test
	public void compareIsOneWayAndNeedsTheSameNameAndPartTypes()
	{
		Definition full = wsdl("Calc", "add:int:int", "neg:int:int");
		Definition request = wsdl("Calc", "add:int:int");
		// request holds only add, which full also has, so the first argument is matched inside the
		// second.
		assertTrue(WSDLTools.compare(request, full));
		// Reversed, neg in full has no counterpart in request.
		assertFalse(WSDLTools.compare(full, request));
		assertFalse(WSDLTools.compare(wsdl("Math", "add:int:int"), full));
		assertFalse(WSDLTools.compare(wsdl("Calc", "add:string:int"), full));
	}

	@Test
	public void resumeGivesTheServiceThenEachOperationWithAndWithoutItsTypes()
	{
		String ns = "{urn:t}Calc";
		// The typed key appends "in" and the qualified input type, then "out" and the qualified
		// output type, to the service name and operation name.
		String ints = "in{http://www.w3.org/2001/XMLSchema}intout{http://www.w3.org/2001/XMLSchema}int";
		assertArrayEquals(new String[] {ns, ns + "add", ns + "add" + ints},
			WSDLTools.getResume(document("Calc", "add:int:int")));
	}

	static Definition literal(String name, String element)
	{
		// name is pasted directly after "<definitions", so a caller passes it with a leading
		// space, and an empty string gives a definitions element with no name.
		return WSDLTools.readWSDL("<definitions" + name + " targetNamespace=\"urn:t\" xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:tns=\"urn:t\">"
			+ "<message name=\"In\"><part name=\"a\" element=\"tns:" + element + "\"/></message>"
			+ "<portType name=\"P\"><operation name=\"op\"><input message=\"tns:In\"/></operation></portType></definitions>");
	}

	@Test
	public void partsGivenByElementAndDefinitionsWithoutANameCompare()
	{
		assertTrue(WSDLTools.compare(literal(" name=\"Doc\"", "order"), literal(" name=\"Doc\"", "order")));
		assertFalse(WSDLTools.compare(literal(" name=\"Doc\"", "order"), literal(" name=\"Doc\"", "bill")));
		assertTrue(WSDLTools.compare(literal("", "order"), literal("", "order")));
		// An unnamed definitions is expected not to match a named one, even with the same element.
		assertFalse(WSDLTools.compare(literal("", "order"), literal(" name=\"Doc\"", "order")));
	}

	@Test
	public void textThatDoesNotParseHasAnEmptyResume()
	{
		// The XML is cut off inside portType, and the result is expected to be an empty array
		// rather than an exception.
		assertEquals(0, WSDLTools.getResume("<definitions name=\"Broken\"><portType").length);
	}
}
