/*
 * Stand-in for JavaILP (net.sf.javailp), which no registry serves: a sum of coefficient times
 * variable terms; a variable is any object, named by toString().
 */
package net.sf.javailp;

import java.util.LinkedHashMap;
import java.util.Map;

public class Linear {

	final Map<Object, Double> terms = new LinkedHashMap<Object, Double>();

	public void add(Number coefficient, Object variable) {
		terms.merge(variable, coefficient.doubleValue(), Double::sum);
	}
}
