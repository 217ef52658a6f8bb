/*
 * Groups the application's fixed strings into nested interfaces that act as namespaces: request
 * paths, view names, form and attribute keys, parser tokens, regex split patterns, HTTP header
 * pieces and JPQL fragments. Every field is implicitly public, static and final. All but the three
 * REVERSE_* patterns are compile-time constants, so the compiler copies their values into each
 * class that reads them, and changing a value means recompiling those classes too. Values are
 * matched as exact, case-sensitive strings, so equal-looking constants in different groups stay
 * independent.
 */
package com.braravio.constants;

import java.util.regex.Pattern;

public interface Constants {

    /**
     * Request paths for handler mappings; BraravioCommonController maps ROOT, DASHBOARD,
     * DASHBOARD_CODE, SEARCH, NAVIGATION and ENCRYPT through these constants.
     */
    public interface URL {

        public static final String ROOT = "/";
        public static final String DASHBOARD = "/dashboard";
        public static final String DASHBOARD_CODE = "/dashboard/{code}";
        public static final String LOGIN = "/login";
        public static final String LOGOUT = "/logout";
        public static final String IMPORT = "/import";
        public static final String SEARCH = "/search";

        public static final String ENCRYPT = "/encrypt";

        public static final String TYPE = "/type";
        public static final String USER = "/user";
        public static final String LOGS = "/logs";

        public static final String EXPORT = "/export";
        /**
         * The singular constant holds the plural path; BraravioNotificationController also writes
         * "/notifications" as a literal, so this value and that mapping must be changed together.
         */
        public static final String NOTIFICATION = "/notifications";

        public static final String NAVIGATION = "/navigation";

    }

    /**
     * View names that handlers return, e.g. getDashboard returns DASHBOARD_PANEL after the
     * dashboard service has filled the model.
     */
    public interface Pages {
        public static final String LOGIN = "/pages/login";
        public static final String DASHBOARD = "/pages/dashboard";
        public static final String DASHBOARD_PANEL = "/pages/dashboardPanel";
        public static final String NAVIGATION = "/pages/navigation";
        public static final String IMPORT = "/pages/import";
        public static final String SEARCH = "/pages/search";
        public static final String TYPE = "/pages/type";
        public static final String EDITOR = "/pages/codeeditor";
        public static final String WORKFLOW_DESIGNER = "/pages/workflowdesigner";

        public static final String ERROR = "/pages/error";
    }

    public interface Interceptors {
        public static final String TYPE = "/type/*";
        public static final String ROOT_TYPE = "/type";
        public static final String ALL = "/**";
    }

    public interface Channels {

        public static final String CONSOLE = "console";
        public static final String FILE = "file";
    }

    /**
     * DEFAULT_SPRING_BEAN holds a bean name, so a lookup by name succeeds only while it equals the
     * name under which that bean is registered.
     */
    public interface EntitySchema {

        public static final String DEFAULT_SPRING_BEAN = "cabinDataAccessService";
        public static final String TYPENAME = "typeName";
    }

    /**
     * FIELD_NULL is the four-letter text "null", not a Java null, so comparing against it tests
     * text and never matches a null reference.
     */
    public interface Attribute {

        public static final String ID = "id";
        public static final String FIELD_CODE = "code";
        public static final String FIELD_TYPE = "type";
        public static final String FIELD_NAME = "name";
        public static final String FIELD_DISABLED = "disabled";
        public static final String FIELD_VALUE = "value";
        public static final String FIELD_NULL = "null";
        public static final String FIELD_PLACEHOLDER = "placeholder";

        public static final String TABLE_HEADING = "tableHeading";
        public static final String TABLE_BODY = "tableBody";
        public static final String CARDINALITY = "cardinality";
        public static final String PRIMITIVE = "primitive";
        public static final String REFERENCE = "reference";
        public static final String ENTITY = "entity";
        public static final String ENUM_VALUES = "enumValues";
        public static final String TABLE_SECTION = "tableSection";
        public static final String TABLE_ID = "tableId";
        public static final String SEARCHABLE = "searchable";
        public static final String FILE_ID = "fileId";
        public static final String ACCEPT = "accept";
        public static final String SEARCH_ROWS = "searchRows";
        public static final String FILE_ATTACHED = "fileAttached";
        public static final String IMAGE = "image";
        public static final String ISNEW = "isNew";
        public static final String PK = "pk";
        public static final String CLONEABLE = "cloneable";
    }

    /**
     * Matched exactly, so "Many2One" or "many-to-one" would not equal MANY2ONE.
     */
    public interface Cardinality {

        public static final String MANY2MANY = "many2many";
        public static final String MANY2ONE = "many2one";
        public static final String ONE2MANY = "one2many";
        public static final String ONE2ONE = "one2one";
        public static final String SINGLETON = "singleton";
        public static final String COLLECTION = "collection";
    }

    /**
     * INSERT_UPDATE is a single token joined by an underscore, a value of its own rather than
     * INSERT and UPDATE combined.
     */
    public interface SQL {

        public static final String INSERT = "INSERT";
        public static final String UPDATE = "UPDATE";
        public static final String INSERT_UPDATE = "INSERT_UPDATE";
        public static final String REMOVE = "REMOVE";
    }

    /**
     * PIPE, DOT and STAR are regex metacharacters, so passing them unescaped to String.split
     * misbehaves: "a.b".split(DOT) returns an empty array; SplitPatterns holds escaped forms.
     * NEWLINE is a line feed only, so splitting "a\r\nb" on it leaves "a\r". BLANK is the literal
     * text "string.blank", not an empty or whitespace string.
     */
    public interface Parser {

        public static final String WHITESPACE = " ";
        public static final String EQUALS = "=";
        public static final String AMPERSAND = "&";
        public static final String STAR = "*";
        public static final String SEMICOLON = ";";
        public static final String PIPE = "|";
        public static final String COMMA = ",";
        public static final String COLON = ":";
        public static final String SQUARE_LEFT_BRACKET = "[";
        public static final String SQUARE_RIGHT_BRACKET = "]";
        public static final String LEFT_BRACKET = "(";
        public static final String RIGHT_BRACKET = ")";
        public static final String LEFT_ANGLE_BRACKET = "<";
        public static final String RIGHT_ANGLE_BRACKET = ">";
        public static final String HEADER = "HEADER";
        public static final String MACRO = "MACRO";
        public static final String DATA = "DATA";
        public static final String IGNORE = "IGNORE";
        public static final String ALIAS = "_alias";
        public static final String ELEMENTS = "elements";
        public static final String NEWLINE = "\n";
        public static final String DOT = ".";
        public static final String HASH = "#";
        public static final String UNDERSCORE = "_";
        public static final String HYPHEN = "-";
        public static final String BLANK = "string.blank";
    }

    public interface Operation {

        public static final String CREATE = "CREATE";
        public static final String MODIFY = "MODIFY";
        public static final String UPSERT = "UPSERT";
        public static final String DELETE = "DELETE";
        public static final String FETCH = "FETCH";
    }

    /**
     * REFERENCE_ATTRIBUTE holds "attribute", not "reference", and DATE is capitalised "Date" while
     * the other keys start lowercase, so lookups must use that exact case.
     */
    public interface AttributeMetaData {

        public static final String UNIQUE = "unique";
        public static final String DATE_FORMAT = "dateFormat";
        public static final String REFERENCE_ATTRIBUTE = "attribute";
        public static final String DEFAULT_VALUE = "default";
        public static final String MODE = "mode";
        public static final String NULL_SEARCH = "nullSearch";
        public static final String REPLACE = "replace";
        public static final String APPEND = "append";
        public static final String REMOVE = "remove";
        public static final String COLLECTION = "collection";

        public static final String DATE = "Date";
    }

    /**
     * ID and ENTITY hold the same strings as Attribute.ID and Attribute.ENTITY, so a map keyed
     * with both groups sees them as one key.
     */
    public interface CabinForm {

        public static final String DAO_TYPE = "daoType";
        public static final String CONTENT = "content";
        public static final String NEW_FORM = "newForm";
        public static final String ENTITY_PK = "entityPK";
        public static final String FORM_ID = "formId";
        public static final String TABS = "tabs";
        public static final String ID = "id";
        public static final String FIRST = "first";
        public static final String ENTITY = "entity";
        public static final String CREATE_RIGHTS = "createRights";
        public static final String UPDATE_RIGHTS = "updateRights";
        public static final String READ_RIGHTS = "readRights";
        public static final String DELETE_RIGHTS = "deleteRights";
        public static final String ACTIONS = "actions";
        public static final String IS_USE = "isUse";
    }

    /**
     * INPUT holds "text", not "input". HYPHEN_RESULT is a suffix: REFERENCE + HYPHEN_RESULT gives
     * "reference-result", equal to REFERENCE_RESULT, and SEARCH + HYPHEN_RESULT equals
     * SEARCH_RESULT, so renaming a base value means updating its -result constant as well.
     */
    public interface VMNames {

        public static final String FORM = "form";
        public static final String INPUT = "text";
        public static final String REFERENCE = "reference";
        public static final String REFERENCE_RESULT = "reference-result";
        public static final String SEARCH = "search";
        public static final String SEARCH_RESULT = "search-result";
        public static final String TAB = "tab";
        public static final String TEXTAREA = "textarea";
        public static final String SELECT_BOX = "select";
        public static final String HYPHEN_RESULT = "-result";
    }

    /**
     * Multi-word lowercase phrases that must be compared whole: "less than or equal" begins with
     * "less than", so a prefix test would confuse LESSTHAN with LESSTHANOREQUAL, and likewise
     * GREATERTHAN with GREATERTHANOREQUAL.
     */
    public interface QueryComparator {

        public static final String ISEMPTY = "is empty";
        public static final String CONTAINS = "contains";
        public static final String NOTCONTAINS = "not contains";
        public static final String ISNOTEMPTY = "is not empty";
        public static final String ISNOTNULL = "is not null";
        public static final String ISNULL = "is null";
        public static final String EQUALS = "equals";
        public static final String NOTEQUALS = "not equals";
        public static final String ANYWHERE = "anywhere";
        public static final String STARTSWITH = "starts with";
        public static final String LESSTHAN = "less than";
        public static final String GREATERTHAN = "greater than";
        public static final String LESSTHANOREQUAL = "less than or equal";
        public static final String GREATERTHANOREQUAL = "greater than or equal";

    }

    /**
     * JavaBeans accessor prefixes: GET + "Name" gives "getName", SET + "Name" gives "setName", and
     * IS is the getter prefix for boolean properties, e.g. "isDisabled".
     */
    public interface Pojo {

        public static final String GET = "get";
        public static final String SET = "set";
        public static final String IS = "is";
    }

    public interface Hook {

        public static final String UPDATE = "update";
        public static final String AFTER_UPDATE = "afterUpdate";
        public static final String LOAD = "load";
        public static final String SAVE = "save";
        public static final String AFTER_SAVE = "afterSave";
        public static final String DELETE = "delete";
        public static final String REFRESH = "refresh";
        public static final String AFTER_REFRESH = "afterRefresh";
    }

    /**
     * A member type named System shadows java.lang.System inside Constants and in any class that
     * implements Constants, so code there must write java.lang.System to reach the platform class.
     */
    public interface System {

        public static final String BRARAVIO_SYSTEM = "_BraravioSystem_";
    }

    /**
     * X_REQUESTED_WITH is a header name and XML_HTTP_REQUEST the value browser AJAX libraries
     * commonly send in it; HTTP treats header names case-insensitively, but the value must match
     * exactly.
     */
    public interface Security {

        public static final String ADMINGROUP = "admingroup";
        public static final String WORKFLOW_ENTITY_ACCESS_GROUP = "workflowEntityAccessGroup";
        public static final String ADMIN = "admin";
        public static final String XML_HTTP_REQUEST = "XMLHttpRequest";
        public static final String X_REQUESTED_WITH = "X-Requested-With";
    }

    public interface Audit {

        public static final String CREATE = "CREATE";
        public static final String UPDATE = "UPDATE";
        public static final String DELETE = "DELETE";
    }

    /**
     * Regular expressions for String.split. PIPE, COMMA and COLON use a negative lookbehind, so
     * they match the delimiter only when no tilde precedes it: "a~|b|c" split on PIPE gives "a~|b"
     * and "c". Each REVERSE_* value is Pattern.quote of the tilde pair, so "~|" is matched
     * literally rather than as an alternation, and, being method results, these three are set when
     * the interface is initialised instead of being inlined.
     */
    public interface SplitPatterns {

        public static final String PIPE = "(?<!\\~)\\|";
        public static final String REVERSE_PIPE = Pattern.quote("~|");
        public static final String COMMA = "(?<!\\~)\\,";
        public static final String REVERSE_COMMA = Pattern.quote("~,");
        public static final String COLON = "(?<!\\~)\\:";
        public static final String REVERSE_COLON = Pattern.quote("~:");
    }

    /**
     * The filename prefixes end at "=", so the name is appended directly: ATTACHMENT_FILENAME +
     * "report.xlsx" gives "attachment; filename=report.xlsx". UNKNOWN_EXTENSION starts with a dot,
     * whereas FILE_EXTENSION values do not.
     */
    public interface Export {

        public static final String CONTENT_DISPOSITION = "content-disposition";
        public static final String ATTACHMENT_FILENAME = "attachment; filename=";
        public static final String CONTENT_TYPE = "Content-Type";
        public static final String INLINE_FILENAME = "inline; filename=";
        public static final String UNKNOWN_EXTENSION = ".UNKNOWN";
    }

    /**
     * ROLE_REFRESH_TOKEN evaluates to "ROLE_REFRESH_TOKEN"; both operands are constants, so the
     * joined value is still a compile-time constant.
     */
    public interface JWT {

        public static final String ROLE_PREFIX = "ROLE_";
        public static final String ROLE_REFRESH_TOKEN = ROLE_PREFIX + "REFRESH_TOKEN";
    }

    /**
     * Lowercase and without a leading dot, so "DATA.XLSX" matches XLSX only when compared
     * case-insensitively after stripping the dot.
     */
    public interface FILE_EXTENSION {

        public static final String XLSX = "xlsx";
        public static final String XLS = "xls";
    }

    /**
     * Keys come in two spellings: WORKFLOW_PARAM holds "WORKFLOW-CODE" and WORKFLOW_STEP_PARAM
     * holds "WORKFLOW-STEP", while WORKFLOW_CODE and WORKFLOW_STEP hold camelCase "workflowCode"
     * and "workflowStep", so picking the wrong constant silently misses the key.
     */
    public interface PageMetaData {

        public static final String PAGE_TYPE = "PAGE-TYPE";
        public static final String WORKFLOW_FORM = "workflow-form";
        public static final String WORKFLOW_INSTANCE = "WORKFLOW-INSTANCE";
        public static final String WORKFLOW_PARAM = "WORKFLOW-CODE";
        public static final String WORKFLOW_STEP_PARAM = "WORKFLOW-STEP";
        public static final String WORKFLOW_CODE = "workflowCode";
        public static final String WORKFLOW_STEP = "workflowStep";
    }

    /**
     * Fragments for building JPQL by concatenation; operators carry their own surrounding spaces.
     * E.g. QUERY_PREFIX + "User" + WHERE + VAR + DOT + "code" + EQUALS + COLON + PARAM gives
     * "SELECT var From User WHERE var.code = :param". _AND has no spaces, unlike AND.
     */
    public interface JPQL {

        public static final String QUERY_ALL_COUNT = "SELECT count(*) FROM ";
        public static final String QUERY_PREFIX = "SELECT var From ";
        public static final String SPACE = " ";
        public static final String DOT = ".";
        public static final String VAR = "var";
        public static final String WHERE = " WHERE ";
        public static final String EQUALS = " = ";
        public static final String NOTEQUALS = " <> ";
        public static final String LIKE = " LIKE ";
        public static final String LESSTHANEQUAL = " <= ";
        public static final String LESSTHAN = " < ";
        public static final String GREATERTHANEQUAL = " >= ";
        public static final String GREATERTHAN = " > ";
        public static final String ISNULL = " IS NULL ";
        public static final String ISNOTNULL = " IS NOT NULL ";
        public static final String ISEMPTY = " IS EMPTY ";
        public static final String ISNOTEMPTY = " IS NOT EMPTY ";
        public static final String MEMBEROF = " MEMBER OF ";
        public static final String NOTMEMBEROF = " NOT MEMBER OF ";
        public static final String AND = " AND ";
        public static final String OR = " OR ";
        public static final String PERCENT = "%";
        public static final String PARAM = "param";
        public static final String COLON = ":";
        public static final String _AND = "AND";
        /**
         * Refers to the alias var, so it fits only queries that alias their entity as VAR and
         * whose entity has a creationtime field; QUERY_ALL_COUNT declares no such alias.
         */
        public static final String SORT = " ORDER BY var.creationtime DESC";
        /**
         * {} is an SLF4J-style placeholder that the logger fills with the query text.
         */
        public static final String QUERY_LOG = "Query: {}";
    }
}
