/*
 * Declares operations on interval rows, keyed by their own id rather than the scheme id. There is
 * no deleteAll, and grade and value are the only columns that can be updated.
 */
package app.db.model

import com.soywiz.klock.DateTimeSpan
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface IntervalQueries : Transacter {
    public fun delete(id: Long)

    public fun insert(interval: Interval)

    public fun selectAll(): Query<Interval>

    public fun selectExists(id: Long): Query<Boolean>

    public fun updateGrade(grade: Int, id: Long)

    public fun updateValue(value: DateTimeSpan, id: Long)

    public fun <T : Any> executeMapped(mapper: (
        id: Long,
        intervalSchemeId: Long,
        grade: Int,
        value: DateTimeSpan
    ) -> T): Query<T>
}
