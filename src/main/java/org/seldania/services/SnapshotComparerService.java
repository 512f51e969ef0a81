/*
 * Reads the versions Envers has recorded for an entity and builds a tree of attribute comparisons
 * between two of them, or between one version and the live row. Each public method first resolves
 * two objects (an audited version, the current entity from find, or null) and then hands them to
 * compare, which walks the JPA metamodel of the entity's class. compareAttributes and
 * compareAttribute recurse through embeddables, references, collections and localized strings.
 * Each node's Result comes either from equals on its two values or from its children. Every query
 * runs in the read-only transaction declared on the class, which also lets lazy references load
 * while values are being read.
 */
package org.seldania.services;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityNotFoundException;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.metamodel.Attribute;
import jakarta.persistence.metamodel.ManagedType;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.Hibernate;
import org.hibernate.envers.AuditReaderFactory;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RevisionType;
import org.hibernate.envers.query.AuditEntity;
import org.hibernate.envers.query.AuditQuery;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;
import org.seldania.model.entity.LocalizedString;
import org.seldania.model.entity.Model;
import org.seldania.model.entity.ModelReference;
import org.seldania.model.snapshot.Snapshot;
import org.seldania.model.snapshot.SnapshotComparison;
import org.seldania.model.snapshot.SnapshotComparison.Result;
import org.seldania.model.snapshot.SnapshotComparisonAttribute;
import org.seldania.model.snapshot.SnapshotComparisonAttribute.AttributeType;
import org.seldania.model.snapshot.SnapshotComparisonCollectionAttribute;
import org.seldania.model.snapshot.SnapshotComparisonEmbeddedAttribute;
import org.seldania.model.snapshot.SnapshotVersion;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Versions of entities as Envers records them, and their comparison attribute by attribute: the
 * left side is the older version, the right side the newer one or the current entity. Attribute
 * names and translated values are message keys that the view resolves, so the comparison itself
 * needs none of the locales the view passes.
 */
@Service
@Transactional(readOnly = true)
public class SnapshotComparerService {

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * Newest first.
     */
    public List<SnapshotVersion> getVersions(final Class<? extends Model> modelClass, final Long modelId) {
        // Each row holds the entity, the revision entity and the revision type, and deletions are
        // included here.
        final List<?> rows = this.auditQuery(modelClass, modelId, false).getResultList();
        // Maps the revision type by ordinal, e.g. RevisionType.MOD (ordinal 1) becomes MODIFIED.
        return rows.stream().map(Object[].class::cast)
                .map(row -> new SnapshotVersion(this.getModelReference(row[0]), (Snapshot) row[1], SnapshotVersion.Action.values()[((RevisionType) row[2]).ordinal()]))
                .collect(Collectors.toList());
    }

    public SnapshotComparison compareWithLatestVersion(final Class<? extends Model> modelClass, final Long modelId, final Locale locale) {
        // This is the newest recorded version that is not a deletion. When there is none, the left
        // side is null, so every non-null attribute of the current entity comes out NEW.
        final List<?> latest = this.auditQuery(modelClass, modelId, true).setMaxResults(1).getResultList();
        return this.compare(latest.isEmpty() ? null : latest.get(0), this.entityManager.find(modelClass, modelId));
    }

    public SnapshotComparison compareWithVersion(final Class<? extends Model> modelClass, final Long modelId, final Long modelVersion, final Locale locale) {
        // When that version was never recorded, findVersion returns the current row, so the entity
        // is compared with itself and every attribute comes out EQUAL.
        return this.compare(this.findVersion(modelClass, modelId, modelVersion), this.entityManager.find(modelClass, modelId));
    }

    public SnapshotComparison compareEntities(final ModelReference left, final ModelReference right, final Locale locale) {
        // A null reference makes its side null, so that side's non-null attributes on the other
        // side show as NEW or ERASED.
        return this.compare(this.findVersion(left), this.findVersion(right));
    }

    // Newest first; with entitiesOnly the rows are the entities alone and deletions are left out,
    // otherwise each row is entity, revision and revision type.
    private AuditQuery auditQuery(final Class<?> modelClass, final Long modelId, final boolean entitiesOnly) {
        // selectDeletedEntities is the opposite of entitiesOnly, so only the full-row form
        // includes deletions. The descending order by revision number is what lets
        // setMaxResults(1) pick the newest row.
        return AuditReaderFactory.get(this.entityManager).createQuery().forRevisionsOfEntity(modelClass, entitiesOnly, !entitiesOnly)
                .add(AuditEntity.id().eq(modelId))
                .addOrder(AuditEntity.revisionNumber().desc());
    }

    private Object findVersion(final ModelReference reference) {
        // With a null loader, resolveClassName uses Spring's default class loader and throws
        // IllegalArgumentException for a name it cannot load.
        return reference == null ? null
                : this.findVersion(ClassUtils.resolveClassName(reference.getModelClassName(), null), reference.getModelId(), reference.getModelVersion());
    }

    // An entity unchanged since the seed has no recorded version, so its current row stands in.
    private Object findVersion(final Class<?> modelClass, final Long modelId, final Long modelVersion) {
        // Matches on the entity's own version property, so the number must equal the one the
        // entity carried in that revision; if several revisions match, the newest one wins.
        final List<?> found = this.auditQuery(modelClass, modelId, true).add(AuditEntity.property("version").eq(modelVersion)).setMaxResults(1).getResultList();
        return found.isEmpty() ? this.entityManager.find(modelClass, modelId) : found.get(0);
    }

    private SnapshotComparison compare(final Object left, final Object right) {
        if (left == null && right == null) {
            return new SnapshotComparison(List.of());
        }
        // find gives a proxy when the persistence context already holds one.
        final Class<?> modelClass = Hibernate.getClass(left != null ? left : right);
        // The metamodel is looked up by the real class, and both sides are unproxied so that
        // reflection reads loaded fields rather than the empty fields of a proxy.
        return new SnapshotComparison(this.compareAttributes(this.entityManager.getMetamodel().managedType(modelClass), Hibernate.unproxy(left), Hibernate.unproxy(right)));
    }

    // Attributes not versioned have nothing to compare. Names are "<class>.<attribute>" in lower
    // case class names, as the screens' message keys.
    private List<SnapshotComparisonAttribute<?>> compareAttributes(final ManagedType<?> type, final Object left, final Object right) {
        // The prefix comes from the type being walked, so an embeddable's parts take its own name,
        // e.g. city in an Address embeddable becomes "address.city".
        final String prefix = type.getJavaType().getSimpleName().toLowerCase() + ".";
        // The metamodel returns attributes as a set, so sorting by name gives every comparison the
        // same order. A Java member is a Field or a Method, and both are AnnotatedElement.
        return type.getAttributes().stream()
                .filter(attribute -> !((AnnotatedElement) attribute.getJavaMember()).isAnnotationPresent(NotAudited.class))
                .sorted(Comparator.comparing(Attribute::getName))
                .map(attribute -> this.compareAttribute(prefix + attribute.getName(), attribute, this.getValue(attribute, left), this.getValue(attribute, right)))
                .collect(Collectors.toList());
    }

    private SnapshotComparisonAttribute<?> compareAttribute(final String name, final Attribute<?, ?> attribute, final Object left, final Object right) {
        // The branch depends on the mapping kind rather than on the values, so a side that is null
        // still gets the right kind of node.
        switch (attribute.getPersistentAttributeType()) {
        case MANY_TO_ONE:
        case ONE_TO_ONE:
            return this.compareModels(name, left, right);
        case EMBEDDED:
            // For a null embedded value, getValue returns null for each part, so the other side's
            // non-null parts come out NEW or ERASED.
            final List<SnapshotComparisonAttribute<?>> parts = this.compareAttributes(this.entityManager.getMetamodel().embeddable(attribute.getJavaType()), left, right);
            return new SnapshotComparisonEmbeddedAttribute(name, left, right, this.result(left, right, parts), parts);
        case ONE_TO_MANY:
        case MANY_TO_MANY:
        case ELEMENT_COLLECTION:
            return this.compareCollections(name, left, right);
        default:
            // A LocalizedString reaches this branch as a plain value, so it is recognized by its
            // runtime type on either side.
            if (left instanceof LocalizedString || right instanceof LocalizedString) {
                return this.compareLocalizedStrings(name, (LocalizedString) left, (LocalizedString) right);
            }
            // Booleans are marked TRANSLATED so that the view shows them as message keys. Other
            // values are compared with equals, e.g. 3 against 4 gives MODIFIED.
            return new SnapshotComparisonAttribute<>(name, left instanceof Boolean || right instanceof Boolean ? AttributeType.TRANSLATED : AttributeType.SIMPLE,
                    left, right, this.result(left, right));
        }
    }

    // Equal when both refer to the same version of the same entity.
    private SnapshotComparisonAttribute<?> compareModels(final String name, final Object left, final Object right) {
        // References are built from the unproxied entity, so a proxy and a loaded instance of the
        // same row compare alike.
        final ModelReference leftReference = this.getModelReference(left);
        final ModelReference rightReference = this.getModelReference(right);
        // The key is class name, id and version, so id 5 at version 3 against id 5 at version 4 is
        // MODIFIED even though it is the same entity.
        return new SnapshotComparisonAttribute<>(name, AttributeType.MODEL, leftReference, rightReference,
                this.result(this.getKey(leftReference), this.getKey(rightReference)));
    }

    // Entities in a collection are paired by id, other elements by position.
    private SnapshotComparisonAttribute<?> compareCollections(final String name, final Object left, final Object right) {
        final Map<Object, Object> leftElements = this.getElements(left);
        final Map<Object, Object> rightElements = this.getElements(right);
        // Left keys come first in their own order, then keys found only on the right, so removed
        // elements stay in place and added ones go last.
        final Set<Object> keys = new LinkedHashSet<>(leftElements.keySet());
        keys.addAll(rightElements.keySet());
        final List<SnapshotComparisonAttribute<?>> elements = keys.stream().map(key -> {
            final Object leftElement = leftElements.get(key);
            final Object rightElement = rightElements.get(key);
            // Pairing by position means that removing the first of [a, b] compares [0] a with b as
            // MODIFIED and [1] b with nothing as ERASED.
            return leftElement instanceof Model || rightElement instanceof Model ? this.compareModels("[" + key + "]", leftElement, rightElement)
                    : new SnapshotComparisonAttribute<>("[" + key + "]", AttributeType.SIMPLE, leftElement, rightElement, this.result(leftElement, rightElement));
        }).collect(Collectors.toList());
        // Two present collections, including two empty ones, are EQUAL only when every paired
        // element is.
        return new SnapshotComparisonCollectionAttribute<>(name, left, right, this.result(left, right, elements), elements);
    }

    // One child per language, named "lang.<locale code>".
    private SnapshotComparisonAttribute<?> compareLocalizedStrings(final String name, final LocalizedString left, final LocalizedString right) {
        // Languages are read for each localized attribute, ordered by id, so the children always
        // come in the same order. A text in a code not listed is never compared.
        final List<SnapshotComparisonAttribute<?>> texts = this.entityManager.createQuery("select l.languageCode from Language l order by l.id", String.class)
                .getResultStream()
                .map(code -> {
                    final String leftText = left == null ? null : left.get(code);
                    final String rightText = right == null ? null : right.get(code);
                    return new SnapshotComparisonAttribute<>("lang." + code, AttributeType.SIMPLE, leftText, rightText, this.result(leftText, rightText));
                })
                .collect(Collectors.toList());
        // Two present texts are EQUAL only when every listed language's text is equal, whatever
        // LocalizedString's own equals would say.
        return new SnapshotComparisonEmbeddedAttribute(name, left, right, this.result(left, right, texts), texts);
    }

    private Result result(final Object left, final Object right) {
        // Both sides null counts as EQUAL, so an attribute that is unset on both sides is not
        // reported as changed.
        if (Objects.equals(left, right)) {
            return Result.EQUAL;
        }
        // With one side null, a missing left value is NEW and a missing right value is ERASED,
        // e.g. null against "x" gives NEW.
        return left == null ? Result.NEW : right == null ? Result.ERASED : Result.MODIFIED;
    }

    // A value present on both sides is as equal as its children.
    private Result result(final Object left, final Object right, final List<SnapshotComparisonAttribute<?>> children) {
        // When a side is missing, the children are ignored and the values decide, e.g. a null
        // embedded value against a present one gives NEW.
        if (left == null || right == null) {
            return this.result(left, right);
        }
        return children.stream().allMatch(child -> child.getResult() == Result.EQUAL) ? Result.EQUAL : Result.MODIFIED;
    }

    private Map<Object, Object> getElements(final Object collection) {
        final Map<Object, Object> elements = new LinkedHashMap<>();
        if (collection != null) {
            // For a map only the values are compared, and they are keyed like list elements.
            for (final Object element : collection instanceof Map<?, ?> map ? map.values() : (Collection<?>) collection) {
                // Entities are keyed by id and other elements by their count so far, e.g. ["x",
                // "y"] gives the keys 0 and 1.
                elements.put(element instanceof Model model ? model.getId() : elements.size(), element);
            }
        }
        return elements;
    }

    private Object getValue(final Attribute<?, ?> attribute, final Object target) {
        if (target == null) {
            return null;
        }
        // A field is read directly once it is made accessible. Otherwise the member is the getter,
        // and it is invoked.
        if (attribute.getJavaMember() instanceof Field field) {
            ReflectionUtils.makeAccessible(field);
            return ReflectionUtils.getField(field, target);
        }
        return ReflectionUtils.invokeMethod((Method) attribute.getJavaMember(), target);
    }

    private ModelReference getModelReference(final Object value) {
        if (value == null) {
            return null;
        }
        final Model model = this.getModel(value);
        final ModelReference reference = new ModelReference();
        reference.setModelClassName(model.getClass().getName());
        reference.setModelId(model.getId());
        reference.setModelVersion(model.getVersion());
        return reference;
    }

    private Model getModel(final Object value) {
        try {
            return (Model) Hibernate.unproxy(value);
        } catch (final EntityNotFoundException e) {
            // An old version refers to an entity unchanged since the seed, which has no recorded
            // version: its current row stands in.
            final LazyInitializer proxy = ((HibernateProxy) value).getHibernateLazyInitializer();
            // The proxy knows its class and id without being loaded, so the live row is fetched
            // with them, and the reference then carries the current version.
            return (Model) this.entityManager.find(proxy.getPersistentClass(), proxy.getIdentifier());
        }
    }

    private Object getKey(final ModelReference reference) {
        // Lists compare element by element, so two keys match only when class, id and version all
        // match. A null reference gives a null key, which result treats as a missing value.
        return reference == null ? null : Arrays.asList(reference.getModelClassName(), reference.getModelId(), reference.getModelVersion());
    }
}
