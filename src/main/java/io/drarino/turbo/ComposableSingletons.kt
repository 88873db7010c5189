package io.drarino.turbo

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import io.drarino.common.model.Model

/**
 * Holds the root composable as a single shared instance, so the same lambda object is reused on
 * every recomposition.
 */
object `ComposableSingletons$TurboActivityKt` {
  /**
   * Restartable root content of the activity: renders the router content.
   */
  @Suppress("UNCHECKED_CAST")
  internal var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(1961673264, false) { composer: Composer, changed: Int ->
    // Skip only when the inputs are unchanged and the composer allows skipping
    if (changed and 0b1011 != 0b0010 || !composer.skipping) {
      // Trace start and end sit behind the same check, so they are emitted only as a pair while a
      // trace is recording.
      if (isTraceInProgress()) {
        traceEventStart(1961673264, changed,
            -1, "io.drarino.turbo.ComposableSingletons${'$'}TurboActivityKt.lambda-1.<anonymous> (TurboActivity.kt:100)")
      }

      // Router
      (Model.shared.router.routerContent as Function2<Composer, Int, Unit>).invoke(composer, 0)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // The group is left exactly as it was last composed.
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>
}
