/*
 * Gives each servlet request its own snapshot context while the snapshots.enabled property is
 * "true". Before passing the request down the chain, it stamps the injected SnapshotInfo with a
 * fresh random transaction id and, when someone is logged in, their username. Once the chain
 * finishes, it clears that info, whether the chain returned normally or threw.
 */
package org.seldania.ui.config;

import java.io.IOException;
import java.util.UUID;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import org.seldania.model.snapshot.SnapshotInfo;
import org.seldania.services.session.SessionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(value = "snapshots.enabled", havingValue = "true", matchIfMissing = false)
public class SnapshotFilter implements Filter {

  private static final Logger logger = LoggerFactory.getLogger(SnapshotFilter.class);

  @Autowired
  private SessionContext sessionContext;

  @Autowired
  private SnapshotInfo snapshotInfo;

  @Override
  public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain) throws IOException, ServletException {
    // A new random UUID each time the filter runs, so two requests never reuse the id set here.
    this.snapshotInfo.setTransactionId(UUID.randomUUID());
    // With no current user the username is left untouched, so the log line below shows whatever
    // SnapshotInfo already holds.
    if (this.sessionContext.getCurrentUser() != null) {
      this.snapshotInfo.setConnectedUsername(this.sessionContext.getCurrentUser().getUsername());
    }
    // The transaction id was set just above, so the toString call never runs on null.
    logger.debug("Snapshot info initialized: {} - {}", this.snapshotInfo.getConnectedUsername(), this.snapshotInfo.getTransactionId().toString());
    try {
      chain.doFilter(request, response);
    } finally {
      // Reset once the rest of the chain returns, or throws.
      this.snapshotInfo.clear();
      logger.debug("Snapshot info cleared");
    }
  }

}
