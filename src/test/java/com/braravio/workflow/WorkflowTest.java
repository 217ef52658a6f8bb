/*
 * Runs workflows end to end in the running context. template() creates a template and saves the
 * three-step DESIGN through the designer endpoint. Then either start() launches it through
 * BraravioWorkflowService with two fresh navigations as items, or instanceAtStart() creates a bare
 * instance parked at START. Assignments and transitions are posted through act(), and outcomes are
 * read back with JPQL through query(), journal() and notified(). Order matters: a transition is
 * refused while the instance has no assignee, and a successful one clears the assignee again, so
 * every transition is preceded by its own assignment.
 */
package com.braravio.workflow;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.braravio.AbstractBraravioTest;
import com.braravio.data.WorkflowData;
import com.braravio.entity.BraravioNavigation;
import com.braravio.entity.BraravioUser;
import com.braravio.service.BraravioUserService;
import com.braravio.workflow.service.BraravioWorkflowService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.ResultActions;

/** Workflows through the real context: design, start, assign and transition, as admin. */
class WorkflowTest extends AbstractBraravioTest {

    /**
     * Fully qualified entity class names are what the endpoints' type parameter takes.
     */
    private static final String TEMPLATE = "com.braravio.entity.BraravioWorkflowTemplate";
    private static final String INSTANCE = "com.braravio.entity.BraravioWorkflowInstance";
    private static final String NAVIGATION = "com.braravio.entity.BraravioNavigation";
    /** START -> review -> END, as the designer page saves it. */
    private static final String DESIGN = "{\"operators\":{"
            + "\"START\":{\"top\":20,\"left\":20,\"properties\":{\"title\":\"Start\",\"users\":\"admin\",\"stepownergroups\":\"admingroup\"}},"
            + "\"review\":{\"top\":20,\"left\":260,\"properties\":{\"title\":\"Review\",\"users\":\"admin\",\"stepowners\":\"admin\","
            + "\"buttonname\":\"Send to review\",\"buttonpriority\":\"10\","
            + "\"transitionmessage\":\"Workflow #${workflow.pk?c} (${workflow.workflow}) is now in step ${workflow.currentstep}.\"}},"
            + "\"END\":{\"top\":20,\"left\":500,\"properties\":{\"title\":\"Done\",\"buttonname\":\"Approve\"}}},"
            + "\"links\":{\"0\":{\"fromOperator\":\"START\",\"toOperator\":\"review\"},\"1\":{\"fromOperator\":\"review\",\"toOperator\":\"END\"}}}";

    /**
     * Used directly, outside HTTP, to read compiled workflow data, look up templates by code and
     * start workflows.
     */
    @Autowired
    private BraravioWorkflowService braravioWorkflowService;
    @Autowired
    private BraravioUserService braravioUserService;
    /**
     * Each read opens its own EntityManager and closes it right after, so every lookup and query
     * stands alone.
     */
    @Autowired
    private EntityManagerFactory entityManagerFactory;

    @Test
    void designIsSavedAndCompiled() throws Exception {
        String code = template();
        WorkflowData data = braravioWorkflowService.getWorkflowData(code);
        // Links compile to a map from a step to the set of its next steps; END has no entry
        // because no link leaves it in DESIGN.
        assertThat(data.getLinks()).isEqualTo(Map.of("START", Set.of("review"), "review", Set.of("END")));
        // The stepowners string "admin" becomes a collection that holds exactly admin.
        assertThat(data.getSteps().get("review").getStepowners()).containsExactly("admin");
        // buttonpriority is the string "10" in the design and comes back as the integer 10.
        assertThat(data.getSteps().get("review").getButtonpriority()).isEqualTo(10);
    }

    @Test
    void startWorkflowCreatesTheInstanceAtTheStepAfterStartWithLockedItemsJournalAndNotification() throws Exception {
        String code = template();
        String pk = start(code);
        // Starting does not stop at START: the instance moves straight on to review, the step
        // linked from START.
        assertThat(query("select w.currentstep from BraravioWorkflowInstance w where w.pk = ?1", Long.valueOf(pk))).containsExactly("review");
        // Both navigations passed to start() become items, and each is locked while the workflow
        // runs.
        assertThat(query("select i.locked from BraravioWorkflowItem i where i.workflowInstance.pk = ?1", Long.valueOf(pk))).containsExactly(true, true);
        assertThat(journal(pk)).containsExactly("Workflow started by admin.");
        // review's transitionmessage is filled with the instance pk, template code and current
        // step; the ?c formatting keeps the pk free of grouping separators, so the pk string
        // matches it.
        assertThat(notified("Workflow #" + pk + " (" + code + ") is now in step review.")).isEqualTo(1);
        // the inbox of the step lists it
        mockMvc.perform(get("/type").param("type", INSTANCE).param("page-type", "workflow-form").param("workflow-code", code)
                .param("workflow-step", "review").with(ADMIN)).andExpect(content().string(containsString("<tr data-pk=\"" + pk + "\">")));
    }

    @Test
    void assignmentNotifiesTheAssigneeAndIsJournalled() throws Exception {
        String pk = instanceAtStart(template());
        act("/type/workflow-assignment", pk, "assignee", "admin").andExpect(jsonPath("$.fields.message").value("Assigned successfully!"));
        // The notification names the template as "Review workflow", the name given in template().
        assertThat(notified("Workflow #" + pk + " - Review workflow has been assigned to you by admin.")).isEqualTo(1);
        assertThat(journal(pk)).containsExactly("Workflow assigned to 'admin' by 'admin'.");
    }

    @Test
    void transitionToTheNextStepJournalsTheCommentAndNotifiesTheStepOwners() throws Exception {
        String code = template();
        String pk = instanceAtStart(code);
        // a comment saved on the form while unassigned
        save(ADMIN, INSTANCE, pk, "{\"comment\":\"Please review\"}").andExpect(jsonPath("$.fields.message").value("Item successfully update!"));
        // The refused transition writes no journal entry; the three entries checked below come
        // from the assignment, the comment and the later transition.
        act("/type/workflow-transition", pk, "step", "review")
                .andExpect(jsonPath("$.fields.exception.message").value("Workflow is not assigned to anyone. Please assign to a user before proceeding."));
        act("/type/workflow-assignment", pk, "assignee", "admin");
        act("/type/workflow-transition", pk, "step", "review").andExpect(jsonPath("$.fields.message").value("Transitioned successfully!"));
        // Concatenating the step with coalesce checks the new step and the cleared assignee in one
        // value, where '-' stands for a null assignee.
        assertThat(query("select w.currentstep || ':' || coalesce(w.assignedTo, '-') from BraravioWorkflowInstance w where w.pk = ?1", Long.valueOf(pk)))
                .containsExactly("review:-");
        // Entries are ordered by journal pk, which is their order of writing.
        assertThat(journal(pk)).containsExactly("Workflow assigned to 'admin' by 'admin'.", "admin added a comment.", "admin updated the status to review.");
        // The instance was made without startWorkflow, so this transition's notification is the
        // only one with the text.
        assertThat(notified("Workflow #" + pk + " (" + code + ") is now in step review.")).isEqualTo(1);
    }

    @Test
    void transitionToEndUnlocksTheItems() throws Exception {
        String pk = start(template());
        act("/type/workflow-assignment", pk, "assignee", "admin");
        // start() left the instance at review, and END is the next step of review, so the move is
        // accepted.
        act("/type/workflow-transition", pk, "step", "END").andExpect(jsonPath("$.fields.message").value("Transitioned successfully!"));
        // Reaching END unlocks both items.
        assertThat(query("select i.locked from BraravioWorkflowItem i where i.workflowInstance.pk = ?1", Long.valueOf(pk))).containsExactly(false, false);
        // endsWith is used because the start and assignment entries come first.
        assertThat(journal(pk)).endsWith("admin updated the status to END.");
        // nothing follows END: a step that is not next is refused and the instance stays
        act("/type/workflow-assignment", pk, "assignee", "admin");
        // END has no outgoing link, so the move is refused even with an assignee.
        act("/type/workflow-transition", pk, "step", "review")
                .andExpect(jsonPath("$.fields.exception.message").value("Step 'review' is not the next step of 'END'"));
        assertThat(query("select w.currentstep from BraravioWorkflowInstance w where w.pk = ?1", Long.valueOf(pk))).containsExactly("END");
    }

    /** A template with a unique code and the three-step design saved as the designer page saves it; returns its code. */
    private String template() throws Exception {
        // nanoTime gives each test its own template code, so designs and counts do not mix across
        // tests.
        String code = "WFT" + System.nanoTime();
        String pk = create(TEMPLATE, "{\"code\":\"" + code + "\",\"name\":\"Review workflow\"}");
        // The designer takes a JSON body whose fields.workflow holds the whole design as a string,
        // not as a nested object.
        mockMvc.perform(post("/type/workflow-designer").param("type", TEMPLATE).param("pk", pk).with(ADMIN).with(csrf())
                .header("Accept", "application/json").contentType("application/json")
                .content(new JSONObject().put("fields", new JSONObject().put("workflow", DESIGN)).toString()))
                .andExpect(jsonPath("$.fields.message").value("Saved successfully!"));
        return code;
    }

    /** An instance made on the Workflow Instances page: at START, no items. */
    private String instanceAtStart(String code) throws Exception {
        String template = String.valueOf(braravioWorkflowService.getBraravioWorkflowTemplateForCode(code).getPk());
        // The template is referenced by its pk in list form, and currentstep is set directly, so
        // the instance stays at START until a transition moves it.
        return create(INSTANCE, "{\"template\":[\"" + template + "\"],\"currentstep\":\"START\"}");
    }

    /** Starts the workflow for two new navigations, as an application would; returns the instance pk. */
    private String start(String code) throws Exception {
        // LinkedHashMap keeps insertion order, so the first key read back below is navigation "a";
        // each value gives its item's type name.
        Map<Object, String> items = new LinkedHashMap<>();
        for (String name : new String[] { "a", "b" }) {
            String pk = create(NAVIGATION, "{\"uid\":\"wf-" + System.nanoTime() + "\",\"name\":\"" + name + "\",\"priority\":\"1\"}");
            // Each entity is loaded in its own EntityManager, which is closed at once, so
            // startWorkflow receives detached objects.
            EntityManager em = entityManagerFactory.createEntityManager();
            items.put(em.find(BraravioNavigation.class, Long.valueOf(pk)), NAVIGATION);
            em.close();
        }
        BraravioUser admin = braravioUserService.getUser("admin");
        braravioWorkflowService.startWorkflow(code, items, admin);
        Object navigation = items.keySet().iterator().next();
        // The instance is found through the first item's pk; itempk is compared with a string,
        // hence String.valueOf.
        return String.valueOf(query("select i.workflowInstance.pk from BraravioWorkflowItem i where i.itempk = ?1",
                String.valueOf(((BraravioNavigation) navigation).getPk())).get(0));
    }

    private ResultActions act(String url, String pk, String name, String value) throws Exception {
        // Posts one named parameter besides type and pk, and asks for JSON so the message or
        // exception can be read from $.fields.
        return mockMvc.perform(post(url).param("type", INSTANCE).param("pk", pk).param(name, value)
                .header("Accept", "application/json").with(ADMIN).with(csrf()));
    }

    private List<Object> journal(String pk) {
        // Subjects are ordered by journal pk, so the list follows the order in which the entries
        // were written.
        return query("select j.subject from BraravioWorkflowInstance w join w.journals j where w.pk = ?1 order by j.pk", Long.valueOf(pk));
    }

    private long notified(String message) {
        // Counts admin's notifications whose message equals the text exactly, so a single
        // differing character gives 0.
        return query("select n.pk from BraravioNotification n where n.user.code = 'admin' and n.message = ?1", message).size();
    }

    private List<Object> query(String jpql, Object parameter) {
        EntityManager em = entityManagerFactory.createEntityManager();
        try {
            // Binds the single positional parameter ?1; the finally block closes the EntityManager
            // even when the query fails.
            return em.createQuery(jpql, Object.class).setParameter(1, parameter).getResultList();
        } finally {
            em.close();
        }
    }
}
