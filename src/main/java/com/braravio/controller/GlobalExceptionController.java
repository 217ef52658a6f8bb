/*
 * Catches exceptions thrown from controllers, logs each with its stack trace, and renders the
 * "/pages/error" view with the exception's message under the model key "exception". Listing
 * Exception beside BraravioException makes this handler match every exception type.
 */
package com.braravio.controller;

import com.braravio.exception.BraravioException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.servlet.ModelAndView;

/**
 * Global Exception Handler.
 */
@ControllerAdvice
public class GlobalExceptionController {

    /** The Constant LOG. */
    private static final Logger LOG = LoggerFactory.getLogger(GlobalExceptionController.class);

    /**
     * Handle exception.
     *
     * @param ex
     *            the ex
     * @return the model and view
     */
    @ExceptionHandler(value = { BraravioException.class, Exception.class })
    public ModelAndView handleCustomException(final Exception ex) {
        LOG.error(ex.getMessage(), ex);

        final ModelAndView view = new ModelAndView("/pages/error");

        view.addObject("exception", ex.getMessage());
        return view;
    }
}
