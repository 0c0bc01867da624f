/*
 * Abstract fixed-width head layout that MessageManager uses to cut and build frames: charset, head
 * length, key field names, and each head field's offset, length and type.
 */
package cn.com.cydanex.ss.message;

import java.nio.charset.Charset;

public abstract class BaseMessage
{
    public Charset CharSet;
    /**
     * MessageManager reads this many leading bytes of a frame as the decimal body length.
     */
    public int ContentLength=0;     //数据内容长度（数据长度）
    public int MsgHeadLength=0;     //报文头长度
    
    /** 报文头字段名称 **/
    public String ContentLengthName="";             //数据内容长度域名称
    public String ServiceCodeName="";                   //服务码域名称
    public String TransactionCodeName="";               //交易码域名称
    public String ContentTypeName="";               //内容类型
    public String ReturnCodeName="";                    //返回码字段名称

    /**
     * Rows match HeadField by index; FD_OFFSET, FD_LEN and FD_TYPE are the column numbers within a
     * row.
     */
    public int[][] MsgHeadStructure = null;     //报文头各域的结构，包括偏移、长度和类型

    /** 报文头字段数组  **/
    public String[] HeadField = null;

    public byte ZERO = '0';
    public byte SPACE = ' ';

    public int FD_OFFSET = 0;
    public int FD_LEN = 1;
    public int FD_TYPE = 2;
    public int FD_OPT = 3;

    public int x=1;          //域类型：字母数字
    public int n=2;          //域类型：数字
    public int d=3;          //域类型：日期
    public int t=4;          //域类型：时间

    public int M=1;        //该域必输
    public int O=0;         //该域可选

    /**
     * MessageManager copies incoming head bytes into the returned array and starts outgoing frames
     * with it, so it must be MsgHeadLength bytes long.
     */
    public abstract byte[] getMsgHead();
}
