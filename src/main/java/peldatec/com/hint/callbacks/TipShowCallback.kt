/*
 * Open base with empty hooks; only onDismiss, which accepts a null id, can be overridden.
 */
package peldatec.com.hint.callbacks

open class TipShowCallback {

    fun onShow(id: String) {
    }

    open fun onDismiss(id: String?) {
    }
}
