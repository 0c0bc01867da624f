/*
 * Frames messages on a byte stream as a fixed-width head followed by an XML body. doAccept reads
 * the head, whose first bytes give the body length, decodes each head field through getHeader and
 * parses the body into the request's response. doSend encodes a message's data to XML, writes its
 * length and other head values in through setHeader, and joins head and body. Both follow the
 * layout in baseMessage and report failure through a return code on the response instead of
 * throwing.
 */
package cn.com.cydanex.ss.message;

import cn.com.cydanex.ss.message.impl.AppMessageData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

public class MessageManager {

	//Message Head Structure
	private BaseMessage baseMessage = new AppMessageData();

	/**
	 * Returns null when the stream lacks a whole frame, after rewinding to the frame start so a
	 * later call can retry; read errors set return code 03002001.
	 */
	public Request doAccept(String serverType, InputStream buffer, Request request)
	{
		int ContentLength, ReadLen;
		try
		{
			// The length text is only peeked: the reset below rewinds so the head read takes it
			// again.
			buffer.mark(baseMessage.ContentLength);
			byte[] receiveLen = readBytes(buffer, baseMessage.ContentLength);

			ReadLen = receiveLen.length;
			buffer.reset();
			if (ReadLen<baseMessage.ContentLength)
			{
				return null;
			}
			String dataLengthStr = new String(receiveLen, 0, baseMessage.ContentLength, baseMessage.CharSet.name());
			// Zero-padded text parses, so "00000120" gives 120; spaces or letters throw
			// NumberFormatException, caught below.
			ContentLength = Integer.parseInt(dataLengthStr);
			// Capping the length at Integer.MAX_VALUE minus the head length keeps the sum below
			// from overflowing.
			if (ContentLength < 0 || ContentLength > Integer.MAX_VALUE - baseMessage.MsgHeadLength)
			{
				request.getRes().setReturnCode(TokenDataMenu.ESS_ERR_INFO_2001);
				return request;
			}
			buffer.mark(baseMessage.MsgHeadLength+ContentLength);
			// For instance an 8-byte length field reading 00000120 with a 64-byte head means 184
			// bytes are read.
			byte[] receiveData = readBytes(buffer, baseMessage.MsgHeadLength+ContentLength);

			ReadLen = receiveData.length;
			if (ReadLen < baseMessage.MsgHeadLength+ContentLength)
			{
				buffer.reset();
				return null;
			}
			byte[] HeadContent = baseMessage.getMsgHead();
			byte[] DataContent = new byte[ContentLength];
			System.arraycopy(receiveData, 0, HeadContent, 0, baseMessage.MsgHeadLength);
			System.arraycopy(receiveData, baseMessage.MsgHeadLength, DataContent, 0, ContentLength);

			// Head values and body data go into the response, not the request.
			Message message = request.getRes();

			for (int i=0; i<baseMessage.HeadField.length; i++)
			{
				message.setHead(baseMessage.HeadField[i],getHeader(baseMessage.HeadField[i],HeadContent));
			}

			// The content type is passed on, but the body is always parsed as XML.
			doAcceptStr((String)message.getHead(baseMessage.ContentTypeName), message, DataContent);
		}
		catch (IOException | NumberFormatException e)
		{
			request.getRes().setReturnCode(TokenDataMenu.ESS_ERR_INFO_2001);
			e.printStackTrace();

		}
		return request;
	}

	/** 读取len字节，直到读满或流结束，缓冲随读到的数据增长
	 * @return 读到的数据，流提前结束时短于len
	 */
	private byte[] readBytes(InputStream buffer, int len) throws IOException
	{
		// Reads chunks of at most 8192 bytes, never more than still missing; a read returning -1
		// or 0 ends early, so the result can be shorter than len.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] block = new byte[8192];
		int ReadLen;
		while (data.size() < len && (ReadLen = buffer.read(block, 0, Math.min(block.length, len - data.size()))) > 0)
		{
			data.write(block, 0, ReadLen);
		}
		return data.toByteArray();
	}

	private void doAcceptStr(String type, Message message, byte[] data) throws IOException
	{
		MessageConverterXML converter = new MessageConverterXML();

		converter.ConvertToMap(message, data, baseMessage.CharSet.name());
	}

	/**
	 * SERVER, in any case, encodes the request's response, any other type the request itself; an
	 * exception sets return code 03002002 and yields null if it comes before the frame array is
	 * made.
	 */
	public byte[] doSend(String serverType, Request request)
	{
		byte[] MsgBody , DataContent = null;

		try
		{
			byte[] HeadContent = baseMessage.getMsgHead();

			Message message;
			if (serverType.equalsIgnoreCase("SERVER"))
			{
				message = request.getRes();
			}
			else
			{
				message = request;
			}

			// The body is encoded first because its byte length must be in the head before fields
			// are laid out.
			MsgBody = doSendStr((String)request.getHead(baseMessage.ContentTypeName), message.getData(), baseMessage.CharSet);
			message.getHead().put(baseMessage.ContentLengthName, String.valueOf(MsgBody.length));

			for (int i=0; i<baseMessage.HeadField.length; i++)
			{
				Object  o1= message.getHead(baseMessage.HeadField[i]);
				// Missing or empty values are skipped, leaving the bytes getMsgHead supplied for
				// that field.
				if (o1 != null && !((String)o1).isEmpty())
				{
					setHeader(baseMessage.HeadField[i],(String)o1,HeadContent);
				}
			}

			DataContent = new byte[HeadContent.length + MsgBody.length];

			System.arraycopy(HeadContent, 0, DataContent, 0, HeadContent.length);
			System.arraycopy(MsgBody, 0, DataContent, baseMessage.MsgHeadLength, MsgBody.length);
		}
		catch (Exception e)
		{
			request.getRes().setReturnCode(TokenDataMenu.ESS_ERR_INFO_2002);
			e.printStackTrace();
		}

		return DataContent;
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
		// Over-long values keep their first strLen characters; "42" in a 5-wide numeric field
		// becomes "00042", "ab" in a 4-wide type x field becomes "ab  ".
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
	 * @param HeadContent
	 * @return
	 */
	public String getHeader(String name,byte[] HeadContent) 
	{
		// Bytes are decoded with the platform default charset; an unknown name gives null.
		int[] field;

		int findex = findField(name) ;

		if(findex >= 0)
		{
			field = baseMessage.MsgHeadStructure[findex];
			return strTrim(new String(HeadContent, field[baseMessage.FD_OFFSET], field[baseMessage.FD_LEN]), field[baseMessage.FD_TYPE]);
		}

		return null;
	}

	/** 字母数字类型报文字段去前导空格，数字类型报文字段去前导'0'
	 * @param str
	 * @param FieldType  1:字母数字；2:数字
	 * @return
	 */
	private String strTrim(String str, int FieldType){
		// After trimming, type n also drops leading '0's, so " 000420" becomes "420" and "0000"
		// becomes ""; other types are only trimmed.
		String tempStr = str.trim();
		int i;
		for(i = 0 ; i < tempStr.length() ; i ++){
			if(FieldType == baseMessage.x){
				if(' ' != tempStr.charAt(i))break;
			}
			else if(FieldType == baseMessage.n){
				if('0' != tempStr.charAt(i))break;
			}
			else break;
		}
		return i < tempStr.length() ? tempStr.substring(i) : "";
	}

	/** 设置报文报头
	 * @param name 报头名称
	 * @param value 要设置的值
	 * @param HeadContent 报文报头
	 */
	public void setHeader(String name, String value,byte[] HeadContent) 
	{
		int[] field;

		int findex = findField(name) ;

		if(findex >= 0)
		{
			field = baseMessage.MsgHeadStructure[findex];
			setHeaderValue(field, value,HeadContent);
		}
	}

	private void setHeaderValue(int[] field, String value,byte[]  HeadContent)
	{
		// Type x allows only spaces, word characters, '+', '-', ':', CR and LF; other types need
		// one or more digits, so an empty value fails and doSend's catch handles it.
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

		strToFixedLenBytes(value, HeadContent,field[baseMessage.FD_OFFSET],field[baseMessage.FD_LEN],field[baseMessage.FD_TYPE]);
	}

	/**
	 * Case-insensitive linear search returning the first match; the index also picks the
	 * MsgHeadStructure row, so both arrays must stay parallel.
	 */
	private int findField(String name) 
	{
		for (int i=0; i<baseMessage.HeadField.length; i++)
			if (baseMessage.HeadField[i].equalsIgnoreCase(name))
				return i;
		return -1;
	}
}
