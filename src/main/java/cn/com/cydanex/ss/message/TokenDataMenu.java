/*
 * Shared string constants: the root name and body format, a head key for return codes, four-digit
 * operation codes, body field names used as element names or data keys, and the two error codes
 * MessageManager sets when reading or writing a frame fails.
 */
package cn.com.cydanex.ss.message;

public class TokenDataMenu
{
	//--------- System Messages --------
	public static final String MessageRootNodeName      = "Message";
	/**
	 * MessageConverterXML writes its root as Message and handles only XML, in line with these two
	 * values.
	 */
	public static final String MessageType              = "XML";
	
	//--------- Pb Service ServiceCodeName ---------------------
	public static final String ServiceCodeName          = "ESSTOKEN";
	
	/**
	 * Response stores and reads its return code under this key; doSend lays it into the head only
	 * when a head field has exactly this name, since head map lookups are case-sensitive.
	 */
	public static final String RAPID_MESSAGE_RETURNCODE = "ReturnCode";	
	
	/**
	 * Operation codes are four-character strings whose leading zeros are part of the value.
	 */
	public static final String ESS_SS_ENABLE            = "0001";	//启用
	public static final String ESS_SS_DISABLE           = "0002";	//禁用
	public static final String ESS_SS_VERIFY            = "0003";	//同步密码校验
	public static final String ESS_SS_SYNC              = "0004";	//同步
	public static final String ESS_SS_RETTK             = "0005";	//翻转令牌
	public static final String ESS_SS_SETPIN            = "0006";	//设置密码
	public static final String ESS_SS_GETHOSTCODE       = "0007";	//获取随机主序列
	public static final String ESS_SS_GETSMSOTP		    = "0008";	//获取默认短信动态密码
	public static final String ESS_SS_UNLOCK		    = "0009";	//解锁
	public static final String ESS_SS_SMSENABLE	    	= "0010";	//开通短信服务
	public static final String ESS_SS_CHAP2_RESPONSECODE= "0011";
	public static final String ESS_SS_UNLOST		    = "0012";	//解挂
	public static final String ESS_SS_PUK             		= "0013";	//紧急解锁
	public static final String ESS_SS_UUK			    	= "0014";	//解锁主序列
	public static final String ESS_SS_CHAP2_RANDOMCODE 	= "0015";
	public static final String ESS_SS_LOST               	= "0016";	//挂失
	public static final String ESS_SS_QUERY              	= "0017";	//状态查询
	public static final String ESS_SS_DESTROY            	= "0018";	//注销
	public static final String ESS_SS_GETCHALLCODE       	= "0021";	//获取挑战码
	public static final String ESS_SS_GETACTIVECODE      	= "0022";	//自动开通
	
	/**
	 * Body field names; used as Message data keys they must match case exactly, because the data
	 * map is a plain HashMap.
	 */
	public static final String ESS_PB_SERVICENUM		= "TransCode";
	public static final String ESS_PB_DEVICEID		    	= "DeviceID";
	public static final String ESS_PB_DEVICESN		    	= "DeviceSn";
	/**
	 * Result takes this key out of a reply map and keeps its value as the return code.
	 */
	public static final String ESS_PB_RETCODE          	= "ErrCode";
	public static final String ESS_PB_RETSTRING         	= "ErrMsg";
	public static final String ESS_PB_DYPASSWORD		  	= "Prn";
	public static final String ESS_PB_PIN 				= "Pin";
	public static final String ESS_PB_TRANSCONTENT		= "TransCont";
	public static final String ESS_PB_PRIVATE_DATA		= "PrvData";
	public static final String ESS_PB_SPECIAL_DATA		= "SpeData";
	public static final String ESS_PB_FSTDYPWD			= "Prn1";
	public static final String ESS_PB_SECDYPWD			= "Prn2";
	public static final String ESS_PB_KEY1				= "Key1";
	public static final String ESS_PB_KEY2				= "Key2";
	public static final String ESS_PB_KEY3 				= "Key3";
	public static final String ESS_PB_KEY4 				= "Key4";
	public static final String ESS_PB_RANDOMCODE 		= "RandCode";
	public static final String ESS_PB_CREDATA 			= "CreData";

	/**
	 * Status flag field names.
	 */
	public static final String ESS_PB_ASSIGNED_FLAG	= "AssignedFlag";
	public static final String ESS_PB_CANCEL_FLAG		= "CancelledFlag";	
	public static final String ESS_PB_ENABLED_FLAG		= "EnableFlag";
	public static final String ESS_PB_LOST_FLAG 		= "LostFlag";
	public static final String ESS_PB_PIN_FLAG 			= "PinFlag";
	public static final String ESS_PB_LOCK_FLAG 		= "LockFlag";
	
	/**
	 * Date field names.
	 */
	public static final String ESS_PB_DATE_BIRTH     	= "BirthDate";
	public static final String ESS_PB_DATE_IMPORT    	= "InputDate";
	public static final String ESS_PB_DATE_DEATH     	= "DeathDate";
	public static final String ESS_PB_CHAP2_VERIFYCODE  = "Response";
	public static final String ESS_PB_CHALLCODE  		= "ChallCode";	// 挑战码
	public static final String ESS_PB_HOSTCODE   		= "HostCode";
	public static final String ESS_PB_PUKCODE    		= "PUKCode";
	public static final String ESS_PB_UUKCODE    		= "UUKCode";
	public static final String ESS_PB_ACTIVECODE 		= "ActiveCode";  // 自动开通激活码

	/**
	 * MessageManager sets 03002001 when a frame cannot be read or its length text is invalid, and
	 * 03002002 when building an outgoing frame throws.
	 */
	public static final String ESS_ERR_INFO_2001 		= "03002001";	// message read error
	public static final String ESS_ERR_INFO_2002 		= "03002002";	// message write error
}
