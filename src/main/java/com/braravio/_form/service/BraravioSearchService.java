package com.braravio._form.service;

import com.braravio._form.data.SearchQuery;
import com.braravio.data.SearchParams;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioUser;
import com.braravio.exception.BraravioException;

import java.util.List;
import java.util.Map;

public interface BraravioSearchService {

    /**
     * Generates a Default Row Data for given ItemCode.<br>
     * Based on ItemCode type -- the proper widget is rendered.<br>
     *
     * @param attributeCode - Enum item code.
     * @return HTML String.
     */
    String generateSearchRow(String typeName, String attributeCode);

    /**
     * These methods take both the schema and its Class, so callers must pass a matching pair.
     */
    Map<String,String> getSearchableAttributes(BraravioEntitySchema dao, Class clz);

    boolean isSearchableAttribute(BraravioEntitySchema dao, Class clz, String searchAttribute);

    /**
     * Turns the raw searchQuery text into a SearchQuery for the given schema and class, and throws
     * BraravioException on failure.
     */
    SearchQuery parseSearchQuery(String searchQuery, BraravioEntitySchema dao, Class clz) throws BraravioException;

    /**
     * forUsers is varargs, so this may be called with no user at all.
     */
    List<SearchParams> getBraravioEntityFilterSearch(BraravioEntitySchema forDao, BraravioUser... forUsers) throws BraravioException;
}
