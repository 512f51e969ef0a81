package org.seldania.model.repository;

import org.seldania.model.view.BinaryResourceTableView;

public interface BinaryResourceTableViewRepository extends BasicModelEntityRepository<BinaryResourceTableView, Long> {
}
