/*
 * Stand-in for JavaILP (net.sf.javailp), which no registry serves: the direction of the objective.
 */
package net.sf.javailp;

public enum OptType {
	MAX
}
