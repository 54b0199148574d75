/*
 * Immutable holder pairing a Session with a Credentials object, both fixed at construction.
 */
package unnamed;

public final class SessionPair {
    public final Session session;
    public final Credentials credentials;

    public SessionPair(Session session, Credentials credentials) {
        this.session = session;
        this.credentials = credentials;
    }
}
