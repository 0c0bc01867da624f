/*
 * Checks that each TokenService operation sends a correctly framed request and returns the peer's
 * reply, using a one-shot loopback ServerSocket as the peer. OPERATIONS pairs each transaction
 * code with a lambda that calls the service and with the name, value pairs its XML body must
 * carry. exchange runs one call against a peer thread that captures the raw request and writes a
 * reply built by reply(). body() parses the captured bytes after the 32-byte header back into a
 * map for comparison, and a separate test covers a refused connection and a peer that closes
 * without answering.
 */
package cn.com.cydanex.ss.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.com.cydanex.ss.bean.Result;
import cn.com.cydanex.ss.message.MessageConverterXML;
import cn.com.cydanex.ss.message.Request;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class TokenServiceTest {

	/**
	 * Lets each table entry call a different TokenService method while declaring checked
	 * exceptions.
	 */
	interface Call {
		Result run(TokenService service) throws Exception;
	}

	/**
	 * Canned reply body; every operation is expected to hand back its single HostCode entry as the
	 * Result's attributes.
	 */
	private static final String BODY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Message><HostCode>H1</HostCode></Message>";

	/** Transaction code, call and the body parameters it must send as name, value pairs. */
	private static Object[] op(String code, Call call, String... params) {
		// The untyped array is read back by casting index 0 to String, 1 to Call and 2 to
		// String[]; params alternate names and values, so "DeviceID", "D", "DeviceSn", "S" means
		// {DeviceID=D, DeviceSn=S}.
		return new Object[] { code, call, params };
	}

	/**
	 * The 0015 entry lists no params, so its request body must parse to an empty map.
	 */
	private static final List<Object[]> OPERATIONS = Arrays.asList(
			op("0001", s -> s.enable("D", "S", "P"), "DeviceID", "D", "DeviceSn", "S", "Pin", "P"),
			op("0002", s -> s.disable("D", "S"), "DeviceID", "D", "DeviceSn", "S"),
			op("0003", s -> s.verify("D", "S", "R", "P", "T"), "DeviceID", "D", "DeviceSn", "S", "Prn", "R", "Pin", "P", "TransCont", "T"),
			op("0004", s -> s.sync("D", "S", "R1", "R2"), "DeviceID", "D", "DeviceSn", "S", "Prn1", "R1", "Prn2", "R2"),
			op("0005", s -> s.rettk("D", "S", "R", "P", "K1", "K2", "K3", "K4"), "DeviceID", "D", "DeviceSn", "S", "Prn", "R", "Pin", "P",
					"Key1", "K1", "Key2", "K2", "Key3", "K3", "Key4", "K4"),
			op("0006", s -> s.setpin("D", "S", "P"), "DeviceID", "D", "DeviceSn", "S", "Pin", "P"),
			op("0007", s -> s.gethostcode("D", "S"), "DeviceID", "D", "DeviceSn", "S"),
			op("0008", s -> s.getsmsprn("D", "S", "T"), "DeviceID", "D", "DeviceSn", "S", "TransCont", "T"),
			op("0009", s -> s.unlock("D", "S"), "DeviceID", "D", "DeviceSn", "S"),
			op("0010", s -> s.getsmstoken("D", "S", "P"), "DeviceID", "D", "DeviceSn", "S", "Pin", "P"),
			op("0011", s -> s.getchap2verifycode("D", "S", "C"), "DeviceID", "D", "DeviceSn", "S", "CreData", "C"),
			op("0012", s -> s.unlost("D", "S", "R", "P"), "DeviceID", "D", "DeviceSn", "S", "Prn", "R", "Pin", "P"),
			op("0013", s -> s.getpukcode("D", "S"), "DeviceID", "D", "DeviceSn", "S"),
			op("0014", s -> s.getuukcode("D", "S"), "DeviceID", "D", "DeviceSn", "S"),
			op("0015", s -> s.getchap2randomcode()),
			op("0016", s -> s.lost("D", "S"), "DeviceID", "D", "DeviceSn", "S"),
			op("0017", s -> s.query("D", "S"), "DeviceID", "D", "DeviceSn", "S"),
			op("0018", s -> s.destroy("D", "S"), "DeviceID", "D", "DeviceSn", "S"),
			op("0021", s -> s.getchallcode("D"), "DeviceID", "D"),
			op("0022", s -> s.getActiveCode("D", "S"), "DeviceID", "D", "DeviceSn", "S"));

	/**
	 * Runs one call against a loopback peer that keeps the raw bytes of one framed request in
	 * request and answers with reply, or closes unanswered when reply is null.
	 */
	private static Result exchange(Call call, byte[] reply, AtomicReference<byte[]> request) throws Exception {
		// Port 0 picks a free port and a backlog of 1 is enough for the single connection;
		// try-with-resources closes the listener once the call returns.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread peer = new Thread(() -> {
				try (Socket socket = server.accept()) {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					byte[] head = new byte[32];
					in.readFully(head);
					// The first 8 header bytes give the body length in decimal, so the buffer
					// grows to 32 plus that; "00000080" yields 112 bytes, and readFully then waits
					// for exactly the 80 body bytes.
					byte[] raw = Arrays.copyOf(head, 32 + Integer.parseInt(new String(head, 0, 8, "UTF-8")));
					in.readFully(raw, 32, raw.length - 32);
					request.set(raw);
					if (reply != null) {
						OutputStream out = socket.getOutputStream();
						out.write(reply);
						out.flush();
					}
				} catch (Exception e) {
					// Peer errors are only printed; in the test thread they show up as a missing
					// request or an error return code.
					e.printStackTrace();
				}
			});
			peer.start();
			Result result = call.run(new TokenService(InetAddress.getLoopbackAddress().getHostAddress(), server.getLocalPort()));
			// Waits at most five seconds so a stuck peer cannot hang the test before the result is
			// checked.
			peer.join(5000);
			return result;
		}
	}

	private static byte[] reply(String code, String returnCode) throws Exception {
		byte[] body = BODY.getBytes("UTF-8");
		// Header layout: 8-digit body length in UTF-8 bytes, ESSTOKEN padded to 8, the 4-character
		// code, XML padded to 4 and the return code padded to 8, 32 characters in all.
		return (String.format("%08d%-8s%-4s%-4s%-8s", body.length, "ESSTOKEN", code, "XML", returnCode) + BODY).getBytes("UTF-8");
	}

	private static Map<String, Object> body(byte[] raw) throws Exception {
		Request parsed = new Request();
		// Drops the 32-byte header so that only the XML body is parsed.
		new MessageConverterXML().ConvertToMap(parsed, Arrays.copyOfRange(raw, 32, raw.length), "UTF-8");
		return parsed.getData();
	}

	@Test
	public void everyOperationFramesItsRequestAndReturnsTheReply() throws Exception {
		for (Object[] operation : OPERATIONS) {
			String code = (String) operation[0];
			String[] params = (String[]) operation[2];
			AtomicReference<byte[]> request = new AtomicReference<byte[]>();
			Result result = exchange((Call) operation[1], reply(code, "12345678"), request);

			byte[] raw = request.get();
			// A client request uses the same layout with the last 8 characters blank, because a
			// request carries no return code.
			assertEquals(code, String.format("%08dESSTOKEN%sXML         ", raw.length - 32, code), new String(raw, 0, 32, "UTF-8"));
			Map<String, Object> expected = new HashMap<String, Object>();
			for (int i = 0; i < params.length; i += 2)
				expected.put(params[i], params[i + 1]);
			assertEquals(code, expected, body(raw));

			assertEquals(code, "12345678", result.getRetCode());
			assertEquals(code, Collections.singletonMap("HostCode", "H1"), result.getAttributes());
		}
	}

	@Test
	public void getsmstokenWithoutSerialNumberLeavesDeviceSnOut() throws Exception {
		AtomicReference<byte[]> request = new AtomicReference<byte[]>();
		// A null serial number must leave the DeviceSn element out of the body altogether.
		exchange(s -> s.getsmstoken("D", null, "P"), reply("0010", "00000000"), request);
		assertFalse(body(request.get()).containsKey("DeviceSn"));
	}

	@Test
	public void failuresGiveTheirReturnCodes() throws Exception {
		int port;
		// Opening and then closing a listener gives a loopback port with nothing behind it, so the
		// connect is refused and query reports the write error 03002002.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		assertEquals("03002002", new TokenService(InetAddress.getLoopbackAddress().getHostAddress(), port).query("D", "S").getRetCode());

		// A null reply makes the peer read the request and close, so the service reaches end of
		// stream while reading and returns 03002001.
		assertEquals("03002001", exchange(s -> s.query("D", "S"), null, new AtomicReference<byte[]>()).getRetCode());
	}
}
