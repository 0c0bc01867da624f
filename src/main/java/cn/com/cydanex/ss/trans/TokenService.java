/*
 * Client for a token server reached over a plain TCP socket. Each public operation fills a Request
 * with device parameters and three head values, a fixed service code, a TokenDataMenu transaction
 * code and content type XML, then hands it to retcode. retcode opens a fresh socket for that one
 * call, writes the bytes MessageManager.doSend produces, reads the reply through doAccept and
 * closes the socket. It then copies the reply's ReturnCode head into the data map under ErrCode,
 * so failures inside the exchange reach callers as an error code in the Result. Host, port and
 * read timeout are fixed at construction and only read afterwards.
 */
package cn.com.cydanex.ss.trans;

import cn.com.cydanex.ss.bean.Result;
import cn.com.cydanex.ss.message.BaseMessage;
import cn.com.cydanex.ss.message.MessageManager;
import cn.com.cydanex.ss.message.Request;
import cn.com.cydanex.ss.message.TokenDataMenu;
import cn.com.cydanex.ss.message.impl.AppMessageData;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class TokenService{

    /**
     * Host and port of the server; retcode connects to them anew on every operation.
     */
    private String essIp;
    private int essPort;
    /**
     * Read timeout in milliseconds for setSoTimeout; a read that blocks longer throws, and
     * retcode's catch turns that into an error code.
     */
    private int esstimeout;
    /**
     * 消息管理器
     */
    private BaseMessage baseMessage = new AppMessageData();
    
    /**
     * Nothing connects here, so a bad host or port shows up only on the first operation.
     */
    public TokenService(String ip,int port,int timeout){
    	essIp = ip;
   	    essPort = port;
   	    esstimeout = timeout;
    }
    
    /**
     * Same as the three-argument form with a 3000 ms read timeout.
     */
    public TokenService(String ip,int port){
    	essIp = ip;
   	    essPort = port;
   	    esstimeout = 3000;
    }    


    /**
     * 设备启用
     * @param deviceid 设备ID
     * @param devicesn 设备序列号
     * @param pin PIN码
     */
    public Result enable(String deviceid,String devicesn,String pin)
    		throws Exception {
    	// The parameter names are the body keys sent to the server; of the three head values set
    	// below, only the transaction code differs between operations.
    	Request request  = new Request();
		request.setParameter("DeviceID", deviceid);
		request.setParameter("DeviceSn", devicesn);
        request.setParameter("Pin", pin);

		// Only the head field names come from baseMessage, so the keys match the AppMessageData
		// head layout; ContentLength and ReturnCode are not set by the callers in this class.
		request.setHead(baseMessage.ServiceCodeName, "ESSTOKEN");
		request.setHead(baseMessage.TransactionCodeName, TokenDataMenu.ESS_SS_ENABLE);
		request.setHead(baseMessage.ContentTypeName, "XML");
        
    	// retcode catches failures of the exchange itself, so the Result returned here carries
    	// ErrCode whether or not the server answered.
    	return retcode(request);
    }

    /**
     * 令牌销毁操作
     * @param deviceid 设备ID
     * @param devicesn 设备序列号
     */
    public Result destroy(String deviceid,String devicesn)
    		throws Exception {
    	Request request  = new Request();
		request.setParameter("DeviceID", deviceid);
		request.setParameter("DeviceSn", devicesn);

		request.setHead(baseMessage.ServiceCodeName, "ESSTOKEN");
		request.setHead(baseMessage.TransactionCodeName, TokenDataMenu.ESS_SS_DESTROY);
		request.setHead(baseMessage.ContentTypeName, "XML");
	        
	    return retcode(request);
    }
    
    /**
     * 设置PIN码
     * @param deviceid 设备ID
     * @param devicesn 设备序列号
     * @param pin PIN码
     */
    public Result setpin(String deviceid,String devicesn,String pin)
    		throws Exception {
    	// Same three keys as enable; only the transaction code tells the two operations apart.
    	Request request  = new Request();
		request.setParameter("DeviceID", deviceid);
		request.setParameter("DeviceSn", devicesn);
		request.setParameter("Pin", pin);

		request.setHead(baseMessage.ServiceCodeName, "ESSTOKEN");
		request.setHead(baseMessage.TransactionCodeName, TokenDataMenu.ESS_SS_SETPIN);
		request.setHead(baseMessage.ContentTypeName, "XML");
	        
	    return retcode(request);
    }
    
    /**
     * 令牌挂失操作
     * @param deviceid 设备ID
     * @param devicesn 设备序列号
     */
    public Result lost(String deviceid,String devicesn)
    		throws Exception {
    	Request request  = new Request();
		request.setParameter("DeviceID", deviceid);
		request.setParameter("DeviceSn", devicesn);

		request.setHead(baseMessage.ServiceCodeName, "ESSTOKEN");
		request.setHead(baseMessage.TransactionCodeName, TokenDataMenu.ESS_SS_LOST);
		request.setHead(baseMessage.ContentTypeName, "XML");
	        
	    return retcode(request);
    }   
    
    /**
     * 令牌信息查询
     * @param deviceid 设备ID
     * @param devicesn 设备序列号
     */
    public Result query(String deviceid,String devicesn)
    		throws Exception {
    	Request request  = new Request();
		request.setParameter("DeviceID", deviceid);
		request.setParameter("DeviceSn", devicesn);
       
		request.setHead(baseMessage.ServiceCodeName, "ESSTOKEN");
		request.setHead(baseMessage.TransactionCodeName, TokenDataMenu.ESS_SS_QUERY);
		request.setHead(baseMessage.ContentTypeName, "XML");
	        
	    return retcode(request);
    } 
    
    /**
     * 同步令牌码
     * @param deviceid 设备ID
     * @param devicesn 设备序列号
     * @param firstDyPassword 第一个动态密码
     * @param secondDyPassword 第二个动态密码
     */
    public Result sync(String deviceid,String devicesn,String firstDyPassword,String secondDyPassword)
    		throws Exception {
    	Request request  = new Request();
		request.setParameter("DeviceID", deviceid);
		request.setParameter("DeviceSn", devicesn);
		// The first and second dynamic passwords go out under Prn1 and Prn2 in argument order, so
		// swapping the arguments swaps the keys.
		request.setParameter("Prn1", firstDyPassword);
		request.setParameter("Prn2", secondDyPassword);

		request.setHead(baseMessage.ServiceCodeName, "ESSTOKEN");
		request.setHead(baseMessage.TransactionCodeName, TokenDataMenu.ESS_SS_SYNC);
		request.setHead(baseMessage.ContentTypeName, "XML");
	        
	    return retcode(request);
    } 
    
    /**
     * 关闭操作
     * @param deviceid 设备ID
     * @param devicesn 设备序列号
     */
    public Result disable(String deviceid,String devicesn)
    		throws Exception{
    	Request request  = new Request();
		request.setParameter("DeviceID", deviceid);
		request.setParameter("DeviceSn", devicesn);

		request.setHead(baseMessage.ServiceCodeName, "ESSTOKEN");
		request.setHead(baseMessage.TransactionCodeName, TokenDataMenu.ESS_SS_DISABLE);
		request.setHead(baseMessage.ContentTypeName, "XML");
	        
	    return retcode(request);    	
    }
    
    /**
     * 解锁操作
     * @param deviceid 设备ID
     * @param devicesn 设备序列号
     */
    public Result unlock(String deviceid,String devicesn)
    		throws Exception{
    	// destroy, lost, query, disable, unlock, gethostcode, getpukcode, getuukcode and
    	// getActiveCode all send this same two-key body of DeviceID and DeviceSn.
    	Request request  = new Request();
		request.setParameter("DeviceID", deviceid);
		request.setParameter("DeviceSn", devicesn);

		request.setHead(baseMessage.ServiceCodeName, "ESSTOKEN");
		request.setHead(baseMessage.TransactionCodeName, TokenDataMenu.ESS_SS_UNLOCK);
		request.setHead(baseMessage.ContentTypeName, "XML");
	        
	    return retcode(request);    	
    }

 
    /**
     * 解挂失操作
     * @param deviceid 设备ID
     * @param devicesn 设备序列号
     * @param dyPassword 动态密码
     * @param pin PIN码
     */
    public Result unlost(String deviceid,String devicesn,String dyPassword,String pin)
    		throws Exception{
    	Request request  = new Request();
    	request.setParameter("DeviceID", deviceid);
		request.setParameter("DeviceSn", devicesn);
        // Here Prn carries a single dynamic password, unlike the Prn1 and Prn2 pair in sync.
        request.setParameter("Prn", dyPassword);
        request.setParameter("Pin", pin);
        
        request.setHead(baseMessage.ServiceCodeName, "ESSTOKEN");
		request.setHead(baseMessage.TransactionCodeName, TokenDataMenu.ESS_SS_UNLOST);
		request.setHead(baseMessage.ContentTypeName, "XML");
	        
	    return retcode(request);    	
    }
           
    /**
     * 令牌校验
     * @param deviceid 设备ID
     * @param devicesn 设备序列号
     * @param dyPassword 动态密码
     * @param pin PIN码
     * @param transcont 交易指纹
     */
    public Result verify(String deviceid,String devicesn,String dyPassword,String pin,String transcont)
    		throws Exception
    {
    	Request request  = new Request();
	    request.setParameter("DeviceID", deviceid);
		request.setParameter("DeviceSn", devicesn);
        request.setParameter("Prn", dyPassword);
        request.setParameter("Pin", pin);
        // TransCont is sent as given, in the same body as Prn and Pin.
        request.setParameter("TransCont", transcont);
                
        request.setHead(baseMessage.ServiceCodeName, "ESSTOKEN");
		request.setHead(baseMessage.TransactionCodeName, TokenDataMenu.ESS_SS_VERIFY);
		request.setHead(baseMessage.ContentTypeName, "XML");
	        
	    return retcode(request);    	
    	
     }
    
    /**
     * 下载硬件厂商编号
     * @param deviceid 设备ID
     * @param devicesn 设备序列号
     */
    public Result gethostcode(String deviceid,String devicesn)
    		throws Exception  	
   {
    	Request request  = new Request();
	    request.setParameter("DeviceID", deviceid);
		request.setParameter("DeviceSn", devicesn);
	                
        request.setHead(baseMessage.ServiceCodeName, "ESSTOKEN");
		request.setHead(baseMessage.TransactionCodeName, TokenDataMenu.ESS_SS_GETHOSTCODE);
		request.setHead(baseMessage.ContentTypeName, "XML");
	        
	    return retcode(request);    	
    	
     }
    
    /**
     * 获取短信密码
     * @param deviceid 设备ID
     * @param devicesn 设备序列号
     * @param transcont 交易指纹
     */
    public Result getsmsprn(String deviceid,String devicesn,String transcont)
    		throws Exception
   {
    	// Like the verify body but without Prn and Pin: only the device identity and TransCont.
    	Request request  = new Request();
	    request.setParameter("DeviceID", deviceid);
		request.setParameter("DeviceSn", devicesn);
        request.setParameter("TransCont", transcont);
                
        request.setHead(baseMessage.ServiceCodeName, "ESSTOKEN");
		request.setHead(baseMessage.TransactionCodeName, TokenDataMenu.ESS_SS_GETSMSOTP);
		request.setHead(baseMessage.ContentTypeName, "XML");
	        
	    return retcode(request);    	
    	
     }
    
    /**
     * 获得助记符离线软令牌
     * @param deviceid 设备ID
     * @param devicesn 设备序列号，为null时不发送
     * @param pin PIN码
     */
    public Result getsmstoken(String deviceid,String devicesn,String pin) 
    		throws Exception   	
   {
    	Request request  = new Request();
	    request.setParameter("DeviceID", deviceid);
		// This is the only guarded parameter: a null devicesn leaves DeviceSn out of the body
		// entirely, while the other operations pass nulls straight to setParameter.
		if(devicesn!=null)
			request.setParameter("DeviceSn", devicesn);
        request.setParameter("Pin", pin);
       
        request.setHead(baseMessage.ServiceCodeName, "ESSTOKEN");
		request.setHead(baseMessage.TransactionCodeName, TokenDataMenu.ESS_SS_SMSENABLE);
		request.setHead(baseMessage.ContentTypeName, "XML");
	        
	    return retcode(request);   	
    	
     }
    
    /**
     * 赎回操作
     * 
     * @param deviceid 设备ID
     * @param devicesn 设备序列号
     * @param dyPassword 动态密码
     * @param pin PIN码
     * @param key1 挑战随机数
     * @param key2 校验串
     * @param key3 服务器随机数
     * @param key4 校验串
     */
    public Result rettk(String deviceid,String devicesn,String dyPassword,String pin,String key1,String key2,String key3,String key4) 
    		throws Exception   	
   {
    	Request request  = new Request();
	    request.setParameter("DeviceID", deviceid);
		request.setParameter("DeviceSn", devicesn);
        request.setParameter("Prn", dyPassword);
        request.setParameter("Pin", pin);
        // The keys are fixed by position: key1 always goes out as Key1, key2 as Key2 and so on, so
        // the argument order at the call site decides what the server receives under each name.
        request.setParameter("Key1", key1);
        request.setParameter("Key2", key2);
        request.setParameter("Key3", key3);
        request.setParameter("Key4", key4);
        
        request.setHead(baseMessage.ServiceCodeName, "ESSTOKEN");
		request.setHead(baseMessage.TransactionCodeName, TokenDataMenu.ESS_SS_RETTK);
		request.setHead(baseMessage.ContentTypeName, "XML");
	        
	    return retcode(request);  
			  
	}
    
    public Result getchap2verifycode(String deviceid,String devicesn,String creData)
			throws Exception   	
   {
    	Request request  = new Request();
	    request.setParameter("DeviceID", deviceid);
		request.setParameter("DeviceSn", devicesn);
        // CreData is passed through unchanged alongside the device identity.
        request.setParameter("CreData", creData);
        
        request.setHead(baseMessage.ServiceCodeName, "ESSTOKEN");
		request.setHead(baseMessage.TransactionCodeName, TokenDataMenu.ESS_SS_CHAP2_RESPONSECODE);
		request.setHead(baseMessage.ContentTypeName, "XML");
	        
	    return retcode(request);	   
	}

    public Result getchap2randomcode()
			throws Exception   	
   {
    	// No body parameters at all; the request consists only of the three head values.
    	Request request  = new Request();
        
        request.setHead(baseMessage.ServiceCodeName, "ESSTOKEN");
		request.setHead(baseMessage.TransactionCodeName, TokenDataMenu.ESS_SS_CHAP2_RANDOMCODE);
		request.setHead(baseMessage.ContentTypeName, "XML");
	        
	    return retcode(request);	   
	}    

    
	/**
	 * Same body as getuukcode; the transaction code alone selects between them.
	 */
	public Result getpukcode(String deviceid,String devicesn)
			throws Exception   	
   {
    	Request request  = new Request();
	    request.setParameter("DeviceID", deviceid);
		request.setParameter("DeviceSn", devicesn);
                
        request.setHead(baseMessage.ServiceCodeName, "ESSTOKEN");
		request.setHead(baseMessage.TransactionCodeName, TokenDataMenu.ESS_SS_PUK);
		request.setHead(baseMessage.ContentTypeName, "XML");
	        
	    return retcode(request);	   
	}

    public Result getuukcode(String deviceid,String devicesn)
			throws Exception   	
   {
    	Request request  = new Request();
	    request.setParameter("DeviceID", deviceid);
		request.setParameter("DeviceSn", devicesn);
                
        request.setHead(baseMessage.ServiceCodeName, "ESSTOKEN");
		request.setHead(baseMessage.TransactionCodeName, TokenDataMenu.ESS_SS_UUK);
		request.setHead(baseMessage.ContentTypeName, "XML");
	        
	    return retcode(request);	   
	}    

    public Result getchallcode(String deviceid)
			throws Exception   	
	{
	 	Request request  = new Request();
		// Only DeviceID is sent, with no serial number.
		request.setParameter("DeviceID", deviceid);
		                
	    request.setHead(baseMessage.ServiceCodeName, "ESSTOKEN");
		request.setHead(baseMessage.TransactionCodeName, TokenDataMenu.ESS_SS_GETCHALLCODE);
		request.setHead(baseMessage.ContentTypeName, "XML");
		    
		return retcode(request);	   
	} 
    
    public Result getActiveCode(String deviceid, String devicesn)
			throws Exception   	
	{
    	Request request  = new Request();
	    request.setParameter("DeviceID", deviceid);
		request.setParameter("DeviceSn", devicesn);
                
        request.setHead(baseMessage.ServiceCodeName, "ESSTOKEN");
		request.setHead(baseMessage.TransactionCodeName, TokenDataMenu.ESS_SS_GETACTIVECODE);
		request.setHead(baseMessage.ContentTypeName, "XML");
	        
	    return retcode(request); 
	}

	/**
	 * 发送请求报文并读取应答，应答返回码放入ErrCode
	 */
	private Result retcode(Request request) {
        // Declared outside the try so that finally can close it; it stays null if the Socket
        // constructor fails, which the null check in finally allows for.
        Socket socket = null;
        // Built in advance so the catch block always has an object to set the error code on, even
        // when the failure comes before doAccept returns.
        Request retreq = new Request();
        try {
        	// A new connection for each request; nothing is pooled or reused between calls.
        	socket = new Socket(essIp, essPort);
        	// Set before any read so that each blocking read in doAccept is bounded; it does not
        	// bound the connect done by the constructor above.
        	socket.setSoTimeout(esstimeout);
        	
			DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
			// A new MessageManager per call; the same instance encodes the request and decodes the
			// reply.
			MessageManager messageManager = new MessageManager();
			dos.write(messageManager.doSend("", request));
			// Flushing pushes out anything the stream layers hold before the code starts waiting
			// on the reply.
			dos.flush();
			
			// The buffered stream saves doAccept from reading the socket byte by byte; retreq is
			// passed in, and the object doAccept returns replaces it.
			InputStream dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			retreq = messageManager.doAccept("", dis, retreq);
		} catch (Exception e) {
			// Any connection or send failure is recorded as return code 03002002 on the
			// response head. If doAccept had already replaced retreq, the code goes on that
			// object.
			retreq.getRes().setReturnCode(TokenDataMenu.ESS_ERR_INFO_2002);
			e.printStackTrace();
		} finally {
			try {
				if (socket != null) {
					// Closing the socket also closes dos and dis, so they are not closed
					// separately; this runs on both success and failure.
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        // retreq can be null only when doAccept returned null without throwing; that case gets a
        // fresh Request and ESS_ERR_INFO_2001 rather than the code set in the catch.
        if(retreq==null){
        	retreq= new Request();
        	retreq.getRes().getData().put("ErrCode", TokenDataMenu.ESS_ERR_INFO_2001);
        }else{
        	// On success this is the server's ReturnCode head; after a caught exception it is
        	// whatever the catch set on the response.
        	retreq.getRes().getData().put("ErrCode", retreq.getRes().getHead("ReturnCode"));
        }
       
		// The Result is built from the response data map, so callers read both the server's body
		// fields and ErrCode from it.
		return new Result(retreq.getRes().getData());
		
		
	}
	
	public static void main(String[] args) throws Exception {
		// Only constructs a client; since connections open per operation, this sends nothing over
		// the network.
		TokenService ts = new TokenService("127.0.0.1",8010,10000);			
	}
	
}
