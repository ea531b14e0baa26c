package amazon.resting.retry;

/**
 * Yields the parameters of each try of a call, in order.
 */
public interface RetryStrategy extends Iterable<RetryParameters>
{
	/**
	 * Returns how many tries the strategy yields, the first call included.
	 */
	public int getTotalTries();
}
