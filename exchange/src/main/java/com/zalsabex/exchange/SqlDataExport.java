/*
 * Turns a query result into SQL insert text written to a PrintWriter. execute chooses one
 * DataTransform per column, then either writes one statement per row or groups rows into multi-row
 * inserts of up to batchSize rows. Both writers use the statement head from build. They rely on
 * the transforms matching the columns and each row's values in order and count.
 */
package com.zalsabex.exchange;

import com.zalsabex.exchange.database.Column;
import com.zalsabex.exchange.transform.DataTransform;
import com.zalsabex.exchange.transform.DateTransform;
import com.zalsabex.exchange.transform.NumberTransform;
import com.zalsabex.exchange.transform.StringTransform;
import com.zalsabex.exchange.util.MemInfo;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQL数据导出
 */
public class SqlDataExport extends DataExport {
    private static final Logger logger = LoggerFactory.getLogger(SqlDataExport.class);

    @Override
    public int execute(QueryResultSet resultSet, String tableName, PrintWriter out) throws Exception {
        long t1 = System.currentTimeMillis();

        int count = 0;

        List<Column> columns = resultSet.getColumns();
        // The transforms are index-aligned with the columns, so transforms.get(i) formats the i-th
        // value of every row.
        List<DataTransform> transforms = getDataTransforms(columns);

        // 输出数据转换器
        if (logger.isDebugEnabled()) {
            // The index walks the columns in step with the transforms, pairing each column name
            // and Java type with the transform class chosen for it.
            int columnIndex = 0;
            for (DataTransform dataTransform : transforms) {
                Column column = columns.get(columnIndex);
                logger.debug("data.transform: {}, {}, {}"
                        , column.getColumnName()
                        , column.getJavaTypeName()
                        , dataTransform.getClass().getName());

                columnIndex++;
            }
        }

        // 导出数据
        if (this.batchSize <= 0) {
            // A batch size of zero or below means no batching: every row becomes its own
            // statement.
            count = this.printRows(resultSet, tableName, columns, transforms, out);
        } else {
            count = this.printBatches(resultSet, tableName, columns, transforms, this.batchSize, out);
        }

        long t2 = System.currentTimeMillis();

        logger.info("export.count: {}", count);
        logger.info("export.time: {}", (t2 - t1));
        MemInfo.mem();

        return count;
    }

    /**
     * Writes each row as a full statement and returns the number written, e.g. insert into
     * users(id, name) values (1, 'a');
     */
    private int printRows(QueryResultSet resultSet, String tableName, List<Column> columns, List<DataTransform> transforms, PrintWriter out) throws Exception {
        int i = 0;
        int rows = 0;
        // All but the last value are written with a trailing comma, and the last one after the
        // loop, so no comma precedes the closing parenthesis; with one column, size is 0 and only
        // that tail step runs.
        int size = columns.size() - 1;
        String insert = this.build(tableName, columns);

        Object value = null;
        DataTransform transform = null;

        while (resultSet.next()) {
            List<Object> values = resultSet.getValues();

            out.print(insert);
            out.print(" (");

            for (i = 0; i < size; i++) {
                value = values.get(i);
                transform = transforms.get(i);
                out.print(transform.toString(value));
                out.print(", ");
            }

            value = values.get(i);
            transform = transforms.get(i);
            out.print(transform.toString(value));
            out.println(");");

            rows++;
        }
        out.flush();

        return rows;
    }

    /**
     * Writes the head on its own line, then one indented tuple per line, joined by commas and
     * closed by a semicolon once the batch fills or the rows run out.
     */
    private int printBatches(QueryResultSet resultSet, String tableName, List<Column> columns, List<DataTransform> transforms, int batchSize, PrintWriter out) throws Exception {
        int i = 0;
        int rows = 0;
        // count holds the rows in the current statement and is reset when one is closed; rows is
        // the total returned.
        int count = 0;
        int size = columns.size() - 1;
        String insert = this.build(tableName, columns);

        Object value = null;
        DataTransform transform = null;

        // The next row is fetched ahead so the current tuple knows whether to end with a comma or
        // a semicolon.
        boolean hasNext = resultSet.next();
        while (hasNext) {
            List<Object> values = resultSet.getValues();
            rows++;

            if (count == 0) {
                out.println(insert);
            }
            out.print("    (");

            for (i = 0; i < size; i++) {
                value = values.get(i);
                transform = transforms.get(i);
                out.print(transform.toString(value));
                out.print(", ");
            }

            value = values.get(i);
            transform = transforms.get(i);
            out.print(transform.toString(value));
            out.print(")");

            count++;
            hasNext = resultSet.next();
            // Trace with batch size 2 and three rows: row 1 ends with a comma, row 2 fills the
            // batch and ends with a semicolon, resetting count, and row 3 opens a new head and,
            // with no next row, ends with a semicolon.
            if (count >= this.batchSize) {
                count = 0;
                out.println(";");
            } else if (hasNext) {
                out.println(",");
            } else {
                out.println(";");
            }
        }

        out.flush();

        return rows;
    }

    /**
     * Builds the shared head, e.g. table users with columns id, name gives insert into users(id,
     * name) values.
     */
    private String build(String tableName, List<Column> columns) {
        int count = columns.size() - 1;
        StringBuilder buffer = new StringBuilder();
        buffer.append("insert into ");
        buffer.append(tableName);
        buffer.append("(");

        int i = 0;
        for (; i < count; i++) {
            Column column = columns.get(i);
            buffer.append(column.getColumnName());
            buffer.append(", ");
        }

        // With no columns, count is -1 and the head becomes insert into t() values.
        if (count > -1) {
            Column column = columns.get(count);
            buffer.append(column.getColumnName());
        }
        buffer.append(") values");

        return buffer.toString();
    }

    /**
     * 根据列类型，获取数据转换器
     * 
     * @param columns
     * @return
     */
    public List<DataTransform> getDataTransforms(List<Column> columns) {
        List<DataTransform> transforms = new ArrayList<DataTransform>(columns.size());

        for (Column column : columns) {
            String javaTypeName = column.getJavaTypeName();

            if (javaTypeName.equalsIgnoreCase("boolean")
                    || javaTypeName.equalsIgnoreCase("Boolean")
                    || javaTypeName.equalsIgnoreCase("byte")
                    || javaTypeName.equalsIgnoreCase("Byte")
                    || javaTypeName.equalsIgnoreCase("short")
                    || javaTypeName.equalsIgnoreCase("Short")
                    || javaTypeName.equalsIgnoreCase("int")
                    || javaTypeName.equalsIgnoreCase("Integer")
                    || javaTypeName.equalsIgnoreCase("float")
                    || javaTypeName.equalsIgnoreCase("Float")
                    || javaTypeName.equalsIgnoreCase("double")
                    || javaTypeName.equalsIgnoreCase("Double")
                    || javaTypeName.equalsIgnoreCase("long")
                    || javaTypeName.equalsIgnoreCase("Long")
                    || javaTypeName.endsWith("java.math.BigDecimal")) {
                // Boolean, integer, floating-point and BigDecimal types share a number transform
                // from the parent's pattern, with an empty quote so values are unquoted and with
                // nulls allowed.
                NumberTransform numbertransform = this.getNumberTransform(this.getNumberPattern());
                numbertransform.setQuote("");
                numbertransform.setNullable(true);
                transforms.add(numbertransform);
            } else if (javaTypeName.equalsIgnoreCase("String")) {
                // Only a type name equal to String matches; names such as java.lang.String reach
                // the last branch, which gives the same transform.
                transforms.add(new StringTransform("'"));
            } else if (javaTypeName.equalsIgnoreCase("java.util.Date")
                    || javaTypeName.equalsIgnoreCase("java.sql.Date")
                    || javaTypeName.equalsIgnoreCase("java.sql.Timestamp")) {
                // The three date types use the configured date pattern and time zone.
                DateTransform dateTransform = this.getDateTransform(this.getDatePattern(), this.getTimeZone());
                transforms.add(dateTransform);
            } else {
                transforms.add(new StringTransform("'"));
            }
        }
        return transforms;
    }
}
