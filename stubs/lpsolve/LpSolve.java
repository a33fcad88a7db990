/*
 * Stand-in for lp_solve's Java wrapper (lpsolve.LpSolve): its native library liblpsolve55j is
 * served by no registry. Only the members this project calls; the model is solved for real by
 * ojAlgo. Columns are 1-based as in lp_solve; only LE rows are offered.
 */
package lpsolve;

import java.util.concurrent.atomic.AtomicLong;

import org.ojalgo.optimisation.Expression;
import org.ojalgo.optimisation.ExpressionsBasedModel;
import org.ojalgo.optimisation.Optimisation;
import org.ojalgo.optimisation.Variable;

public class LpSolve {

	public static final int LE = 1;

	// solve()'s answers, as lp_solve numbers them
	private static final int OPTIMAL = 0;
	private static final int SUBOPTIMAL = 1;
	private static final int INFEASIBLE = 2;
	private static final int UNBOUNDED = 3;
	private static final int NUMFAILURE = 5;

	private static final AtomicLong handles = new AtomicLong();

	private long handle;
	private final ExpressionsBasedModel model = new ExpressionsBasedModel();
	private final Variable[] columns;
	private boolean maximise = false;
	private Optimisation.Result result = null;

	private LpSolve(int columnCount) {
		handle = handles.incrementAndGet();
		columns = new Variable[columnCount];
		for (int k = 0; k < columnCount; k++)
			columns[k] = model.addVariable("C" + (k + 1)).lower(0);
	}

	/**
	 * rows is ignored here; rows come only from addConstraintex, while lp_solve's makeLp starts
	 * the model with that many empty rows.
	 */
	public static LpSolve makeLp(int rows, int columns) throws LpSolveException {
		return new LpSolve(columns);
	}

	public long getLp() {
		return handle;
	}

	/**
	 * Column names are not kept: nothing reads them back.
	 */
	public void setColName(int column, String name) throws LpSolveException {
		column(column);
	}

	public void setBounds(int column, double lower, double upper) throws LpSolveException {
		column(column).lower(lower).upper(upper);
	}

	public void setInt(int column, boolean mustBeInteger) throws LpSolveException {
		column(column).integer(mustBeInteger);
	}

	public void setAddRowmode(boolean turnOn) throws LpSolveException {
	}

	/**
	 * constrType is ignored in this stub, so every row is taken as at most rh, where lp_solve also
	 * honours GE and EQ rows.
	 */
	public void addConstraintex(int count, double[] row, int[] colno, int constrType, double rh)
			throws LpSolveException {
		Expression expression = model.addExpression("R" + model.getExpressions().size()).upper(rh);
		for (int i = 0; i < count; i++)
			expression.set(column(colno[i]), row[i]);
	}

	public void setObjFnex(int count, double[] row, int[] colno) throws LpSolveException {
		for (int i = 0; i < count; i++)
			column(colno[i]).weight(row[i]);
	}

	public void setMaxim() {
		maximise = true;
	}

	public int getPresolveloops() {
		return -1;
	}

	/**
	 * Ignored in this stub; lp_solve uses it to set its message level.
	 */
	public void setVerbose(int verbose) {
	}

	public int solve() throws LpSolveException {
		result = maximise ? model.maximise() : model.minimise();
		Optimisation.State state = result.getState();
		if (state.isOptimal())
			return OPTIMAL;
		if (state == Optimisation.State.UNBOUNDED)
			return UNBOUNDED;
		if (state == Optimisation.State.INFEASIBLE)
			return INFEASIBLE;
		return state.isFeasible() ? SUBOPTIMAL : NUMFAILURE;
	}

	public double getObjective() throws LpSolveException {
		return result.getValue();
	}

	public void getVariables(double[] var) throws LpSolveException {
		for (int k = 0; k < columns.length; k++)
			var[k] = result.doubleValue(k);
	}

	public void deleteLp() {
		handle = 0;
	}

	private Variable column(int column) throws LpSolveException {
		if (column < 1 || column > columns.length)
			throw new LpSolveException("no column " + column);
		return columns[column - 1];
	}
}
