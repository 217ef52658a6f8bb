package com.braravio._form.service;

import com.braravio.entity.BraravioUser;

import org.springframework.web.multipart.MultipartHttpServletRequest;

public interface BraravioExportService {
    /**
     * Method to initiate export -- invoke it for ${braravio}[itemCode] attribute type {file}
     * Workflow : Create Schedule Entity --> ScheduleConfiguration
     *          : Execute Same Entity Export functionality -- with export frequency as minutes
     * @param request
     * @param typeName
     * @param params
     * @return  scheduler Name
     * @throws Exception
     */
    public String initiateExport(MultipartHttpServletRequest request, String typeName, String params) throws Exception;


    /**
     * This overload takes the search query as a string instead of a multipart request. users is
     * varargs, so callers may omit it.
     */
    public String initiateExport(String query, String typeName, String params, BraravioUser... users) throws Exception;
}
