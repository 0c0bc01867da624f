/*
 * Holds a message as two separate name-to-value maps, one for head fields and one for body data;
 * keys match exactly, and the map getters return the live maps, so edits through them are seen by
 * every holder.
 */
package cn.com.cydanex.ss.message;

import java.util.HashMap;
import java.util.Map;

public class Message {

	private Map<String, Object> Head = new HashMap<String, Object>();

	private Map<String, Object> Data = new HashMap<String, Object>();

	public Map<String, Object> getHead() {
		return Head;
	}

	public Map<String, Object> getData() {
		return Data;
	}

	public void setHead(String name, Object value) {
		Head.put(name, value);
	}

	public Object getHead(String name) {
		return Head.get(name);
	}

	public void removeHead(String name) {
		Head.remove(name);
	}

	public void setParameter(String name, Object value) {
		Data.put(name, value);
	}

	public Object getParameter(String name) {
		return Data.get(name);
	}

	public void removeParameter(String name) {
		Data.remove(name);
	}
}
