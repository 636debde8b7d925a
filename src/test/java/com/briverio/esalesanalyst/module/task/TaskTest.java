/*
 * Drives the task list and the task form on the JavaFX thread and checks the rows in tbl_task and
 * its view vew_task. save() opens the form inside the list's view, wires the list's refresh button
 * into the Model, fills the fields and presses Save. Each save should therefore reach both the
 * database and the list. The tests cover listing and reporting two tasks, refusing a nameless task
 * or one assigned to its own assigner, and editing a task whose finished date is empty.
 */
package com.briverio.esalesanalyst.module.task;

import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.ALERTS;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.rows;
import static com.briverio.esalesanalyst.module.customer.AccountsTestKit.viewerText;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.execute;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.field;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.find;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.fx;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.module.task.insert.TaskInsert;
import com.jfoenix.controls.JFXButton;

import java.time.LocalDate;

import javafx.scene.Node;
import javafx.scene.control.DatePicker;

import org.junit.Test;

public class TaskTest {

    private static void save(Model model, TaskDetail detail, String name, String by, String to) throws Exception {
        TaskInsert insert = fx(() -> {
            // As TaskDetail's add button opens the form.
            TaskInsert form = new TaskInsert(model);
            detail.view.getChildren().add(form.getView());
            form.pane = detail.pane;
            form.root = detail.view;
            // With the list's refresh button set in the Model, a save can refresh the table, and
            // the item count checked in the first test depends on that.
            model.setBtnRefresh(detail.btnRefresh);
            return form;
        });
        fx(() -> {
            insert.txtTaskName.setText(name);
            insert.txtAssignedBy.setText(by);
            insert.txtAssignedTo.setText(to);
            insert.cbxStatus.setValue("Pending");
            insert.txtDescription.setText(name + " today");
            ((JFXButton) field(insert, "btnSave")).fire();
        });
    }

    @Test
    public void savedTasksAreListedAndReported() throws Exception {
        Model model = model();
        TaskDetail detail = fx(() -> new TaskDetail(model));
        save(model, detail, "Count shelf stock", "Owner", "Ali");
        save(model, detail, "Clean counter", "Owner", "Bilal");

        assertEquals("[[Count shelf stock, Owner, Ali, Pending], [Clean counter, Owner, Bilal, Pending]]",
                rows(model, "SELECT name, asignby, asignto, status FROM vew_task ORDER BY id").toString());
        // Both saves show in the list without refresh being pressed.
        assertEquals(2, detail.tblTask.getItems().size());

        fx(() -> detail.tblTask.getSelectionModel().select(0));
        // Only the first row is selected, yet the report must hold both tasks.
        fx(() -> ((JFXButton) field(detail, "btnReport")).fire());
        String report = viewerText();
        assertTrue(report, report.contains("Count shelf stock") && report.contains("Clean counter") && report.contains("Bilal"));
    }

    @Test
    public void taskWithoutANameOrAssignedToItsOwnAssignerIsRefused() throws Exception {
        Model model = model();
        TaskDetail detail = fx(() -> new TaskDetail(model));
        save(model, detail, "", "Owner", "Ali");
        // Assigned by and assigned to are the same person.
        save(model, detail, "Count shelf stock", "Ali", "Ali");
        assertTrue(rows(model, "SELECT id FROM tbl_task").isEmpty());
        // Each refusal raises one error alert and writes no row.
        assertEquals(ALERTS.toString(), 2, ALERTS.stream().filter(a -> a.startsWith("error|")).count());
    }

    @Test
    public void aTaskWithoutAFinishedDateIsEditedAndGivenOne() throws Exception {
        Model model = model();
        TaskDetail detail = fx(() -> new TaskDetail(model));
        save(model, detail, "Count shelf stock", "Owner", "Ali");
        // Clears the column directly in the database, and refresh reloads the table so the edit
        // form opens with no finished date.
        execute(model, "UPDATE tbl_task SET finished_date = NULL");
        fx(() -> detail.btnRefresh.fire());
        fx(() -> detail.tblTask.getSelectionModel().select(0));
        fx(() -> ((JFXButton) field(detail, "btnEdit")).fire());
        // The edit form is the last one added to the view.
        Node form = fx(() -> detail.view.getChildren().get(detail.view.getChildren().size() - 1));
        Trans trans = new Trans(model);
        // The edit form's controls are reached by searching its node tree for the translated
        // prompt text and button label.
        fx(() -> find(form, DatePicker.class, d -> trans.trans("a_finished_date").equals(d.getPromptText())).setValue(LocalDate.now()));
        fx(() -> find(form, JFXButton.class, b -> trans.trans("save").equals(b.getText())).fire());
        // The stored date must print in LocalDate's ISO form for this text to match.
        assertEquals("[[Count shelf stock, " + LocalDate.now() + "]]", rows(model, "SELECT name, finished_date FROM tbl_task").toString());
    }
}
