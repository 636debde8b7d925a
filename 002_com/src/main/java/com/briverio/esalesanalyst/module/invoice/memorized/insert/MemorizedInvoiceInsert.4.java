package com.briverio.esalesanalyst.module.invoice.memorized.insert;
import com.briverio.esalesanalyst.custom.controls.ComboBox;
import com.briverio.esalesanalyst.db.DbConnection;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MemorizedInvoiceInsert {

    private final DbConnection dbCon;

    /**
     * Adds the product's base unit and secondary unit names to the given unit combo box.
     */
    private void getProductUom(int productId, javafx.scene.control.ComboBox<String> cbxUom) {
        try (Connection con = dbCon.getConnection()) {
            // LEFT JOINs keep the product row even when it has no unit set, so a missing base or
            // secondary unit comes back as a null name rather than dropping the whole result.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bUnit.category_name AS baseUnit, secUnit.category_name AS secUnit FROM tbl_product AS p LEFT JOIN tbl_uom AS bUnit ON bUnit.id = p.uom "
                    + "LEFT JOIN tbl_uom AS secUnit ON secUnit.id = p.sec_unit "
                    + "WHERE p.id = " + productId);
            if (rs.next()) {
                // Items are appended, not replaced, so calling this twice for one box lists the
                // units again; null names from unmatched joins are added as well.
                cbxUom.getItems().addAll(rs.getString("baseUnit"), rs.getString("secUnit"));
            }
        } catch (SQLException ex) {
            // Failures are only logged; the combo box is left with whatever items it already had.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
