/*
 * Seeds an empty Braravio store on first startup. Spring calls afterPropertiesSet once the two
 * services and the admin password are injected, and initialized() decides whether the seeding
 * block runs by loading Braravio records. The block saves the Braravio marker, fifteen default
 * properties, an admin group and admin user, a tree of twenty-one navigation links, one URL
 * permit, a shared General tab and twenty entity schemas. Each schema is built by its own private
 * method, which saves form attributes first, then the tabs holding them, then the schema. The
 * admin group is the one object several steps write to: createNavigations, the permit step,
 * createBraravioWorkflowInstance and the final access step each attach data to it, and it is
 * updated in storage twice.
 */
package com.braravio.entity.initializer;

import com.braravio.data.SearchResult;
import com.braravio.entity.Braravio;
import com.braravio.entity.BraravioEntityAccess;
import com.braravio.entity.BraravioEntitySchema;
import com.braravio.entity.BraravioFormAttribute;
import com.braravio.entity.BraravioFormTab;
import com.braravio.entity.BraravioNavigation;
import com.braravio.entity.BraravioProperty;
import com.braravio.entity.BraravioURLPermit;
import com.braravio.entity.BraravioUser;
import com.braravio.entity.BraravioUserGroup;
import com.braravio.entity.enums.BraravioAttributeType;
import com.braravio.exception.BraravioException;
import com.braravio.service.BraravioDataAccessService;
import com.braravio.service.BraravioPasswordService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * <code>BraravioInitializer</code> initializes the Braravio system
 *
 */
@Component
public final class BraravioInitializer implements InitializingBean {

	private static final Logger LOG = LoggerFactory.getLogger(BraravioInitializer.class);

	/**
	 * Every record in this class is written through this service, with save for new objects and
	 * update for the admin group, and every one of those calls passes null as its second argument.
	 * initialized() reads Braravio records back through the same service.
	 */
	@Autowired
	private BraravioDataAccessService braravioDataAccessService;
	/**
	 * Used once, to turn the configured admin password into the value stored on the admin user.
	 */
	@Autowired
	private BraravioPasswordService braravioPasswordService;

	/** The admin account's first password, from the setting braravio.admin.password. */
	@Value("${braravio.admin.password}")
	private String adminPassword;

	/**
	 * Spring calls this after the fields above are injected, so both services and adminPassword
	 * are set when it runs. Everything it creates happens inside the single if block; when the
	 * store already holds a Braravio record, the method does nothing and returns normally.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		// Runs only when initialized() finds no Braravio record. The Braravio record saved first
		// below is the one that check looks for. Once it is stored, every later startup skips this
		// whole block, whether or not the remaining steps finished. A failed check throws
		// BraravioException out of this method, and Spring treats that as a failed bean creation,
		// which stops startup.
		if (!initialized()) {

			// default Braravio system
			braravioDataAccessService.save(new Braravio(), null);

			// initializer default system properties
			setDefaultProperties();

			// default admin for Braravio
			final BraravioUserGroup usergroup = new BraravioUserGroup("admingroup", "Administrator Group");
			// The group is saved before the admin user because the user's group set points at it.
			// Its navigations, URL permits, attributes and accesses are attached afterwards. They
			// reach storage only through the update in createBraravioWorkflowInstance and the
			// update at the end of this method.
			braravioDataAccessService.save(usergroup, null);

			// The admin user gets only a code, a first name, a password and one group here. The
			// other fields that the user schema below lays out, such as lastName, active or
			// landingPage, stay as BraravioUser's constructor leaves them.
			final BraravioUser user = new BraravioUser();
			user.setCode("admin");
			user.setFirstName("Administrator");
			// The password passes through the password service before it is set, so the user
			// record holds that service's output rather than the setting's text.
			user.setPassword(braravioPasswordService.encodePassword(adminPassword));
			// Collections.singleton gives an immutable set holding just the admin group that was
			// saved a few lines above.
			user.setUserGroups(Collections.singleton(usergroup));
			// Unlike the group, the user object is not touched again after this save, so this is
			// the only state of the admin user that the initializer writes.
			braravioDataAccessService.save(user, null);

			// setting up navigations links
			createNavigations(usergroup);

			// setting up url restrictions
			final Set<BraravioURLPermit> urlPermitSet = new HashSet<>();
			// The empty set goes to the group before permit1 is added to it, and permit1 is the
			// only entry this method ever puts into the set.
			usergroup.setUrlPermits(urlPermitSet);

			// The first argument follows the same _BraravioSystem_ prefix pattern as the seeded
			// attributes and tabs. Its url, /import, is also the url of the Import navigation link
			// created in createNavigations.
			final BraravioURLPermit permit1 = new BraravioURLPermit("_BraravioSystem_BraravioURLPermit-import",
					"/import");
			// The permit is saved before it enters the group's set, the same save-then-attach
			// order that createNavigations uses for each link.
			braravioDataAccessService.save(permit1, null);
			urlPermitSet.add(permit1);


			// general tabs
			final BraravioFormAttribute genattr1 = new BraravioFormAttribute("_BraravioSystem_BraravioItem-pk", "pk",
					"PK", BraravioAttributeType.text, null, 30);
			// All three General attributes are marked disabled and not cloneable. Their field
			// names are pk, creationtime and modifiedtime. pk is also the primary key string that
			// every schema below passes to its constructor, and the audit entry, export and
			// workflow journal field lists name creationtime.
			genattr1.setDisabled(true);
			genattr1.setCloneable(false);
			braravioDataAccessService.save(genattr1, null);

			// creationtime and modifiedtime are the only datetime attributes in the General tab;
			// their priorities 20 and 10 sit below pk's 30, so each of the three has its own
			// value.
			final BraravioFormAttribute genattr2 = new BraravioFormAttribute("_BraravioSystem_BraravioItem-creationtime",
					"creationtime", "Creation Time", BraravioAttributeType.datetime, null, 20);
			genattr2.setDisabled(true);
			genattr2.setCloneable(false);
			braravioDataAccessService.save(genattr2, null);

			final BraravioFormAttribute genattr3 = new BraravioFormAttribute("_BraravioSystem_BraravioItem-modifiedtime",
					"modifiedtime", "Modified Time", BraravioAttributeType.datetime, null, 10);
			genattr3.setDisabled(true);
			genattr3.setCloneable(false);
			braravioDataAccessService.save(genattr3, null);

			// HashSet keeps no insertion order, so the order of these add calls has no effect on
			// the set; the attributes carry their own priorities of 30, 20 and 10.
			final Set<BraravioFormAttribute> generalAttributes = new HashSet<>();
			generalAttributes.add(genattr1);
			generalAttributes.add(genattr2);
			generalAttributes.add(genattr3);

			// Priority -10 is lower than that of any other tab created in this class, where the
			// lowest otherwise is 10, on the user group URL Permits tab. This one tab object is
			// placed in the tab set of all twenty schemas built below.
			final BraravioFormTab generalTab = new BraravioFormTab("_BraravioSystem_BraravioItem-General", "General",
					-10, generalAttributes);
			// The General tab is saved once, before any schema method runs. Each of those methods
			// receives the same saved object as its generalTab parameter and adds it to its own
			// tab set.
			braravioDataAccessService.save(generalTab, null);

			// creating system entity types...
			final Set<BraravioEntitySchema> schemaSet = new HashSet<>();

			// Each create method saves its own attributes, tabs and schema and returns that
			// schema, so the set collects twenty saved schemas. All of them take the General tab.
			// Only the workflow instance call also takes the admin group.
			schemaSet.add(createBraravioUserGroupSchema(generalTab));
			schemaSet.add(createBraravioUserSchema(generalTab));
			schemaSet.add(createBraravioNavigationSchema(generalTab));
			schemaSet.add(createBraravioFormTabSchema(generalTab));
			schemaSet.add(createBraravioFormAttributeSchema(generalTab));
			schemaSet.add(createBraravioEntitySchemaSchema(generalTab));
			schemaSet.add(createBraravioAuditEntrySchema(generalTab));
			schemaSet.add(createBraravioFormActionSchema(generalTab));
			schemaSet.add(createBraravioURLPermit(generalTab));

			// From here on, the schemas cover export, entity access, property, entity filter,
			// notification, the four workflow types, panel and dashboard. Several of these types
			// already have navigation links, because createNavigations refers to them by class
			// name in a url string.
			schemaSet.add(createBraravioExportSchema(generalTab));
			schemaSet.add(createBraravioEntityAccess(generalTab));
			schemaSet.add(createBraravioProperty(generalTab));
			schemaSet.add(createBraravioEntityFilter(generalTab));
			schemaSet.add(createBraravioNotification(generalTab));
			schemaSet.add(createBraravioWorkflowTemplate(generalTab));
			// This is the only create call that takes the admin group. Besides returning the
			// schema, it adds four workflow instance attributes to the group and updates the group
			// in storage, so it can only run after the group's save near the top of this method.
			schemaSet.add(createBraravioWorkflowInstance(generalTab, usergroup));
			schemaSet.add(createBraravioWorkflowJournal(generalTab));
			schemaSet.add(createBraravioWorkflowItem(generalTab));
			schemaSet.add(createBraravioPanel(generalTab));
			schemaSet.add(createBraravioDashboard(generalTab));

			// schemas access for admin
			final BraravioEntityAccess accesses = new BraravioEntityAccess("_BraravioSystem_BraravioEntityAccess-admingroup", true, true, true, true);
			// The schema set holds all twenty schemas created above, so this one access record is
			// given every system type. All four of its boolean constructor arguments are true.
			accesses.setSchemas(schemaSet);
			// Saved only after every schema in the set has been saved by its create method.
			braravioDataAccessService.save(accesses, null);

			// adding entity access to admin usergroup
			usergroup.setAccesses(Collections.singleton(accesses));
			// Collections.singleton, used just above, gives the group an immutable access set that
			// holds only the admin access record.
			braravioDataAccessService.update(usergroup, null);
		}
	}

	//setting up navigations links
    private void createNavigations(BraravioUserGroup usergroup) throws Exception {

    	// Builds a three-level tree of twenty-one links: the System root, four section links under
    	// it and sixteen leaves under the sections. Every link, parent or child, goes into one
    	// flat set, and only each child's constructor argument records its parent. The form tab,
    	// form attribute, workflow instance, journal and item schemas get no link here.
    	final Set<BraravioNavigation> navSet = new HashSet<>();
    	// Any link added below is added to this same local Set instance, which the group has
    	// already received.
    	usergroup.setNavigations(navSet);

    	// The root has a null parent and priority 100. Section links use /navigation?code=
    	// followed by their own first constructor argument. Leaf links use /type?type= followed by
    	// a class name that one of the schemas in this class declares as its type. Import is the
    	// one leaf with a plain path.
    	BraravioNavigation navSystem = new BraravioNavigation("_BraravioSystem_BraravioSystem", "System", null,
				"/navigation?code=_BraravioSystem_BraravioSystem", 100);
    	navSystem.setFaIconClass("fas fa-tools");
    	navSystem.setDescription("Import/export, core system set up, users & groups, workflows, notifiations, etc.");
    	// Each link receives only an icon class and a description through setters before its save;
    	// every other value comes through the constructor.
    	braravioDataAccessService.save(navSystem, null);
		navSet.add(navSystem);



    	// Each parent is created and saved before its children, which take the parent object in
    	// their constructor. The four sections get priorities 100, 95, 90 and 85 in creation
    	// order, so no two siblings share a value.
    	BraravioNavigation l1n1 = new BraravioNavigation("_BraravioSystem_BraravioImportExport", "Import/Export", navSystem,
				"/navigation?code=_BraravioSystem_BraravioImportExport", 100);
    	l1n1.setFaIconClass("fas fa-exchange-alt");
    	l1n1.setDescription("Import and export system data.");
		braravioDataAccessService.save(l1n1, null);
		navSet.add(l1n1);

		// Import is the only leaf whose url is not a /type?type= link. Its priority of 100 against
		// Export's 90 keeps the two siblings apart.
		BraravioNavigation nav1 = new BraravioNavigation("_BraravioSystem_BraravioImport", "Import", l1n1, "/import", 100);
		nav1.setFaIconClass("fas fa-upload");
		nav1.setDescription("Import data into the database(s).");
		braravioDataAccessService.save(nav1, null);
		navSet.add(nav1);
		BraravioNavigation nav13 = new BraravioNavigation("_BraravioSystem_BraravioExport", "Export", l1n1,
				"/type?type=com.braravio.entity.BraravioExport", 90);
		nav13.setFaIconClass("fas fa-download");
		nav13.setDescription("Export data from database(s).");
		braravioDataAccessService.save(nav13, null);
		navSet.add(nav13);


		// Core System Set Up holds seven leaves whose priorities step down by five, from 100 to
		// 70, in creation order: entity schemas, entity accesses, entity filters, form actions,
		// navigations, properties and URL permits.
		BraravioNavigation l2n1 = new BraravioNavigation("_BraravioSystem_BraravioCoreSystemSetup", "Core System Set Up", navSystem,
				"/navigation?code=_BraravioSystem_BraravioCoreSystemSetup", 95);
		l2n1.setFaIconClass("fas fa-toolbox");
		l2n1.setDescription("Entity schemas, navigations, form actions, system properties, entity access, filters, etc.");
		braravioDataAccessService.save(l2n1, null);
		navSet.add(l2n1);

		// The type in this url, com.braravio.entity.BraravioEntitySchema, is the same string that
		// createBraravioEntitySchemaSchema gives as its schema's type.
		BraravioNavigation nav2 = new BraravioNavigation("_BraravioSystem_BraravioEntitySchema", "Entity Schemas", l2n1,
				"/type?type=com.braravio.entity.BraravioEntitySchema", 100);
		nav2.setFaIconClass("fab fa-wpforms");
		nav2.setDescription("Manage the structure and layout of the entity forms.");
		braravioDataAccessService.save(nav2, null);
		navSet.add(nav2);
		BraravioNavigation nav14 = new BraravioNavigation("_BraravioSystem_BraravioEntityAccess", "Entity Accesses",
				l2n1, "/type?type=com.braravio.entity.BraravioEntityAccess", 95);
		nav14.setFaIconClass("fas fa-eye-slash");
		nav14.setDescription("Manage accessibility of entities.");
		braravioDataAccessService.save(nav14, null);
		navSet.add(nav14);

		BraravioNavigation nav16 = new BraravioNavigation("_BraravioSystem_BraravioEntityFilter", "Entity Filters", l2n1,
				"/type?type=com.braravio.entity.BraravioEntityFilter", 90);
		nav16.setFaIconClass("fas fa-filter");
		nav16.setDescription("Manage entity filters.");
		braravioDataAccessService.save(nav16, null);
		navSet.add(nav16);

		BraravioNavigation nav11 = new BraravioNavigation("_BraravioSystem_BraravioFormAction", "Form Actions", l2n1,
				"/type?type=com.braravio.entity.BraravioFormAction", 85);
		nav11.setFaIconClass("fas fa-tasks");
		nav11.setDescription("Manage custom actions on the entities.");
		braravioDataAccessService.save(nav11, null);
		navSet.add(nav11);
		BraravioNavigation nav5 = new BraravioNavigation("_BraravioSystem_BraravioNavigation", "Navigations", l2n1,
				"/type?type=com.braravio.entity.BraravioNavigation", 80);
		nav5.setFaIconClass("fas fa-link");
		nav5.setDescription("Manage navigation and sub-navigation links.");
		braravioDataAccessService.save(nav5, null);
		navSet.add(nav5);

		BraravioNavigation nav15 = new BraravioNavigation("_BraravioSystem_BraravioProperty", "Properties", l2n1,
				"/type?type=com.braravio.entity.BraravioProperty", 75);
		nav15.setFaIconClass("fas fa-cog");
		nav15.setDescription("Manage system properties.");
		braravioDataAccessService.save(nav15, null);
		navSet.add(nav15);

		BraravioNavigation nav12 = new BraravioNavigation("_BraravioSystem_BraravioURLPermit", "URL Permits", l2n1,
				"/type?type=com.braravio.entity.BraravioURLPermit", 70);
		nav12.setFaIconClass("fas fa-user-check");
		nav12.setDescription("Manage restrictions on URLs.");
		braravioDataAccessService.save(nav12, null);
		navSet.add(nav12);

		// User Management has two leaves: Users at 100 and User Groups at 95.
		BraravioNavigation l3n1 = new BraravioNavigation("_BraravioSystem_BraravioUserManagement", "User Management", navSystem,
				"/navigation?code=_BraravioSystem_BraravioUserManagement", 90);
		l3n1.setFaIconClass("fas fa-users-cog");
		l3n1.setDescription("Manage users and usergroups.");
		braravioDataAccessService.save(l3n1, null);
		navSet.add(l3n1);

		// The Users leaf points at com.braravio.entity.BraravioUser, the type of the admin user
		// saved in afterPropertiesSet.
		BraravioNavigation nav6 = new BraravioNavigation("_BraravioSystem_BraravioUser", "Users", l3n1, "/type?type=com.braravio.entity.BraravioUser", 100);
		nav6.setFaIconClass("fas fa-user");
		nav6.setDescription("Manage system users.");
		braravioDataAccessService.save(nav6, null);
		navSet.add(nav6);
		BraravioNavigation nav7 = new BraravioNavigation("_BraravioSystem_BraravioUserGroup", "User Groups", l3n1,
				"/type?type=com.braravio.entity.BraravioUserGroup", 95);
		nav7.setFaIconClass("fas fa-users");
		nav7.setDescription("Manage system user groups.");
		braravioDataAccessService.save(nav7, null);
		navSet.add(nav7);

		// Miscellaneous has five leaves, from Workflow Templates at 100 down to Panels at 80 in
		// steps of five.
		BraravioNavigation l4n1 = new BraravioNavigation("_BraravioSystem_BraravioMiscellaneous", "Miscellaneous", navSystem,
				"/navigation?code=_BraravioSystem_BraravioMiscellaneous", 85);
		l4n1.setFaIconClass("fab fa-mixer");
		l4n1.setDescription("Workflow templates, audits, and notifications.");
		braravioDataAccessService.save(l4n1, null);
		navSet.add(l4n1);

		// The workflow template is the only workflow type with a navigation leaf; instances,
		// journals and items get none.
		BraravioNavigation nav3 = new BraravioNavigation("_BraravioSystem_BraravioWorkflowTemplate",
				"Workflow Templates", l4n1, "/type?type=com.braravio.entity.BraravioWorkflowTemplate", 100);
		nav3.setFaIconClass("fas fa-random");
		nav3.setDescription("Manage workflow templates.");
		braravioDataAccessService.save(nav3, null);
		navSet.add(nav3);

		BraravioNavigation nav9 = new BraravioNavigation("_BraravioSystem_BraravioAuditEntry", "Audits", l4n1,
				"/type?type=com.braravio.entity.BraravioAuditEntry", 95);
		nav9.setFaIconClass("fas fa-history");
		nav9.setDescription("View event history and activities performed by users.");
		braravioDataAccessService.save(nav9, null);
		navSet.add(nav9);

		BraravioNavigation nav17 = new BraravioNavigation("_BraravioSystem_BraravioNotification", "Notifications", l4n1,
				"/type?type=com.braravio.entity.BraravioNotification", 90);
		nav17.setFaIconClass("fas fa-bell");
		nav17.setDescription("Manage notifications.");
		braravioDataAccessService.save(nav17, null);
		navSet.add(nav17);

		// Dashboards at 85 and Panels at 80 are the last two leaves, created in that order and
		// given distinct priorities like every other pair of siblings.
		BraravioNavigation nav18 = new BraravioNavigation("_BraravioSystem_BraravioDashboard", "Dashboards", l4n1,
				"/type?type=com.braravio.entity.BraravioDashboard", 85);
		nav18.setFaIconClass("fas fa-chart-area");
		nav18.setDescription("Dashboards Configurations.");
		braravioDataAccessService.save(nav18, null);
		navSet.add(nav18);

		BraravioNavigation nav19 = new BraravioNavigation("_BraravioSystem_BraravioPanel", "Panels", l4n1,
				"/type?type=com.braravio.entity.BraravioPanel", 80);
		nav19.setFaIconClass("fas fa-columns");
		nav19.setDescription("Panel Configurations.");
		braravioDataAccessService.save(nav19, null);
		navSet.add(nav19);

	}

    //initializer default system properties
	private void setDefaultProperties() throws Exception {


		BraravioProperty property1 = new BraravioProperty("braravio.login.bgimage", "/_ui/images/background.jpg");
		braravioDataAccessService.save(property1, null);

		BraravioProperty property2 = new BraravioProperty("braravio.nav.logo", "/_ui/images/logo.png");
		braravioDataAccessService.save(property2, null);

		BraravioProperty property3 = new BraravioProperty("braravio.login.page", "");
		braravioDataAccessService.save(property3, null);

		// The value is the string "15", not a number, so any reader of this property gets text.
		BraravioProperty property4 = new BraravioProperty("audit.entry.cleanup.exempt.days", "15");
		braravioDataAccessService.save(property4, null);

		BraravioProperty property5 = new BraravioProperty("url.permits.ignores", "/logout*,/login*,/_ui/*");
		braravioDataAccessService.save(property5, null);

		// Unlike the search.comparator values below, this value is a single token with no commas.
		BraravioProperty property6 = new BraravioProperty("entity.audit.levels", "UPDATE");
		braravioDataAccessService.save(property6, null);

		// Each search.comparator property holds one comma-separated list: text has six entries,
		// date and number have eight each, and default, bool, collection and primitive.collection
		// have four each. Entries such as starts with contain spaces, and only commas separate
		// them.
		BraravioProperty property7 = new BraravioProperty("search.comparator.text",
				"anywhere,starts with,equals,not equals,is null,is not null");
		braravioDataAccessService.save(property7, null);

		// The date and number properties carry identical eight-entry lists, so a change meant for
		// both has to be made in two places.
		BraravioProperty property8 = new BraravioProperty("search.comparator.date", "equals,not equals,less than,less than or equal,greater than,greater than or equal,is null,is not null");
		braravioDataAccessService.save(property8, null);

		BraravioProperty property9 = new BraravioProperty("search.comparator.number", "equals,not equals,less than,less than or equal,greater than,greater than or equal,is null,is not null");
		braravioDataAccessService.save(property9, null);

		// default and bool share the same four-entry list of equals, not equals, is null and is
		// not null.
		BraravioProperty property10 = new BraravioProperty("search.comparator.default", "equals,not equals,is null,is not null");
		braravioDataAccessService.save(property10, null);

		BraravioProperty property11 = new BraravioProperty("search.comparator.bool", "equals,not equals,is null,is not null");
		braravioDataAccessService.save(property11, null);

		// collection and primitive.collection share one list built from contains and emptiness
		// checks rather than from equals.
		BraravioProperty property12 = new BraravioProperty("search.comparator.collection", "contains,not contains,is empty,is not empty");
		braravioDataAccessService.save(property12, null);

		BraravioProperty property13 = new BraravioProperty("braravio.nav.logo.mini", "/_ui/images/logo_mini.png");
		braravioDataAccessService.save(property13, null);

		// /navigation with no code parameter is the default landing page; the section links built
		// in createNavigations use the same path followed by ?code=.
		BraravioProperty property14 = new BraravioProperty("braravio.default.landing.page", "/navigation");
		braravioDataAccessService.save(property14, null);

		BraravioProperty property15 = new BraravioProperty("search.comparator.primitive.collection", "contains,not contains,is empty,is not empty");
		braravioDataAccessService.save(property15, null);

	}

    //creating BraravioEntitySchema system entity
	private BraravioEntitySchema createBraravioEntitySchemaSchema(final BraravioFormTab generalTab) throws Exception {

		// Entity Schema Form Attributes & Tabs
		final BraravioFormAttribute tab1attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntitySchema-typeName", "typeName", "Type*", BraravioAttributeType.text, null, 80);
		// Builds the schema that describes schema records themselves. Nine Details attributes come
		// first, then one or two attributes per extra tab. Every attribute and tab is saved before
		// the schema that refers to them, the order that all twenty schema methods here follow.
		// Within Details the priorities are 80, 70, 60, 50, 40, 30, 20, 10 and 5, each used once.
		braravioDataAccessService.save(tab1attr1, null);

		final BraravioFormAttribute tab1attr5 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntitySchema-alias", "alias", "Alias", BraravioAttributeType.text, null, 70);
		// alias is created second but takes priority 70, between typeName's 80 and primaryKey's
		// 60.
		braravioDataAccessService.save(tab1attr5, null);


		final BraravioFormAttribute tab1attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntitySchema-primaryKey", "primaryKey",
				"Primary Key*", BraravioAttributeType.text, null,60);
		braravioDataAccessService.save(tab1attr2, null);




		// The springBean field holds the bean name string that each schema constructor below
		// receives, such as cabin4jDataAccessService.
		final BraravioFormAttribute tab1attr3 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntitySchema-springBean", "springBean",
				"Spring Bean*", BraravioAttributeType.text, null, 50);
		braravioDataAccessService.save(tab1attr3, null);

		final BraravioFormAttribute tab1attr4 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntitySchema-audit", "audit", "Auditable",
				BraravioAttributeType.bool, null, 40);
		// audit is a bool field, and a boolean also appears as the fifth argument of every schema
		// constructor in this class.
		braravioDataAccessService.save(tab1attr4, null);


		final BraravioFormAttribute tab1attr6 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntitySchema-vmName", "vmName",
				"VM Name", BraravioAttributeType.text, null, 30);
		braravioDataAccessService.save(tab1attr6, null);

		final BraravioFormAttribute tab1attr7 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntitySchema-searchVMName", "searchVMName",
				"Search VM", BraravioAttributeType.text, null, 20);
		braravioDataAccessService.save(tab1attr7, null);


		final BraravioFormAttribute tab1attr8 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntitySchema-viewName", "viewName",
				"View Name", BraravioAttributeType.text, null, 10);
		braravioDataAccessService.save(tab1attr8, null);

		// cloneable at priority 5 is the lowest in Details; the export and workflow instance
		// schemas are the two that call setCloneable(false) on themselves.
		final BraravioFormAttribute tab1attr9 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntitySchema-cloneable", "cloneable",
				"Cloneable", BraravioAttributeType.bool, null, 5);
		braravioDataAccessService.save(tab1attr9, null);

		final Set<BraravioFormAttribute> attrSet1 = new HashSet<>();
		attrSet1.add(tab1attr1);
		attrSet1.add(tab1attr5);
		attrSet1.add(tab1attr2);
		attrSet1.add(tab1attr3);
		attrSet1.add(tab1attr4);
		attrSet1.add(tab1attr6);
		attrSet1.add(tab1attr7);
		attrSet1.add(tab1attr8);
		attrSet1.add(tab1attr9);
		final BraravioFormTab tab1 = new BraravioFormTab(
				"_BraravioSystem_BraravioEntitySchema-Details", "Details", 70,
				attrSet1);
		braravioDataAccessService.save(tab1, null);

		// hooks and validators are reference attributes whose fifth argument names
		// java.util.ArrayList, a collection class given as a string. Set-valued references such as
		// tabs and actions below name java.util.HashSet instead.
		final BraravioFormAttribute tab2attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntitySchema-hooks", "hooks", "Hooks",
				BraravioAttributeType.reference, "java.util.ArrayList", 20);
		braravioDataAccessService.save(tab2attr1, null);

		final BraravioFormAttribute tab2attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntitySchema-validators", "validators",
				"Validators", BraravioAttributeType.reference,
				"java.util.ArrayList", 10);
		braravioDataAccessService.save(tab2attr2, null);

		final Set<BraravioFormAttribute> attrSet2 = new HashSet<>();
		attrSet2.add(tab2attr1);
		attrSet2.add(tab2attr2);
		// The tab uid ends in -Hooks while its display name is Hooks & Validators; uid and shown
		// name are separate strings throughout this class.
		final BraravioFormTab tab2 = new BraravioFormTab(
				"_BraravioSystem_BraravioEntitySchema-Hooks",
				"Hooks & Validators", 60, attrSet2);
		braravioDataAccessService.save(tab2, null);

		final BraravioFormAttribute tab3attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntitySchema-tableConfig", "tableConfig",
				"Table Config", BraravioAttributeType.reference,
				"java.util.ArrayList", 20);
		braravioDataAccessService.save(tab3attr1, null);

		// tableConfig at 20 and searchConfig at 10 share the Table & Search tab and are the only
		// two attributes in it.
		final BraravioFormAttribute tab3attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntitySchema-searchConfig",
				"searchConfig", "Search Config",
				BraravioAttributeType.reference, "java.util.ArrayList", 10);
		braravioDataAccessService.save(tab3attr2, null);

		final Set<BraravioFormAttribute> attrSet3 = new HashSet<>();
		attrSet3.add(tab3attr1);
		attrSet3.add(tab3attr2);
		final BraravioFormTab tab3 = new BraravioFormTab(
				"_BraravioSystem_BraravioEntitySchema-TableConfig",
				"Table & Search", 50, attrSet3);
		braravioDataAccessService.save(tab3, null);

		// tabs, accesses and actions each get a tab of their own holding a single attribute. Of
		// the three, only accesses is marked disabled.
		final BraravioFormAttribute tab5attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntitySchema-tabs", "tabs", "Tabs",
				BraravioAttributeType.reference, "java.util.HashSet", 10);
		braravioDataAccessService.save(tab5attr1, null);

		final Set<BraravioFormAttribute> attrSet5 = new HashSet<>();
		attrSet5.add(tab5attr1);
		final BraravioFormTab tab5 = new BraravioFormTab(
				"_BraravioSystem_BraravioEntitySchema-Tabs", "Tabs", 30,
				attrSet5);
		braravioDataAccessService.save(tab5, null);

		final BraravioFormAttribute tab6attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntitySchema-accesses", "accesses",
				"Entity Access", BraravioAttributeType.reference, "java.util.HashSet", 10);
		tab6attr1.setDisabled(true);
		braravioDataAccessService.save(tab6attr1, null);

		final Set<BraravioFormAttribute> attrSet6 = new HashSet<>();
		attrSet6.add(tab6attr1);
		final BraravioFormTab tab6 = new BraravioFormTab(
				"_BraravioSystem_BraravioEntitySchema-Accesses",
				"Entity Access", 20, attrSet6);
		braravioDataAccessService.save(tab6, null);


		final BraravioFormAttribute tab8attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntitySchema-actions", "actions",
				"Form Actions", BraravioAttributeType.reference, "java.util.HashSet", 10);
		braravioDataAccessService.save(tab8attr1, null);

		final Set<BraravioFormAttribute> attrSet8 =
				new HashSet<>();
		attrSet8.add(tab8attr1);
		// Form Actions gets priority 35, between Table & Search at 50 and Tabs at 30, although it
		// is created last.
		final BraravioFormTab tab8 = new BraravioFormTab(
				"_BraravioSystem_BraravioEntitySchema-FormActions", "Form Actions", 35,
				attrSet8);
		braravioDataAccessService.save(tab8, null);

		// Seven tabs in all, including the shared General tab, with priorities 70, 60, 50, 35, 30,
		// 20 and -10.
		final Set<BraravioFormTab> tabSet = new HashSet<>();
		tabSet.add(tab1);
		tabSet.add(tab2);
		tabSet.add(tab3);
		tabSet.add(tab8);
		tabSet.add(tab5);
		tabSet.add(tab6);
		tabSet.add(generalTab);

		// BraravioEntitySchema Entity semantics
		BraravioEntitySchema braravioEntitySchemaschema = new BraravioEntitySchema(
				"com.braravio.entity.BraravioEntitySchema",
				"Braravio Entity Schema", "pk",
				"entityCacheDataAccessService", true, Arrays.asList(
				new String[] { "alias", "typeName" }), Arrays.asList(
				new String[] { "alias", "typeName" }), Arrays.asList(
				new String[] { "cabin4jEntitySchemaHook" }), tabSet);
		// This schema names entityCacheDataAccessService as its bean, where most schemas here name
		// braravioDataAccessService. Bean, hook and validator names are plain strings, and this
		// code does not check them against the context. Validators are set after construction.
		braravioEntitySchemaschema.setValidators(Arrays
				.asList(new String[] { "cabin4jEntitySchemaValidator" }));
		// Only this schema and BraravioWorkflowInstance set a search template of their own.
		braravioEntitySchemaschema.setSearchVMName("internal/entity/entity-schema-search");
		// Both field lists hold alias then typeName, the Details fields with priorities 70 and 80.
		braravioDataAccessService.save(braravioEntitySchemaschema, null);

		return braravioEntitySchemaschema;
	}

	//creating BraravioFormAttribute system entity
	private BraravioEntitySchema createBraravioFormAttributeSchema(final BraravioFormTab generalTab) throws Exception {

		// Form Attribute Tabs & Forms
		final BraravioFormAttribute tab1attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAttribute-uid", "uid", "UID*",
				BraravioAttributeType.text, null, 70);
		// Describes the form attribute records that every schema method in this class creates.
		// Each setter used on attributes here, such as setDisabled, setCloneable, setSearchable,
		// setVmName, setAccept, setFileExtension and setPlaceholder, has a matching field among
		// the attributes below. Details carries seven fields at priorities 70 down to 5.
		braravioDataAccessService.save(tab1attr1, null);

		final BraravioFormAttribute tab1attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAttribute-name", "name", "Name*",
				BraravioAttributeType.text, null, 60);
		braravioDataAccessService.save(tab1attr2, null);

		final BraravioFormAttribute tab1attr3 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAttribute-code", "code", "Code*",
				BraravioAttributeType.text, null, 50);
		braravioDataAccessService.save(tab1attr3, null);

		// Like parent, status and operation elsewhere, this reference passes null rather than a
		// collection class name.
		final BraravioFormAttribute tab1attr4 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAttribute-type", "type", "Type*",
				BraravioAttributeType.reference, null, 40);
		braravioDataAccessService.save(tab1attr4, null);


		final BraravioFormAttribute tab1attr6 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAttribute-searchable",
				"searchable", "Searchable", BraravioAttributeType.bool, null, 20);
		braravioDataAccessService.save(tab1attr6, null);
		// priority is a text attribute, although every priority passed to the constructors in this
		// class is an int.
		final BraravioFormAttribute tab1attr7 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAttribute-priority", "priority",
				"Priority", BraravioAttributeType.text, null, 10);
		braravioDataAccessService.save(tab1attr7, null);

		final BraravioFormAttribute tab1attr8 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAttribute-cloneable", "cloneable",
				"Cloneable", BraravioAttributeType.bool, null, 5);
		braravioDataAccessService.save(tab1attr8, null);

		final Set<BraravioFormAttribute> attrSet1 = new HashSet<>();
		attrSet1.add(tab1attr1);
		attrSet1.add(tab1attr2);
		attrSet1.add(tab1attr3);
		attrSet1.add(tab1attr4);
		attrSet1.add(tab1attr6);
		attrSet1.add(tab1attr7);
		attrSet1.add(tab1attr8);
		final BraravioFormTab tab1 = new BraravioFormTab(
				"_BraravioSystem_BraravioFormAttribute-Details", "Details", 60,
				attrSet1);
		braravioDataAccessService.save(tab1, null);

		final BraravioFormAttribute tab2attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAttribute-placeholder", "placeholder",
				"Placeholder", BraravioAttributeType.text, null, 40);
		braravioDataAccessService.save(tab2attr1, null);


		// disabled is created before collectionType but takes priority 30, below collectionType's
		// 35.
		final BraravioFormAttribute tab2attr3 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAttribute-disabled", "disabled",
				"Disabled", BraravioAttributeType.bool, null, 30);
		braravioDataAccessService.save(tab2attr3, null);

		final BraravioFormAttribute tab2attr4 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAttribute-collectionType", "collectionType",
				"Collection Type", BraravioAttributeType.text, null, 35);
		// This is the only call to setPlaceholder in this class. Its text says that collection
		// types are given as implementation classes, which matches the java.util.ArrayList and
		// java.util.HashSet strings used throughout.
		tab2attr4.setPlaceholder("Collection type should be implementation class");
		braravioDataAccessService.save(tab2attr4, null);

		final BraravioFormAttribute tab2attr5 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAttribute-vmName", "vmName",
				"VM Name", BraravioAttributeType.text, null, 25);
		braravioDataAccessService.save(tab2attr5, null);

		final BraravioFormAttribute tab2attr6 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAttribute-accept", "accept",
				"Accept", BraravioAttributeType.text, null, 20);
		braravioDataAccessService.save(tab2attr6, null);


		final BraravioFormAttribute tab2attr7 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAttribute-fileExtension", "fileExtension",
				"File Extension", BraravioAttributeType.text, null, 10);
		braravioDataAccessService.save(tab2attr7, null);

		final Set<BraravioFormAttribute> attrSet2 = new HashSet<>();
		attrSet2.add(tab2attr1);
		attrSet2.add(tab2attr3);
		attrSet2.add(tab2attr4);
		attrSet2.add(tab2attr5);
		attrSet2.add(tab2attr6);
		attrSet2.add(tab2attr7);
		// The Properties tab holds six fields with priorities 40, 35, 30, 25, 20 and 10. These do
		// not follow creation order, because collectionType at 35 is created after disabled at 30.
		final BraravioFormTab tab2 = new BraravioFormTab(
				"_BraravioSystem_BraravioFormAttribute-Properties", "Properties",
				50, attrSet2);
		braravioDataAccessService.save(tab2, null);

		// searchComparators is a list reference; its only tab sits at priority 40.
		final BraravioFormAttribute tab4attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAttribute-searchComparators", "searchComparators",
				"Search Comparators", BraravioAttributeType.reference,
				"java.util.ArrayList", 10);
		braravioDataAccessService.save(tab4attr1, null);

		final Set<BraravioFormAttribute> attrSet4 = new HashSet<>();
		attrSet4.add(tab4attr1);
		final BraravioFormTab tab4 = new BraravioFormTab(
				"_BraravioSystem_BraravioFormAttribute-SearchComparators",
				"Search Comparators", 40, attrSet4);
		braravioDataAccessService.save(tab4, null);

		final BraravioFormAttribute tab5attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAttribute-userGroups", "userGroups",
				"User Groups", BraravioAttributeType.reference,
				"java.util.HashSet", 10);
		// userGroups is marked disabled here, as it is in the navigation, URL permit, form action
		// and entity access schemas.
		tab5attr1.setDisabled(true);
		braravioDataAccessService.save(tab5attr1, null);

		final Set<BraravioFormAttribute> attrSet5 = new HashSet<>();
		attrSet5.add(tab5attr1);
		final BraravioFormTab tab5 = new BraravioFormTab(
				"_BraravioSystem_BraravioFormAttribute-UserGroups",
				"User Groups", 30, attrSet5);
		braravioDataAccessService.save(tab5, null);

		final BraravioFormAttribute tab6attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAttribute-tab", "tab", "Tab",
				BraravioAttributeType.reference, "java.util.HashSet", 10);
		// The tab field is also marked disabled, and its fifth argument names java.util.HashSet
		// even though its label is singular.
		tab6attr1.setDisabled(true);
		braravioDataAccessService.save(tab6attr1, null);

		final Set<BraravioFormAttribute> attrSet6 = new HashSet<>();
		attrSet6.add(tab6attr1);
		final BraravioFormTab tab6 = new BraravioFormTab(
				"_BraravioSystem_BraravioFormAttribute-Tab", "Tab", 20,
				attrSet6);
		braravioDataAccessService.save(tab6, null);

		// Six tabs: Details 60, Properties 50, Search Comparators 40, User Groups 30, Tab 20 and
		// General -10.
		final Set<BraravioFormTab> tabSet = new HashSet<>();
		tabSet.add(tab1);
		tabSet.add(tab2);
		tabSet.add(tab4);
		tabSet.add(tab5);
		tabSet.add(tab6);
		tabSet.add(generalTab);

		// Form Attribute Entity Semantics
		BraravioEntitySchema braravioFormAttributeschema = new BraravioEntitySchema(
				"com.braravio.entity.BraravioFormAttribute",
				"Braravio Form Attribute", "pk",
				"cabin4jDataAccessService", true, Arrays.asList(new String[] {
				"uid", "name", "code" }), Arrays.asList(new String[] {
				"uid", "name", "code" }), null, tabSet);

		// cabin4jDataAccessService is the bean string for seventeen of the twenty schemas. The
		// entity schema, export and workflow instance schemas name entityCacheDataAccessService,
		// cabin4jExportDataAccessService and cabin4jWorkflowDataAccessService.
		braravioDataAccessService.save(braravioFormAttributeschema, null);

		return braravioFormAttributeschema;
	}

	//creating BraravioFormTab system entity
	private BraravioEntitySchema createBraravioFormTabSchema(BraravioFormTab generalTab) throws Exception {

		// Form Tab Tabs & Forms
		final BraravioFormAttribute tab1attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormTab-uid", "uid", "UID*",
				BraravioAttributeType.text, null, 40);
		// Describes tab records. Details holds uid, name, priority and lazyLoad at priorities 40
		// to 10, the member attributes have their own tab, and a disabled schema field has a
		// third. No tab built in this class calls setLazyLoad.
		braravioDataAccessService.save(tab1attr1, null);

		final BraravioFormAttribute tab1attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormTab-name", "name", "Name*",
				BraravioAttributeType.text, null, 30);
		braravioDataAccessService.save(tab1attr2, null);

		final BraravioFormAttribute tab1attr3 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormTab-priority", "priority",
				"Priority", BraravioAttributeType.text, null, 20);
		braravioDataAccessService.save(tab1attr3, null);

		final BraravioFormAttribute tab1attr4 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormTab-lazyLoad", "lazyLoad",
				"Lazy Load", BraravioAttributeType.bool, null, 10);
		braravioDataAccessService.save(tab1attr4, null);

		final Set<BraravioFormAttribute> attrSet1 = new HashSet<>();
		attrSet1.add(tab1attr1);
		attrSet1.add(tab1attr2);
		attrSet1.add(tab1attr3);
		attrSet1.add(tab1attr4);
		final BraravioFormTab tab1 = new BraravioFormTab(
				"_BraravioSystem_BraravioFormTab-Details", "Details", 40,
				attrSet1);
		braravioDataAccessService.save(tab1, null);

		// attributes is a HashSet reference, matching how each BraravioFormTab in this class is
		// constructed from a Set of attributes.
		final BraravioFormAttribute tab2attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormTab-attributes", "attributes",
				"Attributes", BraravioAttributeType.reference,
				"java.util.HashSet", 10);
		braravioDataAccessService.save(tab2attr1, null);

		final Set<BraravioFormAttribute> attrSet2 = new HashSet<>();
		attrSet2.add(tab2attr1);
		final BraravioFormTab tab2 = new BraravioFormTab(
				"_BraravioSystem_BraravioFormTab-Attributes", "Attributes", 30,
				attrSet2);
		braravioDataAccessService.save(tab2, null);

		// schema is marked disabled and given java.util.HashSet as its collection class string.
		final BraravioFormAttribute tab3attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormTab-schema", "schema", "Schema",
				BraravioAttributeType.reference, "java.util.HashSet", 10);
		tab3attr1.setDisabled(true);
		braravioDataAccessService.save(tab3attr1, null);

		final Set<BraravioFormAttribute> attrSet3 = new HashSet<>();
		attrSet3.add(tab3attr1);
		final BraravioFormTab tab3 = new BraravioFormTab(
				"_BraravioSystem_BraravioFormTab-Schema", "Schema", 20,
				attrSet3);
		braravioDataAccessService.save(tab3, null);

		final Set<BraravioFormTab> tabSet = new HashSet<>();
		tabSet.add(tab1);
		tabSet.add(tab2);
		tabSet.add(tab3);
		tabSet.add(generalTab);

		// Form Tab Entity Semantics
		BraravioEntitySchema braravioFormTabschema = new BraravioEntitySchema(
				"com.braravio.entity.BraravioFormTab", "Braravio Form Tab",
				"pk", "cabin4jDataAccessService", true, Arrays.asList(new String[] {
				"uid", "name" }), Arrays.asList(new String[] { "uid",
				"name" }), null, tabSet);
		// Both field lists hold uid and name, and the third list argument is null.
		braravioDataAccessService.save(braravioFormTabschema, null);

		return braravioFormTabschema;
	}

	//creating BraravioNavigation system entity
	private BraravioEntitySchema createBraravioNavigationSchema(BraravioFormTab generalTab) throws Exception {

		// Navigation
		final BraravioFormAttribute tab1attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioNavigation-uid", "uid", "UID*",
				BraravioAttributeType.text, null, 50);
		// Describes navigation links like those createNavigations saves. The Details fields are
		// uid, name, priority, url, faIconClass and description, the same values each link there
		// receives through its constructor and two setters.
		braravioDataAccessService.save(tab1attr1, null);

		final BraravioFormAttribute tab1attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioNavigation-name", "name", "Name*",
				BraravioAttributeType.text, null, 40);
		braravioDataAccessService.save(tab1attr2, null);

		final BraravioFormAttribute tab1attr3 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioNavigation-priority", "priority",
				"Priority", BraravioAttributeType.text, null, 30);
		braravioDataAccessService.save(tab1attr3, null);

		// url is marked with a trailing asterisk in its label, like uid and name; priority and
		// faIconClass are not.
		final BraravioFormAttribute tab1attr4 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioNavigation-url", "url", "URL*",
				BraravioAttributeType.text, null, 20);
		braravioDataAccessService.save(tab1attr4, null);

		final BraravioFormAttribute tab1attr5 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioNavigation-faIconClass", "faIconClass",
				"Icon Class", BraravioAttributeType.text, null, 10);
		braravioDataAccessService.save(tab1attr5, null);

		// description is the only textarea here, at priority 5, the lowest in Details.
		final BraravioFormAttribute tab1attr6 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioNavigation-description", "description",
				"Description", BraravioAttributeType.textarea, null, 5);
		braravioDataAccessService.save(tab1attr6, null);

		final Set<BraravioFormAttribute> attrSet1 = new HashSet<>();
		attrSet1.add(tab1attr1);
		attrSet1.add(tab1attr2);
		attrSet1.add(tab1attr3);
		attrSet1.add(tab1attr4);
		attrSet1.add(tab1attr5);
		attrSet1.add(tab1attr6);
		final BraravioFormTab tab1 = new BraravioFormTab(
				"_BraravioSystem_BraravioNavigation-Details", "Details", 30,
				attrSet1);
		braravioDataAccessService.save(tab1, null);

		// parent passes null for its collection class, while children names java.util.ArrayList;
		// they share the Hierarchy tab at priority 25.
		final BraravioFormAttribute tab1_1attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioNavigation-parent", "parent", "Parent",
				BraravioAttributeType.reference, null, 20);
		braravioDataAccessService.save(tab1_1attr1, null);

		final BraravioFormAttribute tab1_1attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioNavigation-children", "children",
				"Children", BraravioAttributeType.reference,
				"java.util.ArrayList", 10);
		braravioDataAccessService.save(tab1_1attr2, null);

		final Set<BraravioFormAttribute> attrSet1_1 = new HashSet<>();
		attrSet1_1.add(tab1_1attr1);
		attrSet1_1.add(tab1_1attr2);
		final BraravioFormTab tab1_1 = new BraravioFormTab(
				"_BraravioSystem_BraravioNavigation-Hierarchy", "Hierarchy", 25,
				attrSet1_1);
		braravioDataAccessService.save(tab1_1, null);

		// The uid suffix is -users while the field name is userGroups, so lookups by uid and by
		// field name use different strings; the field is marked disabled.
		final BraravioFormAttribute tab2attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioNavigation-users", "userGroups",
				"User Groups", BraravioAttributeType.reference,
				"java.util.HashSet", 10);
		tab2attr1.setDisabled(true);
		braravioDataAccessService.save(tab2attr1, null);

		final Set<BraravioFormAttribute> attrSet2 = new HashSet<>();
		attrSet2.add(tab2attr1);
		final BraravioFormTab tab2 = new BraravioFormTab(
				"_BraravioSystem_BraravioNavigation-Users", "User Groups", 20,
				attrSet2);
		braravioDataAccessService.save(tab2, null);

		final Set<BraravioFormTab> tabSet = new HashSet<>();
		tabSet.add(tab1);
		tabSet.add(tab1_1);
		tabSet.add(tab2);
		tabSet.add(generalTab);

		BraravioEntitySchema braravioNavigationschema = new BraravioEntitySchema(
				"com.braravio.entity.BraravioNavigation", "Braravio Navigation",
				"pk", "cabin4jDataAccessService", true, Arrays.asList(new String[] {
				"uid", "name", "parent:name" }), Arrays.asList(new String[] {
				"uid", "name", "parent" }), null, tabSet);
		// The first field list names parent:name where the second names parent. The same colon
		// form appears as schema:alias in the entity filter schema.
		braravioDataAccessService.save(braravioNavigationschema, null);

		return braravioNavigationschema;

	}

	//creating BraravioUserSchema system entity
	private BraravioEntitySchema createBraravioUserSchema(BraravioFormTab generalTab) throws Exception {
		/* USER */
		// User Tabs & Forms
		final BraravioFormAttribute tab1attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioUser-code", "code", "Code*",
				BraravioAttributeType.text, null, 70);
		// Details holds nine fields at priorities 70, 65, 60, 50, 40, 30, 20, 15 and 10, so
		// landingPage at 65 and active at 15 fall between the round tens. The admin user saved
		// earlier sets only code, firstName, password and userGroups of these.
		braravioDataAccessService.save(tab1attr1, null);

		final BraravioFormAttribute tab1attr1_1_1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioUser-landingPage", "landingPage",
				"Landing Page", BraravioAttributeType.text, null, 65);
		braravioDataAccessService.save(tab1attr1_1_1, null);

		final BraravioFormAttribute tab1attr1_1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioUser-image", "image", "Image*",
				BraravioAttributeType.file, null, 60);
		tab1attr1_1.setCloneable(false);
		tab1attr1_1.setAccept("image/*");
		tab1attr1_1.setFileExtension(".png");
		tab1attr1_1.setVmName("image");
		braravioDataAccessService.save(tab1attr1_1, null);

		final BraravioFormAttribute tab1attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioUser-firstName", "firstName",
				"First Name", BraravioAttributeType.text, null, 50);
		braravioDataAccessService.save(tab1attr2, null);

		final BraravioFormAttribute tab1attr3 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioUser-middleName", "middleName",
				"Middle Name", BraravioAttributeType.text, null, 40);
		braravioDataAccessService.save(tab1attr3, null);

		final BraravioFormAttribute tab1attr4 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioUser-lastName", "lastName",
				"Last Name", BraravioAttributeType.text, null, 30);
		braravioDataAccessService.save(tab1attr4, null);

		// password is the only attribute of type password in this class, and it is both not
		// cloneable and not searchable.
		final BraravioFormAttribute tab1attr5 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioUser-password", "password",
				"Password", BraravioAttributeType.password, null, 20);
		tab1attr5.setCloneable(false);
		tab1attr5.setSearchable(false);
		braravioDataAccessService.save(tab1attr5, null);

		final BraravioFormAttribute tab1attr7 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioUser-active", "active",
				"Active", BraravioAttributeType.bool, null, 15);
		braravioDataAccessService.save(tab1attr7, null);

		// lastLogin is disabled and not cloneable, the same pair of settings as the General tab
		// attributes.
		final BraravioFormAttribute tab1attr6 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioUser-lastLogin", "lastLogin",
				"Last Login", BraravioAttributeType.datetime, null, 10);
		tab1attr6.setDisabled(true);
		tab1attr6.setCloneable(false);
		braravioDataAccessService.save(tab1attr6, null);

		final Set<BraravioFormAttribute> attrSet1 = new HashSet<>();
		attrSet1.add(tab1attr1);
		attrSet1.add(tab1attr1_1_1);
		attrSet1.add(tab1attr1_1);
		attrSet1.add(tab1attr2);
		attrSet1.add(tab1attr3);
		attrSet1.add(tab1attr4);
		attrSet1.add(tab1attr5);
		attrSet1.add(tab1attr6);
		attrSet1.add(tab1attr7);
		final BraravioFormTab tab1 = new BraravioFormTab(
				"_BraravioSystem_BraravioUser-Details", "Details", 40,
				attrSet1);
		braravioDataAccessService.save(tab1, null);

		// exports is a disabled HashSet reference in its own tab at priority 30.
		final BraravioFormAttribute tab2attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioUser-exports", "exports",
				"Exports", BraravioAttributeType.reference,
				"java.util.HashSet", 10);
		tab2attr1.setDisabled(true);
		braravioDataAccessService.save(tab2attr1, null);

		final Set<BraravioFormAttribute> attrSet2 = new HashSet<>();
		attrSet2.add(tab2attr1);
		final BraravioFormTab tab2 = new BraravioFormTab(
				"_BraravioSystem_BraravioUser-Exports", "Exports",
				30, attrSet2);
		braravioDataAccessService.save(tab2, null);

		// The uid ends in -users while the field is userGroups. Unlike the userGroups fields of
		// the navigation, URL permit, form action, form attribute and entity access schemas, this
		// one is not marked disabled.
		final BraravioFormAttribute tab3attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioUser-users", "userGroups",
				"User Groups", BraravioAttributeType.reference,
				"java.util.HashSet", 10);
		braravioDataAccessService.save(tab3attr1, null);

		final Set<BraravioFormAttribute> attrSet3 = new HashSet<>();
		attrSet3.add(tab3attr1);
		final BraravioFormTab tab3 = new BraravioFormTab(
				"_BraravioSystem_BraravioUser-Users", "User Groups", 20,
				attrSet3);
		braravioDataAccessService.save(tab3, null);

		final Set<BraravioFormTab> tabSet = new HashSet<>();
		tabSet.add(tab1);
		tabSet.add(tab2);
		tabSet.add(tab3);
		tabSet.add(generalTab);

		// User Entity Semantics
		BraravioEntitySchema braravioUserschema = new BraravioEntitySchema(
				"com.braravio.entity.BraravioUser", "Braravio User", "pk",
				"cabin4jDataAccessService", true, Arrays.asList(
				new String[] { "code", "firstName", "lastLogin" }),
				Arrays.asList(new String[] { "code", "firstName",
						"lastName" }), Arrays.asList(new String[] { "cabin4jUserHook" }), tabSet);
		// setValidators receives Collections.singletonList, an immutable one-element list, where
		// the entity schema method passes an Arrays.asList list.
		braravioUserschema
				.setValidators(Collections.singletonList("cabin4jUserValidator"));
		braravioDataAccessService.save(braravioUserschema, null);

		return braravioUserschema;
	}

	//creating BraravioUserGroupSchema system entity
	private BraravioEntitySchema createBraravioUserGroupSchema(BraravioFormTab generalTab) throws Exception {

		// User Group Tabs & Forms
		final BraravioFormAttribute tab1attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioUserGroup-code", "code", "Code*",
				BraravioAttributeType.text, null, 60);
		// Describes user groups with seven tabs: Details at 70, then one reference tab each for
		// navigations at 50, accesses at 40, attributes at 30, actions at 20 and urlPermits at 10,
		// plus General. The admin group built in afterPropertiesSet fills navigations, urlPermits,
		// attributes and accesses, and each of these has a tab here.
		braravioDataAccessService.save(tab1attr1, null);

		final BraravioFormAttribute tab1attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioUserGroup-name", "name", "Name",
				BraravioAttributeType.text, null, 50);
		braravioDataAccessService.save(tab1attr2, null);

		// landingPage appears on both the group and the user schema; the
		// braravio.default.landing.page property holds the system-wide value.
		final BraravioFormAttribute tab1attr3 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioUserGroup-landingPage", "landingPage",
				"Landing Page", BraravioAttributeType.text, null, 40);
		braravioDataAccessService.save(tab1attr3, null);

		final Set<BraravioFormAttribute> attrSet1 = new HashSet<>();
		attrSet1.add(tab1attr1);
		attrSet1.add(tab1attr2);
		attrSet1.add(tab1attr3);
		final BraravioFormTab tab1 = new BraravioFormTab(
				"_BraravioSystem_BraravioUserGroup-Details", "Details", 70,
				attrSet1);
		braravioDataAccessService.save(tab1, null);

		final BraravioFormAttribute tab3attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioUserGroup-navigations",
				"navigations", "Navigations",
				BraravioAttributeType.reference, "java.util.HashSet", 10);
		braravioDataAccessService.save(tab3attr1, null);

		final Set<BraravioFormAttribute> attrSet3 = new HashSet<>();
		attrSet3.add(tab3attr1);
		final BraravioFormTab tab3 = new BraravioFormTab(
				"_BraravioSystem_BraravioUserGroup-Navigations",
				"Navigations", 50, attrSet3);
		braravioDataAccessService.save(tab3, null);

		final BraravioFormAttribute tab4attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioUserGroup-accesses",
				"accesses", "Entity Accesses",
				BraravioAttributeType.reference, "java.util.HashSet", 10);
		braravioDataAccessService.save(tab4attr1, null);

		final Set<BraravioFormAttribute> attrSet4 = new HashSet<>();
		attrSet4.add(tab4attr1);
		final BraravioFormTab tab4 = new BraravioFormTab(
				"_BraravioSystem_BraravioUserGroup-Accesses",
				"Entity Accesses", 40, attrSet4);
		braravioDataAccessService.save(tab4, null);

		// attributes is where createBraravioWorkflowInstance puts its four attributes for the
		// admin group.
		final BraravioFormAttribute tab5attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioUserGroup-attributes", "attributes",
				"Attributes", BraravioAttributeType.reference,
				"java.util.HashSet", 10);
		braravioDataAccessService.save(tab5attr1, null);

		final Set<BraravioFormAttribute> attrSet5 = new HashSet<>();
		attrSet5.add(tab5attr1);
		final BraravioFormTab tab5 = new BraravioFormTab(
				"_BraravioSystem_BraravioUserGroup-Attributes", "Attributes",
				30, attrSet5);
		braravioDataAccessService.save(tab5, null);

		final BraravioFormAttribute tab8attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioUserGroup-actions", "actions",
				"Form Actions", BraravioAttributeType.reference, "java.util.HashSet", 10);
		braravioDataAccessService.save(tab8attr1, null);

		final Set<BraravioFormAttribute> attrSet8 = new HashSet<>();
		attrSet8.add(tab8attr1);
		final BraravioFormTab tab8 = new BraravioFormTab(
				"_BraravioSystem_BraravioUserGroup-FormActions", "Form Actions", 20,
				attrSet8);
		braravioDataAccessService.save(tab8, null);


		// urlPermits has the lowest tab priority of any tab in this class, 10, not counting
		// General's -10.
		final BraravioFormAttribute tab9attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioUserGroup-urlPermits", "urlPermits",
				"URL Permits", BraravioAttributeType.reference, "java.util.HashSet", 10);
		braravioDataAccessService.save(tab9attr1, null);

		final Set<BraravioFormAttribute> attrSet9 =
				new HashSet<BraravioFormAttribute>();
		attrSet9.add(tab9attr1);
		final BraravioFormTab tab9 = new BraravioFormTab(
				"_BraravioSystem_BraravioUserGroup-UrlPermits", "URL Permits", 10,
				attrSet9);
		braravioDataAccessService.save(tab9, null);



		final Set<BraravioFormTab> tabSet = new HashSet<>();
		tabSet.add(tab1);
		tabSet.add(tab3);
		tabSet.add(tab4);
		tabSet.add(tab5);
		tabSet.add(generalTab);
		tabSet.add(tab8);
		tabSet.add(tab9);

		// UserGroup Entity Semantics
		BraravioEntitySchema braravioUserGroupschema = new BraravioEntitySchema(
				"com.braravio.entity.BraravioUserGroup", "Braravio User Group", "pk",
				"cabin4jDataAccessService", true, Arrays
				.asList(new String[] { "code", "name" }), Arrays
				.asList(new String[] { "code", "name" }), Arrays
				.asList(new String[] { "cabin4jUserGroupHook" }),tabSet);
		// Both field lists hold code and name, and the single name in the third list is
		// cabin4jUserGroupHook.
		braravioDataAccessService.save(braravioUserGroupschema, null);

		return braravioUserGroupschema;

	}

	//creating BraravioAuditEntrySchema system entity
	private BraravioEntitySchema createBraravioAuditEntrySchema(BraravioFormTab generalTab) throws Exception {

		// Audit Entry  Tabs & Forms
		final BraravioFormAttribute tab1attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioAuditEntry-entity", "entity", "Entity",
				BraravioAttributeType.text, null, 60);
		// Every attribute in this schema is marked disabled, five in Details at priorities 60 down
		// to 20. No other schema here disables all of its own fields.
		tab1attr1.setDisabled(true);
		braravioDataAccessService.save(tab1attr1, null);

		final BraravioFormAttribute tab1attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioAuditEntry-uniqueId", "uniqueId", "Primary Key",
				BraravioAttributeType.text, null, 50);
		tab1attr2.setDisabled(true);
		braravioDataAccessService.save(tab1attr2, null);

		// operation is a reference with null as its collection class, like status in the export
		// schema.
		final BraravioFormAttribute tab1attr3 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioAuditEntry-operation", "operation",
				"Operation", BraravioAttributeType.reference, null, 40);
		tab1attr3.setDisabled(true);
		braravioDataAccessService.save(tab1attr3, null);

		final BraravioFormAttribute tab1attr4 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioAuditEntry-userId", "userId", "User",
				BraravioAttributeType.text, null, 30);
		tab1attr4.setDisabled(true);
		braravioDataAccessService.save(tab1attr4, null);

		final BraravioFormAttribute tab1attr5 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioAuditEntry-modifications", "modifications", "Modifications",
				BraravioAttributeType.text, null, 20);
		tab1attr5.setDisabled(true);
		braravioDataAccessService.save(tab1attr5, null);


		final Set<BraravioFormAttribute> attrSet1 = new HashSet<>();
		attrSet1.add(tab1attr1);
		attrSet1.add(tab1attr2);
		attrSet1.add(tab1attr3);
		attrSet1.add(tab1attr4);
		attrSet1.add(tab1attr5);

		final BraravioFormTab tab1 = new BraravioFormTab(
				"_BraravioSystem_BraravioAuditEntry-Details", "Details", 30,
				attrSet1);
		braravioDataAccessService.save(tab1, null);

		final Set<BraravioFormTab> tabSet = new HashSet<>();
		tabSet.add(tab1);
		tabSet.add(generalTab);

		// Audit Entry Entity Semantics
		BraravioEntitySchema braravioAuditEntryschema = new BraravioEntitySchema(
				"com.braravio.entity.BraravioAuditEntry", "Braravio Audit Entry", "pk",
				"cabin4jDataAccessService", false, Arrays.asList(
				new String[] { "entity","userId","operation" ,"creationtime" }), Arrays.asList(
				new String[] { "entity","uniqueId","operation","userId","creationtime" }), Arrays.asList(new String[] { "cabin4jAuditEntryHook" }), tabSet);

		// The fifth constructor argument is false here and in the export and notification schemas,
		// and true in all seventeen others. Both field lists end in creationtime, a General tab
		// field rather than one of this schema's own.
		braravioDataAccessService.save(braravioAuditEntryschema, null);

		return braravioAuditEntryschema;
	}

	//creating BraravioFormActionSchema system entity
	private BraravioEntitySchema createBraravioFormActionSchema(BraravioFormTab generalTab) throws Exception {

		// Form Action Tabs & Forms
		final BraravioFormAttribute tab1attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAction-uid", "uid", "UID*",
				BraravioAttributeType.text, null, 60);
		// Six Details fields step down from 60 to 10 by tens. The two other tabs each hold one
		// disabled HashSet reference, schemas and userGroups.
		braravioDataAccessService.save(tab1attr1, null);

		final BraravioFormAttribute tab1attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAction-buttonName", "buttonName", "Button Name*",
				BraravioAttributeType.text, null, 50);
		braravioDataAccessService.save(tab1attr2, null);

		// The label here is Spring Bean Id, while the entity schema's springBean attribute uses
		// the label Spring Bean*.
		final BraravioFormAttribute tab1attr3 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAction-springBean", "springBean", "Spring Bean Id",
				BraravioAttributeType.text, null, 40);
		braravioDataAccessService.save(tab1attr3, null);

		final BraravioFormAttribute tab1attr4 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAction-type", "type", "Type",
				BraravioAttributeType.reference, null, 30);
		braravioDataAccessService.save(tab1attr4, null);

		final BraravioFormAttribute tab1attr5 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAction-priority", "priority", "Priority",
				BraravioAttributeType.text, null, 20);
		braravioDataAccessService.save(tab1attr5, null);


		final BraravioFormAttribute tab1attr6 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAction-cssClass", "cssClass", "Css Class",
				BraravioAttributeType.text, null, 10);
		braravioDataAccessService.save(tab1attr6, null);

		final Set<BraravioFormAttribute> attrSet1 = new HashSet<>();
		attrSet1.add(tab1attr1);
		attrSet1.add(tab1attr2);
		attrSet1.add(tab1attr3);
		attrSet1.add(tab1attr4);
		attrSet1.add(tab1attr5);
		attrSet1.add(tab1attr6);

		final BraravioFormTab tab1 = new BraravioFormTab(
				"_BraravioSystem_BraravioFormAction-Details", "Details", 50,
				attrSet1);
		braravioDataAccessService.save(tab1, null);

		// schemas is disabled on this side, while the entity schema's actions field that lists
		// form actions is not.
		final BraravioFormAttribute tab2attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAction-schemas", "schemas",
				"Entity Schemas", BraravioAttributeType.reference, "java.util.HashSet", 10);
		tab2attr1.setDisabled(true);
		braravioDataAccessService.save(tab2attr1, null);

		final Set<BraravioFormAttribute> attrSet2 = new HashSet<>();
		attrSet2.add(tab2attr1);
		final BraravioFormTab tab2 = new BraravioFormTab(
				"_BraravioSystem_BraravioFormAction-EntitySchemas", "Entity Schemas", 40,
				attrSet2);
		braravioDataAccessService.save(tab2, null);


		final BraravioFormAttribute tab3attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioFormAction-userGroups", "userGroups",
				"User Groups", BraravioAttributeType.reference, "java.util.HashSet", 10);
		tab3attr1.setDisabled(true);
		braravioDataAccessService.save(tab3attr1, null);

		final Set<BraravioFormAttribute> attrSet3 =
				new HashSet<BraravioFormAttribute>();
		attrSet3.add(tab3attr1);
		final BraravioFormTab tab3 = new BraravioFormTab(
				"_BraravioSystem_BraravioFormAction-UserGroups", "User Groups", 30,
				attrSet3);
		braravioDataAccessService.save(tab3, null);

		final Set<BraravioFormTab> tabSet = new HashSet<>();
		tabSet.add(tab1);
		tabSet.add(tab2);
		tabSet.add(tab3);
		tabSet.add(generalTab);

		// Form Action Semantics
		BraravioEntitySchema braravioFormActionschema = new BraravioEntitySchema(
				"com.braravio.entity.BraravioFormAction", "Braravio Form Action", "pk",
				"cabin4jDataAccessService", true, Arrays.asList(new String[] { "uid", "buttonName", "springBean" }),
				Arrays.asList(new String[] { "uid", "buttonName", "springBean" }), null, tabSet);

		// Both field lists hold uid, buttonName and springBean, and the third list is null.
		braravioDataAccessService.save(braravioFormActionschema, null);

		return braravioFormActionschema;

	}

	//creating BraravioURLPermit system entity
	private BraravioEntitySchema createBraravioURLPermit(BraravioFormTab generalTab) throws Exception {

		// URL Permit Tabs & Forms
		final BraravioFormAttribute tab1attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioURLPermit-uid", "uid", "UID*",
				BraravioAttributeType.text, null, 30);
		// Describes URL permit records such as the /import permit that afterPropertiesSet saves.
		// The fields are uid, url and active at 30, 20 and 10, plus a disabled userGroups tab. The
		// seeded permit receives only its constructor's two strings.
		braravioDataAccessService.save(tab1attr1, null);

		final BraravioFormAttribute tab1attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioURLPermit-url", "url", "URL*",
				BraravioAttributeType.text, null, 20);
		braravioDataAccessService.save(tab1attr2, null);

		final BraravioFormAttribute tab1attr3 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioURLPermit-active", "active", "Active",
				BraravioAttributeType.bool, null, 10);
		braravioDataAccessService.save(tab1attr3, null);



		final Set<BraravioFormAttribute> attrSet1 = new HashSet<>();
		attrSet1.add(tab1attr1);
		attrSet1.add(tab1attr2);
		attrSet1.add(tab1attr3);
		final BraravioFormTab tab1 = new BraravioFormTab(
				"_BraravioSystem_BraravioURLPermit-Details", "Details", 30,
				attrSet1);
		braravioDataAccessService.save(tab1, null);

		// As in the navigation and user schemas, the uid ends in -users while the field name is
		// userGroups.
		final BraravioFormAttribute tab2attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioURLPermit-users", "userGroups",
				"User Groups", BraravioAttributeType.reference, "java.util.HashSet", 10);
		tab2attr1.setDisabled(true);
		braravioDataAccessService.save(tab2attr1, null);

		final Set<BraravioFormAttribute> attrSet2 =
				new HashSet<BraravioFormAttribute>();
		attrSet2.add(tab2attr1);
		final BraravioFormTab tab2 = new BraravioFormTab(
				"_BraravioSystem_BraravioURLPermit-Users", "User Groups", 20,
				attrSet2);
		braravioDataAccessService.save(tab2, null);

		final Set<BraravioFormTab> tabSet = new HashSet<>();
		tabSet.add(tab1);
		tabSet.add(tab2);
		tabSet.add(generalTab);

		// URL Permit Semantics
		BraravioEntitySchema braravioURLPermitschema = new BraravioEntitySchema(
				"com.braravio.entity.BraravioURLPermit", "Braravio URL Permit", "pk",
				"cabin4jDataAccessService", true, Arrays.asList(new String[] { "uid", "url" }),
				Arrays.asList(new String[] { "uid", "url" }), null, tabSet);

		// Both field lists hold uid and url.
		braravioDataAccessService.save(braravioURLPermitschema, null);

		return braravioURLPermitschema;





	}


	//creating BraravioExportSchama system entity
	private BraravioEntitySchema createBraravioExportSchema(final BraravioFormTab generalTab) throws Exception {


		//Export Tabs & Forms
		final BraravioFormAttribute tab1attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioExport-uid", "uid",
				"Process Id*", BraravioAttributeType.text, null, 50);
		// Export tabs have the highest priorities of any in this class, 100, 90, 80 and 70. Every
		// field except the two path fields is marked disabled.
		tab1attr1.setDisabled(true);
		braravioDataAccessService.save(tab1attr1, null);

		final BraravioFormAttribute tab1attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioExport-type", "type",
				"Entity Type", BraravioAttributeType.text, null, 40);
		tab1attr2.setDisabled(true);
		braravioDataAccessService.save(tab1attr2, null);

		// status is a disabled reference with no collection class, similar to operation in the
		// audit entry schema.
		final BraravioFormAttribute tab1attr3 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioExport-status", "status",
				"Status", BraravioAttributeType.reference, null, 30);
		tab1attr3.setDisabled(true);
		braravioDataAccessService.save(tab1attr3, null);

		final BraravioFormAttribute tab1attr4 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioExport-contentPath", "contentPath",
				"Content Path", BraravioAttributeType.text, null,20);
		// contentPath and logPath share the path-link vmName and are the only editable fields of
		// this schema.
		tab1attr4.setVmName("path-link");
		braravioDataAccessService.save(tab1attr4, null);


		final BraravioFormAttribute tab1attr5 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioExport-logPath", "logPath",
				"Log Path", BraravioAttributeType.text, null, 10);
		tab1attr5.setVmName("path-link");
		braravioDataAccessService.save(tab1attr5, null);


		final Set<BraravioFormAttribute> attrSet1 = new HashSet<>();
		attrSet1.add(tab1attr1);
		attrSet1.add(tab1attr2);
		attrSet1.add(tab1attr3);
		attrSet1.add(tab1attr4);
		attrSet1.add(tab1attr5);

		final BraravioFormTab tab1 = new BraravioFormTab(
				"_BraravioSystem_BraravioExport-Details", "Details", 100,
				attrSet1);
		braravioDataAccessService.save(tab1, null);

		// header and search are disabled textarea fields, each alone in its own tab at 90 and 80.
		final BraravioFormAttribute tab2attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioExport-header",
				"header", "Header",
				BraravioAttributeType.textarea, null, 10);
		tab2attr1.setDisabled(true);
		braravioDataAccessService.save(tab2attr1, null);

		final Set<BraravioFormAttribute> attrSet2 = new HashSet<>();
		attrSet2.add(tab2attr1);
		final BraravioFormTab tab2 = new BraravioFormTab(
				"_BraravioSystem_BraravioExport-Header",
				"Header", 90, attrSet2);
		braravioDataAccessService.save(tab2, null);


		final BraravioFormAttribute tab3attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioExport-search",
				"search", "Search",
				BraravioAttributeType.textarea, null, 10);
		tab3attr1.setDisabled(true);
		braravioDataAccessService.save(tab3attr1, null);

		final Set<BraravioFormAttribute> attrSet3 =
				new HashSet<>();
		attrSet3.add(tab3attr1);
		final BraravioFormTab tab3 = new BraravioFormTab(
				"_BraravioSystem_BraravioExport-Search",
				"Search", 80, attrSet3);
		braravioDataAccessService.save(tab3, null);

		final BraravioFormAttribute tab4attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioExport-user", "user",
				"User", BraravioAttributeType.reference, null, 10);
		// user is both not cloneable and disabled, and it is the only field in the User tab.
		tab4attr1.setCloneable(false);
		tab4attr1.setDisabled(true);
		braravioDataAccessService.save(tab4attr1, null);

		final Set<BraravioFormAttribute> attrSet4 =
				new HashSet<>();
		attrSet4.add(tab4attr1);
		final BraravioFormTab tab4 = new BraravioFormTab(
				"_BraravioSystem_BraravioExport-User",
				"User", 70, attrSet4);
		braravioDataAccessService.save(tab4, null);

		final Set<BraravioFormTab> tabSet = new HashSet<>();
		tabSet.add(tab1);
		tabSet.add(tab2);
		tabSet.add(tab3);
		tabSet.add(tab4);
		tabSet.add(generalTab);

		//Export Entity Semantics
		BraravioEntitySchema braravioExportSchema = new BraravioEntitySchema(
				"com.braravio.entity.BraravioExport",
				"Braravio Export", "pk",
				"cabin4jExportDataAccessService", false, Arrays.asList(new String[] { "uid", "status", "creationtime" }),
				Arrays.asList(new String[] { "uid","type", "user","creationtime" }),
				Arrays.asList(new String[] { "cabin4jExportHook" }), tabSet);
		// Export and Workflow Instance are the schemas marked not cloneable. Export is the only
		// one stored through braravioExportDataAccessService.
		braravioExportSchema.setCloneable(false);
		// The bean string is cabin4jExportDataAccessService and the fifth argument is false. The
		// field lists are uid, status, creationtime and uid, type, user, creationtime, and the
		// third list holds cabin4jExportHook.
		braravioDataAccessService.save(braravioExportSchema, null);

		return braravioExportSchema;

	}

	//creating BraravioEntityAccess system entity
	private BraravioEntitySchema createBraravioEntityAccess(final BraravioFormTab generalTab) throws Exception {

		//Entity Access Tabs & Forms
		final BraravioFormAttribute tab1attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntityAccess-code", "code",
				"Code*", BraravioAttributeType.text, null, 50);
		// Describes access records like the admin one saved in afterPropertiesSet, whose
		// constructor takes a string and four booleans. Details lists code at 50, then create,
		// read, update and delete at 40 down to 10.
		braravioDataAccessService.save(tab1attr1, null);

		final BraravioFormAttribute tab1attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntityAccess-create", "create",
				"Create", BraravioAttributeType.bool, null, 40);
		braravioDataAccessService.save(tab1attr2, null);

		final BraravioFormAttribute tab1attr3 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntityAccess-read", "read",
				"Read", BraravioAttributeType.bool, null, 30);
		braravioDataAccessService.save(tab1attr3, null);

		final BraravioFormAttribute tab1attr4 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntityAccess-update", "update",
				"Update", BraravioAttributeType.bool, null, 20);
		braravioDataAccessService.save(tab1attr4, null);

		final BraravioFormAttribute tab1attr5 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntityAccess-delete", "delete",
				"Delete", BraravioAttributeType.bool, null,10);
		braravioDataAccessService.save(tab1attr5, null);

		final Set<BraravioFormAttribute> attrSet1 = new HashSet<>();
		attrSet1.add(tab1attr1);
		attrSet1.add(tab1attr2);
		attrSet1.add(tab1attr3);
		attrSet1.add(tab1attr4);
		attrSet1.add(tab1attr5);

		final BraravioFormTab tab1 = new BraravioFormTab(
				"_BraravioSystem_BraravioEntityAccess-Details", "Details", 70,
				attrSet1);
		braravioDataAccessService.save(tab1, null);


		// schemas is not disabled here, while userGroups in the tab below is, so schemas can be
		// edited from this side.
		final BraravioFormAttribute tab2attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntityAccess-schemas",
				"schemas", "Schemas",
				BraravioAttributeType.reference, "java.util.HashSet", 10);
		braravioDataAccessService.save(tab2attr1, null);

		final Set<BraravioFormAttribute> attrSet2 = new HashSet<>();
		attrSet2.add(tab2attr1);
		final BraravioFormTab tab2 = new BraravioFormTab(
				"_BraravioSystem_BraravioEntityAccess-Schemas",
				"Schemas", 60, attrSet2);
		braravioDataAccessService.save(tab2, null);


		final BraravioFormAttribute tab3attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntityAccess-userGroups",
				"userGroups", "User Groups",
				BraravioAttributeType.reference, "java.util.HashSet", 10);
		tab3attr1.setDisabled(true);
		braravioDataAccessService.save(tab3attr1, null);

		final Set<BraravioFormAttribute> attrSet3 =
				new HashSet<>();
		attrSet3.add(tab3attr1);
		final BraravioFormTab tab3 = new BraravioFormTab(
				"_BraravioSystem_BraravioEntityAccess-UserGroups",
				"User Groups", 50, attrSet3);
		braravioDataAccessService.save(tab3, null);

		final Set<BraravioFormTab> tabSet = new HashSet<>();
		tabSet.add(tab1);
		tabSet.add(tab2);
		tabSet.add(tab3);

		tabSet.add(generalTab);

		//Entity Access Entity Semantics
		BraravioEntitySchema braravioEntityAccess = new BraravioEntitySchema(
				"com.braravio.entity.BraravioEntityAccess",
				"Braravio Entity Access", "pk",
				"cabin4jDataAccessService", true, Arrays.asList(new String[]{"code", "create","read", "update" ,"delete"}),
				Arrays.asList(new String[]{"code"}),null, tabSet);
		// The first field list names code and all four flags; the second names only code.
		braravioDataAccessService.save(braravioEntityAccess, null);

		return braravioEntityAccess;

	}

	//creating BraravioProperty system entity
	private BraravioEntitySchema createBraravioProperty(final BraravioFormTab generalTab) throws Exception {

		//Property Tabs & Forms
		final BraravioFormAttribute tab1attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioProperty-code", "code",
				"Code*", BraravioAttributeType.text, null, 60);
		// Two text fields, code and value. The fifteen records from setDefaultProperties are saved
		// well before this schema, and nothing in this class links those records to the schema
		// object.
		braravioDataAccessService.save(tab1attr1, null);

		final BraravioFormAttribute tab1attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioProperty-value", "value",
				"Value", BraravioAttributeType.text, null, 50);
		braravioDataAccessService.save(tab1attr2, null);

		final Set<BraravioFormAttribute> attrSet1 = new HashSet<>();
		attrSet1.add(tab1attr1);
		attrSet1.add(tab1attr2);

		final BraravioFormTab tab1 = new BraravioFormTab(
				"_BraravioSystem_BraravioProperty-Details", "Details", 50,
				attrSet1);
		braravioDataAccessService.save(tab1, null);


		final Set<BraravioFormTab> tabSet = new HashSet<>();
		tabSet.add(tab1);
		tabSet.add(generalTab);

		//Property Entity Semantics
		BraravioEntitySchema braravioPropertySchema = new BraravioEntitySchema(
				"com.braravio.entity.BraravioProperty",
				"Braravio Property", "pk",
				"cabin4jDataAccessService", true, Arrays.asList(new String[]{"code", "value"}),
				Arrays.asList(new String[]{"code","value" }),null, tabSet);
		braravioDataAccessService.save(braravioPropertySchema, null);

		return braravioPropertySchema;

	}

	//creating BraravioEntityFilter system entity
	private BraravioEntitySchema createBraravioEntityFilter(final BraravioFormTab generalTab) throws Exception {

		//Entity Filter Tabs & Forms
		final BraravioFormAttribute tab1attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntityFilter-schema", "schema",
				"Schema*", BraravioAttributeType.reference, null, 60);
		// Four fields share one Details tab: the schema reference, active, a HashSet of userGroups
		// that is not disabled, and the query textarea.
		braravioDataAccessService.save(tab1attr1, null);

		final BraravioFormAttribute tab1attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntityFilter-active", "active",
				"Active", BraravioAttributeType.bool, null, 50);
		braravioDataAccessService.save(tab1attr2, null);


		final BraravioFormAttribute tab1attr3 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntityFilter-userGroups",
				"userGroups", "User Groups",
				BraravioAttributeType.reference, "java.util.HashSet", 40);

		braravioDataAccessService.save(tab1attr3, null);

		// query is the only textarea outside the navigation, export, workflow and journal schemas.
		final BraravioFormAttribute tab1attr4 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioEntityFilter-query", "query",
				"Query*", BraravioAttributeType.textarea, null, 30);
		braravioDataAccessService.save(tab1attr4, null);

		final Set<BraravioFormAttribute> attrSet1 = new HashSet<>();
		attrSet1.add(tab1attr1);
		attrSet1.add(tab1attr2);
		attrSet1.add(tab1attr3);
		attrSet1.add(tab1attr4);



		final BraravioFormTab tab1 = new BraravioFormTab(
				"_BraravioSystem_BraravioEntityFilter-Details", "Details", 50,
				attrSet1);
		braravioDataAccessService.save(tab1, null);


		final Set<BraravioFormTab> tabSet = new HashSet<>();
		tabSet.add(tab1);
		tabSet.add(generalTab);

		//Entity Filter Entity Semantics
		BraravioEntitySchema braravioEntityFilterSchema = new BraravioEntitySchema(
				"com.braravio.entity.BraravioEntityFilter",
				"Braravio Entity Filter", "pk",
				"cabin4jDataAccessService", true, Arrays.asList(new String[]{"schema:alias"}),
				Arrays.asList(new String[]{"schema","userGroups" }),null, tabSet);
		// The first field list holds a single entry, schema:alias; the second holds schema and
		// userGroups.
		braravioDataAccessService.save(braravioEntityFilterSchema, null);

		return braravioEntityFilterSchema;

	}

	//creating BraravioNotification system entity
	private BraravioEntitySchema createBraravioNotification(BraravioFormTab generalTab) throws Exception {

		// Notification Tabs & Forms
		final BraravioFormAttribute tab1attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioNotification-schema", "user", "User",
				BraravioAttributeType.reference, null, 60);
		// The uid suffix is -schema while the field name is user. That string is separate from the
		// schema field of the entity filter, which has its own uid.
		braravioDataAccessService.save(tab1attr1, null);

		final BraravioFormAttribute tab1attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioNotification-message", "message", "Message",
				BraravioAttributeType.text, null, 50);
		tab1attr2.setVmName("text-lg");
		braravioDataAccessService.save(tab1attr2, null);

		// seen is the only bool here, and Details holds just these three fields.
		final BraravioFormAttribute tab1attr3 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioNotification-seen", "seen", "Seen",
				BraravioAttributeType.bool, null, 40);
		braravioDataAccessService.save(tab1attr3, null);

		final Set<BraravioFormAttribute> attrSet1 = new HashSet<>();
		attrSet1.add(tab1attr1);
		attrSet1.add(tab1attr2);
		attrSet1.add(tab1attr3);

		final BraravioFormTab tab1 = new BraravioFormTab(
				"_BraravioSystem_BraravioNotification-Details", "Details", 50,
				attrSet1);
		braravioDataAccessService.save(tab1, null);

		final Set<BraravioFormTab> tabSet = new HashSet<>();
		tabSet.add(tab1);
		tabSet.add(generalTab);

		// Notification Semantics
		BraravioEntitySchema braravioNotificationschema = new BraravioEntitySchema(
				"com.braravio.entity.BraravioNotification",
				"Braravio Notification", "pk",
				"cabin4jDataAccessService", false, null,
				null, null, tabSet);
		// Notification is the only schema in this class that passes null for both field lists as
		// well as the third list; its fifth argument is false.
		braravioDataAccessService.save(braravioNotificationschema, null);

		return braravioNotificationschema;

	}

	//creating BraravioWorkflowTemplate system entity
	private BraravioEntitySchema createBraravioWorkflowTemplate(BraravioFormTab generalTab) throws Exception {

		// Tabs & Forms
		final BraravioFormAttribute tab1attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowTemplate-code", "code", "Code",
				BraravioAttributeType.text, null, 90);
		// code and name use the text-md vmName, and the workflow textarea uses
		// internal/workflow/workflowdesigner.
		tab1attr1.setVmName("text-md");
		braravioDataAccessService.save(tab1attr1, null);

		final BraravioFormAttribute tab1attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowTemplate-name", "name", "Name",
				BraravioAttributeType.text, null, 80);
		tab1attr2.setVmName("text-md");
		braravioDataAccessService.save(tab1attr2, null);

		final BraravioFormAttribute tab1attr3 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowTemplate-workflow", "workflow", "Workflow",
				BraravioAttributeType.textarea, null, 70);
		tab1attr3.setVmName("internal/workflow/workflowdesigner");
		braravioDataAccessService.save(tab1attr3, null);

		final Set<BraravioFormAttribute> attrSet1 = new HashSet<>();
		attrSet1.add(tab1attr1);
		attrSet1.add(tab1attr2);
		attrSet1.add(tab1attr3);

		final BraravioFormTab tab1 = new BraravioFormTab(
				"_BraravioSystem_BraravioWorkflowTemplate-Details", "Details", 50,
				attrSet1);
		braravioDataAccessService.save(tab1, null);

		// owners sits alone in the Owners tab, with priority 100 inside that tab.
		final BraravioFormAttribute tab2attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowTemplate-owners", "owners", "Owners",
				BraravioAttributeType.reference, "java.util.HashSet", 100);
		braravioDataAccessService.save(tab2attr1, null);

		final Set<BraravioFormAttribute> attrSet2 = new HashSet<>();
		attrSet2.add(tab2attr1);
		final BraravioFormTab tab2 = new BraravioFormTab(
				"_BraravioSystem_BraravioWorkflowTemplate-Owners", "Owners",
				40, attrSet2);
		braravioDataAccessService.save(tab2, null);

		final Set<BraravioFormTab> tabSet = new HashSet<>();
		tabSet.add(tab1);
		tabSet.add(tab2);
		tabSet.add(generalTab);

		// Tables & Tabs Semantics
		BraravioEntitySchema braravioWorkflowTemplate = new BraravioEntitySchema(
				"com.braravio.entity.BraravioWorkflowTemplate",
				"Braravio Workflow Template", "pk",
				"cabin4jDataAccessService", true, Arrays.asList(
				new String[] { "code","name"}),
				Arrays.asList(new String[] { "code","name"}), null, tabSet);
		// Both field lists hold code and name.
		braravioDataAccessService.save(braravioWorkflowTemplate, null);

		return braravioWorkflowTemplate;

	}

	//creating BraravioWorkflowItem system entity
	private BraravioEntitySchema createBraravioWorkflowItem(BraravioFormTab generalTab) throws Exception {

		// Tabs & Forms
		final BraravioFormAttribute tab1attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowItem-itempk", "itempk", "Item PK",
				BraravioAttributeType.text, null, 90);
		// Five fields in one Details tab, from 90 to 50. The text fields use text-md and locked
		// uses bool-md.
		tab1attr1.setVmName("text-md");
		braravioDataAccessService.save(tab1attr1, null);

		final BraravioFormAttribute tab1attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowItem-typeName", "typeName", "Type Name",
				BraravioAttributeType.text, null, 80);
		tab1attr2.setVmName("text-md");
		braravioDataAccessService.save(tab1attr2, null);

		final BraravioFormAttribute tab1attr3 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowItem-itemType", "itemType", "Item Type",
				BraravioAttributeType.text, null, 70);
		tab1attr3.setVmName("text-md");
		braravioDataAccessService.save(tab1attr3, null);

		final BraravioFormAttribute tab1attr4 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowItem-locked", "locked", "Locked",
				BraravioAttributeType.bool, null, 60);
		tab1attr4.setVmName("bool-md");
		braravioDataAccessService.save(tab1attr4, null);

		// workflowInstance is a reference with no collection class and, unlike the other fields
		// here, no vmName.
		final BraravioFormAttribute tab1attr5 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowItem-workflowInstance", "workflowInstance", "Instance",
				BraravioAttributeType.reference, null, 50);
		braravioDataAccessService.save(tab1attr5, null);


		final Set<BraravioFormAttribute> attrSet1 = new HashSet<>();
		attrSet1.add(tab1attr1);
		attrSet1.add(tab1attr2);
		attrSet1.add(tab1attr3);
		attrSet1.add(tab1attr4);
		attrSet1.add(tab1attr5);

		final BraravioFormTab tab1 = new BraravioFormTab(
				"_BraravioSystem_BraravioWorkflowItem-Details", "Details", 50,
				attrSet1);
		braravioDataAccessService.save(tab1, null);

		final Set<BraravioFormTab> tabSet = new HashSet<>();
		tabSet.add(tab1);
		tabSet.add(generalTab);

		// Tables & Tabs Semantics
		BraravioEntitySchema braravioWorkflowItem = new BraravioEntitySchema(
				"com.braravio.entity.BraravioWorkflowItem",
				"Braravio Workflow Item", "pk",
				"cabin4jDataAccessService", true, Arrays.asList(
				new String[] { "itempk","typeName","itemType"}),
				Arrays.asList(new String[] { "itempk","typeName","itemType"}), null, tabSet);
		// Both field lists hold itempk, typeName and itemType, in that order.
		braravioDataAccessService.save(braravioWorkflowItem, null);

		return braravioWorkflowItem;

	}

	//creating BraravioWorkflowInstance system entity
	private BraravioEntitySchema createBraravioWorkflowInstance(final BraravioFormTab generalTab,
															  BraravioUserGroup usergroup) throws Exception {

		// Tabs & Forms
		final BraravioFormAttribute tab1attr5 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowInstance-template", "template", "Template",
				BraravioAttributeType.reference, null, 100);
		// This schema has eleven attributes: seven in Details, one in Items, one in the Add
		// Comment tab and two in Journals. Four of them, template, currentAssignment, currentstep
		// and journals, are later added to the admin group's attributes, and all four are saved
		// here before the group update that refers to them.
		braravioDataAccessService.save(tab1attr5, null);

		final BraravioFormAttribute tab1attr6 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowInstance-currentAssignment", "currentAssignment", "Current Assignment",
				BraravioAttributeType.reference, null, 95);
		braravioDataAccessService.save(tab1attr6, null);

		final BraravioFormAttribute tab1attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowInstance-currentstep", "currentstep", "Current Step",
				BraravioAttributeType.text, null, 90);
		// currentstep is editable while step, created next, is disabled; the two are separate
		// fields with separate uids.
		braravioDataAccessService.save(tab1attr2, null);


		final BraravioFormAttribute tab1attr9 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowInstance-step", "step", "Step",
				BraravioAttributeType.text, null, 85);
		tab1attr9.setDisabled(true);
		braravioDataAccessService.save(tab1attr9, null);


		// assignedTo is not searchable and uses the internal/workflow/workflow-assignedto vmName.
		final BraravioFormAttribute tab1attr10 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowInstance-assignedTo", "assignedTo", "Assigned To",
				BraravioAttributeType.text, null, 80);
		tab1attr10.setVmName("internal/workflow/workflow-assignedto");
		tab1attr10.setSearchable(false);
		braravioDataAccessService.save(tab1attr10, null);


		final BraravioFormAttribute tab1attr11 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowInstance-workflow", "workflow", "Workflow",
				BraravioAttributeType.text, null, 75);
		tab1attr11.setSearchable(false);
		tab1attr11.setDisabled(true);
		braravioDataAccessService.save(tab1attr11, null);

		// nextSteps is the only field here that combines a vmName with both setSearchable(false)
		// and setDisabled(true).
		final BraravioFormAttribute tab1attr12 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowInstance-nextSteps", "nextSteps", "Next Steps",
				BraravioAttributeType.text, null, 70);
		tab1attr12.setVmName("internal/workflow/workflow-nextsteps");
		tab1attr12.setSearchable(false);
		tab1attr12.setDisabled(true);
		braravioDataAccessService.save(tab1attr12, null);



		// The add order starts with currentstep rather than following creation order, which the
		// HashSet ignores anyway.
		final Set<BraravioFormAttribute> attrSet1 = new HashSet<>();
		attrSet1.add(tab1attr2);
		attrSet1.add(tab1attr5);
		attrSet1.add(tab1attr6);
		attrSet1.add(tab1attr9);
		attrSet1.add(tab1attr10);
		attrSet1.add(tab1attr11);
		attrSet1.add(tab1attr12);

		final BraravioFormTab tab1 = new BraravioFormTab(
				"_BraravioSystem_BraravioWorkflowInstance-Details", "Details", 50,
				attrSet1);
		braravioDataAccessService.save(tab1, null);

		final BraravioFormAttribute tab2attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowInstance-items", "items", "Items",
				BraravioAttributeType.reference, "java.util.ArrayList", 100);
		tab2attr1.setVmName("internal/workflow/workflow-item");
		tab2attr1.setSearchable(false);
		tab2attr1.setDisabled(true);
		braravioDataAccessService.save(tab2attr1, null);

		final Set<BraravioFormAttribute> attrSet2 = new HashSet<>();
		attrSet2.add(tab2attr1);
		// This tab's uid is the same string as the items attribute's uid above.
		final BraravioFormTab tab2 = new BraravioFormTab(
				"_BraravioSystem_BraravioWorkflowInstance-items", "Items", 40,
				attrSet2);
		braravioDataAccessService.save(tab2, null);

		// comment is a textarea in a tab named Add Comment, separate from the comments list in the
		// Journals tab.
		final BraravioFormAttribute tab3attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowInstance-comment", "comment", "Comment",
				BraravioAttributeType.textarea, null, 100);
		tab3attr1.setSearchable(false);
		braravioDataAccessService.save(tab3attr1, null);

		final Set<BraravioFormAttribute> attrSet3 = new HashSet<>();
		attrSet3.add(tab3attr1);
		final BraravioFormTab tab3 = new BraravioFormTab(
				"_BraravioSystem_BraravioWorkflowInstance-Comment", "Add Comment", 30,
				attrSet3);
		braravioDataAccessService.save(tab3, null);

		final BraravioFormAttribute tab4attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowInstance-journals", "journals", "Journals",
				BraravioAttributeType.reference, "java.util.ArrayList", 100);
		tab4attr1.setSearchable(false);
		braravioDataAccessService.save(tab4attr1, null);

		// comments is not searchable and uses the workflow-comment vmName, while journals beside
		// it has no vmName.
		final BraravioFormAttribute tab4attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowInstance-comments", "comments", "Comments",
				BraravioAttributeType.reference, "java.util.ArrayList", 95);
		tab4attr2.setSearchable(false);
		tab4attr2.setVmName("internal/workflow/workflow-comment");
		braravioDataAccessService.save(tab4attr2, null);

		final Set<BraravioFormAttribute> attrSet4 = new HashSet<>();
		attrSet4.add(tab4attr1);
		attrSet4.add(tab4attr2);
		final BraravioFormTab tab4 = new BraravioFormTab(
				"_BraravioSystem_BraravioWorkflowInstance-Journals", "Journals",
				20, attrSet4);
		braravioDataAccessService.save(tab4, null);


		// Five tabs, with priorities 50, 40, 30, 20 and -10.
		final Set<BraravioFormTab> tabSet = new HashSet<>();
		tabSet.add(tab1);
		tabSet.add(tab2);
		tabSet.add(tab3);
		tabSet.add(tab4);
		tabSet.add(generalTab);

		// Tables & Tabs Semantics
		BraravioEntitySchema braravioWorkflowInstance = new BraravioEntitySchema(
				"com.braravio.entity.BraravioWorkflowInstance",
				"Braravio Workflow Instance", "pk",
				"cabin4jWorkflowDataAccessService", true, Arrays.asList(
				new String[] { "pk","step"}),Collections.EMPTY_LIST,
				Arrays.asList(new String[] { "cabin4jWorkflowInstanceHook" }), tabSet);
		// Not cloneable and shown through /pages/workflow. Its second field list is an empty list
		// rather than null, and it is stored through braravioWorkflowDataAccessService.
		braravioWorkflowInstance.setCloneable(false);
		braravioWorkflowInstance.setViewName("/pages/workflow");

	   braravioWorkflowInstance.setSearchVMName("internal/workflow/workflow-search");

		// The schema is saved before the group update below, so it is stored before any of its
		// attributes are attached to the admin group.
		braravioDataAccessService.save(braravioWorkflowInstance, null);


		// Starts from a fresh set and copies any attributes the group already has, so the new
		// attributes are added to existing ones instead of replacing them. CollectionUtils.isEmpty
		// is true for both null and empty collections, so a group with no attribute set skips the
		// copy.
		final Set<BraravioFormAttribute> adminattributes = new HashSet<>();

		if (!CollectionUtils.isEmpty(usergroup.getAttributes()))
			adminattributes.addAll(usergroup.getAttributes());

		// Four attributes are added: currentstep, template, currentAssignment and journals. The
		// group is not given items, comments, or the rest of Details.
		adminattributes.add(tab1attr2);
		adminattributes.add(tab1attr5);
		adminattributes.add(tab1attr6);
		adminattributes.add(tab4attr1);
		usergroup.setAttributes(adminattributes);
		// This is the first of the admin group's two updates in the initializer.
		braravioDataAccessService.update(usergroup, null);


		return braravioWorkflowInstance;

	}

	//creating BraravioWorkflowJournal system entity
	private BraravioEntitySchema createBraravioWorkflowJournal(BraravioFormTab generalTab) throws Exception {

		// Tabs & Forms
		final BraravioFormAttribute tab1attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowJournal-subject", "subject", "Subject",
				BraravioAttributeType.text, null, 90);
		// subject uses the text-lg vmName and description is a textarea.
		tab1attr1.setVmName("text-lg");
		braravioDataAccessService.save(tab1attr1, null);

		final BraravioFormAttribute tab1attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioWorkflowJournal-description", "description", "Description",
				BraravioAttributeType.textarea, null, 80);
		braravioDataAccessService.save(tab1attr2, null);

		final Set<BraravioFormAttribute> attrSet1 = new HashSet<>();
		attrSet1.add(tab1attr1);
		attrSet1.add(tab1attr2);


		final BraravioFormTab tab1 = new BraravioFormTab(
				"_BraravioSystem_BraravioWorkflowJournal-Details", "Details", 50,
				attrSet1);
		braravioDataAccessService.save(tab1, null);


		final Set<BraravioFormTab> tabSet = new HashSet<>();
		tabSet.add(tab1);
		tabSet.add(generalTab);

		// Tables & Tabs Semantics
		BraravioEntitySchema braravioWorkflowJournal = new BraravioEntitySchema(
				"com.braravio.entity.BraravioWorkflowJournal",
				"Braravio Workflow Journal", "pk",
				"cabin4jDataAccessService", true, Arrays.asList(
				new String[] { "subject","description","creationtime"}),
				null, null, tabSet);
		// Only the first field list is given: subject, description, creationtime. The second list
		// and the third list are null.
		braravioDataAccessService.save(braravioWorkflowJournal, null);

		return braravioWorkflowJournal;

	}

	//creating BraravioPanelSchema system entity
	private BraravioEntitySchema createBraravioPanel(BraravioFormTab generalTab) throws Exception {

		// Tabs & Forms
		final BraravioFormAttribute tab1attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioPanel-code", "code", "Code",
				BraravioAttributeType.text, null, 100);
		// Ten Details fields at priorities 100 down to 10 in steps of ten, six of them with a
		// vmName ending in -md. URL is written in capitals in both its uid suffix and its field
		// name, unlike url in the navigation and permit schemas.
		braravioDataAccessService.save(tab1attr1, null);

		final BraravioFormAttribute tab1attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioPanel-active", "active", "Active",
				BraravioAttributeType.bool, null, 90);
		braravioDataAccessService.save(tab1attr2, null);

		// dateRangeType and rangeUnit are references with no collection class. rangeUnit uses the
		// select-md vmName, while dateRangeType has none.
		final BraravioFormAttribute tab1attr3 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioPanel-dateRangeType", "dateRangeType", "Date Range Type",
				BraravioAttributeType.reference, null, 80);
		braravioDataAccessService.save(tab1attr3, null);

		// starttime and endtime are the only datetime fields outside the General tab and the
		// user's lastLogin, and both use date-md.
		final BraravioFormAttribute tab1attr4 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioPanel-starttime", "starttime", "Start Time",
				BraravioAttributeType.datetime, null, 70);
		tab1attr4.setVmName("date-md");
		braravioDataAccessService.save(tab1attr4, null);

		final BraravioFormAttribute tab1attr5 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioPanel-endtime", "endtime", "End Time",
				BraravioAttributeType.datetime, null, 60);
		tab1attr5.setVmName("date-md");
		braravioDataAccessService.save(tab1attr5, null);

		final BraravioFormAttribute tab1attr6 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioPanel-range", "range", "Range",
				BraravioAttributeType.text, null, 50);
		tab1attr6.setVmName("text-md");
		braravioDataAccessService.save(tab1attr6, null);

		final BraravioFormAttribute tab1attr7 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioPanel-rangeUnit", "rangeUnit", "Range Unit",
				BraravioAttributeType.reference, null, 40);
		tab1attr7.setVmName("select-md");
		braravioDataAccessService.save(tab1attr7, null);

		final BraravioFormAttribute tab1attr8 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioPanel-css", "css", "CSS",
				BraravioAttributeType.text, null, 30);
		tab1attr8.setVmName("text-md");
		braravioDataAccessService.save(tab1attr8, null);

		final BraravioFormAttribute tab1attr9 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioPanel-style", "style", "Style",
				BraravioAttributeType.text, null, 20);
		tab1attr9.setVmName("text-md");
		braravioDataAccessService.save(tab1attr9, null);

		final BraravioFormAttribute tab1attr10 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioPanel-URL", "URL", "URL",
				BraravioAttributeType.text, null, 10);
		tab1attr10.setVmName("text-lg");
		braravioDataAccessService.save(tab1attr10, null);


		final Set<BraravioFormAttribute> attrSet1 = new HashSet<>();
		attrSet1.add(tab1attr1);
		attrSet1.add(tab1attr2);
		attrSet1.add(tab1attr3);
		attrSet1.add(tab1attr4);
		attrSet1.add(tab1attr5);
		attrSet1.add(tab1attr6);
		attrSet1.add(tab1attr7);
		attrSet1.add(tab1attr8);
		attrSet1.add(tab1attr9);
		attrSet1.add(tab1attr10);

		final BraravioFormTab tab1 = new BraravioFormTab(
				"_BraravioSystem_BraravioPanel-Details", "Details", 50,
				attrSet1);
		braravioDataAccessService.save(tab1, null);


		final Set<BraravioFormTab> tabSet = new HashSet<>();
		tabSet.add(tab1);
		tabSet.add(generalTab);

		// Tables & Tabs Semantics
		BraravioEntitySchema braravioPanelItem = new BraravioEntitySchema(
				"com.braravio.entity.BraravioPanel",
				"Braravio Panel", "pk",
				"cabin4jDataAccessService", true, Arrays.asList(
				new String[] { "code", "active"}),
				Arrays.asList(new String[] { "code"}), null, tabSet);
		// The first field list holds code and active; the second holds only code.
		braravioDataAccessService.save(braravioPanelItem, null);

		return braravioPanelItem;

	}

	//creating BraravioDashboardSchema system entity
	private BraravioEntitySchema createBraravioDashboard(BraravioFormTab generalTab) throws Exception {

		// Tabs & Forms
		final BraravioFormAttribute tab1attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioDashboard-code", "code", "Code",
				BraravioAttributeType.text, null, 100);
		// panels is an ArrayList reference in Details. users and groups are HashSet references in
		// their own Users tab, and none of the dashboard fields is marked disabled.
		braravioDataAccessService.save(tab1attr1, null);

		final BraravioFormAttribute tab1attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioDashboard-name", "name", "Name",
				BraravioAttributeType.text, null, 90);
		braravioDataAccessService.save(tab1attr2, null);

		final BraravioFormAttribute tab1attr3 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioDashboard-active", "active", "Active",
				BraravioAttributeType.bool, null, 80);
		braravioDataAccessService.save(tab1attr3, null);

		final BraravioFormAttribute tab1attr4 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioDashboard-panels", "panels", "Panels",
				BraravioAttributeType.reference, "java.util.ArrayList", 70);
		braravioDataAccessService.save(tab1attr4, null);




		final Set<BraravioFormAttribute> attrSet1 = new HashSet<>();
		attrSet1.add(tab1attr1);
		attrSet1.add(tab1attr2);
		attrSet1.add(tab1attr3);
		attrSet1.add(tab1attr4);

		final BraravioFormTab tab1 = new BraravioFormTab(
				"_BraravioSystem_BraravioDashboard-Details", "Details", 50,
				attrSet1);
		braravioDataAccessService.save(tab1, null);

		final BraravioFormAttribute tab2attr1 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioDashboard-users", "users", "Users",
				BraravioAttributeType.reference, "java.util.HashSet", 100);
		braravioDataAccessService.save(tab2attr1, null);

		final BraravioFormAttribute tab2attr2 = new BraravioFormAttribute(
				"_BraravioSystem_BraravioDashboard-groups", "groups", "Groups",
				BraravioAttributeType.reference, "java.util.HashSet", 90);
		braravioDataAccessService.save(tab2attr2, null);

		final Set<BraravioFormAttribute> attrSet2 = new HashSet<>();
		attrSet2.add(tab2attr1);
		attrSet2.add(tab2attr2);
		final BraravioFormTab tab2 = new BraravioFormTab(
				"_BraravioSystem_BraravioDashboard-Users", "Users",
				40, attrSet2);
		braravioDataAccessService.save(tab2, null);

		final Set<BraravioFormTab> tabSet = new HashSet<>();
		tabSet.add(tab1);
		tabSet.add(tab2);
		tabSet.add(generalTab);

		// Tables & Tabs Semantics
		BraravioEntitySchema braravioDashboardItem = new BraravioEntitySchema(
				"com.braravio.entity.BraravioDashboard",
				"Braravio Dashboard", "pk",
				"cabin4jDataAccessService", true, Arrays.asList(
				new String[] { "code", "name"}),
				Arrays.asList(new String[] { "code"}), null, tabSet);
		// The first field list holds code and name; the second holds only code.
		braravioDataAccessService.save(braravioDashboardItem, null);

		return braravioDashboardItem;

	}


	/**
	 * Reports whether at least one Braravio record exists. initialized() throws BraravioException
	 * without declaring it, so that exception type is unchecked.
	 */
	private boolean initialized() {
		// Any exception thrown while loading or reading results is wrapped in BraravioException
		// with the original as its cause. That includes a NullPointerException if loadAll returned
		// null.
		try {
			// The empty list and the two -1 values are passed as they stand. Only whether the
			// results are empty is checked, not how many records there are.
			final SearchResult<Braravio> result = braravioDataAccessService.loadAll(Collections.EMPTY_LIST, Braravio.class, -1, -1);
			// CollectionUtils.isEmpty treats a null results collection the same as an empty one,
			// so both count as not initialized.
			if (CollectionUtils.isEmpty(result.getResults())) {
				return false;
			}
		} catch (Exception e) {
			// afterPropertiesSet does not catch this exception, so it leaves the startup call with
			// the original failure attached as its cause.
			throw new BraravioException("Exception occured while initializing system.", e);
		}
		// Reached only when the load returned at least one Braravio record.
		return true;
	}
}
