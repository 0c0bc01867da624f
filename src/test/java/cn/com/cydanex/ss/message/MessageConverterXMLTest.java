/*
 * Checks that MessageConverterXML turns a data map into XML bytes and parses them back into an
 * equal map on a Message. It also checks that a body carrying a DOCTYPE declaration makes parsing
 * fail with an IOException.
 */
package cn.com.cydanex.ss.message;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MessageConverterXMLTest {

	private final MessageConverterXML converter = new MessageConverterXML();

	@Test
	public void bytesConvertBackToStringsMapsListsAndListsOfMaps() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("DeviceID", "令牌1");
		data.put("Keys", Collections.singletonMap("Key1", "K1"));
		data.put("Codes", Arrays.asList("A", "B"));
		data.put("Tokens", Arrays.asList(Collections.singletonMap("DeviceSn", "S1"), Collections.singletonMap("DeviceSn", "S2")));

		Message message = new Message();
		// ConvertToByte and ConvertToMap both use UTF-8 here, so the non-ASCII DeviceID value has
		// to survive both directions unchanged.
		converter.ConvertToMap(message, converter.ConvertToByte(data, Charset.forName("UTF-8")), "UTF-8");
		assertEquals(data, message.getData());
	}

	@Test(expected = IOException.class)
	public void bodyWithDoctypeIsRefused() throws Exception {
		// The internal entity would supply the DeviceID text, but the declaration alone is enough
		// to make ConvertToMap throw.
		String xml = "<?xml version=\"1.0\"?><!DOCTYPE Message [<!ENTITY e \"x\">]><Message><DeviceID>&e;</DeviceID></Message>";
		converter.ConvertToMap(new Message(), xml.getBytes("UTF-8"), "UTF-8");
	}
}
