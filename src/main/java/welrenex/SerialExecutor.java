package welrenex;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Hands its tasks to the service in the order they came, with at most limit of them running at
 * once; the one-argument form runs them one at a time.
 */
public class SerialExecutor implements Executor {
	public final ExecutorService service;
	public final int limit;
	public final Queue<Runnable> tasks = new ArrayDeque<>();
	public int running;

	public SerialExecutor(ExecutorService service) {
		this(service, 1);
	}

	public SerialExecutor(ExecutorService service, int limit) {
		this.service = service;
		this.limit = limit;
	}

	public synchronized void execute(final Runnable task) {
		tasks.add(new Runnable() {
			public void run() {
				try {
					task.run();
				} finally {
					finished();
				}
			}
		});
		startNext();
	}

	public synchronized void finished() {
		running--;
		startNext();
	}

	public synchronized void startNext() {
		while (running < limit && !tasks.isEmpty()) {
			running++;
			service.execute(tasks.poll());
		}
	}
}
