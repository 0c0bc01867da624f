/*
 * Example: enables a token, reports it lost and queries it, printing each call's return code and
 * attributes, a line each.
 *
 * java -cp "target/classes:target/lib/*" example/TokenExample.java HOST PORT DEVICEID DEVICESN PIN
 */
import cn.com.cydanex.ss.bean.Result;
import cn.com.cydanex.ss.trans.TokenService;

public class TokenExample {

	public static void main(String[] args) throws Exception {
		// Arguments are HOST PORT DEVICEID DEVICESN PIN. Fewer than five throws
		// ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException.
		TokenService service = new TokenService(args[0], Integer.parseInt(args[1]));
		print("enable", service.enable(args[2], args[3], args[4]));
		// The pin is sent only with enable. The lost and query calls take only the device ID and
		// serial number.
		print("lost", service.lost(args[2], args[3]));
		print("query", service.query(args[2], args[3]));
	}

	private static void print(String name, Result result) {
		System.out.println(name + " " + result.getRetCode() + " " + result.getAttributes());
	}
}
