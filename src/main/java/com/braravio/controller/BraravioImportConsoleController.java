package com.braravio.controller;

import com.braravio._import.data.ImportResponseData;
import com.braravio._import.service.BraravioImportService;
import com.braravio.constants.Constants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * The Class BraravioImportConsoleController.
 *
 */
@Controller
@RequestMapping("/import")
public class BraravioImportConsoleController extends AbstractBraravioController {

    /**
     * The class-level path "/import" is a literal equal to Constants.URL.IMPORT, so change both
     * together.
     */
    private static final Logger LOG = LoggerFactory.getLogger(BraravioImportConsoleController.class);
    @Autowired
    private BraravioImportService braravioImportService;

    /**
     * Gets the Import console.
     *
     * @param model the model
     * @return the import console
     */
    @RequestMapping(method = RequestMethod.GET)
    public String getImpexConsole(final Model model) {
        return Constants.Pages.IMPORT;
    }

    /**
     * Import data.
     *
     * @param request the request
     * @param channel the channel
     * @param sheet the sheet
     * @return the import response data
     */
    @RequestMapping(method = RequestMethod.POST, headers = "Accept=application/json")
    @ResponseBody
    public ImportResponseData importData(final MultipartHttpServletRequest request,
            @RequestParam(required = true) final String channel, @RequestParam(required = false) final String sheet) {
        // channel is required, so Spring rejects a request without it before this method runs.
        // sheet may be null.
        return braravioImportService.importData(request, channel, sheet);
    }

    /**
     * Validate import console data.
     *
     * @param request the request
     * @param channel the channel
     * @param sheet the sheet
     * @return the import response data
     */
    @RequestMapping(value = "/validate",  method = RequestMethod.POST, headers = "Accept=application/json")
    @ResponseBody
    public ImportResponseData validateImportConsoleData(final MultipartHttpServletRequest request,
            @RequestParam(required = true) final String channel, @RequestParam(required = false) final String sheet) {
        // Takes the same parameters as importData, under "/import/validate", so one upload can be
        // checked first and then imported.
        return braravioImportService.validateData(request, channel, sheet);
    }

}
