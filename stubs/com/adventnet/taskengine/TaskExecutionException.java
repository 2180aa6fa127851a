// Stand-in for the host product's framework: a task's failure.
package com.adventnet.taskengine;

public class TaskExecutionException extends Exception {
}
