/*
 * Renders FreeMarker templates against a model map and returns the output as a String, using the
 * injected Configuration for its settings. A template can come from the Configuration's own
 * template loader or from a string parsed on each call. It can also come from a classpath file,
 * whose text is read through BraravioFileIO and then handled like a string template.
 */
package com.braravio.utility.service.impl;

import com.braravio.utility.service.BraravioFileIO;
import com.braravio.utility.service.BraravioFreemakerService;

import freemarker.core.ParseException;
import freemarker.template.Configuration;
import freemarker.template.MalformedTemplateNameException;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateNotFoundException;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.ui.freemarker.FreeMarkerTemplateUtils;

/**
 * Default implementation to provide content from freemaker template(from file system or classpath)
 * for a given model.
 *
 */

@Service("cabin4jFreemakerService")
public class DefaultBraravioFreemakerService implements BraravioFreemakerService {

    @SuppressWarnings("unused")
    private static final Logger LOG = LoggerFactory.getLogger(DefaultBraravioFreemakerService.class);
    
    /**
     * The name given to every template built from a string, which FreeMarker reports in parse and
     * processing errors.
     */
    private static final String TEMPLATE_STRING = "templateString";

    @Autowired
    private Configuration freemarkerConfiguration;

    @Autowired
    private BraravioFileIO braravioFileIO;

    /**
     * {@inheritDoc}
     *
     * @param model
     * @param template
     * @return
     */
    @Override
    public String getContent(Map<String, Object> model, String template) throws TemplateNotFoundException, MalformedTemplateNameException,
            ParseException, IOException, TemplateException {
        StringBuilder content = new StringBuilder();

        // getTemplate resolves the name through the Configuration's template loader and template
        // cache, and an unknown name throws TemplateNotFoundException.
        content.append(FreeMarkerTemplateUtils.processTemplateIntoString(freemarkerConfiguration.getTemplate(template),
                model));
        return content.toString();
    }

    @Override
    public String processTemplateFromString(Map<String, Object> model, String templateString)
            throws TemplateNotFoundException, MalformedTemplateNameException, ParseException,
            IOException, TemplateException {
        StringBuilder content = new StringBuilder();
        // The string is parsed here on every call, with no caching, so a syntax error appears as
        // ParseException at this point rather than during processing.
        Template temp = new Template(TEMPLATE_STRING, templateString, freemarkerConfiguration);
        // processTemplateIntoString merges the model into the template and returns the whole
        // output as one string.
        content.append(FreeMarkerTemplateUtils.processTemplateIntoString(temp, model));

        return content.toString();
    }

    @Override
    public String processTemplateFromClasspath(Map<String, Object> model, String filePath)
            throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException,
            TemplateException {
        // The text comes from getFileContent, so the path is classpath-relative, line endings
        // become "\n" with a trailing newline, and a missing file raises BraravioException rather
        // than TemplateNotFoundException.
        return processTemplateFromString(model, braravioFileIO.getFileContent(filePath));
    }
}
