/*
 * Declares saving SerializableDb rows, clearing them, and querying a String by key.
 */
package app.db

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface DbQueries: Transacter {
  public fun save(serializableDb: SerializableDb)

  public fun clear()

  public fun getByKey(key: String): Query<String>
}
