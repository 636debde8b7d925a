/*
 * Checks that deletion remarks saved through DeleteRemarksInsert appear on the delete history
 * screen. It also checks that the name box and the period combo narrow that list together. One old
 * row is inserted with SQL and two new ones through the remarks form. The table is read back as
 * details/reason/deleter strings after each filter change.
 */
package com.briverio.esalesanalyst.module.delete;

import static com.briverio.esalesanalyst.module.user.AdminTestKit.execute;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.field;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.fx;
import static com.briverio.esalesanalyst.module.user.AdminTestKit.model;
import static org.junit.Assert.assertEquals;

import com.briverio.esalesanalyst.helper.Model;
import com.jfoenix.controls.JFXButton;

import java.util.stream.Collectors;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;

import org.junit.Test;

public class DeleteHistoryTest {

    private static String listed(DeleteHistoryDetail detail) {
        // Renders the table as [details/reason/deleter, ...] in table order.
        TableView<DeleteHistoryModel> table = field(detail, "tblDeleteHistory");
        return table.getItems().stream().map(m -> m.getDetails() + "/" + m.getReason() + "/" + m.getDeleteBy()).collect(Collectors.toList()).toString();
    }

    @Test
    public void remarksOfDeletionsAreListedAndNarrowedByNameAndDate() throws Exception {
        Model model = model();
        // Dated 40 days back so that Daily leaves it out while Overall keeps it.
        execute(model, "INSERT INTO tbl_delete_history(date, delete_reason, delete_from, delete_by) VALUES (CURRENT_DATE - 40 DAY, 'old', 'Task', 'Admin')");
        for (String from : new String[]{"User", "Task"}) {
            fx(() -> {
                // As a detail screen's delete does before it deletes the row.
                DeleteRemarksInsert remarks = new DeleteRemarksInsert(model);
                // details becomes the listed delete_from; both rows saved here show Admin as the
                // deleter.
                remarks.details = from;
                remarks.txtRemarks.setText("wrong entry");
                remarks.savedDetails();
            });
        }

        DeleteHistoryDetail detail = fx(() -> new DeleteHistoryDetail(model));
        fx(() -> ((ComboBox<String>) field(detail, "cbxSearchRecord")).setValue("Overall"));
        // Overall shows all three rows, with the 40-day-old one first.
        assertEquals("[Task/old/Admin, User/wrong entry/Admin, Task/wrong entry/Admin]", listed(detail));
        // Refresh applies the name filter, so only rows whose details is Task remain.
        fx(() -> {
            ((TextInputControl) field(detail, "txtDetails")).setText("Task");
            ((JFXButton) field(detail, "btnRefresh")).fire();
        });
        assertEquals("[Task/old/Admin, Task/wrong entry/Admin]", listed(detail));
        fx(() -> ((ComboBox<String>) field(detail, "cbxSearchRecord")).setValue("Daily"));
        // The Task filter stays in force, so Daily drops the old row and keeps only today's Task
        // entry, not the User one.
        assertEquals("[Task/wrong entry/Admin]", listed(detail));
    }
}
