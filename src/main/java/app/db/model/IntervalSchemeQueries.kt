/*
 * Declares operations on interval scheme rows. selectAll returns a Query of Long ids because the
 * row has no other column.
 */
package app.db.model

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface IntervalSchemeQueries : Transacter {
    public fun delete(intervalSchemeId: Long)

    public fun deleteAll()

    public fun insert(intervalScheme: IntervalScheme)

    public fun selectAll(): Query<Long>

    public fun selectExists(intervalSchemeId: Long): Query<Boolean>
}
