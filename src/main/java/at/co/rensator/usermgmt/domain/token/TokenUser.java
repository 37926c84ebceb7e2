package at.co.rensator.usermgmt.domain.token;

import at.co.rensator.usermgmt.token.UserIdentity;

/**
 * The user of a token, as the object factory found it: a user's id and name, or the role-based user
 * (id "syn_rolebased") of a token built from group names.
 */
public final class TokenUser implements UserIdentity {

	private final String id;
	private final String name;

	public TokenUser(String id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "USER: name: " + name + "(" + id + ")";
	}
}
