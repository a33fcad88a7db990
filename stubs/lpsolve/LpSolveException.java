/*
 * Stand-in for lp_solve's Java wrapper (lpsolve.LpSolveException): its native library is served
 * by no registry. Only the members this project calls.
 */
package lpsolve;

public class LpSolveException extends Exception {

	private static final long serialVersionUID = 1L;

	public LpSolveException(String message) {
		super(message);
	}
}
