package select

import coroutine.SelectContext
import com.google.common.util.concurrent.t_2
import scheduling.CoroutineLauncher
import kotlin.jvm.functions.Function3

// Registers a timeout clause: a non-positive time completes the select at once, otherwise the task is scheduled after the delay.
object SelectRegistration :
    Function3<TimeoutClause, SelectInstance<*>, Any?, Unit> {
    /**
     * Clause time is in milliseconds, and the delayed task is handed to the launcher for the
     * select's own context.
     */
    override fun invoke(
        clause: TimeoutClause,
        select: SelectInstance<*>,
        param: Any?,
    ) {
        val ms = clause.time
        // Zero or a negative time skips scheduling, so the clause wins the select right away with
        // Unit.
        if (ms <= 0L) {
            (select as SelectImplementation<*>).result = Unit
        } else {
            var task: t_2 = t_2(select, clause, 11)
            val impl: SelectImplementation<*> = select as SelectImplementation<*>
            var ctx: SelectContext = impl.context
            val launcher = CoroutineLauncher.delayOf(ctx)
            // Keeping the handle lets the select dispose of the pending timeout once another
            // clause wins.
            impl.disposable = launcher.scheduleDelay(ms, task, ctx)
        }
    }
}
