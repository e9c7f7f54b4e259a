/*
 * Creates a Policy for a given Subject and boolean flag.
 */
package app.policy;

import app.subject.Subject;

public interface PolicyFactory {

	public Policy create(final Subject subject, final boolean defaultNoAllowed);
}
