/*
 * Drives the binary resources screen as "admin" through upload, search, image recreation and
 * purge, using the Spring context and Karibu's mocked Vaadin UI. The test saves a resource through
 * BinaryResourceService, opens the screen from the application's definition and works its grid,
 * details layout, search layout and toolbar buttons. Since the test's transaction holds the rows
 * it has read, showChanges flushes and clears the persistence context after each action so the
 * grid reads the current data. Other tests may have stored resources, so rows are found by id
 * through items and row.
 */
package org.seldania.ui.screens;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.mvysny.kaributesting.v10.GridKt;
import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.github.mvysny.kaributesting.v10.NotificationsKt;
import com.github.mvysny.kaributesting.v10.Routes;
import com.github.mvysny.kaributesting.v10.UploadKt;
import com.github.mvysny.kaributesting.v10.pro.ConfirmDialogKt;
import com.github.mvysny.kaributesting.v10.spring.MockSpringServlet;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.component.upload.Upload;
import com.vaadin.flow.data.provider.Query;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.seldania.model.view.BinaryResourceTableView;
import org.seldania.services.impl.BinaryResourceService;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.ui.layout.BackofficeApplicationDef;
import org.seldania.ui.layout.ContentLayout;
import org.seldania.ui.layout.details.BinaryResourceDetailsLayout;
import org.seldania.ui.layout.search.BinaryResourceSearchLayout;
import org.seldania.ui.layout.table.BinaryResourceTableLayout;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.annotation.Transactional;

/**
 * The binary resources screen: upload into a resource, search, recreate and purge.
 */
@SpringBootTest
@Transactional
class BinaryResourceScreenTest {

    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private BackofficeApplicationDef backofficeApplicationDef;

    @Autowired
    private LocalizedMessageService messageSource;

    @Autowired
    private BinaryResourceService binaryResourceService;

    @PersistenceContext
    private EntityManager entityManager;

    @BeforeEach
    void setUp() {
        // Drops any authentication left by an earlier test before the mocked servlet starts.
        SecurityContextHolder.clearContext();
        MockVaadin.setup(UI::new, new MockSpringServlet(new Routes(), this.applicationContext, UI::new));
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("admin", null, List.of()));
    }

    @AfterEach
    void tearDown() {
        SecurityContextHolder.clearContext();
        MockVaadin.tearDown();
    }

    /**
     * Toolbar buttons are found by their localized caption.
     */
    private void click(final String key) {
        _click(_get(_get(BinaryResourceTableLayout.class).getToolBar(), Button.class, spec -> spec.withText(this.messageSource.getMessage(key))));
    }

    // The test's transaction keeps the rows read before; the browser's next request reads anew.
    private void showChanges() {
        // Flushing writes pending changes; clearing detaches the entities so the grid's next fetch
        // reads them again.
        this.entityManager.flush();
        this.entityManager.clear();
    }

    /**
     * Fills the file name and MIME type fields, applies the search and returns the number of rows
     * found.
     */
    private int search(final String fileName, final String mimeType) {
        final BinaryResourceSearchLayout search = _get(BinaryResourceSearchLayout.class);
        final List<TextField> fields = _find(search, TextField.class);
        _setValue(fields.get(0), fileName);
        _setValue(fields.get(1), mimeType);
        _click(search.getApplyButton());
        return GridKt._size(_get(BinaryResourceTableLayout.class).getTable());
    }

    /**
     * A blank RGB image of the given size encoded as PNG; expected file lengths are taken from
     * another call with the same size.
     */
    private static byte[] png(final int width, final int height) throws Exception {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    // Read from the grid's data provider: Karibu's row lookup would return the reselected instance
    // read before a save. Other tests may have stored resources, so rows are found by id.
    private static List<BinaryResourceTableView> items(final Grid<BinaryResourceTableView> grid) {
        // An empty Query fetches every row the grid's provider has.
        return grid.getDataProvider().fetch(new Query<>()).toList();
    }

    // The row of a resource, without its id and time stamp.
    private static List<String> row(final Grid<BinaryResourceTableView> grid, final Long id) {
        // Row of the resource with the given id, as formatted cells.
        final List<String> row = new ArrayList<>(GridKt._getFormattedRow(grid, items(grid).stream().filter(item -> item.getId().equals(id)).findFirst().get()));
        // Index 5 is removed before index 0 so it still points at the time stamp, leaving file
        // name, description, length, MIME type and image names.
        row.remove(5);
        row.remove(0);
        return row;
    }

    @Test
    @SuppressWarnings("unchecked")
    void uploadSearchRecreateAndPurge() throws Exception {
        // Created through the service, so the resource starts with generated images named
        // "medium-" and "small-" plus the file name.
        final Long id = this.binaryResourceService.createBinaryResource(png(4, 4), "image/png", "tile.png").getId();
        final ContentLayout contentLayout = this.applicationContext.getBean(ContentLayout.class);
        UI.getCurrent().add(contentLayout);
        // The screen comes from the application's own definition.
        contentLayout.openView(this.backofficeApplicationDef.getCrudLayoutDef(BinaryResourceTableView.class));
        final BinaryResourceTableLayout tableLayout = _get(BinaryResourceTableLayout.class);
        final Grid<BinaryResourceTableView> grid = (Grid<BinaryResourceTableView>) (Grid<?>) tableLayout.getTable();
        // This screen offers no add button.
        assertEquals(List.of(), _find(tableLayout.getToolBar(), Button.class, spec -> spec.withText(this.messageSource.getMessage("action.add"))));
        // The grid's column keys, in order.
        assertEquals(List.of("id", "fileName", "description", "fileLength", "mimeType", "timeStamp", "imageNames"), grid.getColumns().stream().map(Grid.Column::getKey).toList());
        // A new resource shows an empty description and both generated image names.
        assertEquals(List.of("tile.png", "", Integer.toString(png(4, 4).length), "image/png", "medium-tile.png,small-tile.png"), row(grid, id));

        // A new file and description; the upload is stored at once as a resource of its own, whose
        // images move to the edited one.
        GridKt._clickItem(grid, items(grid).stream().map(BinaryResourceTableView::getId).toList().indexOf(id), grid.getColumnByKey("fileName"));
        final BinaryResourceDetailsLayout details = _get(BinaryResourceDetailsLayout.class);
        // Uploads a 64 by 32 PNG named sky.png into the details form.
        UploadKt._upload(_get(details, Upload.class), "sky.png", "image/png", png(64, 32));
        _setValue(_get(details, TextField.class), "Sky");
        _click(details.getOkButton());
        NotificationsKt.expectNotifications(this.messageSource.getMessage("info.action.saved.entity"));
        this.showChanges();
        // The highest id is taken as the resource the upload created.
        final Long uploadId = items(grid).stream().map(BinaryResourceTableView::getId).max(Long::compare).get();
        final String length = Integer.toString(png(64, 32).length);
        // The edited resource now has the uploaded file, the new description and the images made
        // from it.
        assertEquals(List.of("sky.png", "Sky", length, "image/png", "medium-sky.png,small-sky.png"), row(grid, id));
        // The upload's own resource shows "-" once its images have moved to the edited one.
        assertEquals(List.of("sky.png", "", length, "image/png", "-"), row(grid, uploadId));

        this.click("action.search");
        // "SKY" matches both sky.png rows, "tile" no longer matches, "PNG" matches image/png and
        // "jpeg" matches nothing.
        assertEquals(List.of(2, 0, 2, 0), List.of(this.search("SKY", ""), this.search("tile", ""), this.search("sky", "PNG"), this.search("sky", "jpeg")));
        _click(_get(BinaryResourceSearchLayout.class).getCloseButton());

        // Recreating, once confirmed, generates images again for resources that lack them,
        // including the upload's.
        this.click("action.recreate");
        ConfirmDialogKt._fireConfirm(_get(ConfirmDialog.class));
        NotificationsKt.expectNotifications(this.messageSource.getMessage("dialog.recreate.finished"));
        this.showChanges();
        assertEquals("medium-sky.png,small-sky.png", row(grid, uploadId).get(4));

        // Nothing uses either resource, so both are among the candidates.
        final int candidates = this.binaryResourceService.getPurgeCandidates().size();
        this.click("action.purge");
        final ConfirmDialog purge = _get(ConfirmDialog.class);
        // The confirmation message carries the number of candidates found beforehand.
        assertEquals(this.messageSource.getMessage("dialog.purge.message", Integer.toString(candidates)), ConfirmDialogKt.getText(purge));
        ConfirmDialogKt._fireConfirm(purge);
        NotificationsKt.expectNotifications(this.messageSource.getMessage("dialog.purge.finished"));
        this.showChanges();
        // No resource with an id from this test onward remains.
        assertEquals(List.of(), items(grid).stream().filter(item -> item.getId() >= id).toList());
        // With nothing left to purge, the button only reports that there is nothing to do.
        this.click("action.purge");
        NotificationsKt.expectNotifications(this.messageSource.getMessage("dialog.purge.empty"));
    }
}
