package amazon.resting.retry;

/**
 * The parameters of one try: its number, counting from 1, and its timeout.
 */
public class RetryParameters
{
	private final int retryNum;
	private final int timeoutValueMS;

	public RetryParameters(int retryNum, int timeoutValueMS)
	{
		this.retryNum = retryNum;
		this.timeoutValueMS = timeoutValueMS;
	}

	public int getRetryNum()
	{
		return this.retryNum;
	}

	public int getTimeoutValueMS()
	{
		return this.timeoutValueMS;
	}
}
