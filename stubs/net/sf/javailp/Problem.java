/*
 * Stand-in for JavaILP (net.sf.javailp), which no registry serves: an objective, constraints
 * ("<=", ">=" or "="), variable bounds and variable types (Integer.class makes a variable integer).
 */
package net.sf.javailp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Problem {

	Linear objective = new Linear();
	/**
	 * Stays null until setObjective is called, and the solver then minimises, since this stub's
	 * OptType has no MIN, unlike JavaILP's.
	 */
	OptType optType = null;
	final List<Object[]> constraints = new ArrayList<Object[]>();
	final Map<Object, Number> lowerBounds = new HashMap<Object, Number>();
	final Map<Object, Number> upperBounds = new HashMap<Object, Number>();
	final Map<Object, Class<?>> types = new HashMap<Object, Class<?>>();

	public void setObjective(Linear linear, OptType optType) {
		this.objective = linear;
		this.optType = optType;
	}

	public void add(Linear linear, String operator, Number rhs) {
		constraints.add(new Object[] { linear, operator, rhs });
	}

	public void setVarLowerBound(Object variable, Number bound) {
		lowerBounds.put(variable, bound);
	}

	public void setVarUpperBound(Object variable, Number bound) {
		upperBounds.put(variable, bound);
	}

	public void setVarType(Object variable, Class<?> type) {
		types.put(variable, type);
	}
}
