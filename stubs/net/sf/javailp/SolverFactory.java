/*
 * Stand-in for JavaILP (net.sf.javailp), which no registry serves: makes solvers with the
 * parameters set on it.
 */
package net.sf.javailp;

public interface SolverFactory {

	public void setParameter(Object parameter, Object value);

	public Solver get();
}
