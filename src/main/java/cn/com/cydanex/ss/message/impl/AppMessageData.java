/*
 * Defines one fixed message framing for BaseMessage: UTF-8 text with a 32-byte head split into
 * five named fields, the first eight of which hold the body length.
 */
package cn.com.cydanex.ss.message.impl;

import cn.com.cydanex.ss.message.BaseMessage;

import java.nio.charset.Charset;

public class AppMessageData extends BaseMessage {

	public AppMessageData() {

		CharSet = Charset.forName("UTF-8");
		ContentLength = 8;// 前8个长度固定为消息体的长度
		MsgHeadLength = 32;

		ContentLengthName = "ContentLength";
		ServiceCodeName = "ServiceCode";
		TransactionCodeName = "TransactionCode";

		ContentTypeName = "ContentType";
		ReturnCodeName = "ReturnCode";

		// The first two numbers of each row, taken as start and width, tile the head without gaps:
		// 0+8, 8+8, 16+4, 20+4 and 24+8 end at 32, matching MsgHeadLength.
		MsgHeadStructure = new int[][] { { 0, 8, n, M }, { 8, 8, x, M }, { 16, 4, x, M }, { 20, 4, x, M }, { 24, 8, x, O } };

		// Names are listed in the same order as the rows of MsgHeadStructure.
		HeadField = new String[] { ContentLengthName, ServiceCodeName, TransactionCodeName, ContentTypeName, ReturnCodeName };

	}

	@Override
	public byte[] getMsgHead() {
		// A fresh array of 32 SPACE bytes on each call, one per head byte.
		return new byte[] { SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE,
				SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE, SPACE };

	}

}
