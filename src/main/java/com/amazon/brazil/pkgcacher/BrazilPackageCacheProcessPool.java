package com.amazon.brazil.pkgcacher;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

public class BrazilPackageCacheProcessPool {
	private static final int DEFAULT_MAX_CONNS = 5;

	private final ObjectPool pool;

	//
	// callbacks (for use with usingProcess)
	//

	/**
	 * Callback-style interface for borrowing execution threads from the pool.
	 */
	public interface Procedure<T> {
		T apply(BrazilPackageCacheProcess p);
	}

	/**
	 * Perform some action `f` with an execution thread.  Takes care of
	 * returning the thread to the pool afterwards.
	 */
	public <T> T usingProcess(final Procedure<T> f) {
		try {
			// Blocks with no time limit while all maxConns processes are borrowed.
			BrazilPackageCacheProcess p = (BrazilPackageCacheProcess)this.pool.borrowObject();
			try {
				return f.apply(p);
			}
			finally {
				if(this.pool != null ) {
					// The process is returned even if f throws; a failing return is ignored.
					try { this.pool.returnObject(p); } catch(Exception ignored) {}
				}
			}
		} catch(NoSuchElementException e) {
			throw new RuntimeException(e);
		} catch(IllegalStateException e) {
			throw new RuntimeException(e);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Either a value or an error.
	 */
	private static class Result<T,Error> {
		private final T value;
		private final Error error;

		public T value() {
			return this.value;
		}

		public Error error() {
			return this.error;
		}

		public boolean failed() {
			return this.error != null;
		}

		public static <T,Error> Result<T,Error> ok(T x) {
			return new Result<T,Error>(x,null);
		}

		public static <T,Error> Result<T,Error> error(Error e) {
			return new Result<T,Error>(null,e);
		}

		public Result(T v, Error e) {
			this.value = v;
			this.error = e;
		}
	}

	/**
	 * Execute the given request.  Borrows an object from the pool and performs the
	 * request on that thread.  Will throw an IOException if there is an error executing
	 * the request.
	 */
	public String exec(final String request)
		throws IOException
	{
		Result<String,IOException> result =
			usingProcess(new Procedure<Result<String,IOException>>() {
					public Result<String,IOException> apply(BrazilPackageCacheProcess bpc) {
						try {
							return Result.ok(bpc.exec(request));
						} catch(IOException e) {
							// Captured rather than thrown, so exec rethrows the IOException itself
							// and not a RuntimeException wrapper.
							return Result.error(e);
						}
					}
				});

		if(result.failed()) {
			throw result.error();
		} else {
			return result.value();
		}
	}

	
	/**
	 * Creates a pool whose BrazilPackageCacheProcess objects use the default
	 * constructor.
	 */
	public BrazilPackageCacheProcessPool() {
		this(DEFAULT_MAX_CONNS, null);
	}

	/**
	 * Creates a pool whose BrazilPackageCacheProcess objects are started with the
	 * command cmd.
	 */
	public BrazilPackageCacheProcessPool(String[] cmd) {
		this(DEFAULT_MAX_CONNS, cmd);
	}
	
	/**
		* Creates a pool of at most maxConns BrazilPackageCacheProcess objects.  These objects
		* might consume a lot of memory, so some care must be taken to set its size.
		*/
	public BrazilPackageCacheProcessPool(int maxConns, final String[] cmd) {
		GenericObjectPool.Config config = new GenericObjectPool.Config();
		// A negative maxIdle means this pool library puts no limit on idle objects.
		config.maxIdle = -1; // don't release idle processes, they're expensive
		config.minIdle = 1;  // keep one process around for action
		config.maxWait = -1; // don't set a limit on wait times
		config.maxActive = maxConns;
		config.whenExhaustedAction = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;
		// The factory never destroys objects; each pooled instance stops and restarts its own
		// child process through its idle timer.
		this.pool = new GenericObjectPool(new BasePoolableObjectFactory() {
				public Object makeObject() {
					// A null cmd selects the default command.
					if(cmd == null) {
						return new BrazilPackageCacheProcess();
					} else {
						return new BrazilPackageCacheProcess(cmd);
					}
				}
			}, config);
	}
}
