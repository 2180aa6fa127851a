// Stand-in for the host product's framework: a job that the task engine runs.
package com.adventnet.taskengine;

public interface Task {
	void executeTask(TaskContext context) throws TaskExecutionException;

	void stopTask() throws TaskExecutionException;
}
