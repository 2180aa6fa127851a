// Stand-in for the host product's framework: hands out the JVM's one Persistence and one Scheduler.
package com.adventnet.mfw.bean;

import com.adventnet.persistence.Persistence;
import com.adventnet.taskengine.Scheduler;

public class BeanUtil {
	private static final Persistence PERSISTENCE = new Persistence();
	private static final Scheduler SCHEDULER = new Scheduler();

	public static Object lookup(String beanName) {
		if ("Persistence".equals(beanName)) {
			return PERSISTENCE;
		}
		if ("Scheduler".equals(beanName)) {
			return SCHEDULER;
		}
		throw new IllegalArgumentException("No bean named " + beanName);
	}
}
