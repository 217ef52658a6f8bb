/*
 * Caches, for each class name, the set of fully qualified names of subtypes that Reflections finds
 * for that class in the configured entity packages, and computes each entry the first time it is
 * asked for. The lookup and the final store go through the inherited map under its lock, while the
 * class loading and the package scan run outside that lock.
 */
package com.braravio.utility.service.impl;

import com.braravio.service.BraravioPropertyService;
import com.braravio.utility.service.BraravioCache;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.reflections.Reflections;
import org.reflections.util.ConfigurationBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Cache to store hierarchy of a class.
 *
 */
@Component("cabin4jClassHierarchyCache")
public class BraravioClassHierarchyCache extends BraravioCache<String, Set<String>> {

    private static final Logger LOG = LoggerFactory.getLogger(BraravioClassHierarchyCache.class);

    @Autowired
    private BraravioPropertyService braravioPropertyService;

    public BraravioClassHierarchyCache() {
        super();
    }

    /**
     * {@inheritDoc}
     * <p>
     * <p>
     * If key for the given class does not exists then it will load the hierarchy in cache.
     * </p>
     *
     * @param className
     * @return null if the class does not exits.
     */
    @Override
    public Set<String> get(String className) {
        // A null or blank name falls through to the final return and yields null without touching
        // the cache.
        if (StringUtils.isNotBlank(className)) {
            final Map<String, Set<String>> cacheMap = this.getCacheMap();
            synchronized (cacheMap) {
                if (cacheMap.containsKey(className)) {
                    return cacheMap.get(className);
                }
            }
            try {
                // The key stays untrimmed while the class is loaded from the trimmed name, so "
                // a.B" and "a.B" become two cache entries holding the same set.
                Class<?> cls = Class.forName(className.trim());
                Reflections reflections = null;
                // When this property has values, the scan is limited to those packages.
                final List<String> values = braravioPropertyService.getValues("braravio.datasource.entity.packages");
                if (CollectionUtils.isNotEmpty(values)) {
                    reflections = new Reflections(values.toArray());
                } else {
                    // No package given: the whole class path, as Reflections 0.9 scanned for "" (0.10 refuses "").
                    reflections = new Reflections(new ConfigurationBuilder().forPackage(StringUtils.EMPTY));
                }
                final Set<?> subTypes = reflections.getSubTypesOf(cls);
                // Only Class instances are copied, as their names. With no subtypes the set stays
                // empty and is still cached, so later calls skip the scan.
                Set<String> types = new HashSet<>();

                if (CollectionUtils.isNotEmpty(subTypes)) {
                    for (Object type : subTypes) {
                        if (type instanceof Class) {
                            types.add(((Class<?>) type).getName());
                        }
                    }
                }
                put(className, types);
                return types;
            } catch (final Exception ex) {
                // Any failure, such as an unknown class name, is logged and returns null with
                // nothing cached, so the next call for that name tries again.
                LOG.error("Exception occurred while creating type hierarchy for class '{}'", className, ex);
                return null;
            }
        }
        return null;
    }
}
