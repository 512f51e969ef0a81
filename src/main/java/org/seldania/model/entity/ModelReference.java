package org.seldania.model.entity;

import java.io.Serializable;

/**
 * Points at one version of an entity by class name, id and version, e.g. for comparing snapshots.
 */
public class ModelReference implements Serializable {

    private static final long serialVersionUID = 1L;

    private String modelClassName;

    private Long modelId;

    private Long modelVersion;

    public String getModelClassName() {
        return this.modelClassName;
    }

    public void setModelClassName(final String modelClassName) {
        this.modelClassName = modelClassName;
    }

    public Long getModelId() {
        return this.modelId;
    }

    public void setModelId(final Long modelId) {
        this.modelId = modelId;
    }

    public Long getModelVersion() {
        return this.modelVersion;
    }

    public void setModelVersion(final Long modelVersion) {
        this.modelVersion = modelVersion;
    }

}
