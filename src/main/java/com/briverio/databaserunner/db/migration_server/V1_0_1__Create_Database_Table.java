package com.briverio.databaserunner.db.migration_server;

import java.sql.Statement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Flyway does not run a versioned migration again once its schema history shows it as applied, so
 * an edit to this class never reaches a database that already has version 1.0.1. Schema changes
 * for such databases need a new class with a higher version.
 */
public class V1_0_1__Create_Database_Table extends BaseJavaMigration {

        /**
         * Flyway calls this with a Context whose connection points at the target database. Any
         * SQLException from the batch escapes through the throws clause, and Flyway then treats
         * the migration as failed.
         */
        @Override
        public void migrate(Context context) throws Exception {
            // One Statement carries the whole batch. Every string added below is a fixed literal
            // with nothing concatenated in, so each CREATE is queued exactly as written.
            Statement stmt = context.getConnection().createStatement();
            // id is a plain Int key without AUTO_INCREMENT, so the database never generates it.
            // Writers must supply it, and inserting an id that is already present fails on the
            // primary key. The same holds for every later key declared without AUTO_INCREMENT.
            // expiry_date is text here, not a Date, so ORDER BY on it compares characters rather
            // than calendar order.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_alert (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   alert_status                            VarChar(1000),  " +
                    "   qty                                     Int,  " +
                    "   p_name                                  VarChar(1000),  " +
                    "   expiry_date                             VarChar(100),  " +
                    "   expiry_status                           VarChar(100) " +
                    ")");

            // date is a Date with no time part. file_name is limited to 50 characters and status
            // to 10. Under strict SQL mode a longer value is rejected; without strict mode it is
            // cut to the limit with a warning.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_backup (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   date                                    Date,  " +
                    "   status                                  VarChar(10),  " +
                    "   file_name                               VarChar(50) " +
                    ")");

            // Money is split into a payment_in and a payment_out DOUBLE column rather than one
            // signed amount, so a row's net effect is in minus out. For example, 500 in and 0 out
            // nets +500. ids is free text up to 1000 characters.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_bank_statement (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   date                                    Date,  " +
                    "   ids                                     VarChar(1000),  " +
                    "   bank_name                               VarChar(1000),  " +
                    "   slip                                    VarChar(1000),  " +
                    "   payment_in                              DOUBLE,  " +
                    "   payment_out                             DOUBLE,  " +
                    "   description                             VarChar(1000) " +
                    ")");

            // Every account detail is free text. No unique index covers bank_name or account, so
            // the same account can be stored twice under different ids.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_bank (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   date                                    Date,  " +
                    "   bank_name                               VarChar(1000),  " +
                    "   account                                 VarChar(1000),  " +
                    "   account_title                           VarChar(1000),  " +
                    "   address                                 VarChar(1000),  " +
                    "   phone                                   VarChar(1000) " +
                    ")");

            // Uses the same payment_in and payment_out pair as tbl_bank_statement but has no bank
            // fields. ids is free text rather than a numeric reference.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_cash_register (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   description                             VarChar(1000),  " +
                    "   payment_in                              DOUBLE,  " +
                    "   payment_out                             DOUBLE,  " +
                    "   date                                    Date,  " +
                    "   ids                                     VarChar(1000) " +
                    ")");

            // image is a LONGBLOB that is NULL until set. A LONGBLOB can hold up to 4 GB, but the
            // server's max_allowed_packet limits how large a value one insert can send.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_category (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   category_name                           VarChar(1000),  " +
                    "   description                             VarChar(1000),  " +
                    "   image                                   LONGBLOB DEFAULT NULL " +
                    ")");

            // Type names are case-insensitive, so credit_limit's 'double' is the same type as
            // discount's DOUBLE. reg_status is capped at 20 characters while the other text
            // columns allow 1000, and date_created stores only a date.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_customer (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   name                                    VarChar(1000),  " +
                    "   email                                   VarChar(1000),  " +
                    "   phone                                   VarChar(1000),  " +
                    "   cnic                                    VarChar(1000),  " +
                    "   address                                 VarChar(1000),  " +
                    "   description                             VarChar(1000),  " +
                    "   date_created                            Date,  " +
                    "   area                                    VarChar(1000),  " +
                    "   discount                                DOUBLE,  " +
                    "   credit_limit                            double,  " +
                    "   reg_status                              VARCHAR(20) " +
                    ")");

            // customer_id is an Int with no foreign key. A ledger row can therefore name an id
            // missing from tbl_customer, and deleting a customer leaves its ledger rows in place.
            // amount is a single DOUBLE column, not an in/out pair.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_customer_ledger (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   customer_id                             Int,  " +
                    "   date                                    Date,  " +
                    "   description                             VarChar(1000),  " +
                    "   amount                                  DOUBLE,  " +
                    "   ids                                     VarChar(1000),  " +
                    "   comment                                 VarChar(1000) " +
                    ")");

            // amount is Int here, while money columns elsewhere are DOUBLE. MariaDB rounds a
            // fractional value on insert, so 12.75 is stored as 13. delete_from and delete_by are
            // free text up to 1000 characters.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_delete_history (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   date                                    Date,  " +
                    "   delete_reason                           VarChar(1000),  " +
                    "   description                             VarChar(1000),  " +
                    "   delete_from                             VarChar(1000),  " +
                    "   amount                                  Int,  " +
                    "   delete_by                               VarChar(1000) " +
                    ")");

            // bank_name, slip_no and bank_description are capped at 100 characters while
            // payment_method allows 1000. expense_by_id is text, so ordering by it gives '10'
            // before '9'.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_expense (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   date                                    Date,  " +
                    "   category_name                           VarChar(1000),  " +
                    "   description                             VarChar(1000),  " +
                    "   amount                                  DOUBLE,  " +
                    "   expense_by                              VarChar(1000),  " +
                    "   expense_by_id                           VarChar(1000),  " +
                    "   payment_method                          VarChar(1000),  " +
                    "   bank_name                               VARCHAR(100),  " +
                    "   slip_no                                 VARCHAR(100),  " +
                    "   bank_description                        VARCHAR(100) " +
                    ")");

            // A three-column lookup holding only id, category_name and description.
            // tbl_revenue_category and tbl_uom repeat this exact layout.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_expense_category (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   category_name                           VarChar(1000),  " +
                    "   description                             VarChar(1000) " +
                    ")");

            // Column for column the same layout as tbl_expense, with revenue_by and revenue_by_id
            // in place of expense_by and expense_by_id. A change to one table's columns is not
            // applied to the other.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_revenue (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   date                                    Date,  " +
                    "   category_name                           VarChar(1000),  " +
                    "   description                             VarChar(1000),  " +
                    "   amount                                  DOUBLE,  " +
                    "   revenue_by                              VarChar(1000),  " +
                    "   revenue_by_id                           VarChar(1000),  " +
                    "   payment_method                          VarChar(1000),  " +
                    "   bank_name                               VARCHAR(100),  " +
                    "   slip_no                                 VARCHAR(100),  " +
                    "   bank_description                        VARCHAR(100) " +
                    ")");

            // Identical layout to tbl_expense_category. category_name has no unique index, so the
            // same name can appear under several ids.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_revenue_category (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   category_name                           VarChar(1000),  " +
                    "   description                             VarChar(1000) " +
                    ")");

            // Has two LONGBLOB columns, buiz_image and signature, both NULL until written, and two
            // Date columns, sub_domain_create_date and sub_domain_expire_date. description is
            // written 'varchar (100)', which declares the same type as VARCHAR(100).
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_expire_project (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   email                                   VarChar(1000),  " +
                    "   phone_no                                VarChar(1000),  " +
                    "   address                                 VarChar(1000),  " +
                    "   country                                 VarChar(1000),  " +
                    "   business_reg                            VarChar(1000),  " +
                    "   business_ntn                            VarChar(1000),  " +
                    "   business_category                       VarChar(1000),  " +
                    "   sub_domain_create_date                  Date,  " +
                    "   sub_domain_expire_date                  Date,  " +
                    "   status                                  VarChar(1000),  " +
                    "   business_name                           VarChar(1000),  " +
                    "   business_name_and_id                    VarChar(1000),  " +
                    "   serial_code                             VARCHAR(50),  " +
                    "   buiz_image                              LONGBLOB DEFAULT NULL,  " +
                    "   description                             varchar (100),  " +
                    "   signature                               LONGBLOB DEFAULT NULL " +
                    ")");

            // Repeats tbl_invoice's column list exactly. The key is declared as INTEGER NOT NULL
            // plus a separate PRIMARY KEY (id) clause, which gives the same constraint as an
            // inline key. inv_time is a TIME column kept apart from the Date column.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_item_wise_return (  " +
                    "   id                                      INTEGER NOT NULL,  " +
                    "   date                                    Date,  " +
                    "   customer                                VarChar(1000),  " +
                    "   sales_man                               VarChar(1000),  " +
                    "   sales_man_id                            VarChar(1000),  " +
                    "   invoice_type                            VarChar(1000),  " +
                    "   invoice_on                              VarChar(1000),  " +
                    "   paid                                    DOUBLE,  " +
                    "   balance                                 DOUBLE,  " +
                    "   total                                   DOUBLE,  " +
                    "   items                                   VarChar(1000),  " +
                    "   charges                                 DOUBLE,  " +
                    "   discount                                DOUBLE,  " +
                    "   discount_in_per                         DOUBLE,  " +
                    "   payable                                 DOUBLE,  " +
                    "   inv_note                                VarChar(1000),  " +
                    "   inv_note_status                         VarChar(1000),  " +
                    "   inv_receipt_note                        VarChar(1000),  " +
                    "   bank_id                                 VARCHAR(100),  " +
                    "   slip_no                                 VARCHAR(100),  " +
                    "   inv_time                                time,  " +
                    "   tax                                     DOUBLE,  " +
                    "   inv_description                         VARCHAR(250),  " +
                    "   fbr_invoice_no                          VARCHAR(100),  " +
                    "   PRIMARY KEY (id) " +
                    ")");

            // Matches tbl_invoice_detail except that the parent column is named return_id and id
            // is a real primary key. qty is Double, so a fractional quantity such as 2.5 is kept,
            // while packing is a whole-number int.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_item_wise_return_detail (  " +
                    "   id                                      INTEGER NOT NULL,  " +
                    "   return_id                               Int,  " +
                    "   product_id                              Int,  " +
                    "   batch_no                                VarChar(1000),  " +
                    "   qty                                     Double,  " +
                    "   price                                   DOUBLE,  " +
                    "   amt                                     DOUBLE,  " +
                    "   tax                                     Double,  " +
                    "   comment                                 VarChar(1000),  " +
                    "   pur_price                               DOUBLE,  " +
                    "   discount                                DOUBLE,  " +
                    "   discount_in_amt                         DOUBLE,  " +
                    "   uom                                     VARCHAR(100),  " +
                    "   packing                                 int,  " +
                    "   PRIMARY KEY (id) " +
                    ")");

            // Unlike tbl_alert, expiry_date here is a true Date and expiry_days an Int.
            // product_id, however, is VarChar, so comparing it with tbl_product's Int id relies on
            // MariaDB converting between string and number.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_expiry_alert (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   expire_status                           VarChar(1000),  " +
                    "   p_name                                  VarChar(1000),  " +
                    "   expiry_days                             Int,  " +
                    "   batch_no                                VarChar(1000),  " +
                    "   expiry_date                             Date,  " +
                    "   product_id                              VarChar(1000) " +
                    ")");

            // quantity, pur_price and balance are Double, and expiry_date is a Date, so date
            // comparisons work on calendar values. product_id is an Int with no foreign key. ids
            // is capped at 100 characters while update_id, expiry_status and stock_type allow
            // 1000.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_stock (  " +
                    "   id                                       Int PRIMARY KEY,  " +
                    "   date                                     Date,  " +
                    "   batch_no                                 VarChar(1000),  " +
                    "   quantity                                 Double,  " +
                    "   pur_price                                Double,  " +
                    "   expiry_date                              Date,  " +
                    "   product_id                               Int,  " +
                    "   update_id                                VarChar(1000),  " +
                    "   expiry_status                            VarChar(1000),  " +
                    "   stock_type                               VarChar(1000),  " +
                    "   description                              VarChar(1000),  " +
                    "   ids                                      VARCHAR(100),  " +
                    "   balance                                  DOUBLE " +
                    ")");

            // If the database default is utf8mb4, as V1_0_0_1 sets, each VarChar(1000) can need
            // 4000 bytes. MariaDB caps a row's combined maximum width for non-BLOB columns at
            // 65,535 bytes, and the fourteen VarChar(1000) columns here already reserve about
            // 56,000, so adding a few more wide text columns can make this CREATE fail.
            // online_status is BOOLEAN, stored as TINYINT(1), so true reads back as 1.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_product (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   p_name                                  VarChar(1000),  " +
                    "   p_name_urdu                             VarChar(1000),  " +
                    "   company_name                            VarChar(1000),  " +
                    "   company_name_urdu                       VarChar(1000),  " +
                    "   sec_unit                                VarChar(100),  " +
                    "   description                             VarChar(1000),  " +
                    "   description_urdu                        VarChar(1000),  " +
                    "   category                                VarChar(1000),  " +
                    "   sub_category                            VarChar(1000),  " +
                    "   uom                                     VarChar(1000),  " +
                    "   barcode                                 VarChar(1000),  " +
                    "   location                                VarChar(1000),  " +
                    "   size                                    VarChar(1000),  " +
                    "   product_type                            VarChar(1000),  " +
                    "   qty                                     Double,  " +
                    "   tax                                     Double,  " +
                    "   expiry_date                             Date,  " +
                    "   ids                                     Int,  " +
                    "   expire_status                           VarChar(1000),  " +
                    "   date                                    Date,  " +
                    "   low_qty                                 Double,  " +
                    "   expiry_days                             Int,  " +
                    "   online_status                           BOOLEAN,  " +
                    "   max_quantity                            double,  " +
                    "   pro_unit                                VARCHAR(100),  " +
                    "   pct_code                                INTEGER " +
                    ")");

            // p_id and batch_no are text, while tbl_product's id is an Int. purchase_price,
            // sales_price and whole_sale_price sit side by side with a date. No unique index
            // covers p_id and batch_no, so one product and batch can have several rows.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_price_list (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   p_id                                    VarChar(1000),  " +
                    "   batch_no                                VarChar(1000),  " +
                    "   comment                                 double,  " +
                    "   purchase_price                          Double,  " +
                    "   sales_price                             Double,  " +
                    "   whole_sale_price                        Double,  " +
                    "   date                                    Date " +
                    ")");

            // salary is a double with salary_type beside it as text up to 100 characters.
            // date_of_joining is a Date. cnic and contact are unchecked free text.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_staff (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   name                                    VarChar(1000),  " +
                    "   designation                             VarChar(1000),  " +
                    "   contact                                 VarChar(1000),  " +
                    "   cnic                                    VarChar(1000),  " +
                    "   address                                 VarChar(1000),  " +
                    "   date_of_joining                         Date,  " +
                    "   salary                                  double,  " +
                    "   salary_type                             VARCHAR(100) " +
                    ")");

            // Unlike every table queued above, this CREATE has no IF NOT EXISTS. If tbl_salary
            // already exists, the statement errors and executeBatch throws, failing the migration.
            // MariaDB commits each DDL statement implicitly, so tables created earlier in the
            // batch are not removed.
            stmt.addBatch("CREATE TABLE tbl_salary ( " +
                    "  id                                      INTEGER  PRIMARY KEY, " +
                    "  date                                    DATE, " +
                    "  salary_date                             VARCHAR(100), " +
                    "  employee_id                             int, " +
                    "  basic_pay                               DOUBLE, " +
                    "  payment_method                          VARCHAR(100), " +
                    "  incentive                               DOUBLE, " +
                    "  deduction                               DOUBLE, " +
                    "  tax                                     double, " +
                    "  paid                                    DOUBLE, " +
                    "  payable                                 DOUBLE, " +
                    "  balance                                 DOUBLE " +
                    ")");

            // Also lacks IF NOT EXISTS, so it fails the same way when the table exists.
            // employee_id is an int with no foreign key. description allows only 100 characters
            // while comment allows 255.
            stmt.addBatch("CREATE TABLE tbl_employee_ledger ( " +
                    "  id                                      INTEGER  PRIMARY KEY, " +
                    "  date                                    DATE, " +
                    "  employee_id                             int, " +
                    "  description                             VARCHAR(100), " +
                    "  amount                                  DOUBLE, " +
                    "  comment                                 VARCHAR(255), " +
                    "  ids                                     VARCHAR(100) " +
                    ") " );

            // Uses name where tbl_category uses category_name, but otherwise has the same
            // description text and NULL-default LONGBLOB image.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_sub_category (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   name                                    VarChar(1000),  " +
                    "   description                             VarChar(1000),  " +
                    "   image                                   LONGBLOB DEFAULT NULL " +
                    ")");

            // discount is a DOUBLE. phone_no, cnic and email are free text with no format check
            // and no unique index, so duplicate suppliers are accepted.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_supplier (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   date                                    Date,  " +
                    "   name                                    VarChar(1000),  " +
                    "   company_name                            VarChar(1000),  " +
                    "   phone_no                                VarChar(1000),  " +
                    "   cnic                                    VarChar(1000),  " +
                    "   email                                   VarChar(1000),  " +
                    "   address                                 VarChar(1000),  " +
                    "   description                             VarChar(1000),  " +
                    "   discount                                DOUBLE " +
                    ")");

            // supplier_id is Int here, while tbl_order and tbl_purchase store supplier_id as
            // VarChar(1000). Matching rows across these tables depends on MariaDB's
            // string-to-number comparison. ids is capped at 100 characters.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_supplier_ledger (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   supplier_id                             Int,  " +
                    "   date                                    Date,  " +
                    "   invoice_no                              VarChar(1000),  " +
                    "   description                             VarChar(1000),  " +
                    "   amount                                  DOUBLE,  " +
                    "   comment                                 VarChar(1000),  " +
                    "   ids                                     VARCHAR(100) " +
                    ")");

            // Pairs supplier_id with product_id, both as text. There is no unique constraint on
            // the pair, so the same supplier and product can be linked twice under different ids.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_supplier_product (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   supplier_id                             VarChar(1000),  " +
                    "   product_id                              VarChar(1000) " +
                    ")");

            // asignby, asignto and their _id columns are all VarChar(1000), so the id columns
            // compare as text. assign_date and finished_date are Date columns that accept NULL.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_task (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   assign_date                             Date,  " +
                    "   name                                    VarChar(1000),  " +
                    "   asignby                                 VarChar(1000),  " +
                    "   asignby_id                              VarChar(1000),  " +
                    "   asignto                                 VarChar(1000),  " +
                    "   asignto_id                              VarChar(1000),  " +
                    "   status                                  VarChar(1000),  " +
                    "   finished_date                           Date,  " +
                    "   description                             VarChar(1000) " +
                    ")");

            // tbl_item_wise_return repeats this exact column list and tbl_memorize_invoice most of
            // it, so a column added here is not added there. paid, balance, total, charges,
            // discount, discount_in_per, payable and tax are independent DOUBLEs, and the schema
            // enforces no equation between them; payable need not equal total minus discount.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_invoice (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   date                                    Date,  " +
                    "   customer                                VarChar(1000),  " +
                    "   sales_man                               VarChar(1000),  " +
                    "   sales_man_id                            VarChar(1000),  " +
                    "   invoice_type                            VarChar(1000),  " +
                    "   invoice_on                              VarChar(1000),  " +
                    "   paid                                    DOUBLE,  " +
                    "   balance                                 DOUBLE,  " +
                    "   total                                   DOUBLE,  " +
                    "   items                                   VarChar(1000),  " +
                    "   charges                                 DOUBLE,  " +
                    "   discount                                DOUBLE,  " +
                    "   discount_in_per                         DOUBLE,  " +
                    "   payable                                 DOUBLE,  " +
                    "   inv_note                                VarChar(1000),  " +
                    "   inv_note_status                         VarChar(1000),  " +
                    "   inv_receipt_note                        VarChar(1000),  " +
                    "   bank_id                                 VARCHAR(100),  " +
                    "   slip_no                                 VARCHAR(100),  " +
                    "   inv_time                                time,  " +
                    "   tax                                     DOUBLE,  " +
                    "   inv_description                         VARCHAR(250),  " +
                    "   fbr_invoice_no                          VARCHAR(100) " +
                    ")");

            // id is a plain Int with no PRIMARY KEY and no NOT NULL, so two detail rows may share
            // an id and id may be NULL. A row relates to its header only through the invoice_id
            // value.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_invoice_detail (  " +
                    "   id                                      Int,  " +
                    "   invoice_id                              Int,  " +
                    "   product_id                              Int,  " +
                    "   batch_no                                VarChar(1000),  " +
                    "   qty                                     Double,  " +
                    "   price                                   DOUBLE,  " +
                    "   amt                                     DOUBLE,  " +
                    "   tax                                     Double,  " +
                    "   comment                                 VarChar(1000),  " +
                    "   pur_price                               DOUBLE,  " +
                    "   discount                                DOUBLE,  " +
                    "   discount_in_amt                         DOUBLE,  " +
                    "   uom                                     VARCHAR(100),  " +
                    "   packing                                 int " +
                    ")");

            // Its own Int id is the key, and invoice_id is a separate Int. It stores bank_name and
            // slip_no at VarChar(1000) where tbl_invoice has bank_id and slip_no at 100, and it
            // adds m_status and description but no fbr_invoice_no.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_memorize_invoice (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   invoice_id                              Int,  " +
                    "   date                                    Date,  " +
                    "   customer                                VarChar(1000),  " +
                    "   sales_man                               VarChar(1000),  " +
                    "   sales_man_id                            VarChar(1000),  " +
                    "   invoice_type                            VarChar(1000),  " +
                    "   invoice_on                              VarChar(1000),  " +
                    "   paid                                    DOUBLE,  " +
                    "   balance                                 DOUBLE,  " +
                    "   total                                   DOUBLE,  " +
                    "   items                                   VarChar(1000),  " +
                    "   charges                                 DOUBLE,  " +
                    "   discount                                DOUBLE,  " +
                    "   discount_in_per                         DOUBLE,  " +
                    "   payable                                 DOUBLE,  " +
                    "   inv_note                                VarChar(1000),  " +
                    "   inv_note_status                         VarChar(1000),  " +
                    "   inv_receipt_note                        VarChar(1000),  " +
                    "   bank_name                               VarChar(1000),  " +
                    "   slip_no                                 VarChar(1000),  " +
                    "   m_status                                VarChar(1000),  " +
                    "   description                             VarChar(1000),  " +
                    "   inv_time                                time,  " +
                    "   tax                                     DOUBLE,  " +
                    "   inv_description                         VARCHAR(250) " +
                    ")");

            // As in tbl_invoice_detail, id has no key and no NOT NULL. The product is held as text
            // in p_id rather than as an Int product_id, and there is no pur_price column.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_memorize_invoice_detail (  " +
                    "   id                                      Int,  " +
                    "   invoice_id                              Int,  " +
                    "   p_id                                    VarChar(1000),  " +
                    "   batch_no                                VarChar(1000),  " +
                    "   qty                                     Double,  " +
                    "   price                                   DOUBLE,  " +
                    "   amt                                     DOUBLE,  " +
                    "   tax                                     Double,  " +
                    "   comment                                 VarChar(1000),  " +
                    "   discount                                DOUBLE,  " +
                    "   discount_in_amt                         DOUBLE,  " +
                    "   uom                                     VARCHAR(100),  " +
                    "   packing                                 int " +
                    ")");

            // id is an Int without a primary key, so repeated and NULL ids are accepted.
            // invoice_id ties a return to an invoice by value only. tbl_invoice's note columns,
            // bank_id and slip_no are absent here.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_invoice_return (  " +
                    "   id                                      Int,  " +
                    "   invoice_id                              Int,  " +
                    "   date                                    Date ,  " +
                    "   customer                                VarChar(1000),  " +
                    "   sales_man                               VarChar(1000),  " +
                    "   sales_man_id                            VarChar(1000),  " +
                    "   invoice_type                            VarChar(1000),  " +
                    "   invoice_on                              VarChar(1000),  " +
                    "   paid                                    DOUBLE,  " +
                    "   balance                                 DOUBLE ,  " +
                    "   total                                   DOUBLE,  " +
                    "   items                                   VarChar(1000),  " +
                    "   charges                                 DOUBLE,  " +
                    "   discount                                DOUBLE,  " +
                    "   discount_in_per                         DOUBLE,  " +
                    "   payable                                 DOUBLE,  " +
                    "   inv_time                                time,  " +
                    "   tax                                     DOUBLE,  " +
                    "   inv_description                         VARCHAR(250),  " +
                    "   fbr_invoice_no                          VARCHAR(100) " +
                    ")");

            // Same columns as tbl_invoice_detail minus pur_price, with packing declared before
            // uom. The column order matters only to INSERT statements that omit the column list.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_invoice_return_detail (  " +
                    "   id                                      Int,  " +
                    "   invoice_id                              Int,  " +
                    "   product_id                              Int,  " +
                    "   batch_no                                VarChar(1000),  " +
                    "   qty                                     Double,  " +
                    "   price                                   DOUBLE,  " +
                    "   amt                                     DOUBLE,  " +
                    "   tax                                     Double,  " +
                    "   comment                                 VarChar(1000),  " +
                    "   discount                                DOUBLE,  " +
                    "   discount_in_amt                         DOUBLE,  " +
                    "   packing                                 int,  " +
                    "   uom                                     VARCHAR(100) " +
                    ")");

            // order_no is an int separate from the id key and has no unique index, so two orders
            // can share a number. supplier_id is text here, and order_type, written 'varchar
            // (50)', holds up to 50 characters.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_order (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   date                                    Date,  " +
                    "   order_no                                int,  " +
                    "   supplier_id                             VarChar(1000),  " +
                    "   adv_payment                             Double,  " +
                    "   payment_method                          VarChar(1000),  " +
                    "   bank_name                               VarChar(1000),  " +
                    "   slip_no                                 VarChar(1000),  " +
                    "   description                             VarChar(1000),  " +
                    "   order_type                              varchar (50) " +
                    ")");

            // The only column naming an order is order_no, an int, so a detail row matches
            // tbl_order through that value rather than through tbl_order.id. qty, max_quantity and
            // avail_qty are separate doubles, and nothing requires qty to stay within
            // max_quantity.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_order_detail (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   order_no                                int,  " +
                    "   product_id                              Int,  " +
                    "   pur_price                               Double,  " +
                    "   qty                                     Double,  " +
                    "   max_quantity                            double,  " +
                    "   avail_qty                               double,  " +
                    "   uom                                     VARCHAR(100),  " +
                    "   packing                                 int " +
                    ")");

            // paid is VarChar(1000) while payable and the discounts are Double. Arithmetic on paid
            // therefore relies on MariaDB's text-to-number conversion: '100' becomes 100, and text
            // that does not begin with a number becomes 0 with a warning. adv_payment is present
            // here but not in tbl_purchase_return.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_purchase (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   date                                    Date,  " +
                    "   order_no                                int,  " +
                    "   supplier_id                             VarChar(1000),  " +
                    "   discount_in_amt                         Double,  " +
                    "   discount_in_per                         Double,  " +
                    "   payable                                 Double,  " +
                    "   paid                                    VarChar(1000) ,  " +
                    "   payment_method                          VarChar(1000) ,  " +
                    "   bank_name                               VarChar(1000),  " +
                    "   slip_no                                 VarChar(1000),  " +
                    "   description                             VarChar(1000),  " +
                    "   invoice_no                              VARCHAR(100),  " +
                    "   tax                                     DOUBLE,  " +
                    "   adv_payment                             double " +
                    ")");

            // product_id and purchase_id are text. amount is stored on its own, so the schema does
            // not make it equal pur_price times rec_qty; for 12.5 × 4 the writer must store 50
            // itself.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_purchase_detail (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   order_no                                Int,  " +
                    "   product_id                              VarChar(1000),  " +
                    "   purchase_id                             VarChar(1000),  " +
                    "   batch_no                                VarChar(1000),  " +
                    "   pur_price                               Double,  " +
                    "   rec_qty                                 Double,  " +
                    "   amount                                  Double,  " +
                    "   expiry_date                             Date,  " +
                    "   uom                                     VARCHAR(100),  " +
                    "   packing                                 int " +
                    ")");

            // Same columns as tbl_purchase minus adv_payment. It keeps an Int id primary key and
            // the VarChar paid column.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_purchase_return (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   date                                    Date ,  " +
                    "   order_no                                int,  " +
                    "   supplier_id                             VarChar(1000),  " +
                    "   discount_in_amt                         Double,  " +
                    "   discount_in_per                         Double,  " +
                    "   payable                                 Double,  " +
                    "   paid                                    VarChar(1000) ,  " +
                    "   payment_method                          VarChar(1000) ,  " +
                    "   bank_name                               VarChar(1000),  " +
                    "   slip_no                                 VarChar(1000),  " +
                    "   description                             VarChar(1000),  " +
                    "   invoice_no                              VARCHAR(100),  " +
                    "   tax                                     DOUBLE " +
                    ")");

            // Identical layout to tbl_purchase_detail, including text product_id and purchase_id,
            // an int order_no and a Date expiry_date.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_purchase_return_detail (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   order_no                                int,  " +
                    "   product_id                              VarChar(1000),  " +
                    "   purchase_id                             VarChar(1000),  " +
                    "   batch_no                                VarChar(1000),  " +
                    "   pur_price                               Double ,  " +
                    "   rec_qty                                 Double,  " +
                    "   amount                                  Double,  " +
                    "   expiry_date                             Date,  " +
                    "   uom                                     VARCHAR(100),  " +
                    "   packing                                 int " +
                    ")");

            // id is INTEGER NOT NULL but, unlike tbl_purchase_return, it has no PRIMARY KEY. NULL
            // ids are refused while duplicate ids are accepted. The remaining columns match
            // tbl_purchase_return.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_purchase_item_return (  " +
                    "   id                                      INTEGER NOT NULL,  " +
                    "   date                                    Date,  " +
                    "   order_no                                Int,  " +
                    "   supplier_id                             VarChar(1000),  " +
                    "   discount_in_amt                         Double,  " +
                    "   discount_in_per                         Double,  " +
                    "   payable                                 Double,  " +
                    "   paid                                    VarChar(1000) ,  " +
                    "   payment_method                          VarChar(1000) ,  " +
                    "   bank_name                               VarChar(1000),  " +
                    "   slip_no                                 VarChar(1000),  " +
                    "   description                             VarChar(1000),  " +
                    "     invoice_no                              VARCHAR(100),  " +
                    "     tax                                     DOUBLE " +
                    ")");

            // Same NOT NULL id without a key. order_no is VarChar(1000) here, where
            // tbl_purchase_return_detail uses int, so '7' and 7 compare through type conversion.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_purchase_item_return_detail (  " +
                    "   id                                      INTEGER NOT NULL,  " +
                    "   order_no                                VarChar(1000),  " +
                    "   product_id                              VarChar(1000),  " +
                    "   purchase_id                             VarChar(1000),  " +
                    "   batch_no                                VarChar(1000),  " +
                    "   pur_price                               Double,  " +
                    "   rec_qty                                 Double,  " +
                    "   amount                                  Double,  " +
                    "   expiry_date                             Date,  " +
                    "   uom                                     VARCHAR(100),  " +
                    "   packing                                 int " +
                    ")");

            // Reuses the category_name and description pair of the category lookups. No unique
            // index prevents the same category_name from being stored twice.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_uom (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   category_name                           VarChar(1000),  " +
                    "   description                             VarChar(1000) " +
                    ")");

            // Has no IF NOT EXISTS and no key on id. The statement fails when tbl_user already
            // exists, and the created table accepts repeated ids and repeated names. business_id
            // is text up to 100 characters.
            stmt.addBatch("CREATE TABLE tbl_user ( " +
                    "   id                                      INTEGER,  " +
                    "   name                                    VARCHAR(100),  " +
                    "   password                                VARCHAR(100),  " +
                    "   role                                    VARCHAR(100),  " +
                    "   business_id                             VARCHAR(100), " +
                    "  full_name                               VARCHAR(100)" +
                    ") " );

            // No key or unique index covers user_id and module_name, so a user can hold several
            // rows for one module. The five BOOLEAN flags are TINYINT(1): true and false read back
            // as 1 and 0, and a flag can also be NULL.
            stmt.addBatch("CREATE TABLE tbl_user_role ( " +
                    "   id                                      INTEGER," +
                    "  user_id                                 INTEGER," +
                    "  module_name                             VARCHAR(255)," +
                    "  add_row                                 BOOLEAN ," +
                    "  edit                                    BOOLEAN," +
                    "  view_row                                BOOLEAN," +
                    "  delete_row                              BOOLEAN," +
                    "  report                                  BOOLEAN " +
                    ") " );

            // Only id and module_name, with no key and no IF NOT EXISTS. module_name has the same
            // 255-character width as tbl_user_role.module_name.
            stmt.addBatch("CREATE TABLE tbl_module (" +
                    "  id                                      INTEGER," +
                    "  module_name                             VARCHAR(255)" +
                    ")");

            // One of the two tables whose id is AUTO_INCREMENT. Inserts can omit id and MariaDB
            // assigns the next number, 1 for a new empty table. user_id is text here even though
            // tbl_user_role.user_id is INTEGER, and width is a DOUBLE.
            stmt.addBatch("CREATE TABLE tbl_user_setting (   " +
                    "  id                                      INTEGER AUTO_INCREMENT PRIMARY KEY, " +
                    "   table_name                              VARCHAR(100), " +
                    "   col_name                                VARCHAR(100), " +
                    "   col_name_urdu                           VARCHAR(100), " +
                    "   visible                                 BOOLEAN, " +
                    "   width                                   DOUBLE, " +
                    "  user_id                                 VARCHAR(100) " +
                    ") " );

            // The AUTO_INCREMENT id gives each logged change its own increasing number without the
            // writer supplying one. update_time is a TIMESTAMP, which MariaDB stores in UTC and
            // converts using the session time zone. operation allows 30 characters and
            // effected_table_name 120.
            stmt.addBatch("CREATE TABLE tbl_sync_log (" +
                    "   id                                      INTEGER AUTO_INCREMENT PRIMARY KEY, " +
                    "   update_time                             TIMESTAMP, " +
                    "   effected_table_name                     VARCHAR(120), " +
                    "   effected_row_id                         INTEGER, " +
                    "   operation                               VARCHAR(30) " +
                    ")");

            // Holds many independent option columns in one table. Options such as
            // desktop_auto_sync, auto_backup and fbr_integration are BOOLEAN, stored as
            // TINYINT(1). inv_note_status is BOOLEAN here but text in the invoice tables.
            // overdue_days is an INTEGER and gst_rate a Double, and backup_dir is capped at 150
            // characters and fbr_token at 100.
            stmt.addBatch("CREATE TABLE IF NOT EXISTS tbl_setting (  " +
                    "   id                                      Int PRIMARY KEY,  " +
                    "   lang                                    VarChar(1000),  " +
                    "   chart_name                              VarChar(1000),  " +
                    "   qty                                     Double,  " +
                    "   gst_rate                                Double,  " +
                    "   expiry_status                           VarChar(10),  " +
                    "   inv_note                                VarChar(1000),  " +
                    "   inv_receipt_note                        VarChar(1000),  " +
                    "   inv_note_status                         BOOLEAN,  " +
                    "   overdue_days                            INTEGER,  " +
                    "   invoice_report_status                   VARCHAR(100),  " +
                    "   desktop_auto_sync                       BOOLEAN,  " +
                    "   android_auto_sync                       BOOLEAN,  " +
                    "   search_criteria                         VARCHAR(100),  " +
                    "   backup_dir                              VarChar(150),  " +
                    "   auto_backup                             BOOLEAN,  " +
                    "   search_method                           VARCHAR(100),  " +
                    "   salesman_setting                        VARCHAR(100),  " +
                    "   pur_price_status                        VARCHAR(100),  " +
                    "   uom_status                              VARCHAR(20),  " +
                    "   report_default_size                     VARCHAR(20),  " +
                    "   billing_default_uom                     VARCHAR(20),  " +
                    "   fbr_integration                         BOOLEAN,  " +
                    "   pos_reg_id                              VARCHAR(30),  " +
                    "   soft_version                            VARCHAR(30),  " +
                    "   fbr_token                               VARCHAR(100) " +
                    ")");

            // No IF NOT EXISTS, so an existing tbl_audit fails the batch. id is the key, and
            // audit_id is a separate int with no unique index.
            stmt.addBatch("CREATE TABLE tbl_audit ( " +
                    "  id                                      INTEGER  PRIMARY KEY, " +
                    "  date                                    DATE, " +
                    "  audit_id                                int, " +
                    "  description                             VARCHAR(100) " +
                    ")" );

            // uom is an int here while every other uom column is VARCHAR(100). stock_in_system and
            // physical_stock are stored side by side, and any difference is left to readers to
            // compute; 40 against 37 gives 3.
            stmt.addBatch("CREATE TABLE tbl_audit_detail ( " +
                    "  id                                      INTEGER  PRIMARY KEY, " +
                    "  audit_id                                int, " +
                    "  product_id                              int, " +
                    "  packing                                 int, " +
                    "  uom                                     int, " +
                    "  stock_in_system                         double, " +
                    "  physical_stock                          double " +
                    ")" );

            // Runs the queued CREATEs in the order they were added and ignores the returned update
            // counts. If one fails, a BatchUpdateException, a kind of SQLException, leaves
            // migrate. Because MariaDB commits DDL implicitly, tables created before the failure
            // remain.
            stmt.executeBatch();
        }
}
