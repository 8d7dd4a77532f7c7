package app.db

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

public interface ValueQueries: Transacter {
  public fun getByIds(ids: Collection<Long>): Query<KeyValue>

  public fun <T : Any> getMappedById(id: Long, mapper: (String?) -> T): Query<T>

  public fun getAll(): Query<KeyValue>

  public fun <T : Any> getAllMapped(mapper: (key: Long, value: String?) -> T): Query<T>

  public fun insert(key: Long?, `value`: String?)

  /** The settings writers' name for insert, which replaces the row of that key. */
  public fun update(option: Long, `value`: String?): Unit = insert(option, value)

  /**
   * value is a nullable column, so the mappers get it as String?.
   */
  public fun <T : Any> getMappedByIds(ids: Collection<Long>, mapper: (key: Long, value: String?) -> T): Query<T>

  public fun getById(id: Long): Query<SelectValue>
}
