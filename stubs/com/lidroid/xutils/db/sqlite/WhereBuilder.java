// Stands for xUtils 2's WhereBuilder (com.lidroid.xutils, not served): "col op ?" terms joined by AND; the values
// (Date as epoch millis, boolean as 1/0) are kept apart and bound as parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        if (sql.length() > 0) sql.append(" AND ");
        sql.append('"').append(columnName).append("\" ").append(op).append(" ?");
        Object v = value instanceof Date ? ((Date) value).getTime()
                : value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value;
        args.add(String.valueOf(v));
        return this;
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
