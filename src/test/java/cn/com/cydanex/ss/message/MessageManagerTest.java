package cn.com.cydanex.ss.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.Collections;

import org.junit.Test;

public class MessageManagerTest {

	@Test
	public void negativeLengthGivesReadError() throws Exception {
		byte[] head = "-0000001ESSTOKEN0017XML         ".getBytes("UTF-8");
		Request request = new MessageManager().doAccept("", new BufferedInputStream(new ByteArrayInputStream(head)), new Request());
		assertEquals("03002001", request.getRes().getReturnCode());
	}

	@Test
	public void headerValueBreakingItsPatternGivesWriteError() {
		Request request = new Request();
		request.setHead("ServiceCode", "ESS/TOKEN");
		assertNull(new MessageManager().doSend("", request));
		assertEquals("03002002", request.getRes().getReturnCode());
	}

	@Test
	public void serverSendIsReadBackByAccept() throws Exception {
		Request request = new Request();
		request.getRes().setReturnCode("00000000");
		request.getRes().setParameter("HostCode", "H1");
		byte[] sent = new MessageManager().doSend("SERVER", request);

		Request received = new MessageManager().doAccept("", new BufferedInputStream(new ByteArrayInputStream(sent)), new Request());
		assertEquals("00000000", received.getRes().getReturnCode());
		assertEquals(Collections.singletonMap("HostCode", "H1"), received.getRes().getData());
	}
}
