package com.braravio.utility.service;

import freemarker.core.ParseException;
import freemarker.template.MalformedTemplateNameException;
import freemarker.template.TemplateException;
import freemarker.template.TemplateNotFoundException;

import java.io.IOException;
import java.util.Map;

/**
 * Framework interface to provide content from freemaker template(from file system or classpath)
 * for a given model. 
 *
 */
public interface BraravioFreemakerService {

    /**
     * Returns the content from freemaker template(from file system or classpath)
     * for a given model.
     *
     * @param model: Object that should be used by freemaker to process the template.
     * @param template: The file path to the freemaker template.
     * @return
     * @throws TemplateNotFoundException
     * @throws MalformedTemplateNameException
     * @throws ParseException
     * @throws IOException
     * @throws TemplateException
     */
    public String getContent(Map<String, Object> model, final String template) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException;

    /**
     * Creates and process a template from the given String.
     *
     * @param model: The model for freemarker
     * @param templateString: The template String which should be processed.
     * @return
     * @throws TemplateNotFoundException
     * @throws MalformedTemplateNameException
     * @throws ParseException
     * @throws IOException
     * @throws TemplateException
     */
    public String processTemplateFromString(Map<String, Object> model, final String templateString) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException;

    /**
     * Creates and process a template from the given location in the classpath.
     *
     * @param model: The model for freemarker
     * @param filePath: The file path to the template within the classpath.
     * @return
     * @throws TemplateNotFoundException
     * @throws MalformedTemplateNameException
     * @throws ParseException
     * @throws IOException
     * @throws TemplateException
     */
    public String processTemplateFromClasspath(Map<String, Object> model, final String filePath) throws TemplateNotFoundException, MalformedTemplateNameException, ParseException, IOException, TemplateException;
}
