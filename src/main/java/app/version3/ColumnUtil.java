/*
 * Builds a String array of column names from the ColumnMapping annotations on a class's own
 * fields.
 */
package app.version3;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ColumnUtil {
    // Collects the column names of all fields annotated with ColumnMapping
    public static <T> String[] getColumnNames(Class<T> clazz) {
        // Inherited fields are skipped, and the order follows getDeclaredFields, which is not
        // guaranteed. A class with no annotated fields gives an empty array.
        Field[] fields = clazz.getDeclaredFields();

        List<String> columnNames = new ArrayList<>();
        for (Field field : fields) {
            ColumnMapping mapping = field.getAnnotation(ColumnMapping.class);
            if (mapping != null) {
                columnNames.add(mapping.value().getValue());
            }
        }
        return columnNames.toArray(new String[0]);
    }
}
