package com.braravio._form.service;

import com.braravio.entity.BraravioUser;

import org.springframework.web.multipart.MultipartHttpServletRequest;

public interface BraravioExportService {
    /**
     * Method to initiate export -- invoke it for ${braravio}[itemCode] attribute type {file}
     * Workflow : Create Schedule Entity --> ScheduleConfiguration
     *          : Execute Same Entity Export functionality -- with export frequency as minutes
     * @param instance
     * @param typeName
     * @param itemCode
     * @return  scheduler Name
     * @throws Exception
     */
    public String initiateExport(MultipartHttpServletRequest instance, String typeName, String itemCode) throws Exception;


    /**
     * This overload keys the export by attribute name and primary key instead of a multipart
     * request. parentUser is varargs, so callers may omit it.
     */
    public String initiateExport(String typeName, String attributeName, String pk, BraravioUser... parentUser) throws Exception;
}
