// Stand-in for the filesystem data provider add-on's file select field: a tree of the files under
// a root directory; the selected row is the value.
package org.vaadin.filesystemdataprovider;

import com.vaadin.flow.component.AbstractCompositeField;
import com.vaadin.flow.component.HasSize;
import com.vaadin.flow.component.treegrid.TreeGrid;

import java.io.File;

public class FileSelect extends AbstractCompositeField<TreeGrid<File>, FileSelect, File> implements HasSize {

    private static final long serialVersionUID = 1L;

    private final File rootFile;

    public FileSelect(final File rootFile) {
        super(null);
        this.rootFile = rootFile;
        this.getContent().addHierarchyColumn(File::getName);
        this.getContent().asSingleSelect().addValueChangeListener(event -> this.setModelValue(event.getValue(), event.isFromClient()));
    }

    // Built here rather than by reflection, since the tree's provider needs the root directory.
    @Override
    protected TreeGrid<File> initContent() {
        return new TreeGrid<>(new FilesystemDataProvider(new FilesystemData(this.rootFile)));
    }

    @Override
    protected void setPresentationValue(final File file) {
        this.getContent().asSingleSelect().setValue(file);
    }
}
