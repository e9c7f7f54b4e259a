/*
 * A policy that rejects everything. accepts returns false for every resource and request, and its
 * factory hands out the one shared DEFAULT instance whatever subject or flag is passed.
 */
package app.policy;

import app.subject.Subject;

public class DefaultPolicy implements Policy {

	static final DefaultPolicy DEFAULT = new DefaultPolicy();

	private static final PolicyFactory factory = new DefaultPolicyFactory();

	public static PolicyFactory getFactory() {
		return factory;
	}

	@Override
	public boolean accepts(final Object resource, final Request type) {
		return false;
	}

	public static class DefaultPolicyFactory implements PolicyFactory {

		@Override
		public Policy create(final Subject subject, final boolean defaultNoAllowed) {
			return DEFAULT;
		}
	}
}
