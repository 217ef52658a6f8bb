/*
 * Spring MVC interceptor that checks the request path against stored URL permits. A path on the
 * ignore list passes at once. Otherwise every active permit whose url pattern matches the path
 * through a JPQL LIKE must be accessible to the current user, and a path that no permit matches
 * passes. The ignore list comes from the property service when that has values and from the
 * injected configuration otherwise, and isMatch compares paths with ? and * wildcards.
 */
package com.braravio.filters;

import com.braravio.entity.BraravioURLPermit;
import com.braravio.service.BraravioPropertyService;
import com.braravio.service.BraravioService;
import com.braravio.service.BraravioUserGroupAccessEvaluatorService;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.CollectionUtils;
import org.springframework.web.servlet.HandlerInterceptor;

public class BraravioURLPermitFilter implements HandlerInterceptor {

    private final Logger LOG = LoggerFactory.getLogger(BraravioURLPermitFilter.class);
    /**
     * The path is the left operand and the stored url is the pattern, so % and _ in a permit url
     * act as LIKE wildcards; for example, a permit "/admin/%" covers "/admin/users".
     */
    private static final String QUERY_URL_PERMIT_FILTER = "SELECT permit FROM BraravioURLPermit permit WHERE :mapping LIKE permit.url AND permit.active = :active\n";
    @Autowired
    private BraravioService braravioService;
    @Autowired
    private BraravioPropertyService braravioPropertyService;

    @PersistenceContext(unitName = "cabin4jEntityManager")
    private EntityManager entityManager;

    @Autowired
    private BraravioUserGroupAccessEvaluatorService braravioUserGroupAccessEvaluatorService;
    /**
     * SpEL splits the comma-separated property into the list entries.
     */
    @Value("#{'${url.permits.ignores}'.split(',')}")
    private List<String> ignores;

    @Override
    public boolean preHandle(final HttpServletRequest request,
                             final HttpServletResponse response, final Object handler)
            throws Exception {
        boolean isAccessible = true;
        // getRequestURI includes the context path and leaves out the query string, so permits and
        // ignore patterns are matched against that form.
        final String path = request.getRequestURI().trim();
        if (!isIgnore(path)) {
            final List<BraravioURLPermit> results = entityManager
                    .createQuery(QUERY_URL_PERMIT_FILTER,
                            BraravioURLPermit.class)
                    .setParameter("mapping", path)
                    .setParameter("active", true).getResultList();
            if (!CollectionUtils.isEmpty(results)) {
                // A single permit the user cannot access denies the request, so the order of
                // results does not change the outcome.
                for (final BraravioURLPermit permit : results) {
                    if (!braravioUserGroupAccessEvaluatorService
                            .isURLPermitAccessibleToCurrentUser(permit)) {
                        isAccessible = false;
                        break;
                    }
                }
                return isAccessible;
            } else {
                // A path that no active permit covers is allowed.
                return true;
            }
        } else {
            return isAccessible;
        }
    }

    /**
     * 判断Url是否匹配忽略列表
     *
     * @param path url
     */
    private boolean isIgnore(String path) {
        // Starting true means an empty ignore list or a blank path counts as ignored, and the
        // request then passes without any permit lookup.
        boolean flag = true;
        List<String> igns = ignores;
        // Non-empty property values replace the injected list rather than adding to it.
        List<String> values = braravioPropertyService.getValues("url.permits.ignores");
        if (!CollectionUtils.isEmpty(values)) {
            igns = values;
        }
        if (!CollectionUtils.isEmpty(igns) && StringUtils.isNotBlank(path)) {
            flag = false;
            for (String ignore : igns) {
                // Blank entries are skipped, and the first matching pattern ends the search.
                if (StringUtils.isNotBlank(ignore) && isMatch(path, ignore)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * 验证字符串是否匹配
     * ? 可以匹配任意单个字符
     * * 可匹配任意字符串（包括空字符串）
     *
     * @param s 字符串
     * @param p 匹配字符串
     */
    public boolean isMatch(String s, String p) {
        // starIndex records the last '*' seen in p, and iIndex the position in s that the star has
        // absorbed up to. Trace for s "abcd" and p "a*d": 'a' matches, '*' is recorded, 'd' fails
        // against 'b' and then 'c' while the star absorbs them, and then 'd' matches, so the
        // result is true.
        int i = 0, j = 0;
        int starIndex = -1, iIndex = -1;
        while (i < s.length()) {
            if (j < p.length() && (p.charAt(j) == '?' || p.charAt(j) == s.charAt(i))) {
                ++i;
                ++j;
            } else if (j < p.length() && p.charAt(j) == '*') {
                starIndex = j;
                iIndex = i;
                j++;
            } else if (starIndex != -1) {
                // On a mismatch after a star, the star absorbs one more character of s and
                // matching resumes just after the star.
                j = starIndex + 1;
                i = iIndex + 1;
                iIndex++;
            } else return false;
        }
        while (j < p.length() && p.charAt(j) == '*') ++j;
        return j == p.length();
    }
}
