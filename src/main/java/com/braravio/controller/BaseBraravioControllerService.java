/*
 * Exposes the inherited page attributes as a service bean named "baseCabin4jControllerService".
 * Spring runs @ModelAttribute methods only for controllers, so setCommonPageProperties calls each
 * one and stores its result under the same key a controller's model would get.
 */
package com.braravio.controller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.ui.Model;

@Service("baseCabin4jControllerService")
public class BaseBraravioControllerService extends AbstractBraravioController {

    private static final Logger LOG = LoggerFactory.getLogger(BaseBraravioControllerService.class);

    /**
     * Sets the common model attributes on the UI pages.
     *
     * @param model the model
     */
    public void setCommonPageProperties(Model model) {
        model.addAttribute("navigation", navigation());
        model.addAttribute("currentuser", currentuser());
        model.addAttribute("logoimage", logoImage());
        model.addAttribute("logoimagemini", logoImageMini());
        model.addAttribute("landingpage", landingPage());
        model.addAttribute("notifications", notifications());
    }

}
