/*
 * Handles two JSON POST endpoints under /user that let the user in the current session change
 * their name fields or their password. Each handler builds a fresh result whose fields map gets a
 * "message" and a "status" of "success" or "error". It then looks up the session user and runs a
 * private validator that returns null when the input is acceptable and an error text otherwise.
 * Only then does it change and save the user. Exceptions are caught and turned into a generic
 * error message plus a log entry instead of propagating.
 */
package com.braravio.controller;

import com.braravio.data.ResponseData;
import com.braravio.entity.BraravioUser;
import com.braravio.exception.BraravioException;
import com.braravio.security.service.BraravioSecurityService;
import com.braravio.service.BraravioPasswordService;
import com.braravio.service.BraravioService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller for updating User Details and Password.
 */
@Controller
@RequestMapping(value = "/user")
public class BraravioUserAccountController extends AbstractBraravioController {

    /** The Constant LOG. */
    private static final Logger LOG = LoggerFactory.getLogger(BraravioUserAccountController.class);

    /** The braravio service. */
    @Autowired
    private BraravioService braravioService;

    /** The braravio security service. */
    @Autowired
    private BraravioSecurityService braravioSecurityService;

    /** The braravio password service. */
    @Autowired
    private BraravioPasswordService braravioPasswordService;

    /**
     * Update user details.
     *
     * @param data
     *            the data
     * @return the response data
     */
    @RequestMapping(value = "/details", method = RequestMethod.POST, headers = "Accept=application/json")
    @ResponseBody
    public ResponseData updateUserDetails(@RequestBody final ResponseData data) {
        final ResponseData newData = new ResponseData();
        // The map is created and attached before the try block so the catch branch can write its
        // error entries into the same result.
        final Map<String, Object> response = new HashMap<String, Object>();
        newData.setFields(response);
        try {
            // A missing session user is raised as an exception rather than answered directly, so
            // the caller sees the generic "Something went wrong" message, not "No user found in
            // session."
            final BraravioUser user = braravioSecurityService.getCurrentUserInSession();
            if (null == user) {
                throw new BraravioException("No user found in session.");
            }
            final String error = validateResponseDataForUserDetails(data, user);
            if (StringUtils.isBlank(error)) {
                // A value that is not a String makes these casts throw, which the catch block
                // reports as the generic error; a null value is accepted and stored as is, so
                // names can be cleared.
                user.setFirstName((String) data.getFields().get("firstName"));
                user.setMiddleName((String) data.getFields().get("middleName"));
                user.setLastName((String) data.getFields().get("lastName"));
                // The user is saved before the response is filled, so if update throws, no name
                // fields are echoed back.
                braravioService.update(user);
                // Echoes the values now held by the user object rather than reading the request
                // again.
                response.put("firstName", user.getFirstName());
                response.put("middleName", user.getMiddleName());
                response.put("lastName", user.getLastName());
                response.put("message", "Details updated successfully.");
                response.put("status", "success");
            } else {
                response.put("message", error);
                response.put("status", "error");
            }
        } catch (Exception e) {
            response.put("message", "Something went wrong while updating details.");
            response.put("status", "error");
            LOG.error("Something went wrong while updating details.", e);
        }
        return newData;
    }

    /**
     * Update Password
     *
     * @param data
     *            the data
     * @return the response data
     */
    @RequestMapping(value = "/password", method = RequestMethod.POST, headers = "Accept=application/json")
    @ResponseBody
    public ResponseData updatePassword(@RequestBody final ResponseData data) {
        final ResponseData newData = new ResponseData();
        final Map<String, Object> response = new HashMap<String, Object>();
        newData.setFields(response);
        try {
            final BraravioUser user = braravioSecurityService.getCurrentUserInSession();
            if (null == user) {
                throw new BraravioException("No user found in session.");
            }
            // Fails on the first problem found, in the order the validator checks them.
            final String error = validateResponseDataForPassword(data, user);
            if (StringUtils.isBlank(error)) {
                final String newPassword = (String) data.getFields().get("new_password");
                user.setPassword(newPassword);
                // Passes a one-element set naming "password" along with the user, unlike the
                // details handler, which calls update with the user alone.
                braravioService.update(user, Collections.singleton("password"));
                response.put("message", "Password updated successfully.");
                response.put("status", "success");
            } else {
                response.put("message", error);
                response.put("status", "error");
            }
        } catch (Exception e) {
            response.put("message", "Something went wrong while updating password.");
            response.put("status", "error");
            LOG.error("Something went wrong while updating password.", e);
        }
        return newData;
    }

    /**
     * Validate response data for password.
     *
     * @param data
     *            the data
     * @param user
     *            the user
     * @return the string
     */
    private String validateResponseDataForPassword(final ResponseData data, final BraravioUser user) {
        final Map<String, Object> fields = data.getFields();
        // An empty map, or one lacking any of the three keys, fails here before any value is read.
        if (CollectionUtils.isEmpty(fields) || !fields.containsKey("password") || !fields.containsKey("new_password")
                || !fields.containsKey("re_password")) {
            return "Fields missing!";
        } else {
            final String oldPassword = (String) fields.get("password");
            final String newPassword = (String) fields.get("new_password");
            final String rePassword = (String) fields.get("re_password");
            if (StringUtils.isBlank(oldPassword)) {
                return "Old Password missing!";
            }
            // The submitted old password is encoded and compared with the stored one before the
            // new password is looked at. So a wrong old password together with a blank new
            // password yields "Old Password is incorrect!", not "New Password missing!". A null
            // stored password makes this call throw, which the caller reports as the generic
            // error.
            if (!user.getPassword().equals(braravioPasswordService.encodePassword(oldPassword))) {
                return "Old Password is incorrect!";
            }
            if (StringUtils.isBlank(newPassword)) {
                return "New Password missing!";
            }
            if (StringUtils.isBlank(rePassword)) {
                return "Re-entered Password missing!";
            }
            // Comparison is exact and case-sensitive, and surrounding spaces count, so "abc" and
            // "abc " do not match.
            if (!newPassword.equals(rePassword)) {
                return "New Password and Re-entered Password does not match!";
            }
        }
        // Null signals success; callers test the result with isBlank, which treats null as blank.
        return null;
    }

    /**
     * Validate response data for user details.
     *
     * @param data
     *            the data
     * @param user
     *            the user
     * @return the string
     */
    private String validateResponseDataForUserDetails(final ResponseData data, final BraravioUser user) {
        final Map<String, Object> fields = data.getFields();
        // Only the presence of the three keys is checked, not their values, so a key mapped to
        // null or an empty string passes.
        if (CollectionUtils.isEmpty(fields) || !fields.containsKey("firstName") || !fields.containsKey("middleName")
                || !fields.containsKey("lastName")) {
            return "Fields missing!";
        }
        return null;
    }
}
