/*
 * Stand-in for JavaILP (net.sf.javailp), which no registry serves: the objective's value and each
 * variable's value in the solution.
 */
package net.sf.javailp;

import java.util.Map;

public class Result {

	private final Number objective;
	private final Map<Object, Number> values;

	Result(Number objective, Map<Object, Number> values) {
		this.objective = objective;
		this.values = values;
	}

	public Number getObjective() {
		return objective;
	}

	public Number get(Object variable) {
		return values.get(variable);
	}

	@Override
	public String toString() {
		return "Objective: " + objective + " " + values;
	}
}
