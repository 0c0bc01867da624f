/*
 * Exercises MessageManager's framing: doAccept reads a 32-byte header and its body from a stream
 * into a Request, and doSend turns a Request into bytes. Failures are reported as return codes on
 * the request's response, 03002001 for reading and 03002002 for writing.
 */
package cn.com.cydanex.ss.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.util.Collections;

import org.junit.Test;

public class MessageManagerTest {

	@Test
	public void unreadableMessagesGiveReadError() throws Exception {
		// Each header is 32 characters: a negative length, a length padded with spaces, and a
		// correct 12-byte length whose body is unclosed XML; each must end in 03002001.
		String[] messages = { "-0000001ESSTOKEN0017XML         ", "     111ESSTOKEN0017XML         ",
				"00000012ESSTOKEN0017XML 00000000<Message><A>" };
		for (String message : messages) {
			Request request = new MessageManager().doAccept("", new BufferedInputStream(new ByteArrayInputStream(message.getBytes("UTF-8"))), new Request());
			assertEquals(message, "03002001", request.getRes().getReturnCode());
		}
	}

	@Test
	public void headerValueBreakingItsPatternGivesWriteError() {
		Request request = new Request();
		// The slash breaks the header field's pattern, so doSend returns null and records
		// 03002002.
		request.setHead("ServiceCode", "ESS/TOKEN");
		assertNull(new MessageManager().doSend("", request));
		assertEquals("03002002", request.getRes().getReturnCode());
	}

	@Test
	public void serverSendIsReadBackByAccept() throws Exception {
		Request request = new Request();
		request.getRes().setReturnCode("00000000");
		request.getRes().setParameter("HostCode", "H1");
		// Sending as SERVER frames the response's return code and parameters, which doAccept then
		// reads back onto received.getRes().
		byte[] sent = new MessageManager().doSend("SERVER", request);

		Request received = new MessageManager().doAccept("", new BufferedInputStream(new ByteArrayInputStream(sent)), new Request());
		assertEquals("00000000", received.getRes().getReturnCode());
		assertEquals(Collections.singletonMap("HostCode", "H1"), received.getRes().getData());

		// The same message arriving in two parts, the first one ending inside the body.
		SequenceInputStream parts = new SequenceInputStream(new ByteArrayInputStream(sent, 0, 40), new ByteArrayInputStream(sent, 40, sent.length - 40));
		// Splitting at byte 40 leaves only 8 body bytes in the first stream, so doAccept must keep
		// reading until the declared body length has arrived.
		received = new MessageManager().doAccept("", new BufferedInputStream(parts), new Request());
		assertEquals(Collections.singletonMap("HostCode", "H1"), received.getRes().getData());
	}
}
