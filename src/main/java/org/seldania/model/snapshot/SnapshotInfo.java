package org.seldania.model.snapshot;

import java.util.UUID;

import org.springframework.stereotype.Component;

/**
 * Transaction id and user name of the request in hand, for the versions it records. Kept per
 * thread, so the singleton SnapshotFilter and the revision listener each see their own request's
 * values, and code running outside a request finds them unset instead of failing.
 */
@Component
public class SnapshotInfo {

    private final ThreadLocal<UUID> transactionId = new ThreadLocal<>();
    private final ThreadLocal<String> connectedUsername = new ThreadLocal<>();

    public UUID getTransactionId() {
        return this.transactionId.get();
    }

    public void setTransactionId(final UUID transactionId) {
        this.transactionId.set(transactionId);
    }

    public String getConnectedUsername() {
        return this.connectedUsername.get();
    }

    public void setConnectedUsername(final String connectedUsername) {
        this.connectedUsername.set(connectedUsername);
    }

    public void clear() {
        this.transactionId.remove();
        this.connectedUsername.remove();
    }
}
