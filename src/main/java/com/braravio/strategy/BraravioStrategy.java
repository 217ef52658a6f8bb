package com.braravio.strategy;

import com.braravio.data.SearchParams;
import com.braravio.data.SearchResult;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioUser;
import com.braravio.exception.BraravioException;

import java.util.List;

/**
 * This Strategy will allow you to perform crud operations on an single entity.
 */
public interface BraravioStrategy {

    <T> T loadInstance(String instanceId, Class<T> clz, BraravioEntitySchema schema, BraravioUser... user) throws BraravioException;

    <T> T loadWithOutAccessCheck(String instanceId, Class<T> clz, BraravioEntitySchema schema) throws BraravioException;

    <T> SearchResult<T> loadAllInstances(List<SearchParams> searchParams, Class<T> clz, BraravioEntitySchema schema, int pageSize, int currentPage)
            throws BraravioException;

    <T> String save(T entity, BraravioEntitySchema schema, BraravioUser... users) throws BraravioException;

    <T> void update(T entity, BraravioEntitySchema schema, BraravioUser... users) throws BraravioException;

    <T> void remove(T entity, BraravioEntitySchema schema, BraravioUser... users) throws BraravioException;

    <T> void refresh(T entity, BraravioEntitySchema schema) throws BraravioException;

}
