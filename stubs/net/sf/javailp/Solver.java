/*
 * Stand-in for JavaILP (net.sf.javailp), which no registry serves: solves one problem; null when
 * it has no solution.
 */
package net.sf.javailp;

public interface Solver {

	public static final int VERBOSE = 0;
	public static final int TIMEOUT = 1;

	public Result solve(Problem problem);
}
