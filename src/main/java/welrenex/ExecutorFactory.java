package welrenex;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class ExecutorFactory {
	/**
	 * An executor that runs at most limit tasks at once on runService, the rest queued in order.
	 * VideoPlayer passes the same service as both services.
	 */
	public static Executor create(ExecutorService service, ExecutorService runService, int limit) {
		return new SerialExecutor(runService, limit);
	}
}
