// Stand-in for the filesystem data provider add-on: a hierarchical data provider over the files.
package org.vaadin.filesystemdataprovider;

import com.vaadin.flow.data.provider.hierarchy.TreeDataProvider;

import java.io.File;

public class FilesystemDataProvider extends TreeDataProvider<File> {

    private static final long serialVersionUID = 1L;

    public FilesystemDataProvider(final FilesystemData filesystemData) {
        super(filesystemData);
    }
}
