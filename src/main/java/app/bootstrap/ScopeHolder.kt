/*
 * Holds one lazily created scope value in a volatile field and lets subclasses define how it is
 * built and released. Creation and clearing can run synchronously through requireScope or as
 * coroutines launched on the business-logic dispatcher, and every path writes the same field.
 */
package app.bootstrap

import app.core.base.BusinessLogicDispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class ScopeHolder<DiScope> {
    @Volatile
    private var _scope: DiScope? = null
    var scope: DiScope?
        get() = _scope
        set(value) {
            _scope = value
        }

    open fun onScopeReleased(scope: DiScope) {}

    /**
     * This launches rather than running inline, so onScopeReleased receives the value current when
     * the coroutine runs, and the field is nulled afterwards on the dispatcher.
     */
    fun clear() {
        GlobalScope.launch(BusinessLogicDispatchers.dispatcher) {
            scope?.let {
                onScopeReleased(it)
            }
            _scope = null
        }
    }

    suspend fun awaitScope(): DiScope? {
        return if (_scope == null)
            withContext(BusinessLogicDispatchers.dispatcher) { scope }
        else _scope
    }

    fun requireScope(): DiScope {
        if (_scope == null) {
            _scope = createScope()
        }
        return _scope!!
    }

    val isScopeCreated get() = _scope != null
    abstract fun createScope(): DiScope

    suspend fun hasScopeAsync(): Boolean = withContext(BusinessLogicDispatchers.dispatcher) {
        scope != null
    }

    fun createAsync(create: () -> DiScope) {
        GlobalScope.launch(BusinessLogicDispatchers.dispatcher) {
            _scope = create()
        }
    }

    fun register(create: () -> DiScope) = createAsync(create)

    /**
     * Unlike createAsync, it leaves an existing scope in place.
     */
    fun initializeAsync() {
        GlobalScope.launch(BusinessLogicDispatchers.dispatcher) {
            if (_scope == null) {
                _scope = createScope()
            }
        }
    }
}
