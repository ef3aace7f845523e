/*
 * Thrown where a switch meets a case that cannot happen.
 */
package unnamed;

public final class UnexpectedBranchException extends RuntimeException {
}
