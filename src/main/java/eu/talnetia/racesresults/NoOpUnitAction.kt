/*
 * Singleton () -> Unit that does nothing when invoked.
 */
package eu.talnetia.racesresults

@Suppress("unused")
object NoOpUnitAction : () -> Unit {
    override fun invoke() {
        // ignore!
    }
}
