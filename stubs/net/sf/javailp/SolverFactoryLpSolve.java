/*
 * Stand-in for JavaILP's lp_solve solver factory (net.sf.javailp), which no registry serves, and
 * whose lp_solve library no registry serves either: the problem is solved by ojAlgo. TIMEOUT is
 * in seconds; VERBOSE is taken and ignored.
 */
package net.sf.javailp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ojalgo.optimisation.Expression;
import org.ojalgo.optimisation.ExpressionsBasedModel;
import org.ojalgo.optimisation.Optimisation;
import org.ojalgo.optimisation.Variable;

public class SolverFactoryLpSolve implements SolverFactory {

	private final Map<Object, Object> parameters = new HashMap<Object, Object>();

	public void setParameter(Object parameter, Object value) {
		parameters.put(parameter, value);
	}

	public Solver get() {
		final Object timeout = parameters.get(Solver.TIMEOUT);
		return new Solver() {
			public Result solve(Problem problem) {
				ExpressionsBasedModel model = new ExpressionsBasedModel();
				if (timeout != null)
					model.options.time_abort = ((Number) timeout).longValue() * 1000;
				Map<Object, Variable> variables = new LinkedHashMap<Object, Variable>();
				for (Object[] constraint : problem.constraints) {
					Linear linear = (Linear) constraint[0];
					double rhs = ((Number) constraint[2]).doubleValue();
					Expression expression = model.addExpression("R" + model.getExpressions().size());
					if (!constraint[1].equals(">="))
						expression.upper(rhs);
					if (!constraint[1].equals("<="))
						expression.lower(rhs);
					for (Map.Entry<Object, Double> term : linear.terms.entrySet())
						expression.set(variable(model, variables, problem, term.getKey()), term.getValue());
				}
				for (Map.Entry<Object, Double> term : problem.objective.terms.entrySet())
					variable(model, variables, problem, term.getKey()).weight(term.getValue());
				Optimisation.Result result = problem.optType == OptType.MAX ? model.maximise() : model.minimise();
				if (!result.getState().isFeasible())
					return null;
				Map<Object, Number> values = new LinkedHashMap<Object, Number>();
				int index = 0;
				for (Object name : variables.keySet()) {
					double value = result.doubleValue(index++);
					if (Integer.class.equals(problem.types.get(name)))
						values.put(name, (int) Math.round(value));
					else
						values.put(name, value);
				}
				return new Result(result.getValue(), values);
			}
		};
	}

	private static Variable variable(ExpressionsBasedModel model, Map<Object, Variable> variables, Problem problem,
			Object name) {
		Variable variable = variables.get(name);
		if (variable == null) {
			variable = model.addVariable(name.toString());
			Number lower = problem.lowerBounds.get(name);
			Number upper = problem.upperBounds.get(name);
			if (lower != null)
				variable.lower(lower.doubleValue());
			if (upper != null)
				variable.upper(upper.doubleValue());
			if (Integer.class.equals(problem.types.get(name)))
				variable.integer(true);
			variables.put(name, variable);
		}
		return variable;
	}
}
