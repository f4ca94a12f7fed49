/*
 * Singleton () -> Unit whose invoke returns immediately, doing nothing.
 */
package eu.talnetia.racesresults

object DefaultUnitAction : () -> Unit {
    override fun invoke() {
    }
}
