/*
 * Rejects a user whose image is larger than a configured limit in kilobytes, and raises an error
 * whose message gives both sizes in readable units. validateEntity converts the image length to
 * whole kilobytes, gets the limit from getMaxImageSize, and formats both numbers with
 * humanReadableByteCount. The limit is read from the property service on each check, and the
 * injected field is used when that value is blank.
 */
package com.braravio.validators.entities;

import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioUser;
import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioPropertyService;
import com.braravio.validators.BraravioEntityValidator;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component("cabin4jUserValidator")
public class BraravioUserValidator implements BraravioEntityValidator<BraravioUser> {

    private static final Logger LOG = LoggerFactory.getLogger(BraravioUserValidator.class);

    /**
     * Limit in kilobytes, used only when the property service returns a blank value for the same
     * key.
     */
    @Value("${braravio.user.image.size}")
    private long imageSize = 1024;

    @Autowired
    private BraravioPropertyService braravioPropertyService;

    @Override
    public void validateEntity(final BraravioUser entity, final BraravioEntitySchema schema) throws BraravioException {
        // A null image counts as zero bytes, so it always passes.
        final long imgsize = null != entity.getImage() ? entity.getImage().length : 0;
        // Integer division truncates: 1,500 bytes gives 1 KB, and anything under 1,024 bytes gives
        // 0, which the check below never rejects.
        final long imagesizeinkb = imgsize / 1024;
        try {
            if (imagesizeinkb > 0 && imagesizeinkb > getMaxImageSize()) {
                throw new BraravioException("Image size is " + humanReadableByteCount(String.valueOf(imagesizeinkb), true)
                        + ". Maximum image size allowed is : "
                        + humanReadableByteCount(String.valueOf(getMaxImageSize()), true) + ". Please select a smaller size image!");
            }
        } catch (final BraravioException ee) {
            // Rethrown unchanged so that the size message is not replaced by the generic one
            // below.
            throw ee;
        } catch (final Exception e) {
            // Reached when, for example, a non-numeric limit property makes Long.parseLong fail
            // inside getMaxImageSize.
            final String msg = "Exception occured while validating image size!";
            LOG.error(msg, e);
            throw new BraravioException(msg);
        }
    }

    /**
     * Takes a kilobyte count as text, multiplies it by the unit to get bytes, and picks the prefix
     * from the logarithm in that unit; with si true, "2048" gives 2,048,000 bytes, exponent 2 and
     * "2.0 MB".
     */
    private String humanReadableByteCount(String sizeinKb, final boolean si) {
        sizeinKb = StringUtils.isNotBlank(sizeinKb) ? sizeinKb.trim() : "0";
        final int unit = si ? 1000 : 1024;
        final long bytes = Long.parseLong(sizeinKb) * unit;
        if (bytes < unit) {
            return bytes + " B";
        }
        final int exp = (int) (Math.log(bytes) / Math.log(unit));
        final String pre = "KMGTPE".charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    private long getMaxImageSize() {
        final String value = braravioPropertyService.getValue("braravio.user.image.size");
        if (StringUtils.isNotBlank(value)) {
            return Long.parseLong(value.trim());
        }
        return imageSize;
    }
}
