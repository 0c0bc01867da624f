/*
 * Wraps a reply map, holding its ErrCode entry apart as the return code and exposing the other
 * entries as attributes.
 */
package cn.com.cydanex.ss.bean;

import java.util.Collections;
import java.util.Map;

public class Result {

	private Map<String, Object> map = Collections.emptyMap();
	private String retCode = "-1";

	/**
	 * A null map leaves code -1 and no attributes; otherwise the map is kept without copying, so
	 * removing ErrCode also alters the caller's map.
	 */
	public Result(Map<String, Object> map) {
		if (map != null) {
			this.map = map;
			if (!this.map.containsKey("ErrCode"))
				throw new IllegalArgumentException();
			retCode = (String) this.map.get("ErrCode");
			this.map.remove("ErrCode");
		}
	}

	public String getRetCode() {
		return retCode;
	}

	public String[] getAttributeNames() {
		return map.keySet().toArray(new String[0]);
	}

	public Object getAttribute(String name) {
		return map.get(name);
	}

	public Map<String, Object> getAttributes() {
		return Collections.unmodifiableMap(map);
	}
}
