/*
 * Single-method fun interface, so callers can pass a no-argument lambda.
 */
package peldatec.com.hint.callbacks

fun interface TipNeedToDismissTipInterface {
    fun needToDismiss()
}
