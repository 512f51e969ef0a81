// Stand-in for the app-layout add-on's menu sections.
package com.github.appreciated.app.layout.entity;

public enum Section {
    HEADER
}
