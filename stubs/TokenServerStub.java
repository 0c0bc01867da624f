/*
 * A plain stand-in for the ESSTOKEN token server, not the server itself: it listens on loopback,
 * reads each request with the library's own MessageManager, answers with ReturnCode 00000000 and
 * the request's own fields, and keeps each token's flags in memory by DeviceID.
 *
 * java -cp "target/classes:target/lib/*" stubs/TokenServerStub.java PORT
 */
import cn.com.cydanex.ss.message.MessageManager;
import cn.com.cydanex.ss.message.Request;
import cn.com.cydanex.ss.message.Response;
import cn.com.cydanex.ss.message.TokenDataMenu;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class TokenServerStub {

	private static final String[] FLAGS = { TokenDataMenu.ESS_PB_ENABLED_FLAG, TokenDataMenu.ESS_PB_PIN_FLAG,
			TokenDataMenu.ESS_PB_LOCK_FLAG, TokenDataMenu.ESS_PB_LOST_FLAG, TokenDataMenu.ESS_PB_CANCEL_FLAG };

	// Transaction code -> flag names and the values that code sets them to.
	private static final Map<String, String[]> CHANGES = new HashMap<String, String[]>();

	static {
		CHANGES.put(TokenDataMenu.ESS_SS_ENABLE, new String[] { TokenDataMenu.ESS_PB_ENABLED_FLAG, "1", TokenDataMenu.ESS_PB_PIN_FLAG, "1" });
		CHANGES.put(TokenDataMenu.ESS_SS_DISABLE, new String[] { TokenDataMenu.ESS_PB_ENABLED_FLAG, "0" });
		CHANGES.put(TokenDataMenu.ESS_SS_SETPIN, new String[] { TokenDataMenu.ESS_PB_PIN_FLAG, "1" });
		CHANGES.put(TokenDataMenu.ESS_SS_UNLOCK, new String[] { TokenDataMenu.ESS_PB_LOCK_FLAG, "0" });
		CHANGES.put(TokenDataMenu.ESS_SS_LOST, new String[] { TokenDataMenu.ESS_PB_LOST_FLAG, "1" });
		CHANGES.put(TokenDataMenu.ESS_SS_UNLOST, new String[] { TokenDataMenu.ESS_PB_LOST_FLAG, "0" });
		CHANGES.put(TokenDataMenu.ESS_SS_DESTROY, new String[] { TokenDataMenu.ESS_PB_CANCEL_FLAG, "1" });
	}

	private static final Map<Object, Map<String, Object>> tokens = new HashMap<Object, Map<String, Object>>();

	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("listening on " + server.getLocalSocketAddress());
		while (true) {
			try (Socket socket = server.accept()) {
				Request request = new MessageManager().doAccept("SERVER", new BufferedInputStream(socket.getInputStream()), new Request());
				if (request == null)
					continue;
				// The received header and body stay on the response and are echoed back.
				Response reply = request.getRes();
				System.out.println(reply.getHead() + " " + reply.getData());

				String code = (String) reply.getHead("TransactionCode");
				reply.setReturnCode("00000000");
				reply.setParameter(TokenDataMenu.ESS_PB_SERVICENUM, code);

				Map<String, Object> token = tokens.computeIfAbsent(reply.getParameter(TokenDataMenu.ESS_PB_DEVICEID), id -> new HashMap<String, Object>());
				for (String flag : FLAGS)
					token.putIfAbsent(flag, "0");
				String[] change = CHANGES.get(code);
				for (int i = 0; change != null && i < change.length; i += 2)
					token.put(change[i], change[i + 1]);
				if (TokenDataMenu.ESS_SS_QUERY.equals(code))
					reply.getData().putAll(token);

				OutputStream out = socket.getOutputStream();
				out.write(new MessageManager().doSend("SERVER", request));
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
