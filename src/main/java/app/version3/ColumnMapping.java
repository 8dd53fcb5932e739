/*
 * Field annotation naming the CourseColumn a field maps to. RUNTIME retention lets ColumnUtil read
 * it through reflection when it builds column name lists.
 */
package app.version3;

import com.hihonor.dataupdate.db.VersionSQLiteHelper.CourseColumn;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ColumnMapping {

    CourseColumn value();
}
