package amazon.resting.retry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tries a call once and then retries it, doubling the timeout from each try to the next: a timeout
 * of 1000 ms with 3 retries gives tries of 1000, 2000, 4000 and 8000 ms.
 */
public class ExponentialBackoffRetryStrategy implements RetryStrategy
{
	private final List<RetryParameters> tries = new ArrayList<RetryParameters>();

	private ExponentialBackoffRetryStrategy(int timeoutMS, int retries)
	{
		int timeout = timeoutMS;
		for (int retryNum = 1; retryNum <= 1 + retries; retryNum++) {
			tries.add(new RetryParameters(retryNum, timeout));
			timeout *= 2;
		}
	}

	public static ExponentialBackoffRetryStrategy getInstance(int timeoutMS, int retries)
	{
		return new ExponentialBackoffRetryStrategy(timeoutMS, retries);
	}

	public int getTotalTries()
	{
		return tries.size();
	}

	public Iterator<RetryParameters> iterator()
	{
		return tries.iterator();
	}
}
