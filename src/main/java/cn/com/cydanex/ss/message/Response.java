/*
 * A message with a success flag, true by default, that keeps its return code in the head map under
 * ReturnCode.
 */
package cn.com.cydanex.ss.message;

public class Response extends Message {

	private Boolean success = true;

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setReturnCode(String returnCode) {
		super.setHead(TokenDataMenu.RAPID_MESSAGE_RETURNCODE, returnCode);
	}

	public String getReturnCode() {
		return (String) super.getHead(TokenDataMenu.RAPID_MESSAGE_RETURNCODE);
	}
}
