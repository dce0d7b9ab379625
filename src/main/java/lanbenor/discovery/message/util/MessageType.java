/*
 * Gives each message kind a distinct byte code and exposes it wrapped in a BitSet2, built once at
 * class load from the private byte beside it. The codes run 0 to 11, then 13 and 14; no constant
 * here is built from 12.
 */
package lanbenor.discovery.message.util;

import lanbenor.util.BitSet2;

public class MessageType
{

	/**
	 * Codes 0 to 4 belong to the directory: advertisement, the election request, response and
	 * elect steps, and the request for all resumes.
	 */
	private static byte BYTE_DIRECTORY_ADVERTISEMENT = 0;
	public static BitSet2 DIRECTORY_ADVERTISEMENT = new BitSet2(BYTE_DIRECTORY_ADVERTISEMENT);
	private static byte BYTE_DIRECTORY_ELECTION_PROCESS_REQUEST = 1;
	public static BitSet2 DIRECTORY_ELECTION_PROCESS_REQUEST = new BitSet2(BYTE_DIRECTORY_ELECTION_PROCESS_REQUEST);
	private static byte BYTE_DIRECTORY_ELECTION_PROCESS_RESPONSE = 2;
	public static BitSet2 DIRECTORY_ELECTION_PROCESS_RESPONSE = new BitSet2(BYTE_DIRECTORY_ELECTION_PROCESS_RESPONSE);
	private static byte BYTE_DIRECTORY_ELECT = 3;
	public static BitSet2 DIRECTORY_ELECT = new BitSet2(BYTE_DIRECTORY_ELECT);
	private static byte BYTE_DIRECTORY_GET_ALL_RESUMES = 4;
	public static BitSet2 DIRECTORY_GET_ALL_RESUMES = new BitSet2(BYTE_DIRECTORY_GET_ALL_RESUMES);

	/**
	 * Codes 5 to 7 register and unregister a service and ask the SD for one.
	 */
	private static byte BYTE_REGISTER_SERVICE = 5;
	public static BitSet2 REGISTER_SERVICE = new BitSet2(BYTE_REGISTER_SERVICE);
	private static byte BYTE_UNREGISTER_SERVICE = 6;
	public static BitSet2 UNREGISTER_SERVICE = new BitSet2(BYTE_UNREGISTER_SERVICE);
	private static byte BYTE_GET_SERVICE_FROM_SD = 7;
	public static BitSet2 GET_SERVICE_FROM_SD = new BitSet2(BYTE_GET_SERVICE_FROM_SD);

	/**
	 * Codes 8 to 11 cover lookups sent to a directory, the two kinds of response and
	 * directory-to-directory advertisement.
	 */
	private static byte BYTE_GET_SERVICE_FROM_DIRECTORY = 8;
	public static BitSet2 GET_SERVICE_FROM_DIRECTORY = new BitSet2(BYTE_GET_SERVICE_FROM_DIRECTORY);
	private static byte BYTE_GET_SERVICE_RESPONSE_TO_SD = 9;
	public static BitSet2 GET_SERVICE_RESPONSE_TO_SD = new BitSet2(BYTE_GET_SERVICE_RESPONSE_TO_SD);
	private static byte BYTE_GET_SERVICE_RESPONSE_TO_DIRECTORY = 10;
	public static BitSet2 GET_SERVICE_RESPONSE_TO_DIRECTORY = new BitSet2(BYTE_GET_SERVICE_RESPONSE_TO_DIRECTORY);
	private static byte BYTE_DIRECTORY_TO_DIRECTORY_ADVERTISEMENT = 11;
	public static BitSet2 DIRECTORY_TO_DIRECTORY_ADVERTISEMENT = new BitSet2(BYTE_DIRECTORY_TO_DIRECTORY_ADVERTISEMENT);

	/**
	 * Code 13 answers the all-resumes request of code 4.
	 */
	private static byte BYTE_DIRECTORY_GET_ALL_RESUMES_RESPONSE = 13;
	public static BitSet2 DIRECTORY_GET_ALL_RESUMES_RESPONSE = new BitSet2(BYTE_DIRECTORY_GET_ALL_RESUMES_RESPONSE);

	/**
	 * Code 14 publishes a directory's resume.
	 */
	private static byte BYTE_DIRECTORY_RESUME_PUBLICATION = 14;
	public static BitSet2 DIRECTORY_RESUME_PUBLICATION = new BitSet2(BYTE_DIRECTORY_RESUME_PUBLICATION); 
}
