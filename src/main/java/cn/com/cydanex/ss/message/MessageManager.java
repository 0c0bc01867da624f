package cn.com.cydanex.ss.message;

import cn.com.cydanex.ss.message.impl.AppMessageData;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

public class MessageManager {

	//Message Head Structure
	private BaseMessage baseMessage = new AppMessageData();

	public Request doAccept(String serverType, InputStream buffer, Request request)
	{
		int ContentLength, ReadLen;
		try
		{
			buffer.mark(0);
			byte[] receiveLen = new byte[baseMessage.ContentLength];

			ReadLen = buffer.read(receiveLen,0,baseMessage.ContentLength);
			buffer.reset();
			if (ReadLen<baseMessage.ContentLength)
			{
				return null;
			}
			String dataLengthStr = new String(receiveLen, 0, baseMessage.ContentLength, baseMessage.CharSet.name());
			ContentLength = Integer.parseInt(dataLengthStr);
			if (ContentLength < 0 || ContentLength > Integer.MAX_VALUE - baseMessage.MsgHeadLength)
			{
				request.getRes().setReturnCode(TokenDataMenu.ESS_ERR_INFO_2001);
				return request;
			}
			byte[] receiveData=new byte[baseMessage.MsgHeadLength+ContentLength];

			ReadLen = buffer.read(receiveData,0,baseMessage.MsgHeadLength+ContentLength);
			if (ReadLen < baseMessage.MsgHeadLength+ContentLength)
			{
				buffer.reset();
				return null;
			}
			byte[] HeadComment = baseMessage.getMsgHead();
			byte[] DataComment = new byte[ContentLength];
			System.arraycopy(receiveData, 0, HeadComment, 0, baseMessage.MsgHeadLength);
			System.arraycopy(receiveData, baseMessage.MsgHeadLength, DataComment, 0, ContentLength);

			Message message = request.getRes();

			for (int i=0; i<baseMessage.HeadField.length; i++)
			{
				message.setHead(baseMessage.HeadField[i],getHeader(baseMessage.HeadField[i],HeadComment));
			}

			doAcceptStr((String)message.getHead(baseMessage.ContentTypeName), message, DataComment);
		}
		catch (IOException e)
		{
			request.getRes().setReturnCode(TokenDataMenu.ESS_ERR_INFO_2001);
			e.printStackTrace();

		}
		return request;
	}

	private void doAcceptStr(String type, Message message, byte[] data) throws UnsupportedEncodingException
	{
		MessageConverterXML converter = (MessageConverterXML)new MessageConverterXML();

		converter.ConvertToMap(message, data, baseMessage.CharSet.name());
	}

	public byte[] doSend(String serverType, Request request)
	{
		byte[] MsgBody , DataComment = null;

		try
		{
			byte[] HeadComment = baseMessage.getMsgHead();

			Message message;
			if (serverType.equalsIgnoreCase("SERVER"))
			{
				message = request.getRes();
			}
			else
			{
				message = request;
			}

			MsgBody = doSendStr((String)request.getHead(baseMessage.ContentTypeName), message.getData(), baseMessage.CharSet);
			message.getHead().put(baseMessage.ContentLengthName, String.valueOf(MsgBody.length));

			for (int i=0; i<baseMessage.HeadField.length; i++)
			{
				Object  o1= message.getHead(baseMessage.HeadField[i]);
				if (o1 != null && !((String)o1).isEmpty())
				{
					setHeader(baseMessage.HeadField[i],(String)o1,HeadComment);
				}
			}

			DataComment = new byte[HeadComment.length + MsgBody.length];

			System.arraycopy(HeadComment, 0, DataComment, 0, HeadComment.length);
			System.arraycopy(MsgBody, 0, DataComment, baseMessage.MsgHeadLength, MsgBody.length);
		}
		catch (Exception e)
		{
			request.getRes().setReturnCode(TokenDataMenu.ESS_ERR_INFO_2002);
			e.printStackTrace();
		}

		return DataComment;
	}

	private byte[] doSendStr(String type, Map<String, Object> data, Charset charset) throws UnsupportedEncodingException
	{
		MessageConverterXML converter = new MessageConverterXML();

		return converter.ConvertToByte(data, charset);
	}

	/** 
	 * 将长度小于固定报文长度的字符串，填充成固定报文长度的字符串，字母数字从报文域字段起始位置从左往后填充，
	 * 右补空格，其他类型右对齐左补'0'
	 * 
	 * @param str
	 * @param buffer
	 * @param offSet
	 * @param strLen 字段长度
	 * @param type 域类型
	 */
	private void strToFixedLenBytes(String str,byte[] buffer,int offSet, int strLen,int type)
	{
		byte[] strByte = str.getBytes();
		int writeLen= str.length() > strLen ? strLen : str.length();
		if(baseMessage.x == type){
			System.arraycopy(strByte, 0, buffer, offSet,writeLen);
			for(int i= writeLen;i < strLen ;i++){
				buffer[offSet+i] = baseMessage.SPACE;
			}
		}else{
			System.arraycopy(strByte, 0, buffer,offSet+strLen-writeLen ,writeLen);
			int fixlen=strLen-writeLen;
			for(int i=0;i<fixlen;i++){
				buffer[offSet+i] = baseMessage.ZERO;
			}
		}
	}

	/** 提取报文报头
	 * @param name
	 * @param HeadComment
	 * @return
	 */
	public String getHeader(String name,byte[] HeadComment) 
	{
		int[] field;

		int findex = findField(name) ;

		if(findex >= 0)
		{
			field = baseMessage.MsgHeadStructure[findex];
			return strTrim(new String(HeadComment, field[baseMessage.FD_OFFSET], field[baseMessage.FD_LEN]), field[baseMessage.FD_TYPE]);
		}

		return null;
	}

	/** 字母数字类型报文字段去前导空格，数字类型报文字段去前导'0'
	 * @param str
	 * @param FieldType  1:字母数字；2:数字
	 * @return
	 */
	private String strTrim(String str, int FieldType){
		String tempStr = str.trim();
		int i;
		for(i = 0 ; i < tempStr.length() ; i ++){
			if(FieldType == baseMessage.x){
				if(' ' != tempStr.charAt(i))break;
			}
			else if(FieldType == baseMessage.n){
				if('0' != tempStr.charAt(i))break;
			}
		}
		return i < tempStr.length() ? tempStr.substring(i) : "";
	}

	/** 设置报文报头
	 * @param name 报头名称
	 * @param value 要设置的值
	 * @param HeadComment 报文报头
	 */
	public void setHeader(String name, String value,byte[] HeadComment) 
	{
		int[] field;

		int findex = findField(name) ;

		if(findex >= 0)
		{
			field = baseMessage.MsgHeadStructure[findex];
			setHeaderValue(field, value,HeadComment);
		}
	}

	private void setHeaderValue(int[] field, String value,byte[]  HeadComment)
	{
		if (baseMessage.x == field[baseMessage.FD_TYPE])
		{
			if (!value.matches("^[ \\w\\+\\-:\\r\\n]*$"))
			{
				throw new IllegalArgumentException("set message head type[x] incorrect.");
			}
		}
		else
		{
			if ( !value.matches("\\d+"))
			{
				throw new IllegalArgumentException("set message head type[ndt] incorrect.");
			}
		}

		strToFixedLenBytes(value, HeadComment,field[baseMessage.FD_OFFSET],field[baseMessage.FD_LEN],field[baseMessage.FD_TYPE]);
	}

	private int findField(String name) 
	{
		for (int i=0; i<baseMessage.HeadField.length; i++)
			if (baseMessage.HeadField[i].equalsIgnoreCase(name))
				return i;
		return -1;
	}
}
