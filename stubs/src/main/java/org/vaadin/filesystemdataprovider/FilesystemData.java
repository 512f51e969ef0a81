// Stand-in for the filesystem data provider add-on's tree data: the files under a root directory.
package org.vaadin.filesystemdataprovider;

import com.vaadin.flow.data.provider.hierarchy.TreeData;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The root's entries are the top items. A directory is read when its children are first asked
 * for, so a large tree is not scanned up front.
 */
public class FilesystemData extends TreeData<File> {

    private static final long serialVersionUID = 1L;

    public FilesystemData(final File rootFile) {
        this.addRootItems(FilesystemData.list(rootFile));
    }

    @Override
    public List<File> getChildren(final File item) {
        if (item != null && super.getChildren(item).isEmpty()) {
            this.addItems(item, FilesystemData.list(item));
        }
        return super.getChildren(item);
    }

    // listFiles gives null for plain files and unreadable directories.
    private static List<File> list(final File directory) {
        final File[] files = directory.listFiles();
        return files == null ? List.of() : Arrays.stream(files).sorted().toList();
    }
}
