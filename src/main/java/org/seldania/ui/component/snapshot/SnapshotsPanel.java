/*
 * Shows a snapshot comparer for the entity edited in a parent CRUD details layout, as a
 * prototype-scoped panel created once per layout. After Spring injects its fields,
 * afterPropertiesSet takes the parent's binder and builds a one-column form holding a
 * SnapshotComparerView bean. updateFields reads the parent's current target object, points the
 * comparer at its class and id, and on its first call registers this panel with
 * SnapshotsPanelManager under that class. refreshVersionsGrid lets callers outside the request
 * thread make the comparer reload its versions grid.
 */
package org.seldania.ui.component.snapshot;

import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.spring.annotation.SpringComponent;

import org.seldania.model.entity.Model;
import org.seldania.ui.layout.crud.CrudDetailsLayout;
import org.seldania.ui.layout.crud.CrudDetailsPanel;
import org.seldania.vaadin.components.SeldaniaComponentConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;

@SpringComponent
@Scope("prototype")
public class SnapshotsPanel<T extends Model> extends CrudDetailsPanel implements InitializingBean {

  private static final long serialVersionUID = 1L;

  private static final Logger logger = LoggerFactory.getLogger(SnapshotsPanel.class);

  @Autowired
  protected ApplicationContext applicationContext;

  @Autowired
  protected SnapshotsPanelManager snapshotsPanelManager;

  private final CrudDetailsLayout<T> parentDetailsLayout;

  protected Binder<T> binder;

  private SnapshotComparerView comparer;
  private boolean initializedVersionsGrid = false;

  public SnapshotsPanel(final CrudDetailsLayout<T> parentDetailsLayout) {
    this.parentDetailsLayout = parentDetailsLayout;
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    this.binder = this.parentDetailsLayout.getBinder();
    // initialize needs the injected applicationContext and messageSource, so it runs here rather
    // than in the constructor.
    this.initialize(Format.OneColumn);
  }

  @Override
  public void initialize(final Format format) {
    super.initialize(format);
    this.setName(this.messageSource.getMessage("snapshots.title"));
    // Taken from the context rather than constructed, so Spring wires the comparer's own
    // dependencies.
    this.comparer = this.applicationContext.getBean(SnapshotComparerView.class);
    this.addFormComponent(this.comparer, SeldaniaComponentConstants.ComponentColspan.FULL_WIDTH);
  }

  public void updateFields() {
    Class<T> modelClass = this.getModelClass();
    Long modelId = this.getModelId();

    // An unsaved target has no id yet, so the comparer is left pointing at whatever it showed
    // before.
    if (modelId != null) {
      this.comparer.init(modelClass, modelId);
    }

    // The flag limits registration to once per panel, even if the first call had no id, using the
    // class seen on that first call.
    if (!this.initializedVersionsGrid) {
      this.snapshotsPanelManager.registerPanel(modelClass, this);
      this.initializedVersionsGrid = true;
    }
  }

  @SuppressWarnings("unchecked")
  private Class<T> getModelClass() {
    // getClass returns the runtime class, so a subclass instance is registered and compared under
    // the subclass.
    return (Class<T>) this.parentDetailsLayout.getTargetObject().getClass();
  }

  private Long getModelId() {
    return this.parentDetailsLayout.getTargetObject().getId();
  }

  public void refreshVersionsGrid() {
    logger.debug("refreshVersionsGrid");
    // Pushes the refresh through the UI lock so it can be called from outside the request thread.
    // Does nothing while the panel is detached.
    this.getUI().filter(ui -> this.isAttached()).ifPresent(ui -> ui.access(() -> this.comparer.refreshVersionsGrid()));
  }

}
