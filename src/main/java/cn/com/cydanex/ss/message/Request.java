/*
 * A message that also carries service and transaction codes and owns one lazily created Response.
 */
package cn.com.cydanex.ss.message;

public class Request extends Message
{
    private String serviceCode;

    private String transactionCode;

	private Response res = null;

    public void setServiceCode(String serviceCode)
    {
        this.serviceCode = serviceCode;
    }

    public String getServiceCode()
    {
        return serviceCode;
    }

    public void setTransactionCode(String transactionCode)
    {
        this.transactionCode = transactionCode;
    }

    public String getTransactionCode() {
		return transactionCode;
	}

	/**
	 * The same Response comes back on every call, so doAccept fills and doSend reads one object.
	 */
	public Response getRes()
	{
		if (res == null)
		{
			res = new Response();
		}

		return res;
	}
}
