// Stand-in for the host product's framework: the comparators of a Criteria.
package com.adventnet.ds.query;

public interface QueryConstants {
	int EQUAL = 0;
}
